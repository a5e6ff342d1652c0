/*
 * Shows the user's favourite trainings in a paged list, loaded from the API while the network is
 * up and from the local database otherwise. Filter choices returned by FilterActivity are rebuilt
 * into a JSON request body, and the list reloads from page 1. While online, scrolling to the
 * bottom fetches the next page. Removing a favourite, either from the row or after returning from
 * the detail screen, drops the row from the adapter and flags MyAllFavoritesActivity. Every load
 * shares isNetworkAvailable, requestBody, currentPage and totalPages, and the connectivity
 * observer rewrites isNetworkAvailable.
 */
package fr.elnobex.neoness.app.ui.favourites.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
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
import com.google.gson.JsonObject

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.exercise.adapter.SuggestedTrainingAdapter
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.favourites.MyAllFavoritesActivity
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.view.extension.getLevelsArray
import fr.elnobex.neoness.app.view.extension.getProfilingItemIdArray
import fr.elnobex.neoness.app.view.extension.getSportsArray
import fr.elnobex.neoness.app.view.extension.handleNoResults
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

class TrainingFavoritesFragment : Fragment(), LifecycleObserver {

    /**
     * A value of 0 means no level filter; the "levels" key is added to the request only when this
     * is above 0.
     */
    private var filterLevel = 0

    companion object {
        const val REQUEST_CODE_TRAINING_DETAIL = 1001
    }

    /**
     * Set before a next-page request and cleared in that request's observer, so reaching the
     * bottom again cannot start a second request for the same page.
     */
    private var loading = false
    /**
     * Set by the row click before the detail screen opens, and read by trainingResult to pick the
     * row to remove.
     */
    private var selectedTraining: MinimalTraining? = null
    private lateinit var trainingAdapter: SuggestedTrainingAdapter
    /**
     * Scoped to the host activity through ViewModelProvider, so the instance lives as long as the
     * activity; first access throws if the fragment is not attached.
     */
    val viewModel: TrainingViewModel by lazy {
        activity?.let { ViewModelProvider(it, TrainingViewModel.Factory(it)).get(TrainingViewModel::class.java) }
            ?: throw IllegalStateException("Fragment is not attached")
    }
    /**
     * Borrowed from the host, which must be a MyAllFavoritesActivity; otherwise first access
     * throws.
     */
    private val offlineViewModel: OfflineViewModel by lazy {
        val activity = activity as? MyAllFavoritesActivity
        activity?.offlineViewModel ?: throw IllegalArgumentException("Activity is not attached")
    }

    /**
     * Filled from the neonessTraining observer and handed to FilterActivity as its duration
     * choices.
     */
    private val durationList = arrayListOf<ProfilingItem>()

    private var filterBodyZones: ArrayList<ProfilingItem> = arrayListOf()
    private var filterGoals: ArrayList<ProfilingItem> = arrayListOf()
    private var filterSports: ArrayList<ProfilingItem> = arrayListOf()
    private var filterSpecialities: ArrayList<ProfilingItem> = arrayListOf()
    private var filterDuration: ArrayList<ProfilingItem> = arrayListOf()
    private var filterPlaces: ArrayList<ProfilingItem> = arrayListOf()
    /**
     * Stays -1 until a row is clicked.
     */
    private var selectedTrainingPosition: Int = -1
    /**
     * Taken from the first element of each API result; pagination stops once currentPage reaches
     * it, so with 3 pages only pages 2 and 3 are fetched on scroll.
     */
    private var totalPages = 1
    private var currentPage = 1
    /**
     * Empty until a filter is applied, so the first load is unfiltered; the API, pagination and
     * offline database loads all reuse it.
     */
    var requestBody: JsonObject = JsonObject()

    /**
     * Overwritten in onCreate from the host intent and later by the connectivity observer.
     */
    private var isNetworkAvailable: Boolean = true

    /**
     * Acts only on RESULT_OK with "extra_is_filter_applied" true; in any other case the current
     * filters and list stay as they are. Each list falls back to empty when its extra is missing.
     */
    private val filterResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                if (it.data?.extras?.getBoolean("extra_is_filter_applied") == true) {

                    filterBodyZones = it.data?.extras?.getParcelableArrayList<ProfilingItem>(
                        "extra_key_body_zones"
                    ) as? ArrayList<ProfilingItem> ?: arrayListOf()

                    filterGoals = it.data?.extras?.getParcelableArrayList<ProfilingItem>(
                        "extra_key_goals"
                    ) as? ArrayList<ProfilingItem> ?: arrayListOf()

                    filterSports = it.data?.extras?.getParcelableArrayList<ProfilingItem>(
                        "extra_key_sports"
                    ) as? ArrayList<ProfilingItem> ?: arrayListOf()

                    filterSpecialities = it.data?.extras?.getParcelableArrayList<ProfilingItem>(
                        "extra_key_speciality"
                    ) as? ArrayList<ProfilingItem> ?: arrayListOf()

                    filterDuration = it.data?.extras?.getParcelableArrayList<ProfilingItem>(
                        "extra_key_duration"
                    ) as? ArrayList<ProfilingItem> ?: arrayListOf()

                    filterPlaces = it.data?.extras?.getParcelableArrayList<ProfilingItem>(
                        "extra_key_places"
                    ) as? ArrayList<ProfilingItem> ?: arrayListOf()

                    // A missing level gives 0, which means no level filter.
                    filterLevel = it.data?.getIntExtra("extra_key_level", 0) ?: 0

                    // The new filter replaces the list, so paging restarts; the next scroll then
                    // asks for page 2.
                    currentPage = 1

                    val jsonObject = JsonObject()
                    jsonObject.add("body_zones", filterBodyZones.getProfilingItemIdArray())
                    jsonObject.add("goals", filterGoals.getProfilingItemIdArray())
                    // Sports and specialities are merged into the single "sports" entry.
                    jsonObject.add(
                        "sports",
                        filterSports.getSportsArray(filterSpecialities)
                    )
                    jsonObject.add("places", filterPlaces.getProfilingItemIdArray())
                    jsonObject.add("durations", filterDuration.getProfilingItemIdArray())
                    if (filterLevel > 0) {
                        jsonObject.add("levels", filterLevel.getLevelsArray())
                    }
                    requestBody = jsonObject
                    // Online, page 1 replaces the list; offline, the database is queried with the
                    // same body.
                    if (isNetworkAvailable) {
                        subscribeTrainingApi(false)
                    } else {
                        subscribeTrainingDB(jsonObject)
                    }
                }
            }
        }

    /**
     * The detail screen reports the favourite state. If that extra is absent, the row's earlier
     * isFavorite is used, so the row stays. If the training is no longer a favourite, its row is
     * removed and the host is flagged.
     */
    private val trainingResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val isFavorite = it.data?.getBooleanExtra(
                    "extra_key_is_favorite",
                    false
                ) ?: run { selectedTraining?.isFavorite ?: false }
                if (!isFavorite) {
                    trainingAdapter.deleteTraining(selectedTraining!!)
                    (activity as MyAllFavoritesActivity).isFavoriteUpdated = true
                }
            }

        }

    /**
     * The network flag is read here because onViewCreated uses it to choose the first data source.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycle.addObserver(this)
        isNetworkAvailable = activity?.intent?.extras?.getBoolean("arg_network") ?: true
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_training_favorites,
            container,
            false
        )
    }

    /**
     * The neonessTraining observer is attached before the fetch so its result is caught. The
     * adapter is built before the first load because the load callbacks write into it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //init observers
        subscribeNeonessTraining()
        viewModel.fetchNeonessTraining(networkAvailable = isNetworkAvailable)

        val trainingRecycler =
            requireView().findViewById<RecyclerView>(R.id.training_recycler_view)
        // The first lambda handles a row click and opens the details through trainingResult; the
        // trailing lambda handles the favourite toggle.
        trainingAdapter = SuggestedTrainingAdapter(listener = { training, position ->
            selectedTraining = training
            selectedTrainingPosition = position
            // Navigate to Training Detail Screen.
            val intent = Intent(requireContext(), TrainingDetailsActivity::class.java)
            intent.putExtra("extra_key_training_id", training.id)
            intent.putExtra("arg_network", isNetworkAvailable)
            trainingResult.launch(intent)
        }) { training, _ ->
            if (isNetworkAvailable) {
                // Online, the row is removed only when the callback reports success.
                viewModel.addOrRemoveFavoriteTraining(training) { res ->
                    if (res) {
                        (activity as MyAllFavoritesActivity).isFavoriteUpdated = true
                        trainingAdapter.deleteTraining(training)
                    }
                }
            } else {
                // 2 is the favourite type used for trainings
                offlineViewModel.fetchFavoriteFromDatabase(
                    id = training.id,
                    type = 2
                ) {
                    // Offline, an existing entity has its state flipped; otherwise a new one is
                    // made with id 0 and the flipped state. The row is removed right after the
                    // write is requested.
                    val favoriteEntity: OfflineFavoriteEntity = if (it != null) {
                        it.apply { isFavorite = !training.isFavorite }
                    } else {
                        OfflineFavoriteEntity(
                            0,
                            training.id,
                            2,
                            !training.isFavorite
                        )
                    }

                    offlineViewModel.insertOrUpdateFavoriteEntity(favoriteEntity)
                    (activity as MyAllFavoritesActivity).isFavoriteUpdated = true
                    trainingAdapter.deleteTraining(training)

                }
            }
        }
        trainingRecycler.adapter = trainingAdapter
        // Adds the decoration only when none is present, so it is not added twice to the same
        // RecyclerView.
        if (trainingRecycler.itemDecorationCount == 0) {
            trainingRecycler.addItemDecoration(SuggestedTrainingAdapter.FavoriteDecoration())
        }
        trainingRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false at the bottom of the list; offline lists are
                // never paged.
                if (!recyclerView.canScrollVertically(1)) {
                    if (isNetworkAvailable) {
                        if (loading.not() && currentPage < totalPages) {
                            loading = true
                            // The page is increased before the request, so
                            // subscribeTrainingApi(true) fetches the following page and appends
                            // it.
                            currentPage++
                            subscribeTrainingApi(true)
                        }
                    }
                }
            }
        })

        // This first load uses the empty requestBody unless filters were already set.
        if (isNetworkAvailable) {
            subscribeTrainingApi(false)
        } else {
            subscribeTrainingDB(requestBody)
        }

        subscribeUi()
    }

    private fun subscribeNeonessTraining() {
        // Each emission appends its durations to durationList, with the fragment as lifecycle
        // owner.
        viewModel.neonessTraining.observe(this) { neonessTraining ->
            neonessTraining?.popularTraining?.duration?.forEach { popularTraining ->
                durationList.add(popularTraining)
            }
        }
    }

    /**
     * Each call observes a fresh LiveData for requestBody and currentPage. A page-1 load replaces
     * the list, a paged load appends to it, and both update totalPages and clear loading.
     */
    private fun subscribeTrainingApi(pagination: Boolean) {
        viewModel.getFilterFavoriteTrainings(
            requestBody,
            currentPage
        ).observe(this) {
            totalPages = it.first
            if (pagination.not())
                trainingAdapter.submitList(it.second)
            else trainingAdapter.appendList(it.second)
            loading = false
        }
    }

    /**
     * The offline path has no paging; each result replaces the whole list.
     */
    private fun subscribeTrainingDB(jsonObject: JsonObject) {
        viewModel.getFilterFavoriteTrainingsFromDB(jsonObject) {
            trainingAdapter.submitList(it)
        }
    }

    /**
     * The current filters are sent along so FilterActivity opens with them already set; its result
     * comes back through filterResult.
     */
    private fun initFilterButton() {

        val filterButton =
            requireView().findViewById<MaterialButton>(R.id.filter_button)
        filterButton.setOnClickListener {
            val intent = Intent(
                requireContext(),
                FilterActivity::class.java
            )

            val filterActivity = Intent(it?.context, FilterActivity::class.java)
            filterActivity.putExtra("arg_network", isNetworkAvailable)
            // The user clubs come from the host, which must be a MyAllFavoritesActivity.
            filterActivity.putParcelableArrayListExtra(
                "extra_key_user_club",
                (activity as MyAllFavoritesActivity).userClubs
            )
            filterActivity.putParcelableArrayListExtra(
                "extra_key_duration_list",
                durationList
            )
            filterActivity.putExtra(
                "filter_type",
                FilterType.Training.filterType
            )
            filterActivity.putExtra(
                "is_favorite_filter", true
            )

            //send current filters to the filter screen
            filterActivity.putParcelableArrayListExtra(
                "extra_key_body_zones",
                filterBodyZones
            )

            filterActivity.putParcelableArrayListExtra(
                "extra_key_goals",
                filterGoals
            )

            filterActivity.putParcelableArrayListExtra(
                "extra_key_sports",
                filterSports
            )
            filterActivity.putParcelableArrayListExtra(
                "extra_key_speciality",
                filterSpecialities
            )

            filterActivity.putExtra(
                "extra_key_level",
                filterLevel
            )
            filterActivity.putParcelableArrayListExtra(
                "extra_key_duration",
                filterDuration
            )
            filterActivity.putParcelableArrayListExtra(
                "extra_key_places",
                filterPlaces
            )

            filterResult.launch(filterActivity)
        }
    }

    /**
     * The progress bar lives in the host activity's layout, not in this fragment's view.
     */
    private fun subscribeUi() {
        viewModel.networkStates.observe(this) {
            activity?.let { activity ->
                when (it) {
                    is NetworkEvent.Success -> {
                        // Success hides the progress bar and refreshes the empty-state view from
                        // the adapter's count.
                        handleResultView()
                        activity.findViewById<ProgressBar>(R.id.favorite_progress_bar).visibility =
                            View.GONE
                    }
                    is NetworkEvent.Loading -> {
                        activity.findViewById<ProgressBar>(R.id.favorite_progress_bar).visibility =
                            View.VISIBLE
                    }
                    is NetworkEvent.Error -> {
                        activity.findViewById<ProgressBar>(R.id.favorite_progress_bar).visibility =
                            View.GONE
                        // The three generic error messages, or a detached fragment, show the empty
                        // state instead of a toast; any other error message is shown as a toast.
                        if (it.res != R.string.api_error_data_empty_generic_message &&
                            it.res != R.string.api_error_generic_message &&
                            it.res != R.string.network_error_message &&
                            this@TrainingFavoritesFragment.activity != null && isAdded
                        ) {
                            Toast.makeText(requireContext(), it.res, Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            handleResultView()
                        }

                    }
                }
            }
        }
    }

    /**
     * The filter button listener and the connectivity observer are set up again on each start.
     */
    override fun onStart() {
        super.onStart()
        initFilterButton()
        subscribeNetworkConnectivity()
    }

    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity() {
        // The previous connectivity LiveData loses its observers, so after repeated starts only
        // the newest one drives reloads.
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context
        ).also { networkCapabilityLiveData = it }.observe(this) { event ->
            when (event) {
                // Reloads page 1 from the API only on a change from offline to online; repeated
                // online events do not reload.
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    if (isNetworkAvailable.not()) {
                        currentPage = 1
                        subscribeTrainingApi(false)
                    }
                    isNetworkAvailable = true
                }

                // On a change from online to offline, the list is reloaded from the database with
                // the current filters.
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    if (isNetworkAvailable) {
                        subscribeTrainingDB(requestBody)
                    }
                    isNetworkAvailable = false
                }
            }
        }
    }

    /**
     * Hands the recycler and the adapter's current item count to handleNoResults, which controls
     * the "no result" text.
     */
    private fun handleResultView() {
        val noResultTextView = requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view)
        val recycler = requireView().findViewById<RecyclerView>(R.id.training_recycler_view)

        noResultTextView.handleNoResults(
            hideView = recycler,
            count = trainingAdapter.itemCount
        )
    }

}
