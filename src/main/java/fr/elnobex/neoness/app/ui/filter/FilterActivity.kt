/*
 * Fills a FilterViewModel's selection collections, then saves them or hands them back when the
 * user leaves the filter screen. In onCreate, the intent's filter type and favorite flag pick the
 * source. The normal mode reads a saved filter entity through a LiveData handed to a callback,
 * then calls applyFilters on each FilterFragment in the nav host. The favorite mode copies
 * parcelable lists straight from the intent extras. On back from the filter destination, the
 * normal mode calls the type's createOrUpdate method and the favorite mode packs the selection
 * into result extras.
 */
package fr.elnobex.neoness.app.ui.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.filter.fragment.FilterFragment
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.app.viewmodel.FilterViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem

/**
 * Callers start it with KEY_FILTER_ENTITY_TYPE and, optionally, KEY_IS_FAVORITE_FILTER. Each other
 * extra it reads depends on which of the branches in onCreate runs.
 */
class FilterActivity : AppCompatActivity(), LifecycleObserver {

    /**** Filters 🌪 ****/
    internal val filterViewModel: FilterViewModel by lazy {
        ViewModelProvider(
                this,
                FilterViewModel.Factory(this)
        ).get(FilterViewModel::class.java)
    }
    internal val userViewModel: UserViewModel by lazy {
        ViewModelProvider(
                this,
                UserViewModel.Factory(this)
        ).get(UserViewModel::class.java)
    }

    /**
     * Assigned once in onCreate. onCreate, onResume and onBackPressed each compare it against
     * FilterType.*.filterType to choose a branch.
     */
    var filterType: String = ""
    /**
     * Picks both the seeding source in onCreate and the kind of result built in onBackPressed.
     */
    private var isFavoriteFilter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        lifecycle.addObserver(this)

        // The elvis covers an intent with no extras bundle at all, as well as a missing key.
        filterType = intent.extras?.getString(KEY_FILTER_ENTITY_TYPE) ?: ""
        // getBoolean already returns false for a missing key; the elvis only handles a null
        // bundle.
        isFavoriteFilter = intent.extras?.getBoolean(KEY_IS_FAVORITE_FILTER) ?: false
        // After a configuration change the retained ViewModel already holds the selection.
        val isSelectionRetained = lastNonConfigurationInstance != null

        // Two modes only: database-backed when not a favorite filter, intent-backed otherwise.
        when {
            !isFavoriteFilter -> {
                when (filterType) {
                    FilterType.Training.filterType -> {
                        // Requires "extra_key_filter" to hold a ProfilingItem. Casting a missing
                        // value to the non-null type throws. onBackPressed reads the same extra
                        // again for Training.
                        val filter = intent.extras?.get(
                            "extra_key_filter"
                        ) as ProfilingItem
                        // A missing key gives 0, and so does a missing bundle. The same value is
                        // passed again when saving in onBackPressed.
                        val filterCategoryType = intent.extras?.getInt(
                            "extra_key_training_filter_category_type"
                        ) ?: 0

                        // The ViewModel hands back a LiveData through this callback instead of
                        // returning it, so all seeding happens inside the callback.
                        filterViewModel.fetchTrainingFilterLiveDataFromDatabase(
                            filter.id,
                            filterCategoryType
                        ) { liveData ->
                            if (isSelectionRetained) return@fetchTrainingFilterLiveDataFromDatabase
                            // The activity is the lifecycle owner, so delivery stops once the
                            // activity is destroyed.
                            liveData.observe(this, {
                                // Seed the selection from the first emission only.
                                liveData.removeObservers(this)
                                if (it != null) {
                                    // Only a null clubs field falls back to the intent's user
                                    // clubs. A non-null empty list adds nothing and does not
                                    // trigger the fallback.
                                    if (it.clubs == null) {
                                        // add user club
                                        addUserClubsAsFilter()
                                    } else {
                                        filterViewModel.selectedClubs.addAll(it.clubs)
                                    }
                                    filterViewModel.selectedBodyZones.addAll(it.bodyZones ?: listOf())
                                    filterViewModel.selectedGoals.addAll(it.goals ?: listOf())
                                    filterViewModel.selectedSports.addAll(it.sports ?: listOf())
                                    filterViewModel.selectedMachines.addAll(it.machines ?: listOf())
                                    filterViewModel.selectedPlaces.addAll(it.places ?: listOf())
                                    filterViewModel.selectedDuration.addAll(it.durations ?: listOf())
                                    filterViewModel.selectedSpecialities.addAll(it.specialities ?: listOf())
                                    filterViewModel.selectedActivities.addAll(it.activities ?: listOf())
                                    // Null level becomes 0 and null schedule becomes 0L, so the
                                    // ViewModel never holds null for either.
                                    filterViewModel.selectedLevel = it.level ?: 0
                                    // Only the Training branch copies roomId; the group/other
                                    // branch leaves this field alone.
                                    filterViewModel.selectedTrainingCategoryIdFromDb = it.roomId
                                    filterViewModel.filterSchedule = it.schedule ?: 0L
                                } else {
                                    // no saved filter: add user club
                                    addUserClubsAsFilter()
                                }

                                // Runs after every seeding step so the fragments already on screen
                                // redraw from the filled ViewModel. The !! requires
                                // filter_nav_host to exist in activity_filter. Fragments not yet
                                // in the child manager at that moment receive no call.
                                supportFragmentManager
                                        .findFragmentById(R.id.filter_nav_host)!!
                                        .childFragmentManager.fragments.forEach { fragment ->
                                            if (fragment is FilterFragment) {
                                                fragment.applyFilters()
                                            }
                                        }
                            })
                        }
                    }
                    else -> {

                        // Key used for the database lookup; it differs from filterType only for
                        // FreeGroupCourse.
                        var databaseFilterKey = filterType

                        // FreeGroupCourse reads the GroupCourse entity. onBackPressed saves both
                        // through createOrUpdateGroupTrainingFilterEntity, so the two types share
                        // one stored filter.
                        if (filterType == FilterType.FreeGroupCourse.filterType) {
                            databaseFilterKey = FilterType.GroupCourse.filterType
                        }

                        filterViewModel.fetchFilterFromDatabaseLiveData(
                            databaseFilterKey
                        ) { liveData ->
                            if (isSelectionRetained) return@fetchFilterFromDatabaseLiveData
                            // This observer is never removed. Every emission while the activity is
                            // alive repeats the addAll calls and the applyFilters pass.
                            liveData.observe(this, {
                                if (it != null) {
                                    if (it.clubs == null) {
                                        // add user club
                                        addUserClubsAsFilter()
                                    } else {
                                        // Set only in this branch and only when saved clubs exist;
                                        // the user-club fallback leaves it untouched.
                                        filterViewModel.isClubFilterApplied = true
                                        filterViewModel.selectedClubs.addAll(it.clubs)
                                    }
                                    filterViewModel.selectedBodyZones.addAll(it.bodyZones ?: listOf())
                                    filterViewModel.selectedGoals.addAll(it.goals ?: listOf())
                                    filterViewModel.selectedSports.addAll(it.sports ?: listOf())
                                    filterViewModel.selectedMachines.addAll(it.machines ?: listOf())
                                    filterViewModel.selectedPlaces.addAll(it.places ?: listOf())
                                    filterViewModel.selectedDuration.addAll(it.durations ?: listOf())
                                    filterViewModel.selectedSpecialities.addAll(it.specialities ?: listOf())
                                    filterViewModel.selectedActivities.addAll(it.activities ?: listOf())
                                    filterViewModel.selectedLevel = it.level ?: 0
                                    filterViewModel.filterSchedule = it.schedule ?: 0L
                                } else {
                                    // no saved filter: add user club
                                    addUserClubsAsFilter()
                                }

                                supportFragmentManager
                                        .findFragmentById(R.id.filter_nav_host)!!
                                        .childFragmentManager.fragments.forEach { fragment ->
                                            if (fragment is FilterFragment) {
                                                fragment.applyFilters()
                                            }
                                        }
                            })
                        }
                    }
                }
            }
            else -> if (!isSelectionRetained) {
                // Favorite filter
                if (intent.hasExtra(EXTRA_KEY_CLUBS))
                    // In favorite mode a missing key leaves that collection empty. A present key
                    // holding null adds an empty list, which also changes nothing. The user-club
                    // fallback is not used here.
                    filterViewModel.selectedClubs.addAll(intent.extras?.getParcelableArrayList<ProfilingClub>(
                            EXTRA_KEY_CLUBS
                    ) ?: ArrayList<ProfilingClub>())

                if (intent.hasExtra(EXTRA_KEY_MACHINES))
                    filterViewModel.selectedMachines.addAll(intent.extras?.getParcelableArrayList<MinimalMachine>(
                            EXTRA_KEY_MACHINES
                    ) ?: ArrayList<MinimalMachine>())

                if (intent.hasExtra(EXTRA_KEY_BODY_ZONES))
                    filterViewModel.selectedBodyZones.addAll(intent.extras?.getParcelableArrayList<ProfilingItem>(
                            EXTRA_KEY_BODY_ZONES
                    ) ?: ArrayList<ProfilingItem>())

                if (intent.hasExtra(EXTRA_KEY_GOALS))
                    filterViewModel.selectedGoals.addAll(intent.extras?.getParcelableArrayList<ProfilingItem>(
                            EXTRA_KEY_GOALS
                    ) ?: ArrayList<ProfilingItem>())

                if (intent.hasExtra(EXTRA_KEY_SPORTS))
                    filterViewModel.selectedSports.addAll(intent.extras?.getParcelableArrayList<ProfilingItem>(
                            EXTRA_KEY_SPORTS
                    ) ?: ArrayList<ProfilingItem>())

                if (intent.hasExtra(EXTRA_KEY_SPECIALITY))
                    filterViewModel.selectedSpecialities.addAll(intent.extras?.getParcelableArrayList<ProfilingItem>(
                            EXTRA_KEY_SPECIALITY
                    ) ?: ArrayList<ProfilingItem>())

                if (intent.hasExtra(EXTRA_KEY_DURATION))
                    filterViewModel.selectedDuration.addAll(intent.extras?.getParcelableArrayList<ProfilingItem>(
                            EXTRA_KEY_DURATION
                    ) ?: ArrayList<ProfilingItem>())

                if (intent.hasExtra(EXTRA_KEY_PLACES))
                    filterViewModel.selectedPlaces.addAll(intent.extras?.getParcelableArrayList<ProfilingItem>(
                            EXTRA_KEY_PLACES
                    ) ?: ArrayList<ProfilingItem>())

                if (intent.hasExtra(EXTRA_KEY_LEVEL))
                    // getInt returns 0 when the key is absent, which matches the default used in
                    // the database branches.
                    filterViewModel.selectedLevel = intent.extras?.getInt(EXTRA_KEY_LEVEL) ?: 0
            }
        }

        initAppbar()
    }

    /**
     * Used by both database branches when no saved filter exists or its clubs field is null. A
     * missing EXTRA_KEY_USER_CLUB adds nothing.
     */
    private fun addUserClubsAsFilter(){
        // add the user clubs passed in the intent
        val userClubs = intent.extras?.getParcelableArrayList<ProfilingClub>(EXTRA_KEY_USER_CLUB)
                ?: ArrayList<ProfilingClub>()
        filterViewModel.selectedClubs.addAll(userClubs)
    }

    /**
     * Sends one screen_view event on every resume, including returns from other screens.
     */
    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        // The category is fixed. Only the subcategory depends on filterType, and a type matching
        // none of the branches sends the event without it.
        bundle.putString("categorie", "Activités")

        when (filterType) {
            FilterType.Machine.filterType -> bundle.putString("sous_categorie", "Machines")
            FilterType.Exercise.filterType -> bundle.putString("sous_categorie", "Exercices")
            FilterType.Training.filterType -> bundle.putString("sous_categorie", "Trainings")
            FilterType.GroupCourse.filterType -> bundle.putString("sous_categorie", "Group Trainings")
            // GroupCourse and FreeGroupCourse report the same subcategory, in line with sharing
            // one stored filter.
            FilterType.FreeGroupCourse.filterType -> bundle.putString("sous_categorie", "Group Trainings")
        }

        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
    }

    /**
     * Back is intercepted only on the filter_fragment destination; any other destination takes the
     * default back handling in the else branch.
     */
    override fun onBackPressed() {

        // findNavController throws if the view has no NavController, so filter_nav_host must host
        // one.
        val filterNavController = findNavController(R.id.filter_nav_host)

        if (filterNavController.currentDestination != null &&
                filterNavController.currentDestination!!.id == R.id.filter_fragment) {

            if (!isFavoriteFilter) {

                // The returned intent carries no extras in this mode: the selection goes to
                // storage, and the caller sees only RESULT_OK.
                val intent = Intent()

                when (filterType) {

                    FilterType.Machine.filterType -> {
                        filterViewModel.createOrUpdateMachineFilterEntity()
                    }
                    FilterType.Exercise.filterType -> {
                        filterViewModel.createOrUpdateExerciseFilterEntity()
                    }
                    // Needs the same two extras as in onCreate; a missing "extra_key_filter" makes
                    // the cast throw here too.
                    FilterType.Training.filterType -> {

                        val filterCategoryType = this.intent.extras?.getInt(
                            "extra_key_training_filter_category_type"
                        ) ?: 0
                        val filter = this.intent.extras?.get(
                            "extra_key_filter"
                        ) as ProfilingItem
                        filterViewModel.createOrUpdateTrainingFilterEntity(filterCategoryType, filter)
                    }
                    FilterType.GroupCourse.filterType,
                    FilterType.FreeGroupCourse.filterType -> {
                        filterViewModel.createOrUpdateGroupTrainingFilterEntity()
                    }
                }

                // setResult must come before finish for the result to reach the calling activity.
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {

                val intent = Intent()
                //our custom boolean
                intent.putExtra(EXTRA_IS_FILTER_APPLIED, filterViewModel.isFilterApplied)

                // Only Exercise and Training add selection lists; any other type returns just the
                // flag. Exercise sends clubs, machines, body zones, goals, sports and level.
                // Training sends body zones, goals, sports, specialities, durations, places and
                // level.
                when (filterType) {

                    FilterType.Exercise.filterType -> {
                        // toList then the spread into arrayListOf builds a fresh ArrayList, which
                        // putParcelableArrayListExtra needs. The result is a snapshot, so later
                        // changes to the ViewModel do not reach it.
                        intent.putParcelableArrayListExtra(EXTRA_KEY_CLUBS, arrayListOf(
                                *filterViewModel.selectedClubs.toList().toTypedArray()
                        ))
                        intent.putParcelableArrayListExtra(EXTRA_KEY_MACHINES, arrayListOf(
                                *filterViewModel.selectedMachines.toList().toTypedArray()
                        ))
                        intent.putParcelableArrayListExtra(EXTRA_KEY_BODY_ZONES, arrayListOf(
                                *filterViewModel.selectedBodyZones.toList().toTypedArray()
                        ))
                        intent.putParcelableArrayListExtra(EXTRA_KEY_GOALS, arrayListOf(
                                *filterViewModel.selectedGoals.toList().toTypedArray()
                        ))
                        intent.putParcelableArrayListExtra(EXTRA_KEY_SPORTS, arrayListOf(
                                *filterViewModel.selectedSports.toList().toTypedArray()
                        ))
                        intent.putExtra(EXTRA_KEY_LEVEL, filterViewModel.selectedLevel)
                    }

                    FilterType.Training.filterType -> {
                        intent.putParcelableArrayListExtra(EXTRA_KEY_BODY_ZONES, arrayListOf(
                                *filterViewModel.selectedBodyZones.toList().toTypedArray()
                        ))
                        intent.putParcelableArrayListExtra(EXTRA_KEY_GOALS, arrayListOf(
                                *filterViewModel.selectedGoals.toList().toTypedArray()
                        ))
                        intent.putParcelableArrayListExtra(EXTRA_KEY_SPORTS, arrayListOf(
                                *filterViewModel.selectedSports.toList().toTypedArray()
                        ))
                        intent.putParcelableArrayListExtra(EXTRA_KEY_SPECIALITY, arrayListOf(
                                *filterViewModel.selectedSpecialities.toList().toTypedArray()
                        ))
                        intent.putParcelableArrayListExtra(EXTRA_KEY_DURATION, arrayListOf(
                                *filterViewModel.selectedDuration.toList().toTypedArray()
                        ))
                        intent.putParcelableArrayListExtra(EXTRA_KEY_PLACES, arrayListOf(
                                *filterViewModel.selectedPlaces.toList().toTypedArray()
                        ))
                        intent.putExtra(EXTRA_KEY_LEVEL, filterViewModel.selectedLevel)
                    }
                }

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            // Delegates to the default handling for destinations other than filter_fragment.
            super.onBackPressed()
        }
    }

    private fun initAppbar() {

    }

    /**
     * The EXTRA_KEY_* list keys are read in the favorite branch of onCreate and written back in
     * the favorite result. Extras returned for a type can therefore be passed in again to restore
     * that selection.
     */
    companion object {
        const val REQUEST_CODE_FILTER = 100

        const val EXTRA_IS_FILTER_APPLIED = "extra_is_filter_applied"

        const val KEY_FILTER_ENTITY_TYPE = "filter_type"

        /**
         * Only read, by addUserClubsAsFilter; never written to a result.
         */
        const val EXTRA_KEY_USER_CLUB = "extra_key_user_club"
        const val EXTRA_KEY_CLUBS = "extra_key_clubs"
        const val EXTRA_KEY_MACHINES = "extra_key_machines"
        const val EXTRA_KEY_SPORTS = "extra_key_sports"
        const val EXTRA_KEY_GOALS = "extra_key_goals"
        const val EXTRA_KEY_SPECIALITY = "extra_key_speciality"
        const val EXTRA_KEY_DURATION = "extra_key_duration"
        const val EXTRA_KEY_BODY_ZONES = "extra_key_body_zones"
        const val EXTRA_KEY_LEVEL = "extra_key_level"
        const val EXTRA_KEY_PLACES = "extra_key_places"

        /**
         * Absent means false, which selects the database-backed mode.
         */
        const val KEY_IS_FAVORITE_FILTER = "is_favorite_filter"
    }
}
