/*
 * Shows the user's favourite exercises in a list that loads from the API page by page when online
 * and from the local database when offline. onViewCreated builds the adapter, adds the
 * bottom-of-list paging listener and runs the first load. onStart wires the filter button and a
 * connectivity observer that switches the data source when the connection changes. requestBody
 * holds the current filter JSON and is shared by both sources, while currentPage, totalPages and
 * loading decide when another page may be requested. Unfavouriting an exercise removes its row and
 * sets the host activity's isFavoriteUpdated, and a successful online removal may open the
 * satisfaction prompt.
 */
package fr.elnobex.neoness.app.ui.favourites.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.tasks.Task
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.favourites.MyAllFavoritesActivity
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.main.profile.adapter.MinimalExerciseAdapter
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.extension.getClubsArray
import fr.elnobex.neoness.app.view.extension.getLevelsArray
import fr.elnobex.neoness.app.view.extension.getMachinesArray
import fr.elnobex.neoness.app.view.extension.getProfilingItemIdArray
import fr.elnobex.neoness.app.view.extension.handleNoResults
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.ExerciseViewModel
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Implements ExerciseListener so the adapter's click callbacks come back here, and is added as a
 * lifecycle observer of itself in onCreate.
 */
class ExerciseFavoritesFragment : Fragment(), LifecycleObserver,
    IndividualExerciseAdapter.ExerciseListener {

    /**
     * Created in onViewCreated; touching it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var exerciseAdapter: MinimalExerciseAdapter
    /**
     * These filter fields keep the last selection returned by FilterActivity and are sent back on
     * the next launch, so the filter screen opens with that selection.
     */
    private var filterClubs = ArrayList<ProfilingClub>()
    private var filterMachines = ArrayList<MinimalMachine>()
    private var filterBodyZones = ArrayList<ProfilingItem>()
    private var filterGoals = ArrayList<ProfilingItem>()
    private var filterSports = ArrayList<ProfilingItem>()
    /**
     * 0 means no level filter, and the "levels" key is then left out of the request body.
     */
    private var filterLevel = 0
    /**
     * Stops the scroll listener from asking for another page while a request is still running; it
     * is cleared in the API observer.
     */
    private var loading = false
    /**
     * Replaced by the page count from each API response; starting at 1 blocks paging until the
     * first response arrives.
     */
    private var totalPages = 1
    private var currentPage = 1
    /**
     * Starts with no filter keys, so the first load is unfiltered until a filter result replaces
     * it.
     */
    var requestBody = JsonObject()
    /**
     * Read from the activity intent in onCreate, then kept current by the connectivity observer.
     */
    private var isNetworkAvailable = true
    /**
     * Remembered on click so the detail screen's result can be matched to a row.
     */
    private var selectedExercise: MinimalExercise? = null

    /**
     * Scoped to the host activity, so the same instance is shared with anything else using that
     * activity as owner; accessing it while detached throws.
     */
    val viewModel: ExerciseViewModel by lazy {
        activity?.run {
            ViewModelProvider(this, ExerciseViewModel.Factory(this))
                .get(ExerciseViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    /**
     * Reused from the host activity, so with any other host the cast yields null and an
     * IllegalArgumentException is thrown.
     */
    private val offlineViewModel: OfflineViewModel by lazy {
        (activity as? MyAllFavoritesActivity)?.offlineViewModel
            ?: throw IllegalArgumentException("Activity is not attached")
    }
    private val satisfactionViewModel: AppSatisfactionViewModel by lazy {
        activity?.run {
            ViewModelProvider(this, AppSatisfactionViewModel.Factory(this))
                .get(AppSatisfactionViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }
    /**
     * Registered while the fragment is constructed, because the Activity Result API needs
     * registration before the fragment is started.
     */
    private val filterResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Missing data or extras count as "no filter applied", so nothing changes.
                val isFilterApplied =
                    result.data?.extras?.getBoolean("extra_is_filter_applied", false)
                        ?: false
                if (isFilterApplied) {
                    filterClubs = result.data?.extras?.getParcelableArrayList(
                        "extra_key_clubs"
                    ) ?: arrayListOf()
                    filterMachines = result.data?.extras?.getParcelableArrayList(
                        "extra_key_machines"
                    ) ?: arrayListOf()
                    filterBodyZones = result.data?.extras?.getParcelableArrayList(
                        "extra_key_body_zones"
                    ) ?: arrayListOf()
                    filterGoals =
                        result.data?.extras?.getParcelableArrayList("extra_key_goals")
                            ?: arrayListOf()
                    filterSports = result.data?.extras?.getParcelableArrayList(
                        "extra_key_sports"
                    ) ?: arrayListOf()
                    filterLevel = result.data?.getIntExtra(
                        "extra_key_level", 0
                    ) ?: 0
                    // A new filter restarts the results, so paging starts again at page 1.
                    currentPage = 1
                    val body = JsonObject().apply {
                        // distinct drops clubs that are equal, so a club selected twice is sent
                        // once.
                        add("clubs", filterClubs.distinct().getClubsArray())
                        add("machines", filterMachines.getMachinesArray())
                        add("body_zones", filterBodyZones.getProfilingItemIdArray())
                        add("goals", filterGoals.getProfilingItemIdArray())
                        add("sports", filterSports.getProfilingItemIdArray())
                        if (filterLevel > 0) add("levels", filterLevel.getLevelsArray())
                    }
                    // Stored so that later pages and connectivity switches reuse the same filters.
                    requestBody = body
                    // Online the list is replaced from the API at page 1; offline the same body is
                    // applied to the local query.
                    if (isNetworkAvailable) {
                        subscribeExerciseApi(false)
                    } else {
                        subscribeExerciseDB(body)
                    }
                }
            }
        }
    private val exerciseResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The selected exercise's own flag is used only when the result carries no data;
                // when data exists but lacks the extra, getBooleanExtra gives false. For example,
                // a result with empty data and an exercise that was favourite yields false, so the
                // row is removed.
                val isFavorite =
                    result.data?.getBooleanExtra(
                        "extra_key_is_favorite",
                        false
                    ) ?: selectedExercise?.isFavorite ?: false
                // The exercise is no longer a favourite, so its row goes and the host activity is
                // told that favourites changed.
                if (!isFavorite) {
                    exerciseAdapter.deleteExercise(selectedExercise!!)
                    (activity as MyAllFavoritesActivity).isFavoriteUpdated = true
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycle.addObserver(this)
        // Defaults to online when the host intent has no "arg_network" extra.
        isNetworkAvailable = activity?.intent?.extras?.getBoolean("arg_network") ?: true
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_favorites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.exercises_recycler_view)
        exerciseAdapter = MinimalExerciseAdapter(this)
        recyclerView.adapter = exerciseAdapter

        // The decoration is added only when none is present, so spacing is not applied twice.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(IndividualExerciseAdapter.Decoration())
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load the next page once the bottom of the list is reached
                if (!recyclerView.canScrollVertically(1) && isNetworkAvailable && !loading && currentPage < totalPages) {
                    loading = true
                    // Incremented before the request because subscribeExerciseApi reads
                    // currentPage.
                    currentPage++
                    subscribeExerciseApi(true)
                }
            }
        })

        if (isNetworkAvailable) {
            subscribeExerciseApi(false)
        } else {
            subscribeExerciseDB(requestBody)
        }

        subscribeUi()
    }

    /**
     * Each call observes the LiveData returned for requestBody and currentPage; the pair's first
     * value updates totalPages and its second holds the items, which replace the list or, when
     * paging, are appended.
     */
    private fun subscribeExerciseApi(pagination: Boolean) {
        viewModel.getFilterFavoriteExercises(requestBody, currentPage).observe(viewLifecycleOwner) {
            totalPages = it.first
            if (!pagination) {
                exerciseAdapter.submitList(it.second)
            } else {
                exerciseAdapter.appendList(it.second)
            }
            loading = false
        }
    }

    /**
     * The database path has no paging: each result replaces the whole list.
     */
    private fun subscribeExerciseDB(jsonObject: JsonObject) {
        viewModel.getFilterFavoriteExercisesFromDB(jsonObject) {
            exerciseAdapter.submitList(it)
        }
    }


    /**
     * Runs on every start, so the filter button and the connectivity observer are bound again each
     * time.
     */
    override fun onStart() {
        super.onStart()
        initFilterButton()

        subscribeNetworkConnectivity()
    }

    /**
     * Passes the current filter state and the host activity's user clubs to FilterActivity, and
     * the result is handled by filterResult.
     */
    private fun initFilterButton() {
        requireView().findViewById<MaterialButton>(R.id.filter_button).setOnClickListener {
            val intent = Intent(it?.context, FilterActivity::class.java).apply {
                putExtra("arg_network", isNetworkAvailable)
                putParcelableArrayListExtra(
                    "extra_key_user_club", (activity as MyAllFavoritesActivity).userClubs
                )
                putExtra("filter_type", FilterType.Exercise.filterType)
                putExtra("is_favorite_filter", true)
                putParcelableArrayListExtra("extra_key_clubs", filterClubs)
                putParcelableArrayListExtra("extra_key_machines", filterMachines)
                putParcelableArrayListExtra("extra_key_body_zones", filterBodyZones)
                putParcelableArrayListExtra("extra_key_goals", filterGoals)
                putParcelableArrayListExtra("extra_key_sports", filterSports)
                putExtra("extra_key_level", filterLevel)
            }
            filterResult.launch(intent)
        }
    }

    private fun subscribeUi() {
        // The progress bar follows the network state. Success and the three listed error messages
        // refresh the empty-result view, and any other error is shown as a toast.
        viewModel.networkStates.observe(viewLifecycleOwner) { state ->
            activity?.run {
                when (state) {
                    is NetworkEvent.Success -> {
                        handleResultView()
                        findViewById<ProgressBar>(R.id.favorite_progress_bar).visibility = View.GONE
                    }
                    is NetworkEvent.Loading ->
                        findViewById<ProgressBar>(R.id.favorite_progress_bar).visibility =
                            View.VISIBLE
                    is NetworkEvent.Error -> {
                        findViewById<ProgressBar>(R.id.favorite_progress_bar).visibility =
                            View.GONE
                        when (state.res) {
                            R.string.api_error_data_empty_generic_message, R.string.api_error_generic_message, R.string.network_error_message -> {
                                handleResultView()
                            }
                            else -> {
                                // The toast needs an attached context, so a detached fragment
                                // refreshes the result view instead.
                                if (activity != null && isAdded) {
                                    Toast.makeText(
                                        requireContext(),
                                        state.res,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    handleResultView()
                                }
                            }
                        }
                    }
                    is NetworkEvent.ApiMessage -> {
                    }
                }
            }
        }
    }

    /**
     * Gives the adapter's item count to handleNoResults, which decides between the empty-result
     * text and the list.
     */
    private fun handleResultView() {
        val noResultTextView =
            requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view)
        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.exercises_recycler_view)

        noResultTextView.handleNoResults(recyclerView, exerciseAdapter.itemCount)
    }

    override fun onExerciseClicked(
        minimalExercise: MinimalExercise,
        index: Int,
        isLocked: Boolean
    ) {
        // Stored before launching so exerciseResult knows which exercise to remove.
        selectedExercise = minimalExercise
        val intent = Intent(requireContext(), ExerciseDetailsActivity::class.java).apply {
            putExtra("extra_key_exercise_id", minimalExercise.id)
        }
        exerciseResult.launch(intent)
    }

    override fun onExerciseFavoriteClicked(
        minimalExercise: MinimalExercise,
        index: Int,
        isLocked: Boolean
    ) {
        // Online, the view model toggles the favourite and reports success through the callback.
        // Offline, the change is written to the local favourite table with type 1.
        if (isNetworkAvailable) {
            viewModel.addOrRemoveFavoriteExercise(minimalExercise) {
                if (it) {
                    (activity as MyAllFavoritesActivity).isFavoriteUpdated = true
                    exerciseAdapter.deleteExercise(minimalExercise)
                    // Only an online removal can lead to the satisfaction prompt.
                    handleSatisfaction()
                }
            }
        } else {
            offlineViewModel.fetchFavoriteFromDatabase(
                minimalExercise.id,
                type = 1
            ) {
                // Updates the stored entity, or creates one with roomId 0, holding the inverse of
                // the exercise's current flag. For example, an exercise shown as favourite (true)
                // is saved with isFavorite false.
                val favoriteEntity = it?.apply {
                    isFavorite = minimalExercise.isFavorite.not()
                } ?: OfflineFavoriteEntity(
                    roomId = 0,
                    id = minimalExercise.id,
                    type = 1,
                    isFavorite = minimalExercise.isFavorite.not()
                )
                offlineViewModel.insertOrUpdateFavoriteEntity(favoriteEntity)
                (activity as MyAllFavoritesActivity).isFavoriteUpdated = true
                exerciseAdapter.deleteExercise(minimalExercise)
            }
        }
    }

    /**
     * Kept so the previous connectivity observer can be removed when onStart runs again.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity() {
        // Removes the old observers first so repeated starts do not stack duplicate observers.
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context
        ).also { networkCapabilityLiveData = it }.observe(this) { event ->
            when (event) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    // Reloads from the database only when going from online to offline; repeated
                    // NoConnection events do not query again.
                    if (isNetworkAvailable)
                        subscribeExerciseDB(requestBody)
                    isNetworkAvailable = false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    // Coming back online restarts API paging at page 1 with the current filters.
                    if (!isNetworkAvailable) {
                        currentPage = 1
                        subscribeExerciseApi(false)
                    }
                    isNetworkAvailable = true
                }
            }
        }
    }

    /**
     * Returns at once when the app is already rated, and shows nothing unless compareVersionCode
     * returns true. After a "not yet" answer, the view appears only when getNotYetDifference
     * returns true, and the current date is saved first.
     */
    private fun handleSatisfaction() {
        if (satisfactionViewModel.isAppRated)
            return
        if (satisfactionViewModel.compareVersionCode()) {
            if (satisfactionViewModel.isRateNotYet) {
                if (satisfactionViewModel.getNotYetDifference()) {
                    satisfactionViewModel.saveCurrentDate()
                    handleSatisfactionView()
                }
            } else {
                handleSatisfactionView()
            }
        }
    }

    /**
     * Each of the three answers updates the satisfaction state and sends a tracking event under
     * its own tag.
     */
    private fun handleSatisfactionView() {
        showSatisfactionView(
            object : UserSatisfactionFragment.OnSubmitListener {
                override fun onPositiveClicked() {
                    launchReviewFlow()
                    eventTracking(
                        "click_store_ranking_satisfied",
                        "store_ranking_satisfied"
                    )
                }

                override fun onNegativeClicked() {
                    // A negative answer records the version code, marks the app as not rated and
                    // opens the not-satisfied view, whose suggestion callback does nothing.
                    satisfactionViewModel.setCurrentVersionCode()
                    satisfactionViewModel.isAppRated = false
                    openNotSatisfiedView(
                        object : NotSatisfactionFragment.OnNonSatisfactionListener {
                            override fun onMoreSuggestion() {
                            }
                        })
                    eventTracking(
                        "click_store_ranking_unsatisfied",
                        "store_ranking_unsatisfied"
                    )
                }

                override fun onCancelClicked() {
                    // Marking "not yet" and saving the date makes handleSatisfaction wait for
                    // getNotYetDifference before asking again.
                    satisfactionViewModel.isRateNotYet = true
                    satisfactionViewModel.saveCurrentDate()
                    eventTracking(
                        "click_store_ranking_undecided",
                        "store_ranking_undecided"
                    )
                }
            })
    }

    /**
     * Once the review flow launches, the app is marked rated so handleSatisfaction returns early
     * from then on; a failure shows the exception message as a toast.
     */
    private fun launchReviewFlow() {
        iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", "" + result.isSuccessful)
                Log.e("result", "" + result.isComplete)
                satisfactionViewModel.isAppRated = true
            }

            override fun onLaunchFlowFailed(exception: java.lang.Exception) {
                Toast.makeText(context, exception.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Sends the same "source" map to Firebase and to Batch, each under its own tag, in a fresh
     * list for each call.
     */
    private fun eventTracking(firebaseTag: String, batchTag: String) {
        val firebaseArray = arrayListOf<MutableMap<String, Any>>()
        val myDataMap = mutableMapOf<String, Any>("source" to "add_exercise_favorite")
        firebaseArray.add(myDataMap)
        NeonessApplication.analyticsFirebaseEvent(
            firebaseTag,
            firebaseArray
        )
        val batchArray = arrayListOf<MutableMap<String, Any>>()
        batchArray.add(mutableMapOf<String, Any>("source" to "add_exercise_favorite"))
        NeonessApplication
            .trackingBatchEventwithData(batchTag, batchArray)
    }
}
