/*
 * Profiling step in which the user picks weekly availability in a CalendarAdapter grid, with the
 * next button shown only while the adapter reports a valid choice. The grid is prefilled from the
 * user's stored schedule. On click, the adapter's schedule is copied into the shared
 * ProfilingViewModel and each chosen day and period is logged. Customers are then sent to the club
 * step, while other users have their profiling saved before the activity closes or moves on to the
 * main activity. The ViewModel comes from ProfilingActivity, so the fragment must be hosted there
 * when viewModel is first read.
 */
package fr.elnobex.neoness.app.ui.profiling.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.ActivityNavigator
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.profiling.adapter.CalendarAdapter
import fr.elnobex.neoness.app.viewmodel.ProfilingViewModel
import fr.elnobex.neoness.data.model.ScheduleDay

/**
 * Use the [CalendarFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class CalendarFragment : Fragment(), LifecycleObserver {

    /**
     * Resolved once on first access and cached; it throws if the host activity is not a
     * ProfilingActivity at that moment.
     */
    private val viewModel: ProfilingViewModel by lazy {

        ((activity as? ProfilingActivity)?.profilingViewModel) ?: throw IllegalStateException("Activity is not attached")
    }
    /**
     * Set in onViewCreated, so touching it earlier throws.
     */
    private lateinit var calendarAdapter: CalendarAdapter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onResume() {

        super.onResume()
        val params = Bundle().apply {
            putString("categorie", "Profiling")
        }
        // Each resume logs a screen-view event tagged with the Profiling category, then the screen
        // name.
        NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        NeonessApplication.analyticsFirebaseScreenTracking("profiling_planning")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val rv: RecyclerView = view.findViewById(R.id.calendar_recycler_view)
        calendarAdapter = CalendarAdapter()
        rv.adapter = calendarAdapter
        // The decoration is added only if none is present, so spacing does not stack on the same
        // RecyclerView.
        if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(CalendarAdapter.Decoration())
        }
        view.findViewById<MaterialButton>(R.id.calendar_next_button).run {
            this.setOnClickListener {
                // The adapter's current schedule is stored before anything else, so the later save
                // sees it.
                viewModel.scheduler = calendarAdapter.scheduler

                val navController = view.findNavController()
                val destination = navController.currentDestination
                // Proceeds only while the current destination is still the calendar, which ignores
                // a second tap once navigation has moved on.
                if (destination != null && destination.id == R.id.calendarFragment) {
                    viewModel.scheduler?.also { schedulerDays ->
                        if (schedulerDays.isNotEmpty()) {
                            val params = arrayListOf<Map<String, String>>()
                            // Each chosen period adds its own one-entry map keyed by the day's
                            // index in the list. A day at index 0 with morning and evening chosen
                            // yields two maps, both keyed availability0.
                            schedulerDays.forEachIndexed { index, schedulerDay ->
                                if (schedulerDay.morning) {
                                    // day is treated as 1-based, so day 1 selects the first
                                    // week_days entry.
                                    params.add(mutableMapOf("availability$index" to "${view.resources.getStringArray(R.array.week_days)[schedulerDay.day - 1]} ${getString(R.string.profiling_calendar_period_morning)}"))
                                }
                                if (schedulerDay.noon) {
                                    params.add(mutableMapOf("availability$index" to "${view.resources.getStringArray(R.array.week_days)[schedulerDay.day - 1]} ${getString(R.string.profiling_calendar_period_lunchTime)}"))
                                }
                                if (schedulerDay.afternoon) {
                                    params.add(mutableMapOf("availability$index" to "${view.resources.getStringArray(R.array.week_days)[schedulerDay.day - 1]} ${getString(R.string.profiling_calendar_period_afternoon)}"))
                                }
                                if (schedulerDay.evening) {
                                    params.add(mutableMapOf("availability$index" to "${view.resources.getStringArray(R.array.week_days)[schedulerDay.day - 1]} ${getString(R.string.profiling_calendar_period_evening)}"))
                                }
                            }
                            // The same list is also passed to batchTagCollection under
                            // user_availabilities, and a profiling_planning event is tracked.
                            NeonessApplication.analyticsFirebaseEvent("profiling_planning", params)
                            NeonessApplication.batchTagCollection("user_availabilities", params)
                            NeonessApplication.trackingBatchEvent("profiling_planning")
                        }
                    }

                    navigateToNextView()
                }
            }
        }

        // A missing schedule, or a value of 0 or less, leaves the adapter's own default; a
        // positive value is decoded by ScheduleDay.deserialize.
        viewModel.user.value?.user?.schedule?.also {
            if (it > 0L) {
                calendarAdapter.userScheduler = ScheduleDay.deserialize(it)
            }
        }

        // The button is animated only when its visibility actually changes, so repeated emissions
        // of the same state do nothing.
        calendarAdapter.schedulerCheckState.observe(this) { isValid ->
            val visibility = if (isValid) View.VISIBLE else View.GONE
            if (view.findViewById<MaterialButton>(R.id.calendar_next_button).visibility != visibility) {
                // Assumes the fragment's root view is a FrameLayout; otherwise the cast throws.
                TransitionManager.beginDelayedTransition(view as FrameLayout)
                view.findViewById<MaterialButton>(R.id.calendar_next_button).visibility = visibility
            }
        }
    }

    private fun navigateToNextView() {

        // The choice waits on the user LiveData, which delivers its current value if one is set
        // and runs this block again on each later change.
        viewModel.user.observe(this) { complexUser ->
            if (complexUser.user?.isCustomer == true) {
                findNavController().navigate(
                    R.id.action_calendar_fragment_to_club_fragment
                )
            } else {
                viewModel.saveProfiling {
                    (activity as? ProfilingActivity)?.also {
                        // Without this extra neither branch runs after saving.
                        if (it.intent.hasExtra("key_is_from_setting")) {
                            // When opened from settings, the activity reports RESULT_OK and
                            // closes. Otherwise it goes to the main activity with argument 2 and
                            // clears the task, so back does not return to profiling.
                            if (it.intent.getBooleanExtra("key_is_from_setting", false)) {
                                val resultIntent = Intent().apply {}
                                it.setResult(Activity.RESULT_OK)
                                it.finish()
                            } else {
                                // Je redirige vers l'activité principale
                                findNavController().navigate(
                                    R.id.action_calendar_fragment_to_main_activity, bundleOf(
                                        "argument_from_login_or_profiling" to 2
                                    ), null, ActivityNavigator.Extras.Builder()
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .build()
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * newInstance only calls the no-argument constructor and bundles no arguments.
     */
    companion object {

        /**
         * Factory method to create an instance of this fragment.
         */
        @JvmStatic
        fun newInstance() = CalendarFragment()
    }
}
