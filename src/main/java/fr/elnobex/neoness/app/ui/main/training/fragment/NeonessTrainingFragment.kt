/*
 * Shows a list of trainings in a RecyclerView and drives navigation, favorites and rating prompts
 * from it. TrainingViewModel supplies the data through LiveData, and each emission is pushed into
 * NeonessTrainingAdapter; deep-link or home arguments saved in onViewCreated are then resolved
 * into a filtered search screen. Taps on suggested trainings open a detail screen for a result;
 * the chosen item and its position are kept in fields so the returned favorite flag can be written
 * back. Favorite toggles go through the view model while online, or into a local favorite entity
 * while offline. isNetworkAvailable is read by all of these paths and is rewritten by a
 * connectivity observer that restarts on every onStart.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.adapter.NeonessTrainingAdapter
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.ui.training.NeonessTrainingActivity
import fr.elnobex.neoness.app.ui.training.TrainingSearchResultActivity
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

class NeonessTrainingFragment : Fragment() {
    /**
     * Each view model is created lazily with the host activity as owner, so fragments of that
     * activity that use the same class share one instance. First access throws if the fragment is
     * not attached.
     */
    private val trainingViewModel by lazy {
        val fragmentActivity =
            activity ?: throw IllegalStateException("Fragment is not attached")
        ViewModelProvider(
            fragmentActivity,
            TrainingViewModel.Factory(fragmentActivity)
        )[TrainingViewModel::class.java]
    }
    private val satisfactionViewModel by lazy {
        val fragmentActivity =
            activity ?: throw IllegalStateException("Fragment is not attached")
        ViewModelProvider(
            fragmentActivity,
            AppSatisfactionViewModel.Factory(fragmentActivity)
        )[AppSatisfactionViewModel::class.java]
    }

    /**
     * Starts as true, is replaced from the arguments in onCreate, and is then kept current by the
     * connectivity observer.
     */
    private var isNetworkAvailable = true
    private val offlineViewModel: OfflineViewModel by lazy {
        val fragmentActivity =
            activity ?: throw IllegalStateException("Fragment is not attached")
        ViewModelProvider(
            fragmentActivity,
            OfflineViewModel.Factory(fragmentActivity)
        )[OfflineViewModel::class.java]
    }
    private val userViewModel by lazy {
        val fragmentActivity =
            activity ?: throw IllegalStateException("Fragment is not attached")
        ViewModelProvider(
            fragmentActivity,
            UserViewModel.Factory(fragmentActivity)
        )[UserViewModel::class.java]
    }
    /**
     * Deep-link filter state waiting for training data. The id is cleared once a matching filter
     * item is found; the type is kept.
     */
    private var deepLinkFilterId: Int? = null
    private var deepLinkFilterType: String? = null
    /**
     * Set from the arguments, then consumed and cleared by the first training emission seen while
     * this fragment is the current destination.
     */
    private var isHomeTrainingRequest = false
    private var connectivityLiveData: NetworkCapabilityLiveData? = null
    private lateinit var neonessTrainingAdapter: NeonessTrainingAdapter

    /**
     * Registered during construction because result launchers must exist before the fragment
     * reaches CREATED. On RESULT_OK the returned favorite flag is copied into selectedTraining and
     * redrawn at its stored position.
     */
    private val activityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                selectedTraining?.let { training ->
                    training.isFavorite =
                        result.data?.getBooleanExtra("extra_key_is_favorite", false) ?: run {
                            selectedTraining?.isFavorite ?: false
                        }
                    neonessTrainingAdapter.onTrainingFavoriteUpdated(
                        selectedTraining!!,
                        selectedTrainingPosition,
                        true
                    )
                }
            }
        }
    /**
     * selectedTraining and its position are set only by a suggested-training tap, so opening a
     * detail screen straight from a deep link leaves them unchanged.
     */
    var userStatus: String? = null
    var selectedTraining: MinimalTraining? = null
    var selectedTrainingPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Falls back to true only when there are no arguments; a Bundle without the key yields
        // false from getBoolean.
        isNetworkAvailable = arguments?.getBoolean(
            "arg_network"
        ) ?: true

        // The screen event is sent with an empty parameter list.
        val analyticsEvents = mutableListOf<Map<String, String>>()
        NeonessApplication.analyticsFirebaseEvent(
            "trainings",
            analyticsEvents
        )

        NeonessApplication.trackingBatchEvent("trainings")
    }

    /**
     * Sends a screen-view event with fixed category values on every resume, not only the first.
     */
    override fun onResume() {
        super.onResume()
        val extras = Bundle()
        extras.putString("categorie", "Activités")
        extras.putString("sous_categorie", "Trainings")
        NeonessApplication.analyticsFirebaseScreenTracking(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            extras
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_neoness_training, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are set to null after use, so a recreated view does not replay a deep link or
        // home request.
        arguments?.let { bundle ->
            if (isAdded) {
                if (bundle.containsKey("argument_deep_link")) {
                    val uri = this.activity?.intent?.data
                    // The id must be numeric; anything else is ignored. An id
                    // with no type opens the detail screen at once. An id with a type is kept
                    // until the training data arrives.
                    val id = uri?.getQueryParameter("id")
                    deepLinkFilterType = uri?.getQueryParameter("type")
                    if (!id.isNullOrEmpty() && deepLinkFilterType.isNullOrEmpty()) {
                        id.toIntOrNull()?.let { navigateToTrainingDetail(it) }
                    }
                    if (!id.isNullOrEmpty() && !deepLinkFilterType.isNullOrEmpty()) {
                        // A non-numeric id leaves this null, so the training observer skips the
                        // filter branch even though a type is set.
                        deepLinkFilterId = id.toIntOrNull()
                    }
                    arguments = null
                }
                // The deep-link branch has already cleared the arguments at this point, so a
                // Bundle that carries both keys is treated only as a deep link.
                if (arguments?.containsKey("argument_home_training") == true) {
                    isHomeTrainingRequest = true
                    arguments = null
                }
            }
        }
        // These observers use the fragment lifecycle, which delivers only once started. That
        // happens after onViewCreated returns, so the lateinit adapter is assigned before any
        // callback reads it.
        subscribeNeonessTraining()
        subscribeUiNetworkState()
        // The adapter takes a click listener for the popular and suggested sections and a separate
        // function for favorite toggles.
        neonessTrainingAdapter = NeonessTrainingAdapter(object : NeonessTrainingAdapter.OnItemClickListener {
            override fun onPopularTraining(
                training: Any,
                categoryTitle: String,
                categoryType: Int,
                view: View
            ) {
                navigateToTrainingSearchView(training, categoryTitle, categoryType)
            }

            override fun onSuggestedTraining(training: MinimalTraining, position: Int) {
                selectedTraining = training
                selectedTrainingPosition = position
                navigateToTrainingDetail(training.id)

            }
        }, fun(minimalTraining: MinimalTraining, pos: Int) {
            // Online toggles go through the view model. When the request succeeds, the row is
            // redrawn and a rating prompt may follow; on failure the row stays as it was.
            if (isNetworkAvailable) {
                trainingViewModel.addOrRemoveFavoriteTraining(minimalTraining) {
                    it.let { isSuccess ->
                        if (isSuccess) {
                            neonessTrainingAdapter.onTrainingFavoriteUpdated(minimalTraining, pos)
                            handleSatisfaction()
                        }
                    }
                }
            } else {
                // Offline, a stored favorite row is looked up with the training id and the fixed
                // value 2. The same value is used when a new row is built.
                offlineViewModel.fetchFavoriteFromDatabase(
                    minimalTraining.id,
                    2
                ) { outcome ->
                    val entity = outcome?.also {
                        it.isFavorite = !minimalTraining.isFavorite
                    } ?: run {
                        OfflineFavoriteEntity(
                            0,
                            minimalTraining.id,
                            2,
                            !minimalTraining.isFavorite
                        )
                    }
                    offlineViewModel.insertOrUpdateFavoriteEntity(entity)
                    // The row is redrawn right after the insert or update is requested; its result
                    // is not checked here.
                    neonessTrainingAdapter.onTrainingFavoriteUpdated(minimalTraining, pos)
                }
            }
        })
        with(requireView().findViewById<RecyclerView>(R.id.neoness_training_recycler_view)) {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = neonessTrainingAdapter
            // The count check stops a second decoration being stacked if this setup runs again on
            // the same RecyclerView.
            if (itemDecorationCount == 0) addItemDecoration(NeonessTrainingAdapter.Decoration())
        }

        // The user's status is copied to the adapter on each emission; a null user gives a null
        // status.
        userViewModel.user.observe(this) {
            userStatus = it.user?.userStatus
            neonessTrainingAdapter.userStatus = userStatus
        }

        // Starts the load using the current connectivity flag. Results come back through the
        // neonessTraining observer set up above.
        trainingViewModel.fetchNeonessTraining(isNetworkAvailable)
    }

    /**
     * Does nothing unless the item is a ProfilingItem and the fragment is added. The durations are
     * copied from the adapter's current data, so the list is empty if no data has arrived yet.
     */
    fun navigateToTrainingSearchView(item: Any, categoryTitle: String, categoryType: Int) {
        item.takeIf { it is ProfilingItem && isAdded }?.let {
            val intent = Intent(context, TrainingSearchResultActivity::class.java)
            intent.putExtra("extra_key_filter", it as Parcelable)
            val trainingDuration = arrayListOf<ProfilingItem>()
            neonessTrainingAdapter.data?.let {
                it.popularTraining?.duration?.forEach { time ->
                    trainingDuration.add(time)
                }
            }
            intent.putParcelableArrayListExtra(
                "extra_key_duration_list",
                trainingDuration
            )
            intent.putExtra("extra_key_filter_type", categoryTitle)
            intent.putExtra("extra_key_training_filter_category_type", categoryType)
            intent.putExtra("arg_network", isNetworkAvailable)
            startActivity(intent)
        }
    }

    /**
     * Launched through activityResult so that a favorite change made on the detail screen returns
     * to the result callback.
     */
    fun navigateToTrainingDetail(trainingId: Int) {
        if (isAdded) {
            activityResult.launch(
                Intent(context, TrainingDetailsActivity::class.java).apply {
                    putExtra("extra_key_training_id", trainingId)
                    putExtra("key_from_suggested_training", true)
                    putExtra("arg_network", isNetworkAvailable)
                })
        }
    }

    /**
     * Each non-null emission replaces the adapter data. While this fragment is current, a pending
     * deep-link filter takes priority over a home request.
     */
    private fun subscribeNeonessTraining() {
        trainingViewModel.neonessTraining.observe(this) { training ->
            training?.let {
                neonessTrainingAdapter.data = training
                if (isAdded) {
                    when {
                        // Filter navigation happens only while this fragment is the current
                        // destination, so a new emission does not navigate from under another
                        // screen. deepLinkFilterId is cleared once used, so the filter is
                        // applied only once.
                        findNavController().currentDestination?.id == R.id.neonessTrainingFragment -> {
                            if (deepLinkFilterId != null && !deepLinkFilterType.isNullOrEmpty()) {
                                var popular: Any? = null
                                var title = ""
                                var type = -1
                                // Each category picks its title string, the list searched by id
                                // and the category type passed on: goals 1, sports 2, body zones
                                // 3, duration 4, place 5. For example, the sports type with id 7
                                // searches the sports list for id 7 and passes type 2.
                                when (deepLinkFilterType) {
                                    DeepLinkTrainingCategory.Goal.value -> {
                                        title = getString(R.string.training_filter_title_goals)
                                        popular =
                                            training.popularTraining.goals.firstOrNull { deepLinkFilterId == it.id }
                                        type = 1
                                    }
                                    DeepLinkTrainingCategory.Sport.value -> {
                                        title = getString(R.string.training_filter_title_sports)
                                        popular =
                                            training.popularTraining.sports.firstOrNull { deepLinkFilterId == it.id }
                                        type = 2
                                    }
                                    DeepLinkTrainingCategory.BodyZones.value -> {
                                        title = getString(R.string.training_filter_title_body_zone)
                                        popular =
                                            training.popularTraining.bodyZones.firstOrNull { deepLinkFilterId == it.id }
                                        type = 3
                                    }
                                    DeepLinkTrainingCategory.Place.value -> {
                                        title = getString(R.string.training_filter_title_place)
                                        popular =
                                            training.popularTraining.place.firstOrNull { deepLinkFilterId == it.id }
                                        type = 5
                                    }
                                    DeepLinkTrainingCategory.Duration.value -> {
                                        title = getString(R.string.training_filter_title_duration)
                                        popular =
                                            training.popularTraining.duration.firstOrNull { deepLinkFilterId == it.id }
                                        type = 4
                                    }
                                }
                                // If no item matches, deepLinkFilterId is kept, so the next
                                // emission tries again with the new data.
                                if (popular != null) {
                                    deepLinkFilterId = null
                                    navigateToTrainingSearchView(popular, title, type)
                                }
                            } else if (isHomeTrainingRequest) {
                                // Cleared before the search, so the request is used up even when
                                // no place has id 1.
                                isHomeTrainingRequest = false
                                var brandPlace: Any? = null
                                val title = getString(R.string.training_filter_title_place)
                                for (item in training.popularTraining.place) {
                                    if (item.id == 1) {
                                        brandPlace = item
                                        break
                                    }
                                }
                                if (brandPlace != null) {
                                    navigateToTrainingSearchView(brandPlace, title, 5)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the progress bar only when getContentIfNotHandled returns a value; other events
     * reach the empty else branch.
     */
    private fun subscribeUiNetworkState() {
        trainingViewModel.networkStates.observe(this, Observer {
            it.getContentIfNotHandled()?.let { _ ->
                activity?.let { current ->
                    when {
                        it == NetworkEvent.Success -> {
                            current.findViewById<ProgressBar>(R.id.main_neoness_training_progress_bar).visibility =
                                View.GONE
                        }
                        it == NetworkEvent.Loading -> {
                            current.findViewById<ProgressBar>(R.id.main_neoness_training_progress_bar).visibility =
                                View.VISIBLE
                        }
                        it is NetworkEvent.Error -> {
                            current.findViewById<ProgressBar>(R.id.main_neoness_training_progress_bar).visibility =
                                View.GONE
                            // The three generic error messages are not shown; any other error
                            // resource is shown as a short toast while the fragment is added.
                            if (it.res != R.string.api_error_data_empty_generic_message
                                && it.res != R.string.api_error_generic_message
                                && it.res != R.string.network_error_message
                                && activity != null && isAdded
                            ) {
                                Toast.makeText(
                                    requireContext(),
                                    it.res,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        })
    }

    /**
     * Old observers are removed before a new LiveData is built, so repeated starts keep a single
     * connectivity subscription.
     */
    private fun subscribeNetworkConnectivity() {
        connectivityLiveData?.removeObservers(this)
        val liveData =
            NetworkCapabilityLiveData(
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                context
            )
        connectivityLiveData = liveData
        liveData.observe(this, Observer {
            when (it) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    // Data is fetched only on a change of state. Starting from true, a
                    // NoConnection fetches offline data and sets false; a second NoConnection does
                    // nothing. A first ConnectionActive while still true also does nothing.
                    if (isNetworkAvailable) {
                        trainingViewModel.fetchNeonessTraining(false)
                    }
                    isNetworkAvailable = false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    if (!isNetworkAvailable) {
                        trainingViewModel.fetchNeonessTraining(true)
                    }
                    isNetworkAvailable = true
                }
                else -> {
                    throw NoWhenBranchMatchedException()
                }
            }
        })
    }

    /**
     * The toolbar setup depends on the host activity; any other host is left unchanged. Only
     * MainActivity also gets its status bar color changed.
     */
    private fun initAppBar() {
        when (val current = activity) {
            is MainActivity -> {
                current.supportActionBar?.let {
                    it.title = current.getString(R.string.neoness_training_title)
                    it.setIcon(null)
                }
                val toolbar = current.findViewById<Toolbar>(R.id.tool_bar)
                initToolBar(toolbar)
                current.changeStatusBarColor(R.color.white_two, true)
            }
            is NeonessTrainingActivity -> {
                current.supportActionBar?.let {
                    it.title = current.getString(R.string.neoness_training_title)
                    it.setIcon(null)
                }

                val toolbar = current.findViewById<MaterialToolbar>(R.id.training_toolbar)
                initToolBar(toolbar)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        initAppBar()
        // This runs on every start, so each start creates and observes a new connectivity
        // LiveData and stops observing the previous one.
        subscribeNetworkConnectivity()
    }

    /**
     * Gives the toolbar a white background, black title and back icon; tapping the icon forwards
     * to the activity's back handling.
     */
    private fun initToolBar(toolbar: Toolbar) {
        toolbar.setBackgroundColor(
            ContextCompat.getColor(
                toolbar.context,
                android.R.color.white
            )
        )
        toolbar.setTitleTextColor(
            ContextCompat.getColor(
                toolbar.context,
                android.R.color.black
            )
        )
        toolbar.setNavigationIcon(R.drawable.ic_back_grey)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * The prompt appears only when the app is not rated and compareVersionCode returns true. It
     * then shows either when isRateNotYet is false, or when getNotYetDifference returns true, in
     * which case the current date is saved first.
     */
    private fun handleSatisfaction() {
        if (!satisfactionViewModel.isAppRated()) {
            if (satisfactionViewModel.compareVersionCode()) {
                if (!satisfactionViewModel.isRateNotYet()) {
                    handleSatisfactionView()
                } else if (satisfactionViewModel.getNotYetDifference()) {
                    satisfactionViewModel.saveCurrentDate()
                    handleSatisfactionView()
                }
            }
        }
    }

    /**
     * Each of the three answers sends its own pair of tracking tags. A negative answer also stores
     * the version code and sets the rated flag to false; a cancel stores the not-yet flag and the
     * date, which handleSatisfaction checks later.
     */
    private fun handleSatisfactionView() {
        showSatisfactionView(object : UserSatisfactionFragment.OnSubmitListener {
            override fun onPositiveClicked() {
                launchReviewFlow()
                eventTracking("click_store_ranking_satisfied", "store_ranking_satisfied")
            }

            override fun onNegativeClicked() {
                satisfactionViewModel.setCurrentVersionCode()
                satisfactionViewModel.setAppRated(false)
                openNotSatisfiedView(object : NotSatisfactionFragment.OnNonSatisfactionListener {
                    override fun onMoreSuggestion() {
                    }
                })
                eventTracking("click_store_ranking_unsatisfied", "store_ranking_unsatisfied")
            }

            override fun onCancelClicked() {
                satisfactionViewModel.setRateNotYet(true)
                satisfactionViewModel.saveCurrentDate()
                eventTracking("click_store_ranking_undecided", "store_ranking_undecided")
            }
        })
    }

    /**
     * The app is marked as rated only in the success callback. On failure, the exception message
     * is shown as a toast and no flag changes.
     */
    private fun launchReviewFlow() {
        iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(it: Task<Void>) {
                Log.e("result", "${it.isSuccessful}")
                Log.e("result", "${it.isComplete}")
                satisfactionViewModel.setAppRated(true)
            }

            override fun onLaunchFlowFailed(it: java.lang.Exception) {
                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Sends the same source value to both trackers, since every rating prompt here follows a
     * favorite toggle.
     */
    private fun eventTracking(firebaseTag: String, batchTag: String) {
        NeonessApplication.analyticsFirebaseEvent(
            firebaseTag,
            mutableListOf(
                mutableMapOf("source" to "add_training_favorite")
            )
        )
        NeonessApplication.trackingBatchEventwithData(
            batchTag,
            mutableListOf(
                mutableMapOf("source" to "add_training_favorite")
            )
        )
    }
}
