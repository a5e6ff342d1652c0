/*
 * Shows a searchable list of exercises in three lists: a paged main list loaded from the network,
 * a paged list of locked exercises for non-customers that starts once the main list is complete,
 * and an offline list read from the local database. Loading follows one chain: observing the user
 * fills the clubs and status, which loads the saved filter, which builds a JSON request body and
 * asks for page 1 or queries the database. Scrolling to the bottom requests further pages through
 * the shared page counters and the loading flag. Connectivity changes, the filter screen's result
 * and the details screen's result reset or patch these lists.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.tasks.Task
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.extension.getClubsArray
import fr.elnobex.neoness.app.view.extension.getLevelsArray
import fr.elnobex.neoness.app.view.extension.getMachinesArray
import fr.elnobex.neoness.app.view.extension.getProfilingItemIdArray
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.ExerciseViewModel
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.app.viewmodel.FilterViewModel
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.database.scheme.FilterEntity
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.toClubEntity
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

class IndividualExerciseFragment : Fragment(), IndividualExerciseAdapter.ExerciseListener {
    /**
     * Filled only for customers, from the observed user's clubs, and sent both to the filter
     * screen and as the default "clubs" in requests; a new user emission appends again, so the
     * request builder passes it through distinct().
     */
    var userClubs: ArrayList<ProfilingClub> = arrayListOf()
    /**
     * Remembered on click together with selectedExercisePosition so exerciseResult can patch the
     * same row; the position stays -1 until a row is opened.
     */
    var selectedExercise: MinimalExercise? = null
    /**
     * Stays null until the user is observed; while it is null doRequestWithFilter ignores the
     * saved filter, and the locked list is never requested.
     */
    var userStatus: String? = null
    var isCustomer: Boolean = false
    private var selectedExercisePosition = -1
    /**
     * Saved exercise filter read from the database; null means the request carries only the
     * customer's clubs.
     */
    var filterEntity: FilterEntity? = null
    private lateinit var mainExerciseAdapter: IndividualExerciseAdapter
    private lateinit var lockedExerciseAdapter: IndividualExerciseAdapter
    /**
     * Guards against adding scrollListener twice, since onViewCreated calls addScrollListener once
     * for each paged list.
     */
    private var isScrollListenerAdded = false
    /**
     * True while a page request is in flight, so repeated scroll-to-bottom events do not start a
     * second request; each result observer clears it.
     */
    private var loading: Boolean = false
    /**
     * Page counts come from the first value of each result pair; with totalPages 3, two scrolls to
     * the bottom request pages 2 and 3, after which currentPage 3 is no longer below 3 and
     * scrolling moves on to the locked counters.
     */
    private var totalPages: Int = 1
    private var currentPage: Int = 1
    private var lockedTotalPages: Int = 1
    private var lockedCurrentPage: Int = 1
    /**
     * Set once the first locked page is requested, so subscribeAllFilterExercises starts the
     * locked list only once per reset and the scroll listener only pages it after that.
     */
    private var isLockedApiCalledOnce = false
    /**
     * Seeded from the "arg_network" argument and then kept current by the connectivity observer;
     * it decides between the network lists and the offline list.
     */
    private var isNetworkAvailable = true
    /**
     * Set when the filter screen is opened and cleared on disconnect; it keeps the reconnect
     * handler from sending the screen analytics again.
     */
    private var isFromFilter = false

    /**
     * Built lazily because it needs the context, so it must first be read while the fragment is
     * attached.
     */
    private val networkEvent: NetworkCapabilityLiveData by lazy {
        NetworkCapabilityLiveData(context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager, context)
    }

    /**
     * Scoped to the activity through ViewModelProvider, so the same instance is shared with other
     * fragments of that activity; reading it while detached throws.
     */
    private val viewModel by lazy {
        activity?.let { ViewModelProvider(it, ExerciseViewModel.Factory(it)).get(ExerciseViewModel::class.java) }
            ?: throw IllegalStateException("Fragment is not attached")
    }

    private val userViewModel by lazy {
        activity?.let { ViewModelProvider(it, UserViewModel.Factory(it)).get(UserViewModel::class.java) }
            ?: throw IllegalStateException("Fragment is not attached")
    }

    private val filterViewModel by lazy {
        activity?.let { ViewModelProvider(it, FilterViewModel.Factory(it)).get(FilterViewModel::class.java) }
            ?: throw IllegalStateException("Fragment is not attached")
    }

    private lateinit var offlineExerciseAdapter: IndividualExerciseAdapter

    private val offlineViewModel by lazy {
        activity?.let { ViewModelProvider(it, OfflineViewModel.Factory(it)).get(OfflineViewModel::class.java) }
            ?: throw IllegalStateException("Fragment is not attached")
    }

    private val satisfactionViewModel by lazy {
        activity?.let {
            ViewModelProvider(it, AppSatisfactionViewModel.Factory(it)).get(AppSatisfactionViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    // Loads the next page once the scroll view reaches its bottom
    private val scrollListener: ViewTreeObserver.OnScrollChangedListener =
        ViewTreeObserver.OnScrollChangedListener {
            // Measures how far the end of the scroll content lies below the visible area: last
            // child's bottom minus (height + scrollY), for example 2400 - (800 + 1600) = 0,
            // meaning the user reached the very end.
            val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view)
            val diff: Int =
                (nestedScrollView?.getChildAt((requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view)?.childCount?.minus(1)) ?: 0)?.bottom
                    ?: 0) - ((requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view)?.height ?: 0) + (requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view)?.scrollY
                    ?: 0))
            if (diff == 0 && !loading) {
                // A reported total of 0 pages stops main paging; otherwise the next main page is
                // requested while one remains.
                if ((totalPages != 0) && (currentPage < totalPages)) {
                    Log.d("OkHttp scroll1", "----")
                    loading = true
                    // Incremented before the request because subscribeAllFilterExercises reads
                    // currentPage as the page to fetch.
                    currentPage++
                    doRequestWithFilter(userStatus) {
                        subscribeAllFilterExercises(true, it)
                    }
                } else if (isLockedApiCalledOnce && lockedCurrentPage < lockedTotalPages) {
                    // Once the main list is complete, a non-customer pages on through the locked list.
                    loading = true
                    lockedCurrentPage++
                    doRequestWithFilter(userStatus) { subscribeLockedExercises(true, it) }
                }
            }
        }


    override fun onDestroyView() {
        // Unregisters the listener added in addScrollListener. The view is already detached here,
        // so the listener sits in the window's tree observer.
        activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        // Lets the next onViewCreated register the listener again for the new view.
        isScrollListenerAdded = false
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so returning from the details or filter screens counts as a new
        // screen view.
        val bundle = Bundle()
        bundle.putString("categorie", "Activités")
        bundle.putString("sous_categorie", "Exercices")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
        fireBaseAnalyticsEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onOptionsItemSelected to receive the toolbar's home button.
        setHasOptionsMenu(true)
        // Missing argument counts as online.
        isNetworkAvailable = arguments?.getBoolean("arg_network") ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_individual_exercises, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A deep link opens the exercise named by the "id" query parameter of the activity's
        // intent; navigating only while this fragment is the current destination keeps the action
        // id valid, since the Navigation component rejects an action unknown to the current
        // destination.
        if (arguments != null && isAdded) {
            if (arguments?.containsKey("argument_deep_link") == true) {
                val data = activity?.intent?.data
                val exerciseId = data?.getQueryParameter("id")?.toIntOrNull()
                if (exerciseId != null) {
                    if ((findNavController().currentDestination != null) && (findNavController().currentDestination?.id == R.id.individual_exercise_fragment)) {
                        findNavController().navigate(
                            R.id.action_individual_exercise_fragment_to_exercise_details_activity,
                            bundleOf("extra_key_exercise_id" to exerciseId)
                        )
                    }
                }
                // Clearing the arguments makes the deep link fire once, not again when the view is
                // recreated.
                arguments = null
            }
        }

        // Adapters are rebuilt with each new view, while the decoration count check stops a second
        // decoration being stacked on the same RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.offline_exercise_recycler_view).let {
            offlineExerciseAdapter =
                IndividualExerciseAdapter(false, this, false, false)
            it.adapter = offlineExerciseAdapter
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(IndividualExerciseAdapter.Decoration())
            }
        }

        requireView().findViewById<RecyclerView>(R.id.main_exercise_recycler_view).let {
            mainExerciseAdapter = IndividualExerciseAdapter(false, this, false, false)
            it.adapter = mainExerciseAdapter
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(IndividualExerciseAdapter.Decoration())
            }
            addScrollListener()
        }
        requireView().findViewById<RecyclerView>(R.id.locked_exercise_recycler_view).let {
            // Only the last constructor argument differs from the main adapter's.
            lockedExerciseAdapter = IndividualExerciseAdapter(false, this, false, true)
            it.adapter = lockedExerciseAdapter
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(IndividualExerciseAdapter.Decoration())
            }
            // No-op after the first call thanks to isScrollListenerAdded.
            addScrollListener()
        }
        // Starts the load chain; subscribeUi only wires the progress bar and error toasts.
        addUserClubs()
        subscribeUi()
        // Sets the starting visibility before any data arrives; handleResultsView refines it once
        // results come in.
        if (isNetworkAvailable) {
            requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.offline_exercise_recycler_view).visibility = View.GONE
        } else {
            requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.offline_exercise_recycler_view).visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Run on every start; subscribeNetworkConnectivity removes its old observer first, so
        // repeated starts do not stack observers.
        initFilterButton()
        initAppBar()
        subscribeNetworkConnectivity()
    }

    private fun addScrollListener() {
        if (!isScrollListenerAdded) {
            // Called from onViewCreated, before the view is attached, so the listener ends up in
            // the window's tree observer, which is why onDestroyView removes it from the decor
            // view.
            requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view)?.viewTreeObserver?.addOnScrollChangedListener(scrollListener)
            isScrollListenerAdded = true
        }
    }

    private fun initFilterButton() {
        requireView().findViewById<MaterialButton>(R.id.filter_button).setOnClickListener { view ->
            isFromFilter = true
            // The filter screen receives the user's clubs, the exercise filter type and the
            // network flag, and its result comes back through filterResult.
            val intent = Intent(view.context, FilterActivity::class.java)
            intent.putParcelableArrayListExtra("extra_key_user_club", userClubs)
            intent.putExtra("filter_type", FilterType.Exercise.filterType)
            intent.putExtra("arg_network", isNetworkAvailable)
            filterResult.launch(intent)
        }
    }

    /**
     * Observe the user to collect their clubs, then load the saved filter
     */
    private fun addUserClubs() {
        // Clearing and removing old observers keeps a repeated call (made on disconnect) from
        // adding a second observer; each emission then reloads the filter and page 1.
        userClubs.clear()
        userViewModel.user.removeObservers(this)
        userViewModel.user.observe(this) {
            // A missing user counts as a non-customer with no status.
            isCustomer = it.user?.isCustomer ?: false
            userStatus = it.user?.userStatus
            if (it.user?.isCustomer == true) {
                it.clubs?.toClubEntity()?.let { clubEntityList ->
                    for (club in clubEntityList) {
                        userClubs.add(ProfilingClub(id = club.id, city = club.city, name = club.name, address = club.address, zipCode = club.zipCode))
                    }
                }
            }
            fetchFilterEntityFromDb()
        }
    }

    /**
     * Send analytics events for the exercise screen
     */
    private fun fireBaseAnalyticsEvent() {
        // Reported to two trackers: a Firebase screen event and a Batch event.
        NeonessApplication.analyticsFirebaseScreenTracking("exercices_search")
        NeonessApplication.trackingBatchEvent("exercices")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Set up toolbar
     */
    private fun initAppBar() {
        // The toolbar is only set up when the host is MainActivity; other hosts keep their own
        // bar.
        if (activity is MainActivity) {
            (activity as MainActivity).apply {
                setToolBarAttributes("MainTrainingFragment")
                supportActionBar?.run {
                    title = getString(R.string.exercise_list_sub_title)
                    setIcon(null)
                }
                updateToolbar(findViewById(R.id.tool_bar))
            }
        }
    }

    /**
     * Set up toolbar
     */
    private fun updateToolbar(toolbar: Toolbar?) {
        toolbar?.run {
            setNavigationIcon(R.drawable.ic_arrow_back)
            // Back arrow behaves like the system back button, matching the home item in
            // onOptionsItemSelected.
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }


    /**
     * Do request to exercises
     */
    private fun subscribeAllFilterExercises(pagination: Boolean, jsonObject: JsonObject) {
        // Each call observes a new result for currentPage; the pair holds the total page count
        // first and the page's exercises second.
        viewModel.getAllExercises(jsonObject, currentPage).observe(this) {
            loading = false
            this.totalPages = it.first
            // Pagination appends to what is shown, while a fresh load replaces the list.
            if (pagination) {
                mainExerciseAdapter.appendList(it.second)
            } else {
                mainExerciseAdapter.submitList(it.second)
            }
            handleResultsView()
            // A non-customer gets the exercises of the same filter that need a subscription, as
            // locked rows below the main list, once the main list has no more pages.
            if (currentPage >= totalPages && !isLockedApiCalledOnce && userStatus != null && !isCustomer) {
                isLockedApiCalledOnce = true
                // Held true until the locked result arrives, so scrolling cannot fire during the
                // handover.
                loading = true
                doRequestWithFilter(userStatus) { subscribeLockedExercises(false, it) }
            }
        }
    }

    /**
     * Same request as the main list with "is_locked" set, paged with the locked counters.
     */
    private fun subscribeLockedExercises(pagination: Boolean, jsonObject: JsonObject) {
        // Writes into the body passed in; doRequestWithFilter builds a new JsonObject for each
        // request, so the flag does not carry over to main-list requests.
        jsonObject.addProperty("is_locked", true)
        viewModel.getAllExercises(jsonObject, lockedCurrentPage).observe(this) {
            loading = false
            lockedTotalPages = it.first
            if (pagination) {
                lockedExerciseAdapter.appendList(it.second)
            } else {
                lockedExerciseAdapter.submitList(it.second)
            }
            // The non-customer section appears only when at least one locked exercise has been
            // received.
            requireView().findViewById<View>(R.id.non_customer_layout).visibility =
                if (lockedExerciseAdapter.itemCount > 0) View.VISIBLE else View.GONE
        }
    }

    private fun resetPagination() {
        // Brings both lists back to page 1 before a fresh load, and clearing isLockedApiCalledOnce
        // lets the locked list be requested again.
        currentPage = 1
        totalPages = 1
        lockedCurrentPage = 1
        lockedTotalPages = 1
        loading = false
        isLockedApiCalledOnce = false
    }

    private fun fetchFilterEntityFromDb() {
        // The callback receives the saved exercise filter, or null when none is stored.
        filterViewModel.fetchFilterFromDatabase(FilterType.Exercise.filterType) {
            filterEntity = it
            doRequestWithFilter(userStatus) {
                // The same body serves both paths: a network request for page 1 or a local
                // database query.
                if (isNetworkAvailable) {
                    subscribeAllFilterExercises(false, it)
                } else {
                    subscribeExerciseDB(it)
                }
            }
        }
    }

    /**
     * Builds the request body and hands it to block; type is only checked for null.
     */
    private fun doRequestWithFilter(type: String?, block: (jsonObject: JsonObject) -> Unit) {
        // The saved filter is applied only once both it and the user status are known; otherwise
        // the fallback branch below sends clubs alone.
        if (filterEntity != null && type != null) {
            JsonObject().also {
                filterEntity?.let { filterEntity ->
                    if (filterEntity.clubs == null) {
                        // With no clubs in the saved filter, customers send their own clubs, while
                        // non-customers send "clubs" as JSON null, because Gson's JsonObject.add
                        // stores a null value as JsonNull.
                        it.add("clubs", if(isCustomer) userClubs.distinct().getClubsArray() else null)
                    } else {
                        it.add("clubs", filterEntity.clubs.distinct().getClubsArray())
                    }
                    // A non-empty machine list adds the "machines" array when it has entries, and
                    // a machine with id 0 also adds "has_equipment" as the string "false".
                    if (filterEntity.machines?.isNotEmpty() == true) {
                        if (filterEntity.machines.getMachinesArray().size() > 0)  it.add("machines", filterEntity.machines.getMachinesArray())
                        if (filterEntity.machines.find { it.id == 0 } != null) it.addProperty(
                            "has_equipment",
                            "false"
                        )
                    }
                    if (filterEntity.bodyZones?.isNotEmpty() == true) {
                        it.add("body_zones", filterEntity.bodyZones.getProfilingItemIdArray())
                    }
                    if (filterEntity.goals?.isNotEmpty() == true) {
                        it.add("goals", filterEntity.goals.getProfilingItemIdArray())
                    }
                    if (filterEntity.sports?.isNotEmpty() == true) {
                        it.add("sports", filterEntity.sports.getProfilingItemIdArray())
                    }
                    // Elvis binds tighter than the comparison, so this reads (level ?: 0) > 0: a
                    // null or 0 level sends no "levels".
                    if (filterEntity.level ?: 0 > 0) {
                        it.add("levels", filterEntity.level?.getLevelsArray())
                    }
                    // Runs inside let, so block is called only when filterEntity is non-null,
                    // which the outer check already ensures.
                    block(it)
                }
            }
        } else {
            JsonObject().also {
                // Fallback body: customers send their clubs and everyone else sends an empty
                // object.
                if (isCustomer) {
                    it.add("clubs", userClubs.distinct().getClubsArray())
                }
                block(it)
            }
        }
    }

    /**
     * Observe the view model's network states to toggle the progress bar and show errors
     */
    private fun subscribeUi() {
        // The progress bar is looked up through the activity, so it is found anywhere in the
        // window's view tree.
        viewModel.networkStates.observe(this) {
            activity?.let { currentActivity ->
                when (it) {
                    is NetworkEvent.Success -> {
                        currentActivity.findViewById<ProgressBar>(R.id.main_exercise_list_progress_bar).visibility = View.GONE
                    }
                    is NetworkEvent.Loading -> {
                        currentActivity.findViewById<ProgressBar>(R.id.main_exercise_list_progress_bar).visibility = View.VISIBLE
                    }
                    is NetworkEvent.Error -> {
                        currentActivity.findViewById<ProgressBar>(R.id.main_exercise_list_progress_bar).visibility = View.GONE
                        // The three generic messages are shown silently; any other error message
                        // is toasted while the fragment is still attached.
                        if (it.res != R.string.api_error_data_empty_generic_message
                            && it.res != R.string.api_error_generic_message
                            && it.res != R.string.network_error_message
                        ) {
                            if (activity != null && isAdded) Toast.makeText(requireContext(), it.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                    is NetworkEvent.ApiMessage -> {
                        // Nothing to do
                    }
                }
            }
        }
    }

    /*
     * Listen to the availability of the connection
     * Make new requests when the connection comes back and reset the list when it goes offline
     */
    private fun subscribeNetworkConnectivity() {
        networkEvent.removeObservers(this)
        networkEvent.observe(this) { event ->
            isNetworkAvailable = when (event) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    isFromFilter = false
                    // Going offline clears both network lists, resets the counters and reruns the
                    // user, filter and load chain.
                    if (isNetworkAvailable) {
                        resetUi()
                        resetPagination()
                        addUserClubs()
                    }
                    false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    // Coming back online requests main page 1 again; the screen analytics are sent
                    // only when the list is empty, the user is known and the filter screen was not
                    // just used.
                    if (!isNetworkAvailable) {
                        if (mainExerciseAdapter.itemCount == 0) if (userStatus != null && !isFromFilter) fireBaseAnalyticsEvent()
                        doRequestWithFilter(userStatus) {
                            subscribeAllFilterExercises(false, it)
                        }
                    }
                    true
                }
            }
        }
    }

    private fun subscribeExerciseDB(jsonObject: JsonObject) {
        // The offline list is queried with the same body as a network request and replaced
        // wholesale, with no paging.
        viewModel.getAllExercisesFromDB(jsonObject) { minimalExercises ->
            Log.e("getAllExercisesFromDB", "" + minimalExercises.size)
            offlineExerciseAdapter.submitList(minimalExercises)
            handleResultsView()
        }
    }

    /**
     * Online, an empty main list hides the whole scroll view (locked section included) and shows
     * the no-result text; offline, only the offline list and the no-result text are toggled.
     */
    private fun handleResultsView() {
        if (isNetworkAvailable) {
            requireView().findViewById<RecyclerView>(R.id.offline_exercise_recycler_view).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view).visibility = View.VISIBLE
            if (mainExerciseAdapter.itemCount > 0) {
                requireView().findViewById<RecyclerView>(R.id.main_exercise_recycler_view).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility = View.GONE
            } else {
                requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.offline_exercise_recycler_view).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view).visibility = View.GONE
            if (offlineExerciseAdapter.itemCount > 0) {
                requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Unlocked rows open the details screen and are remembered for exerciseResult; locked rows
     * only show a bottom sheet with the exercise.
     */
    override fun onExerciseClicked(minimalExercise: MinimalExercise, index: Int, isLocked: Boolean) {
        if (isLocked.not()) {
            selectedExercise = minimalExercise
            selectedExercisePosition = index
            val intent = Intent(requireContext(), ExerciseDetailsActivity::class.java)
            intent.putExtra("extra_key_exercise_id", minimalExercise.id)
            intent.putExtra("arg_network", isNetworkAvailable)
            exerciseResult.launch(intent)
        } else {
            val bottomSheetFragment = LockedExerciseDetailBottomSheetFragment.newInstance()
            bottomSheetFragment.setExercise(minimalExercise)
            bottomSheetFragment.show(childFragmentManager, "LockedExerciseDetailBottomSheetFragment")
        }
    }

    private fun resetUi() {
        // Does nothing when both network lists are already empty.
        if ((!mainExerciseAdapter.data.isNullOrEmpty()) || (!lockedExerciseAdapter.data.isNullOrEmpty())) {
            mainExerciseAdapter.submitList(emptyList())
            lockedExerciseAdapter.submitList(emptyList())
            requireView().findViewById<ConstraintLayout>(R.id.non_customer_layout).visibility = View.GONE
            // Returning to the top makes the next fresh load start at the top of the list.
            requireView().findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view).scrollTo(0, 0)
        }
    }

    /**
     * Locked rows ignore the favorite tap. Online, the row changes only after the server reports
     * success, which can also lead to the satisfaction prompt.
     */
    override fun onExerciseFavoriteClicked(minimalExercise: MinimalExercise, index: Int, isLocked: Boolean) {
        if (isLocked.not()) {
            if (isNetworkAvailable) {
                viewModel.addOrRemoveFavoriteExercise(minimalExercise) { isSuccess ->
                    if (isSuccess) {
                        mainExerciseAdapter.updateExercise(minimalExercise, index)
                        handleSatisfaction()
                    }
                }
            } else {
                // Offline, the stored favorite row for this exercise is looked up using the same
                // second key that a new entity is given below.
                offlineViewModel.fetchFavoriteFromDatabase(minimalExercise.id, 1) { dataBaseFavorite ->
                    var favoriteEntity = dataBaseFavorite
                    if (favoriteEntity != null) {
                        // The stored flag becomes the opposite of the row's current isFavorite,
                        // whether the entity already existed or is created here.
                        favoriteEntity.isFavorite = !minimalExercise.isFavorite
                    } else {
                        favoriteEntity = OfflineFavoriteEntity(0, minimalExercise.id, 1, !minimalExercise.isFavorite)
                    }
                    offlineViewModel.insertOrUpdateFavoriteEntity(favoriteEntity)
                    offlineExerciseAdapter.updateExercise(minimalExercise, index)
                }
            }
        }
    }

    private fun handleSatisfaction() {
        // The prompt needs both an unrated app and a true compareVersionCode; after an earlier
        // "not yet" it waits until getNotYetDifference allows it, then restarts the wait from
        // today.
        if (!satisfactionViewModel.isAppRated() && satisfactionViewModel.compareVersionCode()) {
            if (!satisfactionViewModel.isRateNotYet()) {
                handleSatisfactionView()
            } else if (satisfactionViewModel.getNotYetDifference()) {
                satisfactionViewModel.saveCurrentDate()
                handleSatisfactionView()
            }
        }
    }

    private fun handleSatisfactionView() {
        showSatisfactionView(object : UserSatisfactionFragment.OnSubmitListener {
            override fun onPositiveClicked() {
                // A satisfied answer starts the store review flow, and launchReviewFlow marks the
                // app as rated only once that flow launches.
                launchReviewFlow()
                eventTracking("click_store_ranking_satisfied", "store_ranking_satisfied")
            }

            override fun onNegativeClicked() {
                // An unsatisfied answer records the current version and keeps the app unrated, so
                // compareVersionCode decides when to ask again.
                satisfactionViewModel.setCurrentVersionCode()
                satisfactionViewModel.setAppRated(false)
                openNotSatisfiedView(object : NotSatisfactionFragment.OnNonSatisfactionListener {
                    override fun onMoreSuggestion() {
                        // Nothing to do
                    }
                })
                eventTracking("click_store_ranking_unsatisfied", "store_ranking_unsatisfied")
            }

            override fun onCancelClicked() {
                // "Not yet" records the choice and the date, so handleSatisfaction waits for
                // getNotYetDifference before asking again.
                satisfactionViewModel.setRateNotYet(true)
                satisfactionViewModel.saveCurrentDate()
                eventTracking("click_store_ranking_undecided", "store_ranking_undecided")
            }
        })
    }

    private fun launchReviewFlow() {
        iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", "" + result.isSuccessful)
                Log.e("result", "" + result.isComplete)
                // Marked as rated once the flow launches, whatever the task's success and
                // completion values logged above.
                satisfactionViewModel.setAppRated(true)
            }

            override fun onLaunchFlowFailed(exception: Exception) {
                // Uses the nullable context, so the toast is built with whatever context is
                // available when the failure arrives.
                Toast.makeText(this@IndividualExerciseFragment.context, exception.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun eventTracking(firebaseTag: String, batchTag: String) {
        // Each answer is sent to both Firebase and Batch with the same fixed source, since this
        // prompt is only reached from a favorite change.
        NeonessApplication.analyticsFirebaseEvent(firebaseTag, arrayListOf(mutableMapOf("source" to "add_exercise_favorite")))
        NeonessApplication.trackingBatchEventwithData(batchTag, arrayListOf(mutableMapOf("source" to "add_exercise_favorite")))
    }

    /**
     * Registered as a property initializer so registration happens before the fragment is created,
     * as the Activity Result API requires; an OK result clears the lists, resets paging and
     * reloads the saved filter and page 1.
     */
    private val filterResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            resetUi()
            resetPagination()
            fetchFilterEntityFromDb()
        }
    }

    private val exerciseResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && selectedExercise != null) {
            //Update isFavorite before update adapter
            selectedExercise?.isFavorite = result.data?.getBooleanExtra("extra_key_is_favorite", false) ?: false
            // The flag from the details screen is written into the remembered exercise (false when
            // the extra is missing) and pushed to the list that matches the current network mode.
            if (isNetworkAvailable) {
                mainExerciseAdapter.updateExercise(selectedExercise!!, selectedExercisePosition, true)
            } else {
                offlineExerciseAdapter.updateExercise(selectedExercise!!, selectedExercisePosition, true)
            }
        }
    }

    companion object {
        const val REQUEST_CODE_EXERCISE_DETAIL = 1000
    }
}
