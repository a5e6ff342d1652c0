/*
 * Shows the activities of one program week in a list and routes taps to detail screens.
 * newInstance arguments set the program id, root, the current week and whether the program is
 * current. onViewCreated asks the activity-scoped ProgramViewModel for schedules and builds the
 * adapter and its listener. updateList then flattens the schedules into the schedules list, which
 * onChangeProgram later searches for a day's next activity. isNetworkAvailable starts from the
 * arguments, is updated by the connectivity observer set up in onStart, and is forwarded as
 * arg_network in every intent this page launches.
 */
package fr.elnobex.neoness.app.ui.program.fragment

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.groupcourse.CourseDetailActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.episode.EpisodeDetailActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.program.ProgramDetailActivity
import fr.elnobex.neoness.app.ui.program.adapter.ProgramActivityAdapter
import fr.elnobex.neoness.app.viewmodel.ProgramViewModel
import fr.elnobex.neoness.data.model.ProgramActivity
import fr.elnobex.neoness.data.model.ProgramSchedule
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

class ProgramScheduleFragment : Fragment(), LifecycleObserver {

    /**
     * Stays 0 when the argument is missing or was passed as null, since Bundle.getInt falls back
     * to 0.
     */
    private var programId = 0
    /**
     * Compared with currentWeek: when lower, unfinished activities are marked missed; when equal,
     * trainings of a current program open as current.
     */
    private var root: Int = 1
    private var currentWeek: Int = 1
    /**
     * Every activity of every fetched day, flattened by updateList and searched by day in
     * onChangeProgram.
     */
    private val schedules: MutableList<ProgramActivity> = mutableListOf()
    private lateinit var programActivityAdapter: ProgramActivityAdapter
    private var isCurrent: Boolean = false
    /**
     * Starts from the caller's value, then is overwritten by each connectivity event.
     */
    private var isNetworkAvailable = true

    /**
     * Scoped to the host activity rather than this fragment; first access while detached throws
     * IllegalStateException.
     */
    private val programViewModel: ProgramViewModel by lazy {
        (activity?.run {
            ViewModelProvider(this, ProgramViewModel.Factory(this))
        } ?: throw IllegalStateException("Fragment is not attached")).get(ProgramViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        arguments?.let {
            programId = it.getInt(ARG_PROGRAM_ID)
            root = it.getInt(ARG_PROGRAM_ROOT)
            currentWeek = it.getInt(ARG_PROGRAM_CURRENT_WEEK)
            isCurrent = it.getBoolean(ARG_PROGRAM_CURRENT)
            // Read with the same literal key newInstance writes; a missing key gives false.
            isNetworkAvailable = it.getBoolean("arg_network")
        }
    }

    override fun onStart() {
        super.onStart()
        // Resubscribes on every start, so the flag picks up connectivity changes that happened
        // while the fragment was stopped.
        subscribeNetworkConnectivity()
    }

    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity() {
        // Removes the previous live data's observer before creating a new one; otherwise each
        // restart would add another observer writing the same flag.
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(
            context?.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager, context
        ).also { networkCapabilityLiveData = it }.observe(this, { event ->
            isNetworkAvailable = when (event) {
                NetworkCapabilityLiveData.Event.ConnectionActive -> true
                NetworkCapabilityLiveData.Event.NoConnection -> false

            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_program_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscribeSchedule()
    }

    private fun subscribeSchedule() {
        // The view model belongs to the activity, so the schedule can arrive after the pager has
        // destroyed this page's view; it is then dropped.
        programViewModel.fetchProgramSchedule(programId, root) {
            // Layout manager and adapter are rebuilt on every delivery, so the adapter field is
            // replaced rather than reused.
            view?.findViewById<RecyclerView>(R.id.program_detail_schedule_recycler_view)?.run {
                layoutManager = LinearLayoutManager(context)
                programActivityAdapter =
                    ProgramActivityAdapter(object :
                        ProgramActivityAdapter.OnProgramScheduleListener {
                        override fun onChangeProgram(
                            oldId: Int,
                            day: String,
                            name: String,
                            type: String,
                            position: Int
                        ) {
                            // Not current: the swap is only local and nothing reaches the view
                            // model. Current: the user confirms in a bottom sheet and the view
                            // model applies the change.
                            if (isCurrent != true) {
                                // Show the next activity of the same day, wrapping around to the first
                                val daySchedules =
                                    schedules.filter { (it.day).toString() == day }
                                val activity =
                                    daySchedules.find { (it.id == oldId) }
                                activity?.let {
                                    val previous = daySchedules.indexOf(it)
                                    // Example: day ids [5, 8, 9] with oldId 9 gives previous 2 =
                                    // size - 1, so activity 5 replaces the row; oldId 5 gives 8.
                                    // An oldId not found in that day leaves the row unchanged.
                                    if (previous == daySchedules.size - 1) {
                                        programActivityAdapter.updateItem(daySchedules[0], position)
                                    } else {
                                        programActivityAdapter.updateItem(
                                            daySchedules[previous + 1],
                                            position
                                        )
                                    }
                                }
                            } else {
                                val programChangeBottomSheetFragment =
                                    ProgramChangeBottomSheetFragment.newInstance()
                                programChangeBottomSheetFragment.arguments = bundleOf(
                                    "args_name" to name,
                                    "args_type" to type
                                )
                                programChangeBottomSheetFragment.setListener(object :
                                    ProgramChangeBottomSheetFragment.OnResetSubmitListener {
                                    override fun onSubmitted() {
                                        val daySchedules =
                                            schedules.filter { (it.day).toString() == day }
                                        val activity =
                                            daySchedules.find { (it.id == oldId) }
                                        // Same next-with-wrap choice as above, but as an id; 0 is
                                        // sent when oldId is no longer in that day's list.
                                        val index = activity?.let {
                                            val previous = daySchedules.indexOf(it)
                                            if (previous == daySchedules.size - 1) {
                                                daySchedules[0].id
                                            } else {
                                                daySchedules[previous + 1].id
                                            }
                                        } ?: 0

                                        // The reply replaces the whole list: schedules is cleared
                                        // so updateList rebuilds it only from newSchedules.
                                        programViewModel.changeProgram(
                                            programId,
                                            oldId,
                                            index
                                        ) { newSchedules ->
                                            schedules.clear()
                                            updateList(newSchedules)
                                        }
                                    }
                                })
                                programChangeBottomSheetFragment.show(
                                    childFragmentManager,
                                    "ProgramChangeBottomSheetFragment"
                                )
                            }
                        }

                        // Course bookings start directly from this fragment, unlike trainings and
                        // episodes, which go through the host activity's launcher.
                        override fun onBookClickListener(
                            bookId: Int,
                            view: View,
                            isFinished: Boolean
                        ) = startActivity(Intent(
                            view.context,
                            CourseDetailActivity::class.java
                        ).apply {
                            putExtra("extra_key_id", bookId)
                            putExtra("arg_network", isNetworkAvailable)
                        })

                        override fun onTrainingClickListener(
                            trainingId: Int,
                            view: View,
                            isFinished: Boolean,
                            currentActivity: ProgramActivity
                        ) {
                            Log.d("Fragment Listener", "called")
                            val trainingIntent = Intent(
                                view.context,
                                TrainingDetailsActivity::class.java
                            )
                            trainingIntent.apply {
                                putExtra("extra_key_training_id", trainingId)
                                // True only for a current program when the activity is missed or
                                // root equals currentWeek. Example: root 2, currentWeek 3,
                                // unfinished, so missed, so true; root 4, currentWeek 3 gives
                                // false.
                                putExtra(
                                    "extra_key_current",
                                    (currentActivity.isMissed || currentWeek == root) && isCurrent == true
                                )
                                putExtra("key_program_type_training", true)
                                // The activity id is added only for missed activities, alongside
                                // the training id.
                                if (currentActivity.isMissed)
                                    putExtra("extra_key_activity_training_id", currentActivity.id)
                                putExtra("arg_network", isNetworkAvailable)
                            }
                            // Launches through the attached host's own launcher so its result
                            // handling sees the outcome; with any other host, or a null launcher,
                            // nothing starts.
                            when (activity) {
                                is MainActivity -> {
                                    (activity as? MainActivity)?.launchIntent(trainingIntent)

                                }
                                is ProgramDetailActivity -> {
                                    (activity as? ProgramDetailActivity)?.activityResult?.launch(
                                        trainingIntent
                                    )
                                }
                                is fr.elnobex.neoness.app.ui.program.ProgramActivity -> {
                                    (activity as? fr.elnobex.neoness.app.ui.program.ProgramActivity)?.trainingOrEpisodeResult
                                        ?.launch(trainingIntent)
                                }
                            }
                        }

                        override fun onEpisodeClickListener(
                            episodeId: Int,
                            view: View,
                            isFinished: Boolean,
                            currentActivity: ProgramActivity
                        ) {
                            val episodeIntent = Intent(
                                view.context,
                                EpisodeDetailActivity::class.java
                            )
                            episodeIntent.apply {
                                putExtra("arg_episode_id", episodeId)
                                if (currentActivity.isMissed)
                                    putExtra("extra_key_activity_episode_id", currentActivity.id)
                                putExtra("arg_network", isNetworkAvailable)
                                putExtra("key_program_type_episode", true)
                            }
                            // Same host dispatch as for trainings, so episode results reach the
                            // host's launcher.
                            when (activity) {
                                is MainActivity -> {
                                    (activity as? MainActivity)?.launchIntent(episodeIntent)

                                }
                                is ProgramDetailActivity -> {
                                    (activity as? ProgramDetailActivity)?.activityResult?.launch(
                                        episodeIntent
                                    )
                                }
                                is fr.elnobex.neoness.app.ui.program.ProgramActivity -> {
                                    (activity as? fr.elnobex.neoness.app.ui.program.ProgramActivity)?.trainingOrEpisodeResult
                                        ?.launch(episodeIntent)
                                }
                            }
                        }

                    }, root, currentWeek)

                adapter = programActivityAdapter

                // Adds at most one decoration even if this callback runs again for the same
                // RecyclerView, so spacing does not stack; the from-detail flag defaults to true
                // when absent.
                if (itemDecorationCount == 0)
                    addItemDecoration(
                        ProgramActivityAdapter.ScheduleItemDecoration(
                            16,
                            arguments?.getBoolean(ARG_PROGRAM_FROM) ?: true
                        )
                    )
                // Cleared before refilling, since schedules outlives the view and a repeated fetch
                // would otherwise append duplicates.
                schedules.clear()
                updateList(it)
            }
        }
    }

    /**
     * Tags each activity with its day, whether that day has more than one activity, and its missed
     * state, then appends it to schedules. The adapter gets either the activities flagged
     * isCurrent or the first activity of each day, sorted by day. Callers clear schedules first; a
     * null list adds nothing.
     */
    private fun updateList(schedulesList: List<ProgramSchedule>?) {
        val activities: HashMap<Int, ProgramActivity> = HashMap()
        schedulesList?.let { daySchedules ->
            daySchedules.forEach { schedule ->
                if (schedule.activities.isNotEmpty()) {
                    schedule.activities.forEach {
                        it.day = schedule.day
                        it.isMultipleActivity = schedule.activities.size > 1
                        // Example: root 2, currentWeek 3 marks every unfinished activity missed;
                        // when root is at or past currentWeek, nothing is missed.
                        it.isMissed = ((root < currentWeek) && !it.isFinished)

                        schedules.add(it)
                        if (isCurrent == false) {
                            // Keyed by day, so only the first activity met for a day is shown; the
                            // others are reached by cycling in onChangeProgram.
                            if (!activities.containsKey(schedule.day)) activities[schedule.day] =
                                it
                        }
                    }
                }
            }
        }
        programActivityAdapter.isCurrent = isCurrent == true

        val values = if (isCurrent == true) {
            // Current mode can show several activities per day: all activities flagged isCurrent,
            // taken from the whole schedules list.
            schedules.filter { it.isCurrent }.sortedBy { it.day }.toMutableList()
        } else {
            activities.values.sortedBy { it.day }.toMutableList()
        }
        programActivityAdapter.data = values
    }

    override fun onResume() {
        super.onResume()
        // Asks for a new layout pass each time the page resumes.
        view?.requestLayout()
    }

    companion object {

        private const val ARG_PROGRAM_ID = "arg_program_id"
        private const val ARG_PROGRAM_ROOT = "arg_program_root"
        private const val ARG_PROGRAM_CURRENT = "arg_program_current"
        private const val ARG_PROGRAM_CURRENT_WEEK = "arg_program_current_week"
        private const val ARG_PROGRAM_FROM = "arg_program_view"

        /**
         * programId may be null; it is still stored and reads back as 0. The network flag uses the
         * same literal arg_network key that onCreate reads and the launched screens receive.
         */
        @JvmStatic
        fun newInstance(
            programId: Int?,
            root: Int,
            current: Boolean,
            fromDetail: Boolean,
            currentWeek: Int,
            isNetworkAvailable: Boolean
        ) = ProgramScheduleFragment().apply {
            arguments = bundleOf(
                ARG_PROGRAM_ID to programId,
                ARG_PROGRAM_ROOT to root,
                ARG_PROGRAM_CURRENT to current,
                ARG_PROGRAM_FROM to fromDetail,
                ARG_PROGRAM_CURRENT_WEEK to currentWeek,
                "arg_network" to isNetworkAvailable
            )
        }
    }
}
