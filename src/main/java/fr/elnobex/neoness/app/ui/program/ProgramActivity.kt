/*
 * Builds the programs screen, which shows the user's current program with this week's activities,
 * a goals list, customised programs and locked programs. onCreate sets up both recycler views
 * first, because every later callback writes into their adapters. It then watches the user to load
 * the program lists and separately loads the current program and its schedule. The reset sheet
 * reports back through onSubmitted, and two activity-result launchers reload data when a detail
 * screen returns RESULT_OK. isNetworkAvailable is shared state: it is seeded from the intent,
 * updated by a connectivity observer started in onStart, and copied as "arg_network" into every
 * Intent built here.
 */
package fr.elnobex.neoness.app.ui.program

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.SparseIntArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.play.core.tasks.Task
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.groupcourse.CourseDetailActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.episode.EpisodeDetailActivity
import fr.elnobex.neoness.app.ui.favourites.MyAllFavoritesActivity
import fr.elnobex.neoness.app.ui.program.adapter.MainProgramsAdapter
import fr.elnobex.neoness.app.ui.program.adapter.ProgramActivityAdapter
import fr.elnobex.neoness.app.ui.program.adapter.ProgramsAdapter
import fr.elnobex.neoness.app.ui.program.fragment.LockedProgramDetailBottomSheetFragment
import fr.elnobex.neoness.app.ui.program.fragment.ProgramResetBottomSheetFragment
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.FilterViewModel
import fr.elnobex.neoness.app.viewmodel.ProgramViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.model.UserStatus
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Serves as its own listener for the reset sheet (onSubmitted) and for the schedule rows' click
 * callbacks, and registers itself on its own lifecycle in onCreate.
 */
class ProgramActivity : AppCompatActivity(), ProgramResetBottomSheetFragment.OnResetSubmitListener,
    ProgramActivityAdapter.OnProgramScheduleListener, LifecycleObserver {

    /**
     * Each view model is built on first access through a factory given this activity, and
     * ViewModelProvider scopes it to the activity so it outlives configuration changes.
     */
    private val filterViewModel: FilterViewModel by lazy {
        ViewModelProvider(
            this,
            FilterViewModel.Factory(
                this
            )
        )[FilterViewModel::class.java]
    }

    private val programViewModel: ProgramViewModel by lazy {
        ViewModelProvider(
            this,
            ProgramViewModel.Factory(
                this
            )
        )[ProgramViewModel::class.java]
    }
    val userViewModel: UserViewModel by lazy {
        ViewModelProvider(
            this,
            UserViewModel.Factory(
                this
            )
        )[UserViewModel::class.java]
    }
    private val satisfactionViewModel: AppSatisfactionViewModel by lazy {
        ViewModelProvider(
            this,
            AppSatisfactionViewModel.Factory(this)
        )[AppSatisfactionViewModel::class.java]
    }

    /**
     * Assigned in initRecyclerView during onCreate; the result callbacks, subscriptions and
     * onSubmitted all read it, so none of them may run before that call.
     */
    private lateinit var mainProgramsAdapter: MainProgramsAdapter
    private var lockedProgramAdapter: ProgramsAdapter? = null

    /**
     * Kept here and handed to MainProgramsAdapter, so activity and adapter share the same
     * instance.
     */
    private val goalsPositionList = SparseIntArray()

    /**
     * Stays null until the user LiveData first emits; subscribePrograms does nothing while it is
     * null.
     */
    var userStatus: String? = null
    private var userHasCustomisedProgramsAccess = false

    private var isNetworkAvailable: Boolean = true

    /**
     * Registered as a field initializer because registerForActivityResult must happen before the
     * activity starts. When the program detail screen returns RESULT_OK, the current program is
     * fetched again; any other result code is ignored.
     */
    private val programResult =
    registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            subscribeCurrentProgram()
        }
    }

    /**
     * onEpisodeClickListener launches the episode screen through this. A RESULT_OK reloads the
     * weekly schedule of whatever program the adapter holds at that moment, and does nothing if it
     * holds none.
     */
    val trainingOrEpisodeResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                mainProgramsAdapter.currentProgram?.let { program ->
                    subscribeWeeklyProgram(program)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programs)
        // Adapters must exist before the user observer or subscribeCurrentProgram can deliver
        // data, which is why both init calls come before them below.
        lifecycle.addObserver(this)

        setSupportActionBar(findViewById<MaterialToolbar>(R.id.program_toolbar))
        findViewById<MaterialToolbar>(R.id.program_toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // If there are no extras at all, the flag defaults to true. If extras exist but lack
        // "arg_network", getBoolean returns false, so for example a launch with only other extras
        // starts offline.
        intent.extras?.let { bundle ->
            isNetworkAvailable = bundle.getBoolean("arg_network")
        } ?: apply {
            isNetworkAvailable = true
        }

        initRecyclerView()
        initLockedProgramsRecyclerView()
        // Each user emission refreshes the status and the customised-access flag (false when user
        // or field is null), then reruns subscribePrograms, which reads both.
        userViewModel.user.observe(this) { userResource ->
            userStatus = userResource.user?.userStatus
            userHasCustomisedProgramsAccess =
                userResource.user?.hasCustomisedProgramsAccess ?: false
            subscribePrograms()
        }

        // Runs regardless of user status, so the current program and its schedule load in parallel
        // with the user.
        subscribeCurrentProgram()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_programs, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_favoris -> {
                val intent = Intent(this, MyAllFavoritesActivity::class.java)
                // Returning true marks the menu item as handled; unknown items fall through to the
                // superclass.
                intent.putExtra("key_favorites", 3)
                intent.putExtra("arg_network", isNetworkAvailable)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from any detail screen counts as a new view of this
        // screen.
        screenTracking()
        NeonessApplication.analyticsFirebaseScreenTracking("screen_program_gen")
    }

    /**
     * Sends the "program" event through trackingBatchEvent, plus a Firebase "screen_view" carrying
     * the category and sub-category params.
     */
    private fun screenTracking(){
        NeonessApplication.trackingBatchEvent("program")
        val params = Bundle()
        params.putString("categorie", "Activités")
        params.putString("sous_categorie", "Programmes")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", params)
    }

    /**
     * Held so the next subscription can detach this activity from the previous instance before
     * creating a new one.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity(){
        // onStart calls this on every start; removing the old observers first keeps a stop/start
        // cycle from stacking two observers.
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager, this).also { networkCapabilityLiveData = it }.observe(this) { connectivity ->
            isNetworkAvailable = when(connectivity){
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    true
                }
            }
        }
    }

    private fun initRecyclerView() {
        val currentProgramRecyclerView = findViewById<RecyclerView>(R.id.current_program_recycler_view)
        // The first lambda forwards chosen goals to the view model. The second opens the program
        // detail through programResult, so its RESULT_OK reloads the current program. The third
        // opens the reset sheet, whose submission comes back as onSubmitted.
        mainProgramsAdapter = MainProgramsAdapter(
            { goals ->
                programViewModel.submitGoals(goals)
            },
            { program, _ ->
                programResult.launch(Intent(this, ProgramDetailActivity::class.java).apply {
                    // putExtra accepts a Program here only because it is Parcelable or
                    // Serializable.
                    putExtra("arg_program", program)
                    putExtra("arg_network", isNetworkAvailable)
                })
            },
            {
                ProgramResetBottomSheetFragment().show(
                    supportFragmentManager,
                    "ProgramResetBottomSheetFragment"
                )
            },
            goalsPositionList,
            this,
            isNetworkAvailable,
            this
        )

        currentProgramRecyclerView.adapter = mainProgramsAdapter
        // The guard stops a second identical decoration from being added if the adapter is set up
        // again on the same view.
        if (currentProgramRecyclerView.itemDecorationCount == 0) {
            currentProgramRecyclerView.addItemDecoration(MainProgramsAdapter.Decoration())
        }

        // Tied to lifecycleScope, so collection stops when the activity is destroyed.
        // distinctUntilChanged skips re-emissions of the same PagingData, and collectLatest
        // cancels a pending submitData when a newer page set arrives.
        lifecycleScope.launch {
            filterViewModel.fetchGoals(null, true)
                .distinctUntilChanged()
                .collectLatest { pagingData ->
                    mainProgramsAdapter.goalsPagedAdapter.submitData(pagingData)
                }
        }
    }

    private fun initLockedProgramsRecyclerView() {
        val customerProgramRecyclerView = findViewById<RecyclerView>(R.id.customer_program_recycler_view)
        // Tapping a locked program opens a bottom sheet holding that program instead of its detail
        // screen.
        lockedProgramAdapter = ProgramsAdapter({ program, _ ->
            LockedProgramDetailBottomSheetFragment.newInstance().apply {
                setProgram(program)
            }.show(
                supportFragmentManager,
                "LockedProgramDetailBottomSheetFragment"
            )
        }, true)

        customerProgramRecyclerView.adapter = lockedProgramAdapter
        if (customerProgramRecyclerView.itemDecorationCount == 0) {
            customerProgramRecyclerView.addItemDecoration(ProgramsAdapter.Decoration())
        }
    }

    private fun subscribePrograms() {
        userStatus?.let {
            lifecycleScope.launch {
                // Current programs are paged into the main adapter together with the activity
                // lifecycle.
                programViewModel.currentPrograms
                    .distinctUntilChanged()
                    .collectLatest { pagingData ->
                        mainProgramsAdapter.submitPrograms(pagingData, lifecycle)
                    }
            }

            // A non-customer gets the programs that need a subscription as locked rows.
            if (it != UserStatus.Customer.status) {
                programViewModel.fetchLockedPrograms { programs -> lockedProgramAdapter?.submitList(programs.toMutableList()) }
            }

            // Customised programs are collected only for users whose customised-programs access
            // flag is true; otherwise the adapter gets none from here.
            if (userHasCustomisedProgramsAccess) {
                lifecycleScope.launch {
                    programViewModel.fetchCustomisedPrograms().distinctUntilChanged().collectLatest { pagingData ->
                        mainProgramsAdapter.submitOMGPrograms(pagingData)
                    }
                }
            }
        }
    }

    private fun subscribeCurrentProgram() {
        // A null result leaves the adapter's previous current program and schedule untouched. The
        // schedule fetch is started before currentProgram is set, and its callback assigns
        // programSchedules whenever it completes.
        programViewModel.fetchCurrentProgram {
            if (it != null) {
                subscribeWeeklyProgram(it)
                mainProgramsAdapter.currentProgram = it
            }
        }
    }

    private fun subscribeWeeklyProgram(program: Program) {
        // Ids of 0 or below skip the request entirely. A null currentWeek is sent as week 0, so
        // program 12 with no week becomes fetchProgramSchedule(12, 0).
        if (program.id > 0) {
            programViewModel.fetchProgramSchedule(
                program.id,
                program.currentWeek ?: 0
            ) {
                // Keeps only the current activities of each day, tagged with their day
                val activities = mutableListOf<fr.elnobex.neoness.data.model.ProgramActivity>()
                // map is used only for its side effects, and each activity object gets its day
                // written in place. Example: day A with one current and one past activity plus day
                // B with one current activity gives two entries. A null schedule leaves the list
                // empty, which clears the adapter's schedule.
                it?.map {
                    for (activity in it.activities) {
                        activity.day = it.day
                        if (activity.isCurrent) activities.add(activity)                    }
                }
                mainProgramsAdapter.programSchedules = activities
            }
        }
    }

    /**
     * Both subscriptions detach their earlier observers first, so re-running them on every start
     * is harmless.
     */
    override fun onStart() {
        super.onStart()
        subscribeAppEvent()
        subscribeNetworkConnectivity()
    }

    private fun subscribeAppEvent() {
        // Clears any observer left from a previous onStart before attaching a fresh one.
        programViewModel.networkEvent.removeObservers(this)
        programViewModel.networkEvent.observe(this) { event ->
            when (event) {
                is NetworkEvent.Loading -> {
                    findViewById<ProgressBar>(R.id.programs_progress_bar).visibility = View.VISIBLE
                }
                is NetworkEvent.Success -> {
                    findViewById<ProgressBar>(R.id.programs_progress_bar).visibility = View.GONE
                }
                is NetworkEvent.Error -> {
                    findViewById<ProgressBar>(R.id.programs_progress_bar).visibility = View.GONE
                    // event.res is a string resource id. The three generic messages only hide the
                    // progress bar, while any other error id is shown as a toast.
                    when (event.res) {
                        R.string.api_error_data_empty_generic_message -> {
                        }
                        R.string.api_error_generic_message -> {
                        }
                        R.string.network_error_message -> {
                        }
                        else -> {
                            Toast.makeText(
                                this@ProgramActivity,
                                event.res,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
    }

    override fun onChangeProgram(
        oldId: Int,
        day: String,
        name: String,
        type: String,
        position: Int
    ) {
    }

    override fun onSubmitted() {
        // Without a current program there is nothing to reset, so the submission is dropped.
        val id = mainProgramsAdapter.currentProgram?.id ?: return
        // On a non-null restarted program the adapter, schedule and satisfaction prompt are
        // updated in that order; a null result changes nothing.
        programViewModel.startProgramToFollow(id) {
            if (it != null) {
                mainProgramsAdapter.currentProgram = it
                subscribeWeeklyProgram(it)
                handleSatisfaction()
            }
        }
    }

    override fun onBookClickListener(
        bookId: Int,
        view: View,
        isFinished: Boolean
    ) {
        // Started without a result launcher, so returning from the course screen reloads nothing
        // here.
        val intent = Intent(view.context, CourseDetailActivity::class.java)
        intent.putExtra("extra_key_id", bookId)
        intent.putExtra("arg_network", isNetworkAvailable)
        startActivity(intent)
    }

    override fun onTrainingClickListener(
        trainingId: Int,
        view: View,
        isFinished: Boolean,
        currentActivity: fr.elnobex.neoness.data.model.ProgramActivity
    ) {
        val intent = Intent(view.context, TrainingDetailsActivity::class.java).apply {
            putExtra("extra_key_training_id", trainingId)
            // The training screen gets the opposite of isFinished. A missed activity also passes
            // its own activity id next to the training id.
            putExtra("extra_key_current", !isFinished)
            if (currentActivity.isMissed) {
                putExtra("extra_key_activity_training_id", currentActivity.id)
            }
            putExtra("arg_network", isNetworkAvailable)
        }
        startActivity(intent)
    }

    override fun onEpisodeClickListener(
        episodeId: Int,
        view: View,
        isFinished: Boolean,
        currentActivity: fr.elnobex.neoness.data.model.ProgramActivity
    ) {
        // Goes through trainingOrEpisodeResult so a successful episode refreshes the weekly
        // schedule. The extra flag tells the episode screen it was opened from a program.
        trainingOrEpisodeResult.launch(
            Intent(view.context, EpisodeDetailActivity::class.java).apply {
                putExtra("arg_episode_id", episodeId)
                if (currentActivity.isMissed) {
                    putExtra("extra_key_activity_episode_id", currentActivity.id)
                }
                putExtra("arg_network", isNetworkAvailable)
                putExtra(EXTRA_KEY_PROGRAM_TYPE_EPISODE, true)
            })
    }

    private fun handleSatisfaction() {

        // The prompt is considered only while the app is not rated and compareVersionCode allows
        // it. If "not yet" was never chosen, it shows at once; otherwise it shows only once
        // getNotYetDifference is true, saving the date first so the wait restarts.
        if (satisfactionViewModel.isAppRated.not() && satisfactionViewModel.compareVersionCode()) {
            if (satisfactionViewModel.isRateNotYet.not()) {
                handleSatisfactionView()
            } else {
                if (satisfactionViewModel.getNotYetDifference()) {
                    satisfactionViewModel.saveCurrentDate()
                    handleSatisfactionView()
                }
            }
        }
    }

    private fun handleSatisfactionView() {
        // Positive opens the store review flow, and the app is marked rated only when that flow
        // launches successfully. Negative stores the current version code, leaves isAppRated false
        // and opens the not-satisfied view. Cancel sets the "not yet" state with today's date, so
        // handleSatisfaction waits for getNotYetDifference next time. Each choice is tracked with
        // source "reset_program".
        showSatisfactionView(
            object : UserSatisfactionFragment.OnSubmitListener {
                override fun onPositiveClicked() {
                    launchReviewFlow()
                    eventTracking("reset_program", "click_store_ranking_satisfied","store_ranking_satisfied")
                }

                override fun onNegativeClicked() {
                    satisfactionViewModel.setCurrentVersionCode()
                    satisfactionViewModel.isAppRated = false
                    openNotSatisfiedView(object : NotSatisfactionFragment.OnNonSatisfactionListener {
                        override fun onMoreSuggestion() {}
                    })
                    eventTracking("reset_program", "click_store_ranking_unsatisfied","store_ranking_unsatisfied")

                }

                override fun onCancelClicked() {
                    satisfactionViewModel.isRateNotYet = true
                    satisfactionViewModel.saveCurrentDate()
                    eventTracking("reset_program", "click_store_ranking_undecided","store_ranking_undecided")

                }
            }
        )
    }

    private fun launchReviewFlow() {
        iniReviewFlow(
            object : OnLaunchFlowListener {
                override fun onLaunchFlowSuccess(result: Task<Void>) {
                    satisfactionViewModel.isAppRated = true
                }

                override fun onLaunchFlowFailed(exception: Exception) {
                    // A failed launch leaves isAppRated unchanged, so the prompt can appear again
                    // later.
                    Toast.makeText(this@ProgramActivity, exception.message, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        )
    }
    /**
     * Sends the same single "source" entry to both trackers, under the Firebase tag and the batch
     * tag respectively.
     */
    private fun eventTracking(source: String, tagEventFireBase: String, tagEventBatch: String) {
        NeonessApplication.analyticsFirebaseEvent(tagEventFireBase, mutableListOf<MutableMap<String, String>>().apply {
            add(mutableMapOf("source" to source))
        })
        NeonessApplication.trackingBatchEventwithData(tagEventBatch, mutableListOf<MutableMap<String, String>>().apply {
            add(mutableMapOf("source" to source))
        })
    }

    /**
     * EXTRA_KEY_PROGRAM_TYPE_EPISODE is the boolean key set on the episode intent in
     * onEpisodeClickListener.
     */
    companion object {
        const val REQUEST_CODE_PROGRAM = 1000

        const val REQUEST_CODE_PROGRAM_TYPE_TRAINING_DETAIL = 1004
        const val REQUEST_CODE_PROGRAM_TYPE_EPISODE_DETAIL = 1007

        const val EXTRA_KEY_PROGRAM_TYPE_TRAINING = "key_program_type_training"
        const val EXTRA_KEY_PROGRAM_TYPE_EPISODE = "key_program_type_episode"
    }

}
