/*
 * Runs the home screen: one HomeAdapter in a RecyclerView receives the user status, offers,
 * suggested trainings, group courses, today's program activities, a tutorial video block and an
 * offline download block. Each of these comes from a view model scoped to the hosting activity.
 * Data goes from view-model LiveData or callbacks straight into adapter setters. Adapter clicks
 * come back as lambdas or listener methods that open detail screens, often through result
 * launchers whose callbacks refresh the adapter. Shared fields track the selected training,
 * network availability, the offline sync status and the running WorkManager download.
 * onViewCreated must build the adapter before the observers added in onStart call into it, and the
 * download confirm dialog only appears once a sync status has been fetched.
 */
package fr.elnobex.neoness.app.ui.main.today.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.google.android.play.core.tasks.Task
import com.google.gson.Gson

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.analyticsFirebaseEvent
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.analyticsFirebaseScreenTracking
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.trackingBatchEvent
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.trackingBatchEventwithData
import fr.elnobex.neoness.app.ui.detail.groupcourse.CourseDetailActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.episode.EpisodeDetailActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.today.adapter.HomeAdapter
import fr.elnobex.neoness.app.ui.main.today.adapter.HomeGroupCourseAdapter
import fr.elnobex.neoness.app.ui.main.today.bottomSheet.HomeWebViewBottomSheetFragment
import fr.elnobex.neoness.app.ui.program.adapter.ProgramActivityAdapter
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.ui.video.VideoPlayerActivity
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.AppStoreViewModel
import fr.elnobex.neoness.app.viewmodel.AuthenticationViewModel
import fr.elnobex.neoness.app.viewmodel.GroupCourseViewModel
import fr.elnobex.neoness.app.viewmodel.OfferViewModel
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.ProgramViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.OfflineSyncStatus
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.model.ProgramActivity
import fr.elnobex.neoness.data.model.TutorialVideoResponse
import fr.elnobex.neoness.data.model.UserStatus
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

import java.util.UUID

/**
 * Implements the adapter listener interfaces itself, so HomeAdapter receives this fragment as its
 * listener and routes tutorial and program-schedule clicks back here.
 */
class TodayFragment : Fragment(), LifecycleObserver, HomeGroupCourseAdapter.OnTutorialVideoListener,
    ProgramActivityAdapter.OnProgramScheduleListener {

    /**
     * Each view-model property below is resolved on first access from the hosting activity, so
     * every fragment on that activity shares the instance; reading one while detached throws
     * IllegalStateException.
     */
    private val offerViewModel: OfferViewModel by lazy {
        activity?.run {
            ViewModelProvider(this, OfferViewModel.Factory(this)).get(OfferViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    private val userViewModel: UserViewModel by lazy {
        activity?.run {
            ViewModelProvider(this, UserViewModel.Factory(this)).get(UserViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    private val groupCourseViewModel: GroupCourseViewModel by lazy {
        activity?.run {
            ViewModelProvider(
                this,
                GroupCourseViewModel.Factory(this)
            ).get(GroupCourseViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    val trainingViewModel: TrainingViewModel by lazy {
        activity?.run {
            ViewModelProvider(
                this,
                TrainingViewModel.Factory(this)
            ).get(TrainingViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    private val programViewModel: ProgramViewModel by lazy {
        activity?.run {
            ViewModelProvider(this, ProgramViewModel.Factory(this)).get(ProgramViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    private val appStoreViewModel: AppStoreViewModel by lazy {
        activity?.run {
            ViewModelProvider(this, AppStoreViewModel.Factory(this)).get(AppStoreViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    /**
     * Unlike the others, this is taken from MainActivity itself; any other host activity, or none,
     * makes the first access throw IllegalArgumentException.
     */
    private val authenticationViewModel: AuthenticationViewModel by lazy {
        (activity as? MainActivity)?.authenticationViewModel
            ?: throw IllegalArgumentException("Activity is not attached")
    }

    val offlineViewModel: OfflineViewModel by lazy {
        activity?.run {
            ViewModelProvider(this, OfflineViewModel.Factory(this)).get(OfflineViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    private val satisfactionViewModel: AppSatisfactionViewModel by lazy {
        activity?.run {
            ViewModelProvider(this, AppSatisfactionViewModel.Factory(this)).get(AppSatisfactionViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    /**
     * Created in init and passed to HomeAdapter at construction; this fragment never reads it.
     */
    private val positionList: SparseIntArray
    private var selectedTraining: MinimalTraining? = null
    /**
     * Set together with selectedTraining on a suggested-training click and read back by
     * trainingResult; -1 means no training has been chosen yet.
     */
    private var selectedTrainingPosition = -1
    /**
     * Stored by onSyncClicked and handed to the confirm dialog once the permission result arrives.
     */
    private var isFirstDownload = true
    /**
     * Becomes true only after the user confirms a download; while false, a running download
     * updates the button but opens no progress dialog.
     */
    private var isDownloadClicked = false
    private var workInfo: WorkInfo? = null
    /**
     * Set by a training click so the next user emission skips refetching suggested trainings once;
     * trainingResult updates the list instead.
     */
    private var isFromTrainingDetail = false
    var userStatus: String? = null
    /**
     * Starts true; the connectivity observer compares new events against it so that only a real
     * change triggers a refetch or an offline load.
     */
    private var isNetworkAvailable = true
    private var progressFragment: DownloadProgressFragment? = null
    private var offLineSyncStatus: OfflineSyncStatus? = null
    private var connectivityLiveData: NetworkCapabilityLiveData? = null
    private var workInfoLiveData: LiveData<WorkInfo>? = null
    /**
     * The confirm dialog opens when the result map holds two entries, matching the two permissions
     * asked in onSyncClicked; only the entry count is compared.
     */
    private val mPermissionResult = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                if (result.size == 2) {
                    showConfirmDialog()
                }
            }

    private val trainingResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // When no result data comes back, the training keeps its current favorite flag;
                // the adapter then updates the remembered position with needToRemove set.
                selectedTraining?.let { training ->
                    val isFavorite = result.data?.getBooleanExtra("extra_key_is_favorite", false) ?: training.isFavorite
                    training.isFavorite = isFavorite
                    homeAdapter.onTrainingFavoriteUpdated(
                            training,
                            selectedTrainingPosition,
                            needToRemove = true)
                }
            }
        }

    private val tutorialResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A video that returns RESULT_OK hides the tutorial block.
                homeAdapter.showTutorialVideoBlock(show = false, tutorialVideoResponse = null)
            }
        }

    var programResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Refetches only the weekly schedule, reusing the program the adapter already holds.
            homeAdapter.getCurrentProgram()?.let { subscribeWeeklyProgram(it) }
        } }

    /**
     * Runs when the connection drops: shows offers stored earlier and asks for trainings with the
     * network flag off. An empty saved list is ignored, so the adapter keeps whatever offers it
     * already had.
     */
    private fun getOfflineData() {
        offerViewModel.getSavedOffers().observe(this) { offers ->
            if (offers.isNotEmpty()) {
                homeAdapter.updateOffers(offers)
            }
        }
        trainingViewModel.fetchNeonessTraining(networkAvailable = false)
        trainingViewModel.neonessTraining.observe(this) { neonessTraining ->
            neonessTraining?.let {
                it.suggestedTraining?.let { trainingList ->
                    homeAdapter.updateSuggestedTrainings(trainingList)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the fragment on its own lifecycle as a LifecycleObserver; setHasOptionsMenu
        // makes onCreateOptionsMenu inflate menu_today.
        lifecycle.addObserver(this)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_today, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The club check runs first, then the adapter is built, then fetchUser triggers the
        // currentUser emission that subscribeUi observes from onStart.
        fetchUserApi()
        initRecyclerView()
        userViewModel.fetchUser()
    }

    companion object {
        const val TAG = "TodayFragment"
        fun newInstance(): TodayFragment {
            return TodayFragment()
        }
    }

    private lateinit var homeAdapter: HomeAdapter

    init {
        // Runs at construction, before any lifecycle callback, so the list already exists when
        // initRecyclerView passes it on.
        positionList = SparseIntArray()
    }

    override fun onResume() {
        super.onResume()
        analyticsFirebaseScreenTracking("home")
        // Reattaches to the download whose id was stored by showConfirmDialog; an empty id means
        // no download is pending.
        if (offlineViewModel.getWorkRequest().isNotEmpty()) {
            // Drops the previous observer first so repeated onResume calls, including the direct
            // call from showConfirmDialog, leave only one observer.
            workInfoLiveData?.removeObservers(this)
            workInfoLiveData = WorkManager.getInstance(requireContext()).getWorkInfoByIdLiveData(UUID.fromString(offlineViewModel.getWorkRequest()))
            workInfoLiveData?.observe(this) {
                it?.let { worInfo ->
                    workInfo = worInfo
                    val progress = worInfo.progress.getInt("progress", 0)
                    when (worInfo.state) {
                        // On success the last sync is recorded and the stored id cleared before
                        // subscribeSync(true) recomputes the block, so the block sees the new sync
                        // date.
                        WorkInfo.State.SUCCEEDED -> {
                            offlineViewModel.saveUserLastSync()
                            offlineViewModel.saveWorkRequestId("")
                            progressFragment?.dismiss()
                            isDownloadClicked = false
                            progressFragment = null
                            workInfo = null
                            offlineViewModel.getProfilingGoalSport()
                            subscribeSync(true)
                            homeAdapter.updateDownloadButtonText(false)
                        }
                        // Failure or cancellation clears the stored id and resets the dialog state
                        // without saving a sync date.
                        WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                            offlineViewModel.saveWorkRequestId("")
                            progressFragment?.dismiss()
                            isDownloadClicked = false
                            progressFragment = null
                            workInfo = null
                            homeAdapter.updateDownloadButtonText(false)
                        }
                        else -> {
                            // Any other state, such as enqueued or running, reports progress from
                            // the "progress" key, defaulting to 0 when the worker has not set it
                            // yet.
                            showDownloadProgress(progress, isDownloadClicked)
                            homeAdapter.updateDownloadButtonText(true)
                        }
                    }
                } ?: run {
                    // A null WorkInfo means WorkManager does not know the stored id, so the id is
                    // cleared and the next onResume does not observe it again.
                    offlineViewModel.saveWorkRequestId("")
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start; each subscribe call removes its earlier observers first, so
        // returning to the screen does not stack duplicates.
        subscribeUi()
        subscribeNetworkStates()
        initToolBar()
        subscribeNetworkConnectivity()
    }

    fun subscribeUi() {
        userViewModel.currentUser.removeObservers(viewLifecycleOwner)
        // Bound to viewLifecycleOwner, so the observer is dropped with the view; each user
        // emission drives the fetches below.
        userViewModel.currentUser.observe(viewLifecycleOwner) { user ->
            if (isAdded) requireView().findViewById<ProgressBar>(R.id.home_progress_bar)?.visibility = View.GONE

            user?.let {
                // A missing customerStatus falls back to the Customer status for both the field
                // and the adapter.
                userStatus = it.customerStatus ?: UserStatus.Customer.status
                homeAdapter.setUserStatus(it.customerStatus ?: UserStatus.Customer.status)
                appStoreViewModel.fetchAppStoreUpdate { update ->
                    (activity as? MainActivity)?.appStoreUpdate(update)
                }
                subscribeOffers()
                if (!isFromTrainingDetail) {
                    subscribeSuggestedTrainings()
                } else {
                    isFromTrainingDetail = false
                }
                // Group courses are loaded only when isCustomer is exactly true; null counts as
                // false.
                if (it.isCustomer == true) {
                    subscribeGroupCourses()
                }
                // The download block follows the member's offline setting.
                subscribeSync(it.isSyncEnabled)
                // The program is fetched only once; after that, programResult and
                // onProgramResetSubmitted refresh it.
                if (homeAdapter.getCurrentProgram() == null) {
                    subscribeCurrentProgram()
                }

                val isFromLoginOrProfiling = activity?.intent?.extras?.containsKey("argument_from_login_or_profiling") ?: false
                if (isFromLoginOrProfiling) {
                    // A missing extra gives 0 and matches neither branch. isFirstTime is read
                    // before case 1 clears it, so the tutorial call still happens on that same
                    // pass.
                    val token = activity?.intent?.getIntExtra("argument_from_login_or_profiling", 0)
                    val isFirstTime = authenticationViewModel.isLoginFirstTime()
                    when (token) {
                        1 -> {
                            if (isFirstTime) authenticationViewModel.setIsLoginFirstTime(false)
                            if (isFirstTime && !authenticationViewModel.isTutorialVideoPopUpSeen() && !authenticationViewModel.isTutorialVideoSeen()) {
                                (activity as? MainActivity)?.callTutorialVideoApi(token)
                            }
                        }
                        // Unlike case 1, this branch does not check or change the first-login
                        // flag.
                        2 -> {
                            if (!authenticationViewModel.isTutorialVideoPopUpSeen() && !authenticationViewModel.isTutorialVideoSeen()) {
                                (activity as? MainActivity)?.callTutorialVideoApi(token)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun subscribeSync(needToSync: Boolean) {
        if (needToSync) {
            // An empty last-sync value marks a member who has never synced. The block shows an
            // update as soon as any model reports needUpdate; for example, three models with one
            // needing an update gives true.
            offlineViewModel.getSyncStatus(offlineViewModel.getUserLastSync().isEmpty()) { status ->
                offLineSyncStatus = status
                status?.let { syncStatus ->
                    homeAdapter.setSync(syncStatus.models.filter { it.needUpdate }.isNotEmpty(), offlineViewModel.getUserLastSync().isEmpty())
                }
            }
        } else {
            // With sync disabled, the block is reset and the status field keeps its last value.
            homeAdapter.setSync(false, false)
        }
    }

    private fun initToolBar() {
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        val mainActivity = activity as MainActivity
        mainActivity.setToolBarAttributes(TodayFragment::class.java.simpleName)
    }

    private fun initRecyclerView() {
        val recyView = requireView().findViewById<RecyclerView>(R.id.home_recycler_view)
        // Inside this block, this is the RecyclerView's context, which is why the intents below
        // use it and refer to the fragment as this@TodayFragment.
        with(recyView.context) {
            val linearLayoutManager = LinearLayoutManager(this)
            recyView.layoutManager = linearLayoutManager
            // Suggested-training clicks remember the item and position so trainingResult can
            // update that row when the detail screen returns.
            homeAdapter = HomeAdapter(clickTraining = { item, position ->
                selectedTraining = item
                selectedTrainingPosition = position
                isFromTrainingDetail = true
                analyticsFirebaseEvent("suggested_training_from_home", arrayListOf(mutableMapOf("id" to item.id.toString()), mutableMapOf(("name" to item.name))))
                trackingBatchEvent("suggested_training_from_home")
                Intent(this, TrainingDetailsActivity::class.java).apply {
                    putExtra("arg_network", isNetworkAvailable)
                    putExtra("extra_key_training_id", item.id)
                    putExtra("key_from_today_suggested", true)
                    putExtra("arg_network", isNetworkAvailable)
                }.also {
                    trainingResult.launch(it)
                }
            }, clickFavorite = { item, position ->
                if (isNetworkAvailable) {
                    trainingViewModel.addOrRemoveFavoriteTraining(item) { isAdded ->
                        if (isAdded) {
                            homeAdapter.onTrainingFavoriteUpdated(item, position)
                            handleSatisfaction("add_training_favorite")
                        }
                    }
                } else {
                    // Offline, the stored entity's flag is flipped, or a new entity is made with
                    // the opposite flag; for example, a favorite item is saved with isFavorite
                    // false, to be applied later.
                    offlineViewModel.fetchFavoriteFromDatabase(item.id, 2) { favoriteEntity ->
                        val updatedEntity = favoriteEntity?.apply {
                            isFavorite = !item.isFavorite
                        } ?: OfflineFavoriteEntity(0, item.id, 2, !item.isFavorite)
                        offlineViewModel.insertOrUpdateFavoriteEntity(updatedEntity)
                        homeAdapter.onTrainingFavoriteUpdated(item, position)
                    }
                }
            }, clickCourse = { item ->
                analyticsFirebaseEvent("daily_group_training_home", arrayListOf(mutableMapOf("id" to item.groupCourse.id.toString()), mutableMapOf(("name" to item.groupCourse.name))))
                trackingBatchEvent("daily_group_training_home")
                Intent(this, CourseDetailActivity::class.java).apply {
                    putExtra("extra_key_id", item.id)
                }.also {
                    this@TodayFragment.startActivity(it)
                }
            }, listener = this@TodayFragment, positionList, showTutorialBlock = false, showDialog = {
                (activity as MainActivity).showProgramResetDialog()
            }, openOfferWebView = { isWebView, isStore ->
            },
                isNetworkAvailable, requireActivity())
            recyView.adapter = homeAdapter
            // Adds the decoration only when none is present, so a repeated call does not stack
            // spacing.
            if (recyView.itemDecorationCount == 0) {
                recyView.addItemDecoration(HomeAdapter.Decoration())
            }
            checkToShowTutorialBlockInGroupCourse()
        }
    }

    /*
      Updates the progress dialog when it is already shown,
      otherwise shows it only if the download was started by the user.
      */
    private fun showDownloadProgress(progress: Int, isDownloadClicked: Boolean) {
        progressFragment?.apply {
            updateProgress(progress)
        } ?: run {
            if (isDownloadClicked) {
                // The first progress value goes in as an argument; later values arrive through
                // updateProgress on the existing dialog.
                progressFragment = DownloadProgressFragment().apply {
                    arguments = bundleOf(
                            "progress" to progress
                    )
                }
                progressFragment?.show(childFragmentManager, "DownloadProgressFragment")
            }
        }
    }

    private fun checkToShowTutorialBlockInGroupCourse() {
        // A missing intent or extras counts as coming from login or profiling, which suppresses
        // the block.
        val isFromLoginOrProfiling = activity?.intent?.extras?.containsKey("argument_from_login_or_profiling") ?: true
        // The inline block appears only after the tutorial pop-up has been seen and while the
        // video itself is unseen.
        if (!isFromLoginOrProfiling && authenticationViewModel.isTutorialVideoPopUpSeen() && !authenticationViewModel.isTutorialVideoSeen()) {
            userViewModel.fetchTutorialVideo { response ->
                response?.let { tutorialVideoResponse ->
                    homeAdapter.showTutorialVideoBlock(true, tutorialVideoResponse)
                }
            }
        }
    }

    /**
     * Public entry that shows the tutorial block once a pop-up closes, forwarding a response that
     * may be null.
     */
    fun showTutorialBlockOnPopUpDismiss(tutorialVideoResponse: TutorialVideoResponse?) {
        homeAdapter.showTutorialVideoBlock(true, tutorialVideoResponse)
    }

    private fun subscribeNetworkStates() {
        activity?.let { activity ->
            userViewModel.networkEvents.removeObservers(viewLifecycleOwner)
            userViewModel.networkEvents.observe(viewLifecycleOwner) { event ->
                if (this@TodayFragment.activity != null && isAdded) {
                    // The event is handled only when getContentIfNotHandled yields content; the
                    // branch then switches on the event type itself.
                    event.getContentIfNotHandled()?.let {
                        when (event) {
                            is NetworkEvent.Success -> activity.findViewById<ProgressBar>(R.id.home_progress_bar)?.visibility =
                                    View.GONE
                            is NetworkEvent.Loading -> activity.findViewById<ProgressBar>(R.id.home_progress_bar)?.visibility =
                                    View.VISIBLE
                            is NetworkEvent.Error -> {
                                activity.findViewById<ProgressBar>(R.id.home_progress_bar)?.visibility =
                                        View.GONE
                                // Generic error messages are not shown as a toast
                                if (event.res != R.string.api_error_data_empty_generic_message &&
                                        event.res != R.string.api_error_generic_message &&
                                        event.res != R.string.network_error_message &&
                                        this@TodayFragment.activity != null && isAdded) {
                                    // Only specific error resources reach the toast; the three
                                    // generic ones just hide the progress bar.
                                    Toast.makeText(this@TodayFragment.activity, event.res, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun subscribeOffers() {
        if (isAdded) {
            // Bound to the fragment lifecycle rather than the view, so the removeObservers call
            // above prevents duplicates across onStart calls.
            offerViewModel.offers.removeObservers(this)
            offerViewModel.offers.observe(this) { offers ->
                offers?.let {
                    // Each non-null list is stored as Gson JSON before being shown, so the last
                    // offers received are kept on the device.
                    offerViewModel.saveOffers(Gson().toJson(it))
                    homeAdapter.updateOffers(it)
                }
            }
        }
    }

    private fun subscribeSuggestedTrainings() {
        if (isAdded) {
            // A one-shot callback, so no observer needs removing; a null result leaves the current
            // list in place.
            userViewModel.fetchSuggestedTraining { trainings ->
                trainings?.let {
                    homeAdapter.updateSuggestedTrainings(it)
                }
            }
        }
    }

    private fun subscribeGroupCourses() {
        if (isAdded) {
            groupCourseViewModel.groupCourses.removeObservers(this)
            // A null value is ignored, so the last courses shown remain.
            groupCourseViewModel.groupCourses.observe(this) { book ->
                book?.let {
                    homeAdapter.updateCourses(it)
                }
            }
        }
    }

    private fun subscribeCurrentProgram() {
        // A null program leaves the adapter without one, so the next user emission tries again.
        programViewModel.fetchCurrentProgram { program ->
            program?.let {
                homeAdapter.setCurrentProgram(it)
                subscribeWeeklyProgram(it)
            }
        }
    }

    private fun subscribeWeeklyProgram(program: Program) {
        // Ids of zero or below skip the schedule fetch; a null currentWeek is sent as week 0.
        if (program.id > 0) {
            programViewModel.fetchProgramSchedule(program.id, program.currentWeek ?: 0) {weeklySchedule ->
                val todayActivities = ArrayList<ProgramActivity>()
                weeklySchedule?.forEach {
                    it.activities.forEach { activity ->
                        activity.day = it.day
                        if (activity.isCurrent) {
                            todayActivities.add(activity)
                        }
                    }
                }
                homeAdapter.setProgramSchedules(todayActivities)
            }
        }
    }

    fun subscribeNetworkConnectivity() {
        // Called from onStart, so a new live data is built each time after the previous one's
        // observers are removed.
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityLiveData?.removeObservers(this)
        val connectivityLiveData = NetworkCapabilityLiveData(connectivityManager, context)
        this.connectivityLiveData = connectivityLiveData
        connectivityLiveData.observe(this) { event ->
            isNetworkAvailable = when (event) {
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    // Refetches the user only when going from offline to online; the first
                    // ConnectionActive finds the initial true and does nothing.
                    if (!isNetworkAvailable) {
                        userViewModel.fetchUser()
                    }
                    true
                }
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    // Loads offline data only on the online-to-offline change; repeated
                    // NoConnection events do nothing more.
                    if (isNetworkAvailable) {
                        getOfflineData()
                    }
                    false
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_today, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // No item is handled here; every selection goes to the default handling.
        return when (item.itemId) {
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onTutorialOpenVideoClicked(url: String?) {
        // The result goes to tutorialResult, which hides the block when the player returns
        // RESULT_OK.
        Intent(requireContext(), VideoPlayerActivity::class.java).apply {
            putExtra("extras_video_url", url)
            putExtra("extras_tutorial_video", true)
        }.also {
            tutorialResult.launch(it)
        }
    }

    override fun onVideoCloseButtonClicked() {
        // Marks the video as seen so checkToShowTutorialBlockInGroupCourse no longer shows the
        // block.
        authenticationViewModel.setIsTutorialVideoSeen(true)
        homeAdapter.showTutorialVideoBlock(show = false, tutorialVideoResponse = null)
    }

    override fun onChangeProgram(oldId: Int, day: String, name: String, type: String, position: Int) {
        //do nothing
    }

    /**
     * Called by the home download block. The storage permissions are asked first; their result
     * opens the confirm dialog (see mPermissionResult).
     */
    fun onSyncClicked(isFirstDownload: Boolean) {
        // The flag is stored before the permission request because the dialog only opens later,
        // from the permission callback.
        this.isFirstDownload = isFirstDownload
        mPermissionResult.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    private fun showConfirmDialog() {
        // Without a sync status nothing is shown; the size passed to the dialog is the sum of
        // every model's size, for example 10 + 25 = 35.
        offLineSyncStatus?.let { status ->
            DownloadConfirmFragment.newInstance().apply {
                setListener(this@TodayFragment.isFirstDownload, status.models.map { it.size }.sum(), object : DownloadConfirmFragment.OnDownloadConfirmListener {
                    override fun onConfirm() {
                        offlineViewModel.launchSync(status) { oneTimeWorkRequest ->
                            try {
                                // The id is saved and the flag set before onResume runs, so
                                // onResume observes this request and opens the progress dialog;
                                // only then is the request enqueued. Any exception thrown here is
                                // printed and dropped.
                                offlineViewModel.saveWorkRequestId(oneTimeWorkRequest.id.toString())
                                isDownloadClicked = true
                                this@TodayFragment.onResume()
                                WorkManager.getInstance(this@TodayFragment.requireContext()).enqueue(oneTimeWorkRequest)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                })
            }.also {
                it.show(childFragmentManager, "DownloadConfirmFragment")
            }
        }
    }

    fun onProgramResetSubmitted() {
        // Restarts the current program by id, then shows the returned program and its schedule;
        // nothing happens when no program is loaded.
        homeAdapter.getCurrentProgram()?.let {
            programViewModel.startProgramToFollow(it.id) { program ->
                program?.let { prog ->
                    homeAdapter.setCurrentProgram(prog)
                    subscribeWeeklyProgram(prog)
                }
            }
        }
    }

    override fun onBookClickListener(
            bookId: Int,
            view: View,
            isFinished: Boolean,
    ) {
        // Opens the booked course with the current network flag; no result is awaited.
        Intent(view.context, CourseDetailActivity::class.java).apply {
            putExtra("extra_key_id", bookId)
            putExtra("arg_network", isNetworkAvailable)
        }.also {
            startActivity(it)
        }
    }

    override fun onTrainingClickListener(trainingId: Int, view: View, isFinished: Boolean, currentActivity: ProgramActivity) {
        Intent(view.context, TrainingDetailsActivity::class.java).apply {
            putExtra("extra_key_training_id", trainingId)
            putExtra("key_program_type_training", true)
            putExtra("extra_key_current", !isFinished)
            // The activity id is added only for a missed activity; programResult refreshes the
            // schedule on return.
            if (currentActivity.isMissed) {
                putExtra("extra_key_activity_training_id", currentActivity.id)
            }
            putExtra("arg_network", isNetworkAvailable)
        }.also {
            programResult.launch(it)
        }
    }

    /**
     * Same flow as training clicks, with episode keys; the schedule refreshes when the episode
     * screen returns RESULT_OK.
     */
    override fun onEpisodeClickListener(episodeId: Int, view: View, isFinished: Boolean, currentActivity: ProgramActivity) {
        Intent(view.context, EpisodeDetailActivity::class.java).apply {
            putExtra("arg_episode_id", episodeId)
            if (currentActivity.isMissed) {
                putExtra("extra_key_activity_episode_id", currentActivity.id)
            }
            putExtra("arg_network", isNetworkAvailable)
            putExtra("key_program_type_episode", true)
        }.also {
            programResult.launch(it)
        }
    }

    fun handleSatisfaction(eventSource: String) {
        view?.let { view ->
            if (isAdded && !satisfactionViewModel.isAppRated() && satisfactionViewModel.compareVersionCode()) {
                if (!satisfactionViewModel.isRateNotYet()) {
                    //1st rating flow
                    handleSatisfactionView(eventSource)
                } else if (satisfactionViewModel.getNotYetDifference()) {
                    //2nd rating flow
                    satisfactionViewModel.saveCurrentDate()
                    handleSatisfactionView(eventSource)
                }
            }
        }
    }

    private fun handleSatisfactionView(eventSource: String) {
        // Each answer records its own tracking pair with the same source.
        showSatisfactionView(object : UserSatisfactionFragment.OnSubmitListener {
            override fun onPositiveClicked() {
                launchReviewFlow()
                eventTracking(eventSource, "click_store_ranking_satisfied", "store_ranking_satisfied")
            }

            override fun onNegativeClicked() {
                // A negative answer stores the current version code and marks the app as not
                // rated.
                satisfactionViewModel.setCurrentVersionCode()
                satisfactionViewModel.setAppRated(false)
                openNotSatisfiedView(object : NotSatisfactionFragment.OnNonSatisfactionListener {
                    override fun onMoreSuggestion() {

                    }
                })
                eventTracking(eventSource, "click_store_ranking_unsatisfied", "store_ranking_unsatisfied")
            }

            override fun onCancelClicked() {
                // Cancelling sets the postponed flag and saves the date, which sends later calls
                // down the second-flow check in handleSatisfaction.
                satisfactionViewModel.setRateNotYet(true)
                satisfactionViewModel.saveCurrentDate()
                eventTracking(eventSource, "click_store_ranking_undecided", "store_ranking_undecided")
            }
        })
    }

    private fun launchReviewFlow() {
        // The app is marked as rated only when the review flow succeeds; a failure shows its
        // message as a toast.
        iniReviewFlow(object : OnLaunchFlowListener {

            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", result.isSuccessful.toString() + "")
                Log.e("result", result.isComplete.toString() + "")
                satisfactionViewModel.setAppRated(true)
            }

            override fun onLaunchFlowFailed(exception: Exception) {
                Toast.makeText(context, exception.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun eventTracking(eventSource: String, tagFirebase: String, tagBatch: String) {
        // Sends the same source to both trackers, under the Firebase tag and the Batch tag.
        analyticsFirebaseEvent(tagFirebase, arrayListOf(mutableMapOf("source" to eventSource)))
        trackingBatchEventwithData(tagBatch, arrayListOf(mutableMapOf("source" to eventSource)))
    }

    private fun fetchUserApi() {
        userViewModel.fetchUser { user ->
            val finalClub = user?.clubs?.find { it.isMainClub == 1 }
            finalClub?.let {
                if (it.shouldTransition == 1) {
                    homeWebViewDialog()
                }
            }

        }
    }

    private fun homeWebViewDialog() {
        // Shown through the child fragment manager, so the sheet is tied to this fragment.
        HomeWebViewBottomSheetFragment().apply {
            show(this@TodayFragment.childFragmentManager, HomeWebViewBottomSheetFragment.TAG)
        }
    }
}
