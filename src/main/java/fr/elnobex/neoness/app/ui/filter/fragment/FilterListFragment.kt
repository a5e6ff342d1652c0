/*
 * Shows one page of a filter screen as a list the user ticks, and writes each choice into the
 * FilterViewModel that the hosting FilterActivity shares with the other filter pages. The page
 * type comes from the fragment arguments under KEY_FILTER_REQUEST_TYPE, and the screen family
 * comes from the activity intent's "filter_type" extra. onViewCreated sends the page type to one
 * update method. That method builds an adapter whose tick callback changes a viewModel selection
 * list, binds it to the shared RecyclerView and then loads rows from a Flow, a callback, intent
 * extras or the local database. The toolbar search stores query, which every reload reads, and
 * network errors can open NoNetworkActivity, whose OK result reloads the current page.
 */
package fr.elnobex.neoness.app.ui.filter.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.filter.adapter.FilterAdapter.FilterChoice
import fr.elnobex.neoness.app.ui.filter.adapter.FilterCalendarAdapter
import fr.elnobex.neoness.app.ui.filter.adapter.FilterClubAdapter
import fr.elnobex.neoness.app.ui.filter.adapter.FilterDurationAdapter
import fr.elnobex.neoness.app.ui.filter.adapter.FilterLevelAdapter
import fr.elnobex.neoness.app.ui.filter.adapter.FilterMachineAdapter
import fr.elnobex.neoness.app.ui.filter.adapter.FilterProfilingItemPagedAdapter
import fr.elnobex.neoness.app.ui.filter.adapter.FilterSportsAdapter
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.app.view.extension.getTypefaceSpan
import fr.elnobex.neoness.app.view.extension.hideKeyboard
import fr.elnobex.neoness.app.view.extension.sp
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.app.viewmodel.FilterViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingFilterType
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ScheduleDay
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData.Event
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Also registers itself as the toolbar SearchView's query listener, so onQueryTextSubmit and
 * onQueryTextChange below set the search for whichever page is showing.
 */
class FilterListFragment : Fragment(), LifecycleObserver,
    SearchView.OnQueryTextListener {


    /**
     * Current search text. Null or blank means no search, and every call* method then passes null
     * to the view model so the full list is loaded.
     */
    private var query: String? = null
    /**
     * Search item of the toolbar menu, looked up in initToolBar before init(searchView) attaches
     * its expand listener.
     */
    private var searchMenu: MenuItem? = null
    /**
     * Screen family read from the activity intent in onCreateView. It is compared against
     * FilterType values to choose the analytics names, the toolbar title and the speciality
     * source, and stays empty when the extra is absent.
     */
    var filterType = ""

    /**
     * Resolved on first access from the hosting FilterActivity, so the selections survive between
     * filter pages. checkNotNull throws IllegalStateException if the host is not a FilterActivity
     * or the fragment is detached, so this must not be read before attach.
     */
    private val viewModel: FilterViewModel by lazy {
        checkNotNull((activity as? FilterActivity)?.filterViewModel) {
            "Activity is not attached"
        }
    }
    /**
     * Each lateinit adapter is assigned only by the update method for its page, so only the
     * adapter of the current filterChoice may be touched. For example, callSportsApi needs
     * updateSportsList to have run first.
     */
    internal lateinit var clubAdapter: FilterClubAdapter
    private lateinit var activityAdapter: FilterDurationAdapter
    private lateinit var durationAdapter: FilterDurationAdapter
    /**
     * Shared by the body zone, goal and training place pages. Whichever update method ran last
     * owns it, and its selectedItemType tells the adapter which kind of item it shows.
     */
    internal lateinit var profilingItemPagedAdapter: FilterProfilingItemPagedAdapter
    /**
     * Receives every speciality row that callSpecialities builds, added with addAll.
     */
    var specialities: MutableList<ProfilingItem> = ArrayList()
    /**
     * Full activity list from the last network fetch, kept so callLocalActivitySearch can filter
     * it in memory without another request.
     */
    var activities = listOf<ProfilingItem>()
    private lateinit var sportsAdapter: FilterSportsAdapter
    private lateinit var specialityAdapter: FilterSportsAdapter
    private lateinit var filterIntensityAdapter: FilterLevelAdapter
    private lateinit var filterCalendarAdapter: FilterCalendarAdapter
    internal lateinit var machineAdapter: FilterMachineAdapter
    /**
     * Created on first use, in onStart, from the fragment's context and the system
     * ConnectivityManager, so it must not be touched before the fragment is attached.
     */
    private val networkEvent: NetworkCapabilityLiveData by lazy {
        NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context = context
        )
    }
    /**
     * Page type read from the arguments in onCreateView. It is lateinit, so onViewCreated,
     * onResume and the search and result callbacks all depend on onCreateView having run first.
     */
    private lateinit var filterChoice: FilterChoice
    /**
     * Gates the network fetches for activities, durations and sports. It starts from the
     * "arg_network" argument and is then kept current by subscribeNetworkConnectivity.
     */
    private var isNetworkAvailable: Boolean = true
    /**
     * Subscribes on each start, so connectivity changes made while the fragment was stopped are
     * picked up again.
     */
    override fun onStart() {
        super.onStart()
        subscribeNetworkConnectivity()
    }

    /**
     * Clears earlier observers before observing again, so repeated onStart calls leave exactly one
     * observer that writes isNetworkAvailable.
     */
    fun subscribeNetworkConnectivity() {
        networkEvent.removeObservers(this)
        networkEvent.observe(this, {
            // The when has no else branch, so every Event subtype must be listed here or this
            // stops compiling.
            isNetworkAvailable = when (it) {
                Event.NoConnection -> false
                Event.ConnectionActive -> true
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the fragment takes part in options menu callbacks.
        setHasOptionsMenu(true)
        this.lifecycle.addObserver(this)
        // Assumes the network is up when the argument is missing, until the live data reports
        // otherwise.
        isNetworkAvailable = arguments?.getBoolean("arg_network", true) ?: true


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_filter_sub_list, container, false).also {
        // Read here rather than in onCreate, and before onViewCreated, which sends control on the
        // basis of filterType and filterChoice.
        this.filterType = activity?.intent?.extras?.getString("filter_type") ?: ""
        // The cast is not nullable, so a missing or wrongly typed argument throws here while the
        // view is being inflated.
        filterChoice = arguments?.get(KEY_FILTER_REQUEST_TYPE) as FilterChoice

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each branch binds its own adapter to the same filter_list_recycler_view. Level and
        // Intensity share one single-choice list, and any other choice shows an empty list.
        when (filterChoice) {
            FilterChoice.Club -> updateClubList()
            FilterChoice.BodyZone -> updateBodyZonesList()
            FilterChoice.Activity -> updateActivitiesList()
            FilterChoice.Goal -> updateGoalsList()
            FilterChoice.Sport -> updateSportsList()
            FilterChoice.Speciality -> updateSpecialitiesList()
            FilterChoice.Machine -> updateMachineList()
            FilterChoice.Level, FilterChoice.Intensity -> updateIntensity()
            FilterChoice.TimeSlot -> updateTimeSlot()
            FilterChoice.Duration -> updateDurationList()
            FilterChoice.TrainingPlace -> updateTrainingPlacesList()
            else -> {}
        }
        // Runs after the list is set up, because init(searchView) and the subtitle both read
        // filterChoice and the inflated view.
        initToolBar()
        // Observes through the fragment's own lifecycle, not the view lifecycle, so the progress
        // bar and error handling follow the fragment.
        subscribeNetworkStates()

    }

    override fun onResume() {
        super.onResume()
        // Sends on every resume, so coming back to the page reports the screen again.
        fireBaseAnalyticsEvent()
    }

    /**
     * Sends a screen tracking name and a batch event for each known pairing of filterType and
     * filterChoice. Pairings that are not listed, or an empty filterType, send nothing.
     */
    private fun fireBaseAnalyticsEvent() {


        // Only the machine family covers Club, BodyZone, Goal, Sport and Level. Each branch below
        // lists its own choices in the same way.
        if (filterType == FilterType.Machine.filterType) {
            when (filterChoice) {
                FilterChoice.Club -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("machines_filters_clubs")
                    NeonessApplication.trackingBatchEvent("machines_filters_body_zones")
                }
                FilterChoice.BodyZone -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("machines_filters_body_zones")
                    NeonessApplication.trackingBatchEvent("machines_filters_clubs")
                }
                FilterChoice.Goal -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("machines_filters_goals")
                    NeonessApplication.trackingBatchEvent("machines_filters_goals")
                }
                FilterChoice.Sport -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("machines_filters_disciplines")
                    NeonessApplication.trackingBatchEvent("machines_filters_disciplines")
                }
                FilterChoice.Level -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("machines_filters_level")
                    NeonessApplication.trackingBatchEvent("machines_filters_level")
                }
                else -> {}
            }
        } else if (filterType == FilterType.Exercise.filterType) {
            when (filterChoice) {
                FilterChoice.Club -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("exercices_filters_clubs")
                    NeonessApplication.trackingBatchEvent("exercices_filters_clubs")
                }
                FilterChoice.BodyZone -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("exercices_filters_body_zones")
                    NeonessApplication.trackingBatchEvent("exercices_filters_body_zoness")
                }
                FilterChoice.Goal -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("exercices_filters_goals")
                    NeonessApplication.trackingBatchEvent("exercices_filters_goals")
                }
                FilterChoice.Sport -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("exercices_filters_disciplines")
                    NeonessApplication.trackingBatchEvent("exercices_filters_disciplines")
                }
                FilterChoice.Machine -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("exercices_filters_machines")
                    NeonessApplication.trackingBatchEvent("exercices_filters_machines")
                }
                FilterChoice.Level -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("exercices_filters_level")
                    NeonessApplication.trackingBatchEvent("exercices_filters_level")
                }
                else -> {}
            }
        } else if (filterType == FilterType.GroupCourse.filterType) {
            when (filterChoice) {
                FilterChoice.Club -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("group_trainings_filters_clubs")
                    NeonessApplication.trackingBatchEvent("coursco_filters_clubs")
                }
                FilterChoice.BodyZone -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("trainings_filters")
                    NeonessApplication.trackingBatchEvent("trainings_filters")
                }
                FilterChoice.Activity -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("group_trainings_filters_activities")
                    NeonessApplication.trackingBatchEvent("coursco_filters_activities")
                }
                FilterChoice.Goal -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("group_trainings_filters_goals")
                    NeonessApplication.trackingBatchEvent("coursco_filters_goals")
                }
                FilterChoice.Intensity -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("group_trainings_filters_intensity")
                    NeonessApplication.trackingBatchEvent("coursco_filters_intensity")
                }
                FilterChoice.TimeSlot -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("group_trainings_filters_planning")
                    NeonessApplication.trackingBatchEvent("coursco_filters_planning")
                }
                else -> {}
            }
        } else if (filterType == FilterType.Training.filterType) {
            when (filterChoice) {
                FilterChoice.BodyZone -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("trainings_filters_body_zones")
                    NeonessApplication.trackingBatchEvent("trainings_filters_body_zones")
                }
                FilterChoice.Goal -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("trainings_filters_goals")
                    NeonessApplication.trackingBatchEvent("trainings_filters_goals")
                }
                FilterChoice.Sport -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("trainings_filters_disciplines")
                    NeonessApplication.trackingBatchEvent("trainings_filters_disciplines")
                }
                FilterChoice.Speciality -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("filters_specialities")
                    NeonessApplication.trackingBatchEvent("trainings_filters_specialities")
                }
                FilterChoice.Level -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("trainings_filters_level")
                    NeonessApplication.trackingBatchEvent("trainings_filters_level")
                }
                FilterChoice.Duration -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("trainings_filters_time")
                    NeonessApplication.trackingBatchEvent("trainings_filters_time")
                }
                FilterChoice.TrainingPlace -> {
                    NeonessApplication.analyticsFirebaseScreenTracking("trainings_filters_sport_places")
                    NeonessApplication.trackingBatchEvent("trainings_filters_sport_places")
                }
                else -> {}
            }
        }
    }

    /**
     * Club page. A tick sets both isClubFilterApplied and isFilterApplied, updates
     * viewModel.selectedClubs and hands the adapter a fresh copy, so it never holds a reference to
     * the mutable list.
     */
    private fun updateClubList() {
        clubAdapter = FilterClubAdapter { _, isChecked, item ->
            viewModel.isClubFilterApplied = true
            viewModel.isFilterApplied = true
            // Looks up the stored entry by id, because the item passed to the callback may be a
            // different instance from the one in the selection.
            val club = viewModel.selectedClubs.find {
                it.id == item.id
            }
            // A tick appends without checking for an existing id. An untick removes the first
            // entry whose id matches, and does nothing if there is none.
            if (isChecked) {
                viewModel.selectedClubs.add(item)
            } else club?.let {
                viewModel.selectedClubs.remove(it)
            }
            // toList() makes a snapshot, and notifyDataSetChanged then redraws every row's checked
            // state from it.
            clubAdapter.selectedClubs = viewModel.selectedClubs.toList()
            clubAdapter.notifyDataSetChanged()
        }
            .also {

                val recyclerView = requireView().findViewById<RecyclerView>(
                    R.id.filter_list_recycler_view
                )
                recyclerView.adapter = it
                // The guard keeps to one decoration if the setup runs again on the same
                // RecyclerView, since each addItemDecoration call would stack more spacing.
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(FilterProfilingItemPagedAdapter.Decoration())
                }
                // Restores ticks made earlier in the same FilterActivity before the rows arrive.
                it.selectedClubs = viewModel.selectedClubs.toList()
            }
        callClubsApi()
    }

    /**
     * Starts a collector in lifecycleScope. A blank query is sent as null. distinctUntilChanged
     * drops repeated equal emissions, and collectLatest cancels a submit that is still running
     * when a new value arrives.
     */
    private fun callClubsApi() {
        lifecycleScope.launch {
            viewModel.fetchClubs(if (query.isNullOrBlank()) null else query).distinctUntilChanged()
                .collectLatest { submitClubsData(it) }
        }
    }

    /**
     * Body zone page. It has the same selection flow as clubs, but only isFilterApplied is set,
     * and selectedItemType tells the shared paged adapter which kind of item it is showing.
     */
    private fun updateBodyZonesList() {
        profilingItemPagedAdapter = FilterProfilingItemPagedAdapter { _, isChecked, item ->
            viewModel.isFilterApplied = true
            val zone = viewModel.selectedBodyZones.find {
                it.id == item.id
            }
            if (isChecked) {
                viewModel.selectedBodyZones.add(item)
            } else zone?.let {
                viewModel.selectedBodyZones.remove(it)
            }
            profilingItemPagedAdapter.selectedData = viewModel.selectedBodyZones.toList()
            profilingItemPagedAdapter.notifyDataSetChanged()
        }
            .also {

                val recyclerView = requireView().findViewById<RecyclerView>(
                    R.id.filter_list_recycler_view
                )
                recyclerView.adapter = it
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(FilterProfilingItemPagedAdapter.Decoration())
                }
                val selectedUnAuthorizedNews = viewModel.selectedBodyZones.toList()
                it.selectedData = selectedUnAuthorizedNews
                it.selectedItemType = TrainingFilterType.BodyZone
            }
        callBodyZonesApi()
    }

    /**
     * Reloaded with the current query from search submits, clears and a successful return from
     * NoNetworkActivity.
     */
    private fun callBodyZonesApi() {
        lifecycleScope.launch {
            viewModel.fetchBodyZones(if (query.isNullOrBlank()) null else query).distinctUntilChanged()
                .collectLatest { submitBodyZonesData(it) }
        }
    }

    /**
     * Activity page. It reuses FilterDurationAdapter with two extra flag arguments that the
     * duration page leaves at their defaults, and keeps its ticks in viewModel.selectedActivities.
     */
    private fun updateActivitiesList() {
        activityAdapter = FilterDurationAdapter({ _, isChecked, item ->
            viewModel.isFilterApplied = true
            val club = viewModel.selectedActivities.find { activity ->
                activity.id == item.id
            }
            if (isChecked) {
                viewModel.selectedActivities.add(item)
            } else club?.let {
                viewModel.selectedActivities.remove(it)
            }
            activityAdapter.selectedData = viewModel.selectedActivities.toList()
            activityAdapter.notifyDataSetChanged()
        }, false, true)
            .also {
                val recyclerView = requireView().findViewById<RecyclerView>(
                    R.id.filter_list_recycler_view
                )
                recyclerView.adapter = it
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(FilterProfilingItemPagedAdapter.Decoration())
                }
                it.selectedData = viewModel.selectedActivities.toList()
            }
        callActivitiesApi()
    }

    /**
     * Fetches nothing while offline, so the list keeps its earlier rows. The callback stores the
     * full result for local search but replaces the rows only when it is non-empty, so an empty
     * answer leaves the old rows in place.
     */
    private fun callActivitiesApi() {
        if (isNetworkAvailable) {
            viewModel.fetchActivities(if (query.isNullOrBlank()) null else query) {
                this.activities = it
                if (it.isNotEmpty()) {
                    activityAdapter.data = it as MutableList<ProfilingItem>
                }
            }
        }
    }

    /**
     * Duration page. It is not searchable, since initToolBar hides search for it, and its ticks go
     * into viewModel.selectedDuration.
     */
    private fun updateDurationList() {
        durationAdapter = FilterDurationAdapter({ _, isChecked, item ->
            viewModel.isFilterApplied = true
            val club = viewModel.selectedDuration.find { duration ->
                duration.id == item.id
            }
            if (isChecked) {
                viewModel.selectedDuration.add(item)
            } else club?.let {
                viewModel.selectedDuration.remove(it)
            }
            durationAdapter.selectedData = viewModel.selectedDuration.toList()
            durationAdapter.notifyDataSetChanged()
        })
            .also {
                val recyclerView = requireView().findViewById<RecyclerView>(
                    R.id.filter_list_recycler_view
                )
                recyclerView.adapter = it
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(FilterProfilingItemPagedAdapter.Decoration())
                }
                it.selectedData = viewModel.selectedDuration.toList()
            }
        callDurationAPI()
    }

    /**
     * The source depends on connectivity. Online, the rows come from the activity intent's
     * "extra_key_duration_list" parcelable list, and an empty list is used if that extra is
     * absent. Offline, they come from the view model's database read.
     */
    private fun callDurationAPI() {
        if (isNetworkAvailable) {
            val durationArray =
                activity?.intent?.extras?.getParcelableArrayList<ProfilingItem>("extra_key_duration_list")
            durationAdapter.data = durationArray ?: ArrayList()
        } else {
            viewModel.fetchDurationFromDB {
                durationAdapter.data = it.toMutableList()
            }
        }
    }


    /**
     * Goal page. It uses the same paged adapter pattern as body zones, with
     * viewModel.selectedGoals and item type Goal.
     */
    private fun updateGoalsList() {
        profilingItemPagedAdapter = FilterProfilingItemPagedAdapter { _, isChecked, item ->
            viewModel.isFilterApplied = true
            val goal = viewModel.selectedGoals.find {
                it.id == item.id
            }
            if (isChecked) {
                viewModel.selectedGoals.add(item)
            } else goal?.let {
                viewModel.selectedGoals.remove(it)
            }
            profilingItemPagedAdapter.selectedData = viewModel.selectedGoals.toList()
            profilingItemPagedAdapter.notifyDataSetChanged()
        }
            .also {

                val recyclerView = requireView().findViewById<RecyclerView>(
                    R.id.filter_list_recycler_view
                )
                recyclerView.adapter = it
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(FilterProfilingItemPagedAdapter.Decoration())
                }
                it.selectedData = viewModel.selectedGoals.toList()
                it.selectedItemType = TrainingFilterType.Goal
            }
        callGoalsApi()
    }

    private fun callGoalsApi() {
        lifecycleScope.launch {
            viewModel.fetchGoals(if (query.isNullOrBlank()) null else query).distinctUntilChanged()
                .collectLatest { submitGoalsData(it) }
        }
    }

    /**
     * Sport page. Unticking a sport also removes selected specialities carrying the sport's id.
     * Speciality rows are built with their parent sport's id (see updateSpecialitiesList), so all
     * of that sport's specialities drop out.
     */
    private fun updateSportsList() {
        sportsAdapter = FilterSportsAdapter { _, isChecked, item ->
            viewModel.isFilterApplied = true
            val sport = viewModel.selectedSports.find {
                it.id == item.id
            }
            if (isChecked) {
                viewModel.selectedSports.add(item)
            } else sport?.let {
                viewModel.selectedSports.remove(it)
                val removeSpecialities = viewModel.selectedSpecialities.filter { selectedSpeciality ->
                    selectedSpeciality.id == item.id
                }
                // Skips removeAll when nothing matches.
                if (removeSpecialities.isNotEmpty()) {
                    viewModel.selectedSpecialities.removeAll(removeSpecialities)
                }
            }
            sportsAdapter.selectedData = viewModel.selectedSports.toList()
        }
            .also {
                val recyclerView = requireView().findViewById<RecyclerView>(
                    R.id.filter_list_recycler_view
                )
                recyclerView.adapter = it
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(FilterSportsAdapter.Decoration())
                }
                it.selectedData = viewModel.selectedSports.toList()
            }
        callSportsApi()
    }

    /**
     * Online, the fetch is by name with the query. Offline, the same query is sent to the database
     * lookup, so search works in both states.
     */
    private fun callSportsApi() {
        if (isNetworkAvailable) {
            viewModel.fetchSports(if (query.isNullOrBlank()) null else query) {
                sportsAdapter.data = it
            }
        } else {
            viewModel.fetchSportsFromDB(if (query.isNullOrBlank()) null else query) {
                sportsAdapter.data = it
            }
        }
    }


    /**
     * Speciality page. Its rows are built on the device from sports rather than fetched, and its
     * ticks go into viewModel.selectedSpecialities.
     */
    private fun updateSpecialitiesList() {
        specialityAdapter = FilterSportsAdapter { _, isChecked, item ->
            viewModel.isFilterApplied = true
            val club = viewModel.selectedSpecialities.find { speciality ->
                speciality.id == item.id
            }
            if (isChecked) {
                viewModel.selectedSpecialities.add(item)
            } else club?.let {
                viewModel.selectedSpecialities.remove(it)
            }
            specialityAdapter.selectedData = viewModel.selectedSpecialities.toList()
        }
            .also {
                val recyclerView = requireView().findViewById<RecyclerView>(
                    R.id.filter_list_recycler_view
                )
                recyclerView.adapter = it
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(FilterSportsAdapter.Decoration())
                }
                it.selectedData = viewModel.selectedSpecialities.toList()
            }
        // In the training family with category extra equal to 2, the only source is the single
        // sport passed as "extra_key_filter". Otherwise the source is the sports already selected
        // in the view model, so with no sports selected this page has no rows.
        val sports = if (filterType == FilterType.Training.filterType) {
            val category = activity?.intent?.extras?.getInt("extra_key_training_filter_category_type")
                ?: 0
            if (category == 2) {
                activity?.intent?.extras?.get("extra_key_filter").let {
                    arrayOf(it as ProfilingItem).toMutableList()
                }
            } else {
                viewModel.selectedSports.toMutableList()
            }
        } else viewModel.selectedSports.toMutableList()
        // One entry per speciality of each sport, labelled "sport - speciality"
        val selectedList: MutableList<ProfilingItem> = mutableListOf()
        // Example: a sport named "Yoga" with specialities ["Hatha", "Vinyasa"] gives two rows,
        // "Yoga - Hatha" and "Yoga - Vinyasa". Each row has the sport's id and images and a
        // one-element specialities list.
        sports.forEach { sport ->
            sport.specialities?.let { specialities ->
                if (specialities.isNotEmpty()) {
                    specialities.forEach {
                        val name = sport.name + " - " + it
                        selectedList.add(ProfilingItem(sport.id, name, sport.imageInactive, sport.imageActive, arrayListOf(it), true))
                    }
                }
            }
        }

        // An empty result swaps the list for the no-result text, so the page is never left as a
        // blank list.
        if (selectedList.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.filter_list_recycler_view).visibility =
                View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.filter_list_recycler_view).visibility =
                View.VISIBLE
        }
        specialityAdapter.data = selectedList

        // Rebuilds the rows again with the current query applied and replaces the data set just
        // above.
        callSpecialities()
    }


    /**
     * Training place page. It uses the paged adapter with item type TrainingPlace, and search is
     * hidden for it.
     */
    private fun updateTrainingPlacesList() {
        profilingItemPagedAdapter = FilterProfilingItemPagedAdapter { _, isChecked, item ->
            viewModel.isFilterApplied = true
            val place = viewModel.selectedPlaces.find {
                it.id == item.id
            }
            if (isChecked) {
                viewModel.selectedPlaces.add(item)
            } else place?.let {
                viewModel.selectedPlaces.remove(it)
            }
            profilingItemPagedAdapter.selectedData = viewModel.selectedPlaces.toList()
            profilingItemPagedAdapter.notifyDataSetChanged()
        }.also {
            val recyclerView = requireView().findViewById<RecyclerView>(
                R.id.filter_list_recycler_view
            )
            recyclerView.adapter = it
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(FilterProfilingItemPagedAdapter.Decoration())
            }
            it.selectedData = viewModel.selectedPlaces.toList()
            it.selectedItemType = TrainingFilterType.TrainingPlace
        }
        callTrainingPlacesApi()
    }

    /**
     * Takes no query argument, so the whole list is always collected.
     */
    private fun callTrainingPlacesApi() {
        lifecycleScope.launch {
            viewModel.fetchTrainingPlaces().distinctUntilChanged()
                .collectLatest { submitTrainingPlacesData(it) }
        }
    }

    /**
     * Machine page. A tick only updates viewModel.selectedMachines and does not push the selection
     * back into the adapter.
     */
    private fun updateMachineList() {
        machineAdapter = FilterMachineAdapter { _, isChecked, item ->
            viewModel.isFilterApplied = true
            val machine = viewModel.selectedMachines.find {
                it.id == item.id
            }
            if (isChecked) {
                viewModel.selectedMachines.add(item)
            } else machine?.let {
                viewModel.selectedMachines.remove(it)
            }

        }
            .also {
                val recyclerView = requireView().findViewById<RecyclerView>(
                    R.id.filter_list_recycler_view
                )
                recyclerView.adapter = it
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(FilterProfilingItemPagedAdapter.Decoration())
                }
                it.selectedData = viewModel.selectedMachines.toList()
            }
        callMachinesApi()


    }

    private fun callMachinesApi() {
        lifecycleScope.launch {
            viewModel.fetchMachines(if (query.isNullOrBlank()) null else query).distinctUntilChanged()
                .collectLatest { submitMachinesData(it) }
        }
    }

    /**
     * Single-choice level list, shared by the Level and Intensity pages. Ticking a level stores it
     * and pops back to the previous page at once. Unticking clears the level to 0 only if it is
     * the stored one, so unticking some other row keeps the current choice.
     */
    private fun updateIntensity() {
        filterIntensityAdapter = FilterLevelAdapter(filterType) { _, isChecked, level ->
            viewModel.isFilterApplied = true
            if (isChecked) {
                viewModel.selectedLevel = level
                findNavController().popBackStack()
            } else {
                if (viewModel.selectedLevel == level) {
                    viewModel.selectedLevel = 0
                }
            }
        }.also {
            val recyclerView = requireView().findViewById<RecyclerView>(
                R.id.filter_list_recycler_view
            )
            recyclerView.adapter = it
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(FilterProfilingItemPagedAdapter.Decoration())
            }
            // Gives the adapter the stored level so the row already chosen is shown as checked.
            it.selectedLevel = viewModel.selectedLevel
        }
    }

    /**
     * Time slot page, laid out as a five-column grid. The schedule is kept in the view model as a
     * Long built by ScheduleDay.serialize, and 0 means no time filter.
     */
    private fun updateTimeSlot() {
        val recyclerView = requireView().findViewById<RecyclerView>(
            R.id.filter_list_recycler_view
        )
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 5)
        filterCalendarAdapter = FilterCalendarAdapter()
        recyclerView.adapter = filterCalendarAdapter
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(FilterCalendarAdapter.Decoration())
        }
        // Restores an earlier selection only when a non-zero schedule is stored.
        if (viewModel.filterSchedule > 0) {
            filterCalendarAdapter.selectedSchedule = ScheduleDay.deserialize(viewModel.filterSchedule)
        }
        // Each change in the adapter's check state rewrites the whole stored schedule. True
        // serializes the adapter's current scheduler, and false resets the filter to 0L.
        filterCalendarAdapter.schedulerCheckState.observe(this, {
            viewModel.isFilterApplied = true
            if (it) {
                viewModel.filterSchedule = ScheduleDay.serialize(filterCalendarAdapter.scheduler)
            } else {
                viewModel.filterSchedule = 0L
            }
        })


    }


    /**
     * Sets up the back arrow, the search visibility, the title chosen by filterType and a two-line
     * styled subtitle. It needs the view and filterChoice, so it runs at the end of onViewCreated.
     */
    private fun initToolBar() {


        val toolbar = requireView().findViewById<Toolbar>(R.id.filter_tool_bar)
        searchMenu = toolbar.menu?.findItem(R.id.action_search)

        // Hides the keyboard after navigating up, so it does not stay open over the previous page.
        toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
            it.hideKeyboard()
        }
        when (filterChoice) {
            // Search is hidden on pages whose rows are fixed or not searched: level, intensity,
            // time slot, duration and training place.
            FilterChoice.Level, FilterChoice.Intensity, FilterChoice.TimeSlot, FilterChoice.Duration, FilterChoice.TrainingPlace -> {
                toolbar.menu?.findItem(R.id.action_search)?.isVisible = false
            }
            else -> {
                toolbar.menu?.findItem(R.id.action_search)?.isVisible = true
                (toolbar.menu?.findItem(R.id.action_search)?.actionView as? SearchView)?.let {
                    init(it)
                }
            }
        }

        // Consumes clicks on the search item and lets every other item pass on.
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.action_search) {
                return@setOnMenuItemClickListener true
            }
            return@setOnMenuItemClickListener false
        }
        // An empty or unknown filterType falls through to the free group training title.
        toolbar.title = when {
            filterType == FilterType.Exercise.filterType -> {
                getString(R.string.filter_exercise_title)

            }
            filterType == FilterType.Machine.filterType -> {
                getString(R.string.filter_machine_title)
            }
            filterType == FilterType.Training.filterType -> {
                getString(R.string.filter_training_title)
            }
            filterType == FilterType.GroupCourse.filterType -> {
                getString(R.string.filter_group_training_title)
            }
            else -> {
                getString(R.string.filter_free_group_training_title)
            }
        }
        val toolBarTextView = requireView().findViewById<AppCompatTextView>(R.id.sub_title_text_view)
        val subTitle = requireView().findViewById<AppCompatTextView>(R.id.sub_title_text_view)
        // Each span group starts at the length before its text is appended and ends at the new
        // length. The bold 22sp styling therefore covers only the "my filter" label, and the
        // regular 16sp styling covers the newline and the page name.
        subTitle.text = SpannableStringBuilder().apply {

            var start = length
            val boldSpans = arrayOf<Any>(
                AbsoluteSizeSpan(toolBarTextView.sp(22)),
                toolBarTextView.context.getTypefaceSpan(R.font.gilroy_bold)
            )
            append(getString(R.string.my_filter_label))
            boldSpans.forEach {
                setSpan(it, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            start = length
            val lightSpans = arrayOf<Any>(
                AbsoluteSizeSpan(toolBarTextView.sp(16)),
                toolBarTextView.context.getTypefaceSpan(R.font.gilroy_regular)
            )
            append(
                "\n" + when (filterChoice) {
                    FilterChoice.Club -> getString(R.string.filter_sub_title_clubs)
                    FilterChoice.Machine -> getString(R.string.filter_sub_title_machines)
                    else -> getString(filterChoice.titleRes)
                }
            )

            lightSpans.forEach {
                setSpan(it, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }.let {
            SpannedString(it)
        }
    }

    /**
     * Drives the activity-level progress bar from the view model's network state. The two generic
     * API error messages are not shown, and the rest are handled only while the fragment is still
     * added to an activity.
     */
    private fun subscribeNetworkStates() {
        viewModel.networkStates.observe(this, { networkState ->
            if (networkState == null) return@observe
            when (networkState) {
                is NetworkEvent.Success -> {
                    activity?.findViewById<ProgressBar>(R.id.filter_progress_bar)?.visibility =
                        View.GONE
                }
                is NetworkEvent.Loading -> {
                    activity?.findViewById<ProgressBar>(R.id.filter_progress_bar)?.visibility =
                        View.VISIBLE
                }
                is NetworkEvent.Error -> {
                    activity?.findViewById<ProgressBar>(R.id.filter_progress_bar)?.visibility =
                        View.GONE
                    if (networkState.res != R.string.api_error_data_empty_generic_message &&
                        networkState.res != R.string.api_error_generic_message &&
                        activity != null && isAdded
                    ) {
                        handlerError(networkState)
                    }
                }
            }
        })
    }

    /**
     * A network error opens NoNetworkActivity through activityResult, so a successful return
     * reloads the page. Any other error resource is shown as a short toast.
     */
    private fun handlerError(error: NetworkEvent.Error) {
        when (error.res) {
            R.string.network_error_message -> {
                activityResult.launch(Intent(activity, NoNetworkActivity::class.java))
            }
            else -> {
                Toast.makeText(requireContext(), error.res, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Opens the search field expanded, sends text events to this fragment and styles the text
     * field and close button in white with the filter hint.
     */
    private fun init(searchView: SearchView) {
        searchView.setIconifiedByDefault(true)
        searchView.isIconified = false
        searchView.setOnQueryTextListener(this)
        searchView.findViewById<TextView>(R.id.search_src_text).run {
            typeface = context.getCompatFont(R.font.gilroy_regular)
            setTextColor(context.getCompatColor(android.R.color.white))
            setHint(R.string.filter_search_hint)
        }
        searchView.findViewById<ImageView>(R.id.search_close_btn)
            .imageTintList = ColorStateList.valueOf(Color.WHITE)
        // Both callbacks return true, so the search item can always expand and collapse.
        searchMenu?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true
        })
        // Returning true replaces the default close handling, and the view collapses itself
        // instead.
        searchView.setOnCloseListener {
            searchView.onActionViewCollapsed()
            true
        }
    }

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires. On RESULT_OK the current page reloads with the current
     * query. Pages that are not listed, such as speciality, duration, level or time slot, do
     * nothing.
     */
    val activityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                when (filterChoice) {
                    FilterChoice.Club -> callClubsApi()
                    FilterChoice.BodyZone -> callBodyZonesApi()
                    FilterChoice.Activity -> callActivitiesApi()
                    FilterChoice.Goal -> callGoalsApi()
                    FilterChoice.Sport -> callSportsApi()
                    FilterChoice.Machine -> callMachinesApi()
                    FilterChoice.TrainingPlace -> callTrainingPlacesApi()
                    else -> {
                    }
                }
            }
        }

    /**
     * A submitted search needs at least three characters. For example, "ab" is ignored and the
     * list stays as it was, while "abc" is stored and the page reloads. The method always reports
     * the event as handled.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        if (query != null && query.length > 2) {

            this.query = query
            callFilterWithSearchApi()
        }
        return true
    }

    /**
     * Typing does nothing until submit. Only clearing the field to blank resets query to null and
     * reloads the unfiltered list.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        if (newText.isNullOrBlank()) {
            Log.d("Search text", newText.toString())

            query = null
            callFilterWithSearchApi()
        }
        return true
    }

    /**
     * Routes a search change to the current page's loader. Activities are filtered in memory,
     * specialities are rebuilt on the device, and pages that are not listed ignore searches.
     */
    private fun callFilterWithSearchApi() {
        when (filterChoice) {
            FilterChoice.Club -> callClubsApi()
            FilterChoice.BodyZone -> callBodyZonesApi()
            FilterChoice.Goal -> callGoalsApi()
            FilterChoice.Sport -> callSportsApi()
            FilterChoice.Speciality -> callSpecialities()
            FilterChoice.Machine -> callMachinesApi()
            FilterChoice.Activity -> callLocalActivitySearch()
            else -> {
            }
        }

    }

    /**
     * Does nothing until a fetch has filled activities. Matching is a case-insensitive prefix of
     * the name, so "bo" keeps "Boxing" but not "Kickboxing", and a blank query restores the full
     * list.
     */
    private fun callLocalActivitySearch() {

        if (activities.isNotEmpty()) {
            val filteredResult = if (!query.isNullOrBlank()) {
                activities.filter { item ->
                    item.name.startsWith(query.orEmpty(), true)
                }
            } else {
                activities
            }
            activityAdapter.data = filteredResult as MutableList<ProfilingItem>
        }
    }

    /**
     * Builds the same "sport - speciality" rows as updateSpecialitiesList. With a query, it keeps
     * only rows whose combined name contains it, ignoring case, so a sport's name as well as a
     * speciality name can match.
     */
    private fun callSpecialities() {
        val sports = if (filterType == FilterType.Training.filterType) {
            val category = activity?.intent?.extras?.getInt("extra_key_training_filter_category_type")
                ?: 0
            if (category == 2) {
                activity?.intent?.extras?.get("extra_key_filter").let {
                    arrayOf(it as ProfilingItem).toMutableList()
                }
            } else {
                viewModel.selectedSports.toMutableList()
            }
        } else viewModel.selectedSports.toMutableList()
        val selectedList: MutableList<ProfilingItem> = mutableListOf()
        sports.forEach { sport ->
            sport.specialities?.let { specialities ->
                if (specialities.isNotEmpty()) {
                    specialities.forEach {
                        val name = sport.name + " - " + it
                        if (query.isNullOrBlank()) {
                            selectedList.add(ProfilingItem(sport.id, name, sport.imageInactive, sport.imageActive, arrayListOf(it), true))
                        } else if (name.contains(query.orEmpty(), true)) {
                            selectedList.add(ProfilingItem(sport.id, name, sport.imageInactive, sport.imageActive, arrayListOf(it), true))
                        }
                    }
                }
            }
        }
        // Swaps in the no-result text when the search leaves no rows, and shows the list again
        // once a later search has results.
        if (selectedList.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.filter_list_recycler_view).visibility =
                View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.filter_list_recycler_view).visibility =
                View.VISIBLE
        }
        specialities.addAll(selectedList)
        specialityAdapter.data = selectedList


    }

    companion object {
        /**
         * Argument key under which the page's FilterChoice must be put when this fragment is
         * opened, read in onCreateView.
         */
        const val KEY_FILTER_REQUEST_TYPE = "key_filter_request_type"
    }
}
