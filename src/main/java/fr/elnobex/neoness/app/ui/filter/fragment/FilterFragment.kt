/*
 * Shows the filter menu for one filter type as a RecyclerView list, whose rows mirror the
 * selections held in the host activity's shared view model. The filter type and the first network
 * flag come from the activity's intent, and the flag then follows a connectivity live data
 * observed from onStart. Tapping a row stores the choice, sets selected and navigates to the list
 * fragment. When the view is rebuilt on return, the adapter is refilled from the view model. If a
 * choice was made, an analytics event listing the chosen values is then sent for group courses.
 */
package fr.elnobex.neoness.app.ui.filter.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.filter.adapter.FilterAdapter
import fr.elnobex.neoness.app.ui.filter.adapter.FilterAdapter.FilterChoice
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ScheduleDay
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

class FilterFragment : Fragment(), LifecycleObserver {

    /**
     * Assigned only in onViewCreated, so applyFilters and the update helpers must not run before
     * the view exists.
     */
    private lateinit var filterAdapter: FilterAdapter
    /**
     * Set by the adapter's click callback in the same step that sets selected, so updateFilters
     * only reads it once it has been assigned.
     */
    private lateinit var filterChoice: FilterChoice
    /**
     * True from a row tap until the next onViewCreated passes it to updateFilters, which clears
     * it. It lives on the fragment instance, so it outlasts the view while the fragment sits on
     * the back stack.
     */
    var selected: Boolean = false
    /**
     * Stays empty until onCreateView reads the intent. An empty or unknown value matches no branch
     * in applyFilters, so the adapter stays empty and the toolbar takes the else title.
     */
    var filterType: String = ""

    // use the activity to viewModel
    private val filterViewModel by lazy {
        (activity as? FilterActivity)?.filterViewModel ?: throw IllegalStateException("Activity is not attached")
    }
    // Network
    private var isNetworkAvailable = true
    /**
     * Built on first use in onStart, when the fragment is attached and context is available.
     */
    private val networkEvent by lazy {
        NetworkCapabilityLiveData((context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager), context)
    }

    // Subscribe if Network connection is changed
    override fun onStart() {
        super.onStart()
        subscribeNetworkConnectivity()
    }

    fun subscribeNetworkConnectivity() {
        // Clearing first keeps repeated onStart calls from stacking observers on the same owner.
        networkEvent.removeObservers(this)
        networkEvent.observe(this) {
            // The flag is only read when a row is tapped, so its value at that moment is what the
            // list fragment receives.
            isNetworkAvailable = when (it) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_filter, container, false)

        val extras = activity?.intent?.extras
        // Read from the activity intent rather than fragment arguments, so this fragment always
        // takes the activity's filter type; a missing extra gives an empty string.
        filterType = extras?.getString("filter_type") ?: ""
        // Defaults to true when the extra is absent; the observer overwrites it once the live data
        // emits.
        isNetworkAvailable = extras?.getBoolean("arg_network", true) ?: true
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the list fragment tracks the screen again.
        initFireBaseAnalytics()
    }

    override fun onViewCreated(viewRes: View, savedInstanceState: Bundle?) {
        super.onViewCreated(viewRes, savedInstanceState)

        val view = requireView()

        val toolbar = view.findViewById<Toolbar>(R.id.filter_tool_bar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // The else branch covers the free group course type and also an empty or unknown type.
        toolbar.title = when (filterType) {
            FilterType.Exercise.filterType -> getString(R.string.filter_exercise_title)
            FilterType.Machine.filterType -> getString(R.string.filter_machine_title)
            FilterType.Training.filterType -> getString(R.string.filter_training_title)
            FilterType.GroupCourse.filterType -> getString(R.string.filter_group_training_title)
            else -> getString(R.string.filter_free_group_training_title)
        }

        // Gives -1 only when the intent or its extras are null; Bundle.getInt returns 0 when
        // extras exist without the key.
        val intentCategoryType = activity?.intent?.extras?.getInt("extra_key_training_filter_category_type")?:-1

        // The flag passed is the one current at tap time. The choice is kept so updateFilters can
        // report it when this view is rebuilt after navigating back.
        filterAdapter = FilterAdapter(filterType, intentCategoryType) {
            filterChoice = it
            selected = true
            findNavController().navigate(
                R.id.action_filter_fragment_to_filter_list_fragment,
                bundleOf(
                    "key_filter_request_type" to it,
                    "arg_network" to isNetworkAvailable
                )
            )
        }

        view.findViewById<RecyclerView>(R.id.filter_root_view).apply {
            adapter = filterAdapter
            // Adds the decoration only once per RecyclerView, so a repeat on the same view does
            // not stack spacing.
            if (itemDecorationCount == 0) {
                val itemDecoration = FilterAdapter.Decoration()
                addItemDecoration(itemDecoration)
            }
        }

        // Starts from an empty list so the rows come only from the update calls in applyFilters.
        filterAdapter.data = arrayListOf()
        applyFilters()

        // False on first display; true only after a tap, so the analytics for that choice is sent
        // once on return.
        if (selected) {
            updateFilters()
        }
    }

    /**
     * Sends no event for the free group course type or an unknown type.
     */
    private fun initFireBaseAnalytics() {
        if (filterType == FilterType.Machine.filterType) {
            NeonessApplication.analyticsFirebaseScreenTracking("machines_filters")
            NeonessApplication.trackingBatchEvent("machines_filters")
        } else if (filterType == FilterType.Exercise.filterType) {
            NeonessApplication.analyticsFirebaseScreenTracking("exercices_filters")
            NeonessApplication.trackingBatchEvent("exercices_filters")
        } else if (filterType == FilterType.Training.filterType) {
            NeonessApplication.trackingBatchEvent("trainings_filters")
            NeonessApplication.analyticsFirebaseScreenTracking("trainings_filters")
        } else if (filterType == FilterType.GroupCourse.filterType) {
            NeonessApplication.analyticsFirebaseScreenTracking("group_trainings_filters")
            NeonessApplication.trackingBatchEvent("coursco_filters")
        }
    }

    /**
     * Clears the flag first so a later rebuild does not send the same event again; only the group
     * course type sends anything.
     */
    private fun updateFilters() {
        selected = false
        when {
            filterType == FilterType.GroupCourse.filterType -> {
                when (filterChoice) {
                    FilterChoice.Club -> {
                        val list = arrayListOf<Map<String, String?>>()
                        // Keys are numbered from 1, each in its own one-entry map: two clubs give
                        // coursco_club1 and coursco_club2.
                        filterViewModel.selectedClubs.forEachIndexed { index, clubs ->
                            list.add(mutableMapOf("coursco_club${index + 1}" to "${clubs.name}"))
                        }
                        NeonessApplication.analyticsFirebaseEvent("coursco_filters_clubs", list)
                    }
                    FilterChoice.Activity -> {
                        val list = arrayListOf<Map<String, String?>>()
                        filterViewModel.selectedActivities.forEachIndexed { index, group ->
                            list.add(mutableMapOf("coursco_activities${index + 1}" to "${group.id}"))
                        }
                        NeonessApplication.analyticsFirebaseEvent("coursco_filters_activities", list)
                    }
                    FilterChoice.Intensity -> {
                        val list = arrayListOf<Map<String, String?>>()
                        list.add(mutableMapOf("coursco_intensity" to "${filterViewModel.selectedLevel}"))
                        NeonessApplication.analyticsFirebaseEvent("coursco_filters_intensity", list)
                    }
                    FilterChoice.Goal -> {
                        val list = arrayListOf<Map<String, String?>>()
                        filterViewModel.selectedGoals.forEachIndexed { index, goal ->
                            list.add(mutableMapOf("coursco_goals${index + 1}" to "${goal.id}"))
                        }
                        NeonessApplication.analyticsFirebaseEvent("coursco_filters_goals", list)
                    }
                    FilterChoice.TimeSlot -> {
                        val list = arrayListOf<Map<String, String?>>()
                        // Entries are added only when the choice carries a positive Long;
                        // otherwise the planning event is sent with an empty list.
                        if (filterChoice.data != null && ((filterChoice.data as? Long) ?: 0L) > 0L) {
                            var infoCount = 0
                            // The counter runs across all days and periods, so keys keep rising: a
                            // Monday morning plus a Tuesday evening give coursco_availability1 and
                            // coursco_availability2.
                            ScheduleDay.deserialize(filterChoice.data as Long).forEach { day ->
                                val dayCount = if (day.day == 1) 7 else day.day - 1
                                if (day.morning) {
                                    // Joins weekday and period name; replaceFirstChar upper-cases
                                    // the first letter, turning a lowercase French weekday such as
                                    // lundi into Lundi.
                                    val text = String.format(
                                        "%s %s",
                                        getWeekDayText(dayCount),
                                        resources.getString(R.string.profiling_calendar_period_morning)
                                    )
                                    list.add(
                                        mutableMapOf("coursco_availability${++infoCount}" to text.replaceFirstChar {
                                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                                        })
                                    )
                                }
                                // Each set period flag adds its own entry, so a day with all four
                                // periods yields four numbered keys.
                                if (day.noon) {
                                    val text = String.format(
                                        "%s %s",
                                        getWeekDayText(dayCount),
                                        resources.getString(R.string.profiling_calendar_period_lunchTime)
                                    )
                                    list.add(
                                        mutableMapOf("coursco_availability${++infoCount}" to text.replaceFirstChar {
                                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                                        })
                                    )
                                }
                                if (day.afternoon) {
                                    val text = String.format(
                                        "%s %s",
                                        getWeekDayText(dayCount),
                                        resources.getString(R.string.profiling_calendar_period_afternoon)
                                    )
                                    list.add(
                                        mutableMapOf("coursco_availability${++infoCount}" to text.replaceFirstChar {
                                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                                        })
                                    )
                                }
                                if (day.evening) {
                                    val text = String.format(
                                        "%s %s",
                                        getWeekDayText(dayCount),
                                        resources.getString(R.string.profiling_calendar_period_evening)
                                    )
                                    list.add(
                                        mutableMapOf("coursco_availability${++infoCount}" to text.replaceFirstChar {
                                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                                        })
                                    )
                                }
                            }
                        }
                        // Sent even when no period was set.
                        NeonessApplication.analyticsFirebaseEvent("coursco_filters_planning", list)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Always uses French weekday names whatever the device locale. The weekdays array is indexed
     * by Calendar constants, so 1 maps to Calendar.MONDAY and 7 to Calendar.SUNDAY. Any other
     * value throws.
     */
    private fun getWeekDayText(dayCount: Int) = when (dayCount) {
        1 -> DateFormatSymbols(Locale.FRANCE).weekdays[Calendar.MONDAY]
        2 -> DateFormatSymbols(Locale.FRANCE).weekdays[Calendar.TUESDAY]
        3 -> DateFormatSymbols(Locale.FRANCE).weekdays[Calendar.WEDNESDAY]
        4 -> DateFormatSymbols(Locale.FRANCE).weekdays[Calendar.THURSDAY]
        5 -> DateFormatSymbols(Locale.FRANCE).weekdays[Calendar.FRIDAY]
        6 -> DateFormatSymbols(Locale.FRANCE).weekdays[Calendar.SATURDAY]
        7 -> DateFormatSymbols(Locale.FRANCE).weekdays[Calendar.SUNDAY]
        else -> throw IllegalStateException("Not a day of week $dayCount")
    }

    /**
     * Chooses the row set for the current type; an unmatched type leaves the adapter's list empty.
     */
    internal fun applyFilters() {
        when {
            filterType == FilterType.Machine.filterType -> updateMachineFilters()
            filterType == FilterType.Exercise.filterType -> updateExerciseFilters()
            filterType == FilterType.Training.filterType -> updateTrainingFilters()
            filterType == FilterType.GroupCourse.filterType -> updateGroupTrainingFilters()
            filterType == FilterType.FreeGroupCourse.filterType -> updateFreeGroupTrainingFilters()
        }
    }

    private fun updateMachineFilters() {
        // toList passes a snapshot, so later changes to the view model's collections do not reach
        // the adapter until the next refill.
        filterAdapter.updateClubs(filterViewModel.selectedClubs.toList())
        filterAdapter.updateBodyZones(filterViewModel.selectedBodyZones.toList())
        filterAdapter.updateGoals(filterViewModel.selectedGoals.toList())
        filterAdapter.updateSports(filterViewModel.selectedSports.toList())
        filterAdapter.updateLevel(filterViewModel.selectedLevel, filterType)
        // Redraws all rows once, after every section has been updated.
        filterAdapter.notifyDataSetChanged()
    }

    private fun updateExerciseFilters() {
        filterAdapter.updateClubs(filterViewModel.selectedClubs.toList())
        filterAdapter.updateBodyZones(filterViewModel.selectedBodyZones.toList())
        filterAdapter.updateGoals(filterViewModel.selectedGoals.toList())
        filterAdapter.updateSports(filterViewModel.selectedSports.toList())
        // Same sections as the machine filter plus the selected machines.
        filterAdapter.updateMachines(filterViewModel.selectedMachines.toList())
        filterAdapter.updateLevel(filterViewModel.selectedLevel, filterType)
        filterAdapter.notifyDataSetChanged()
    }

    private fun updateTrainingFilters() {
        filterAdapter.updateBodyZones(filterViewModel.selectedBodyZones.toList())
        filterAdapter.updateGoals(filterViewModel.selectedGoals.toList())

        // Null when the intent or extras are null; 0 when extras exist without the key.
        val categoryType = activity?.intent?.extras?.getInt("extra_key_training_filter_category_type")
        // Category 2 only keeps the speciality passed in the intent
        val isCategoryTwo = (categoryType == 2)
        if (isCategoryTwo) {
            // Category 2 requires a ProfilingItem under extra_key_filter, or the cast throws.
            val extra = activity?.intent?.extras?.get("extra_key_filter") as ProfilingItem
            filterAdapter.updateSpecialities(filterViewModel.selectedSpecialities.filter {
                it.id == extra.id
            })
        } else {
            filterAdapter.updateSports(filterViewModel.selectedSports.toList())
            // Specialities are shown only when at least one sport is selected; otherwise the
            // section is hidden.
            if (filterViewModel.selectedSports.toList().isNotEmpty()) {
                filterAdapter.updateSpecialities(filterViewModel.selectedSpecialities.toList())
            } else filterAdapter.hideSpeciality()
        }
        filterAdapter.updateDuration(filterViewModel.selectedDuration.toList())
        filterAdapter.updateTrainingPlaces(filterViewModel.selectedPlaces.toList())
        filterAdapter.updateLevel(filterViewModel.selectedLevel, filterType)
        filterAdapter.notifyDataSetChanged()
    }

    private fun updateGroupTrainingFilters() {
        filterAdapter.updateClubs(filterViewModel.selectedClubs.toList())
        filterAdapter.updateActivities(filterViewModel.selectedActivities.toList())
        filterAdapter.updateLevel(filterViewModel.selectedLevel, filterType)
        filterAdapter.updateGoals(filterViewModel.selectedGoals.toList())
        // The schedule is passed as it stands, not copied like the other selections.
        filterAdapter.updateTimeSet(filterViewModel.filterSchedule)
        filterAdapter.notifyDataSetChanged()
    }

    private fun updateFreeGroupTrainingFilters() {
        // Free group courses offer only club and time slot sections.
        filterAdapter.updateClubs(filterViewModel.selectedClubs.toList())
        filterAdapter.updateTimeSet(filterViewModel.filterSchedule)
        filterAdapter.notifyDataSetChanged()
    }
}
