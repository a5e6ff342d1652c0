/*
 * Shows the details of one gym machine: photo, code, category, coach tip, clubs, body zones,
 * goals, level, and lists of suggested exercises and trainings. The machine comes from a dynamic
 * link, a scanned code or an id. When online, data arrives through MachinesViewModel LiveData;
 * when offline, through database callbacks. Both paths feed initMachine, updateExercise and
 * updateTraining. Favorite toggles go through the exercise and training view models when online,
 * or through offline favorite entities otherwise. Results from the detail screens are written back
 * into the adapters. Scans and successful favorite additions may open a satisfaction prompt that
 * leads to an in-app review flow.
 */
package fr.elnobex.neoness.app.ui.detail.machine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.google.android.play.core.tasks.Task
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.analyticsFirebaseEvent
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.analyticsFirebaseScreenTracking
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.trackingBatchEvent
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.trackingBatchEventwithData
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.detail.exercise.adapter.SuggestedTrainingAdapter
import fr.elnobex.neoness.app.ui.detail.machine.adapter.MachineClubAdapter
import fr.elnobex.neoness.app.ui.detail.machine.adapter.SuggestedExerciseAdapter
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.MainDifficultyIndicator
import fr.elnobex.neoness.app.view.PagerIndicatorDecoration
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.ExerciseViewModel
import fr.elnobex.neoness.app.viewmodel.MachinesViewModel
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.SuggestedExercise
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.repository.TrackView

import java.io.File
import java.util.Locale

/**
 * The activity registers itself as a lifecycle observer in onCreate. The adapters below are
 * lateinit and are created by the init*RecyclerView methods. Those methods must run before any
 * data callback, or the callback touches an uninitialized adapter.
 */
class MachineDetailsActivity : AppCompatActivity(), LifecycleObserver {
    /**
     * Built in initSuggestedTrainingRecyclerView; updated from both the training detail result and
     * favorite toggles.
     */
    private lateinit var trainingAdapter: SuggestedTrainingAdapter
    /**
     * Built in initClubsRecyclerView; its data is replaced each time initMachine runs.
     */
    private lateinit var clubAdapter: MachineClubAdapter
    /**
     * Built in initSuggestedExerciseRecyclerView; shows at most three exercises until the "see
     * more" button swaps in originalExercises.
     */
    private lateinit var exerciseAdapter: SuggestedExerciseAdapter

    /**
     * Machine view model, created on first access through its factory and scoped to this activity.
     * It provides the machine, suggested-content LiveData and offline database lookups.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            MachinesViewModel.Factory(this)
        ).get(MachinesViewModel::class.java)
    }

    /**
     * Used only to toggle an exercise favorite while online.
     */
    private val exerciseViewModel by lazy {
        ViewModelProvider(
            this,
            ExerciseViewModel.Factory(this)
        ).get(ExerciseViewModel::class.java)
    }


    /**
     * Used to record a view of the machine, either by id in callInitApi or after the machine loads
     * in initMachine.
     */
    private val userViewModel by lazy {
        ViewModelProvider(
            this,
            UserViewModel.Factory(this)
        ).get(UserViewModel::class.java)
    }

    /**
     * Used only to toggle a training favorite while online.
     */
    private val trainingViewModel by lazy {
        ViewModelProvider(
            this,
            TrainingViewModel.Factory(this)
        ).get(TrainingViewModel::class.java)
    }

    /**
     * Reads and writes offline favorite entities when the network flag is false.
     */
    private val offlineViewModel by lazy {
        ViewModelProvider(
            this,
            OfflineViewModel.Factory(this)
        ).get(OfflineViewModel::class.java)
    }

    /**
     * Holds the rating state (rated, not-yet, version code, saved date) read and written by the
     * satisfaction methods.
     */
    private val satisfactionViewModel by lazy {
        ViewModelProvider(
            this,
            AppSatisfactionViewModel.Factory(this)
        ).get(AppSatisfactionViewModel::class.java)
    }

    /**
     * Set by initMachine. Stays null until then, so callInitApi keeps fetching on each onStart
     * until a machine has loaded. The collapsed toolbar title also reads it.
     */
    private var machine: Machines? = null
    /**
     * True only when the screen was opened by id rather than by code or link. It picks the
     * analytics event name and prevents a second sendView in initMachine.
     */
    private var isMachineDetailById: Boolean = false
    /**
     * Starts true. The first tap on the "more" control therefore collapses the coach text to three
     * lines.
     */
    private var isCoachBodyTextExpanded = true
    /**
     * Full suggested-exercise list, kept so the "see more" button can restore it after the adapter
     * was limited to three items.
     */
    private var originalExercises: List<SuggestedExercise>? = null
    /**
     * Adapter position of the last exercise opened. It stays -1 until a row is clicked, and the
     * result callback passes it back to the adapter.
     */
    private var selectedExercisePosition = -1
    /**
     * Adapter position of the last training opened; it stays -1 until a training is clicked.
     */
    private var selectedTrainingPosition = -1
    var selectedExercise: SuggestedExercise? = null
    /**
     * Starts from the "arg_network" extra in onCreate and is later updated by the connectivity
     * observer. Only the onCreate value chooses between the online and offline data paths.
     */
    private var isNetworkAvailable = true
    private var selectedTraining: MinimalTraining? = null

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires.
     */
    private val exerciseResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            // If the result carries data, the returned "extra_key_is_favorite" flag is used, or
            // false when that extra is missing. If the result has no data, the exercise keeps its
            // current flag.
            selectedExercise?.isFavorite = result.data?.getBooleanExtra(
                "extra_key_is_favorite",
                false
            ) ?: selectedExercise?.isFavorite
            ?: false
            // Pushes the updated exercise back into its row using the position saved when it was
            // clicked.
            selectedExercise?.let {
                exerciseAdapter.updateExercise(it, selectedExercisePosition, true)
            }
        }
    }

    private val trainingResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            // Same rule as for exercises: use the returned flag when there is result data,
            // otherwise keep the training's current flag.
            selectedTraining?.isFavorite = result.data?.getBooleanExtra(
                "extra_key_is_favorite",
                false
            ) ?: selectedTraining?.isFavorite
            ?: false
            selectedTraining?.let {
                trainingAdapter.onTrainingFavoriteUpdated(it, selectedTrainingPosition, true)
            }
        }
    }

    /**
     * Sends the screen-view analytics on every resume, so returning from a detail screen counts
     * again.
     */
    override fun onResume() {
        super.onResume()

        // Category and sub-category parameters attached to the generic "screen_view" event.
        val paramMap = Bundle()
        paramMap.putString("categorie", "Activités")
        paramMap.putString("sous_categorie", "Machines")
        analyticsFirebaseScreenTracking("screen_view", paramMap)
        analyticsFirebaseScreenTracking("show_machine")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls in the init methods below.
        setContentView(R.layout.activity_machine_details)
        // Defaults to true when there is no extra, so the online path is the default.
        isNetworkAvailable = intent.extras?.getBoolean("arg_network") ?: true

        lifecycle.addObserver(this)
        // Views and adapters are set up before the subscriptions, so LiveData emissions always
        // find initialized adapters.
        initAppbar()
        initSuggestedExerciseRecyclerView()
        initSuggestedTrainingRecyclerView()
        initClubsRecyclerView()
        // Shows the full exercise list and hides the button. Nothing happens to the list if
        // originalExercises has not been set yet.
        findViewById<MaterialButton>(R.id.see_more_exercise_button).setOnClickListener {
            originalExercises?.let { exerciseAdapter.data = it }
            findViewById<MaterialButton>(R.id.see_more_exercise_button).visibility = View.GONE
        }

        // Subscriptions are made once here. A later change of isNetworkAvailable does not switch
        // between the LiveData and database paths.
        subscribeAppEvent()
        subscribeMachinesDetailsData()
        // A satisfaction prompt is considered only for screens opened by machine code while
        // online.
        if (intent.hasExtra(EXTRA_KEY_MACHINE_CODE) && isNetworkAvailable) handleSatisfaction("scan_machine")

        trackingBatchEvent("show_machine")
    }

    /**
     * Connectivity is re-observed and the load retried on each start. callInitApi does nothing
     * once a machine is set.
     */
    override fun onStart() {
        super.onStart()
        subscribeNetworkConnectivity()
        callInitApi()
    }

    /**
     * init api call
     */
    private fun callInitApi() {
        // Three sources are checked in order: intent data as a dynamic link, then the code extra,
        // then the id extra.
        if (machine == null) {
            // The machine code is read from the "code" query parameter of the resolved dynamic
            // link.
            if (intent.data != null) {
                FirebaseDynamicLinks.getInstance().getDynamicLink(intent.data!!)
                    .addOnSuccessListener(this) { pendingDynamicLinkData ->
                        viewModel.fetchMachinesDetailsFromCode(pendingDynamicLinkData?.link?.getQueryParameter("code").toString())
                    }
            } else {
                // A non-null code extra takes priority over the id extra.
                val extras = intent.extras
                if (extras?.getString(EXTRA_KEY_MACHINE_CODE) != null) {
                    viewModel.fetchMachinesDetailsFromCode(extras.getString(EXTRA_KEY_MACHINE_CODE)!!)
                } else {
                    // Opening by id records the view here. initMachine then skips its own
                    // sendView, so the view is counted only once.
                    isMachineDetailById = true
                    userViewModel.sendView(
                        extras?.getInt(EXTRA_KEY_MACHINE_ID)
                                ?: 0, TrackView.Machine.viewType
                    )
                    // Passes the id as a nullable Int. The view sent above uses 0 when there are
                    // no extras, and getInt itself also returns 0 when the key is absent.
                    viewModel.fetchMachinesDetailsFromId(extras?.getInt(EXTRA_KEY_MACHINE_ID))
                }
            }
        }
    }

    /**
     * init the app bar
     * set the default title to null
     */
    private fun initAppbar() {
        // Written on each offset change from the bar's total scroll range.
        var scrollRange = 0
        setSupportActionBar(findViewById(R.id.machine_details_toolbar))
        findViewById<MaterialToolbar>(R.id.machine_details_toolbar).setNavigationOnClickListener { onBackPressed() }
        // Clears the activity title so only the collapsing toolbar title logic below controls the
        // text.
        title = null
        // verticalOffset runs from 0 when expanded down to minus the total scroll range when fully
        // collapsed. For example, with a range of 300 and an offset of -300 the sum is 0, and the
        // title shows.
        findViewById<AppBarLayout>(R.id.machine_details_app_bar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { barLayout, verticalOffset ->
            scrollRange = barLayout.totalScrollRange
            // The machine name appears only when fully collapsed; any other position shows an
            // empty title.
            if (scrollRange + verticalOffset == 0) {
                // Shows an empty title until initMachine has set machine.
                findViewById<CollapsingToolbarLayout>(R.id.machine_details_collapsing_toolbar).title =
                    (machine?.name)
            } else {
                findViewById<CollapsingToolbarLayout>(R.id.machine_details_collapsing_toolbar).title =
                    ""
            }
        })
    }

    /**
     * init initClubsRecyclerView
     */
    private fun initClubsRecyclerView() {
        // Creates the club adapter and attaches it. The decoration count check stops a second
        // decoration from stacking if this runs again.
        findViewById<RecyclerView>(R.id.machine_details_club_recycler_view).apply {
            clubAdapter = MachineClubAdapter()
            adapter = clubAdapter
            if (itemDecorationCount == 0) addItemDecoration(MachineClubAdapter.ItemDecoration())
        }
    }

    /**
     * init the suggested exercise list
     */
    private fun initSuggestedExerciseRecyclerView() {
        // The click callback opens the exercise details for a result. The second callback toggles
        // the exercise favorite online or offline.
        findViewById<RecyclerView>(R.id.machine_details_exercise_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@MachineDetailsActivity)
            exerciseAdapter = SuggestedExerciseAdapter({ exercise: SuggestedExercise, adapterPosition: Int ->
                initFireBaseAnalyticsSuggestedExerciseEvent(exercise)
                // Saved so the exerciseResult callback knows which exercise and row to update.
                selectedExercise = exercise
                selectedExercisePosition = adapterPosition
                val exerciseDetailsIntent = Intent(
                    this@MachineDetailsActivity,
                    ExerciseDetailsActivity::class.java
                )
                // Passes on the current network flag so the detail screen can choose its own data
                // path.
                exerciseDetailsIntent.putExtra("arg_network", isNetworkAvailable)
                exerciseDetailsIntent.putExtra("extra_key_exercise_id", exercise.id)
                exerciseDetailsIntent.putExtra("key_from_machine_exercise", true)
                // Launched through the result contract so the returned favorite state reaches
                // exerciseResult.
                exerciseResult.launch(exerciseDetailsIntent)
            }, { exercise: SuggestedExercise, adapterPosition ->
                if (isNetworkAvailable) exerciseViewModel.addOrRemoveFavoriteExercise(exercise) { complete ->
                    if (complete) {
                        // Updates the row, then may prompt for satisfaction, but only after the
                        // online toggle reports completion.
                        exerciseAdapter.updateData(exercise, adapterPosition)
                        handleSatisfaction("add_exercise_favorite")
                    }
                } else offlineViewModel.fetchFavoriteFromDatabase(
                    exercise.id!!, 1
                ) {
                    (it?.apply { isFavorite = !exercise.isFavorite }
                        ?: OfflineFavoriteEntity(
                            0,
                            exercise.id!!,
                            1,
                            !exercise.isFavorite
                        )).apply {
                        // When offline, an existing stored favorite (type 1 here) has its flag
                        // flipped. Otherwise a new entity is built from the id, type 1 and the
                        // flipped flag. Either one is then inserted or updated.
                        offlineViewModel.insertOrUpdateFavoriteEntity(
                            this
                        )
                    }
                    // The row is refreshed right after the database write is requested, without
                    // waiting for it to finish.
                    exerciseAdapter.updateData(exercise, adapterPosition)
                }
            })
            adapter = exerciseAdapter
            // Adds the divider decoration only once.
            if (itemDecorationCount == 0) addItemDecoration(SuggestedExerciseAdapter.Decoration())
        }
    }

    /**
     * Same structure as the exercise list: a click opens details for a result, and the second
     * callback toggles the favorite. The callback's first parameter is the training itself, though
     * it is named id.
     */
    private fun initSuggestedTrainingRecyclerView() {
        findViewById<RecyclerView>(R.id.machine_details_training_recycler_view).apply {
            trainingAdapter = SuggestedTrainingAdapter({ training: MinimalTraining, adapterPosition: Int ->
                initFireBaseAnalyticsSuggestedTrainingEvent()
                // Saved for the trainingResult callback.
                selectedTraining = training
                selectedTrainingPosition = adapterPosition
                val intent = Intent(
                    this@MachineDetailsActivity,
                    TrainingDetailsActivity::class.java
                )
                intent.putExtra(
                    "arg_network",
                    isNetworkAvailable
                )
                intent.putExtra(
                    "extra_key_training_id",
                    training.id
                )
                intent.putExtra(
                    "key_from_machine_suggested",
                    true
                )
                // The result callback writes the returned favorite flag back into
                // selectedTraining.
                trainingResult.launch(intent)
            }, { id, adapterPosition ->
                if (isNetworkAvailable) {
                    // The adapter is updated and satisfaction considered only when the callback
                    // reports true.
                    trainingViewModel.addOrRemoveFavoriteTraining(id) { isFavorite ->
                        if (isFavorite) {
                            trainingAdapter.onTrainingFavoriteUpdated(
                                id,
                                adapterPosition
                            )
                            handleSatisfaction(
                                "add_training_favorite"
                            )
                        }
                    }
                } else {
                    // Offline training favorites use type 2 where exercises use 1. The flag is
                    // flipped on the stored entity, or a new entity is created.
                    offlineViewModel.fetchFavoriteFromDatabase(
                        id.id,
                        2
                    ) {
                        (it?.apply { isFavorite = !id.isFavorite }
                            ?: OfflineFavoriteEntity(
                                0,
                                id.id,
                                2,
                                !id.isFavorite
                            )).apply {
                            offlineViewModel.insertOrUpdateFavoriteEntity(
                                this
                            )
                        }
                        // Refreshes the row without waiting for the database write.
                        trainingAdapter.onTrainingFavoriteUpdated(
                            id,
                            adapterPosition
                        )
                    }
                }
            })
            adapter = trainingAdapter
            // Snaps the horizontal list to one training per page; the page indicator is added
            // later in updateTraining.
            PagerSnapHelper().attachToRecyclerView(this)
        }
    }

    /**
     * track the selection of a suggested exercise
     */
    private fun initFireBaseAnalyticsSuggestedExerciseEvent(exercise: SuggestedExercise) {
        // Builds a list of single-entry maps (id, name, sport). The same list goes to Firebase and
        // to the batch tracker under one event name.
        ArrayList<Map<String, String?>>().apply {
            add(mutableMapOf("id" to exercise.id.toString()))
            add(mutableMapOf("name" to exercise.name))
            // The exercise's sport is read without a null check.
            add(mutableMapOf("sport" to exercise.sport.name))
        }.apply {
            analyticsFirebaseEvent("machine_specific_exercice", this)
            trackingBatchEventwithData("machine_specific_exercice", this)
        }
    }

    /**
     * Sends the Firebase event with an empty parameter list and the batch event with no data.
     */
    private fun initFireBaseAnalyticsSuggestedTrainingEvent() {
        ArrayList<Map<String, String>>().apply {

        }.apply {
            analyticsFirebaseEvent("specific_training_machine", this)
            trackingBatchEvent("specific_training_machine")
        }
    }

    /**
     * track the display of the machine details
     */
    private fun initFireBaseAnalyticsEvent(machine: Machines) {
        // Machine parameters are turned into strings. A missing sport or level becomes the text
        // "null" through toString on a null value.
        ArrayList<Map<String, String?>>().apply {
            add(mutableMapOf("id" to machine.id.toString()))
            add(mutableMapOf("name" to machine.name))
            add(mutableMapOf("sport" to machine.sport?.name.toString()))
            add(mutableMapOf("level" to machine.level?.level.toString()))
            add(mutableMapOf("code" to machine.code))
        }.apply {
            // "machine" when opened by id, "machine_scan" when opened by code or dynamic link.
            if (isMachineDetailById) {
                analyticsFirebaseEvent("machine", this)
                trackingBatchEventwithData("machine", this)
            } else {
                analyticsFirebaseEvent("machine_scan", this)
                trackingBatchEventwithData("machine_scan", this)
            }
            // Only when the shortcut extra is present is a third event sent. A true value gives
            // the shortcut event, a false value the training event.
            if (intent.hasExtra("key_from_shortcut")) {
                if (intent?.extras?.getBoolean("key_from_shortcut")!!) {
                    analyticsFirebaseEvent("machine_shortcut_machines_scan", this)
                    trackingBatchEventwithData("machine_shortcut_machines_scan", this)
                } else {
                    analyticsFirebaseEvent("machine_training_machines_scan", this)
                    trackingBatchEventwithData("machine_training_machines_scan", this)
                }
            }
        }
    }

    /**
     * call data from ViewModel
     */
    private fun subscribeMachinesDetailsData() {
        // Online: the machine and suggested lists come from LiveData filled by the fetches in
        // callInitApi.
        if (isNetworkAvailable) {
            viewModel.machines.observe(this@MachineDetailsActivity, Observer { machines ->
                initMachine(machines)
            })
            subscribeSuggestedTraining()
            subscribeSuggestedExercise()
        } else {
            // Offline: the id extra is read and all three parts are loaded from the local database
            // through callbacks. Nothing loads when there are no extras.
            intent.extras?.run {
                val machinesId = this.getInt(EXTRA_KEY_MACHINE_ID)
                // A machine missing from the database leaves the screen unfilled.
                viewModel.getMachineByIdFromDB(machinesId) { machine ->
                    machine?.let { initMachine(it) }
                }
                viewModel.getMachineExerciseByIdFromDB(machinesId) { exercises ->
                    updateExercise(exercises)
                }
                viewModel.getMachineTrainingByIdFromDB(machinesId) { training ->
                    updateTraining(training)
                }
            }
        }
    }

    /**
     * Fills every section from one machine. It can run more than once (each LiveData emission), so
     * the chip groups are cleared before being rebuilt.
     */
    private fun initMachine(machines: Machines) {
        // Analytics are sent each time this runs.
        initFireBaseAnalyticsEvent(machines)
        if (!isMachineDetailById)
            // Records the view here only for code or link openings; id openings already did it in
            // callInitApi.
            userViewModel.sendView(
                machines.id,
                TrackView.Machine.viewType,
                0L
            )
        machine = machines

        // Takes the text after the last "/". For example, ".../img/bench.jpg" gives "bench.jpg",
        // and a value with no "/" is kept whole, since -1 + 1 is 0.
        val fileName = machines.photo.substring(
            machines.photo.lastIndexOf(
                "/"
            ) + 1
        )
        // Looks for a downloaded copy under Machines/Photo in the app's external Downloads folder.
        val file =
            File(
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "/Machines/Photo/$fileName"
            )
        // Loads the local file when it exists, otherwise the remote photo. A light pink colour is
        // shown while loading and on error.
        GlideApp.with(findViewById<AppCompatImageView>(R.id.machine_details_image_view))
            .load(if (file.exists()) file.path else machines.photo)
            .error(
                ColorDrawable(
                    getCompatColor(
                        R.color.very_light_pink
                    )
                )
            )
            .placeholder(
                ColorDrawable(
                    getCompatColor(
                        R.color.very_light_pink
                    )
                )
            )
            .into(findViewById<AppCompatImageView>(R.id.machine_details_image_view))

        // A code equal to the label_no string, ignoring case, hides both the code text and the
        // signal row; any other code shows them.
        if (machines.code.equals(resources.getString(R.string.label_no), true)) {
            findViewById<AppCompatTextView>(R.id.machine_details_code).visibility = View.GONE

            findViewById<LinearLayoutCompat>(R.id.linear_machine_details_signal_label).visibility =
                View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.machine_details_code).visibility = View.VISIBLE

            findViewById<LinearLayoutCompat>(R.id.linear_machine_details_signal_label).visibility =
                View.VISIBLE
        }


        findViewById<AppCompatTextView>(R.id.machine_details_name).text = machines.name
        // The same formatted code label is used for the code text and the signal chip.
        findViewById<AppCompatTextView>(R.id.machine_details_code).text = getString(
            R.string.details_machine_label,
            machines.code
        )
        findViewById<Chip>(R.id.machine_details_equipment_chip).text = machines.name
        findViewById<Chip>(R.id.machine_details_signal_chip).text = "${getString(
            R.string.details_machine_label,
            machines.code
        )}"
        // Shows nothing when the machine has no sport.
        findViewById<AppCompatTextView>(R.id.machine_details_category).text =
            machines.sport?.name
        findViewById<AppCompatTextView>(R.id.machine_details_name).apply {
            setTextColor(getCompatColor(android.R.color.black))
        }
        // Uses the sport category colour for the category text and the collapsed title. It falls
        // back to 0 when missing. If either step throws, both are set to black.
        try {
            findViewById<AppCompatTextView>(R.id.machine_details_category).setTextColor(
                machines.sport?.category?.colorInt ?: 0
            )
            findViewById<CollapsingToolbarLayout>(R.id.machine_details_collapsing_toolbar).apply {
                setCollapsedTitleTextColor(machines.sport?.category?.colorInt ?: 0)
            }
        } catch (e: Exception) {
            findViewById<AppCompatTextView>(R.id.machine_details_category).apply {
                setTextColor(Color.BLACK)
            }
            findViewById<CollapsingToolbarLayout>(R.id.machine_details_collapsing_toolbar).apply {
                setCollapsedTitleTextColor(
                    Color.BLACK
                )
            }
        }

        // post waits until the text has been laid out, so lineCount is known. More than three
        // lines keeps the full text and shows the "more" control; otherwise it caps at three lines
        // and hides the control.
        findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_body).apply {
            post {
                if (lineCount > 3) {
                    maxLines = Int.MAX_VALUE
                    this@MachineDetailsActivity.findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_more).visibility =
                        View.VISIBLE
                } else {
                    maxLines = 3
                    this@MachineDetailsActivity.findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_more).visibility =
                        View.GONE
                }
            }
        }

        // The adapter gets the list even when it is null or empty. In that case the list and its
        // label are hidden.
        val clubs = machines.club
        clubAdapter.data = clubs
        if (clubs.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.machine_details_club_recycler_view).visibility =
                View.GONE
            findViewById<AppCompatTextView>(R.id.machine_details_club_count_label).visibility =
                View.GONE
        }
        // The label uses the clubCount field, not the size of the club list.
        findViewById<AppCompatTextView>(R.id.machine_details_club_count_label).text =
            getString(R.string.details_machine_club_count, machines.clubCount)

        // The coach texts, picture, name, expand toggle and body-zone chips are filled only when
        // the machine has a coach.
        machines.coach?.let { coach ->
            findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_subtitle).text =
                coach.title
            findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_body).text = coach.tip

            // Same file-name rule as the machine photo, looked up under Coach in the Downloads
            // folder.
            val fileNameCoach = coach.picture.substring(
                coach.picture.lastIndexOf(
                    "/"
                ) + 1
            )
            val fileCoach =
                File(
                    getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "/Coach/$fileNameCoach"
                )

            // Loaded as a circle-cropped bitmap, with a placeholder drawable for loading and
            // errors.
            GlideApp.with(findViewById<AppCompatImageView>(R.id.machine_details_coach_tips_coach_image))
                .asBitmap()
                .load(if (fileCoach.exists()) fileCoach.path else coach.picture)
                .transform(CircleCrop())
                .error(R.drawable.ph_circle)
                .placeholder(R.drawable.ph_circle)
                .into(findViewById<AppCompatImageView>(R.id.machine_details_coach_tips_coach_image))
            // Lowercases the name and capitalizes its first character, then appends the title. For
            // example, "COACH NAME" with title "Trainer" becomes "Coach name - Trainer".
            findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_coach_full_name).text =
                run {
                    val sb = SpannableStringBuilder()
                    val strName = coach.name.toLowerCase(Locale.ROOT)
                    sb.append(
                        strName.replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
                        }
                    ).append(
                        " - " + coach.title
                    )
                }

            // Each tap animates the change and flips between the full text with the "less" label
            // and three lines with the "more" label.
            findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_more).setOnClickListener {
                TransitionManager.beginDelayedTransition(findViewById<NestedScrollView>(R.id.machine_details_root))
                if (!isCoachBodyTextExpanded) {
                    isCoachBodyTextExpanded = true
                    findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_body).maxLines =
                        Int.MAX_VALUE
                    findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_more).text =
                        getString(R.string.shared_less_text)
                } else {
                    isCoachBodyTextExpanded = false
                    findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_body).maxLines =
                        3
                    findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_more).text =
                        getString(R.string.shared_more_text)
                }
            }

            // Body-zone chips are rebuilt from scratch, each 40 dp high, with the shared chip
            // drawable and text style.
            findViewById<ChipGroup>(R.id.machine_details_body_parts_chip_group).apply {
                removeAllViews()
                for (item in machines.bodyZones) {
                    addView(
                        Chip(context).apply {
                            layoutParams =
                                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                            setChipDrawable(ChipDrawable.createFromResource(
                                context,
                                R.xml.chip_main_exercise_body_zone
                            ))
                            setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
                            text = item.name
                        }
                    )
                }
            }
        }

        // Goal chips are built the same way as body-zone chips, and whether or not there is a
        // coach.
        findViewById<ChipGroup>(R.id.machine_details_objective_chip_group).apply {
            removeAllViews()
            for (item in machines.goals) {
                addView(
                    Chip(context).apply {
                        layoutParams =
                            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                        setChipDrawable(ChipDrawable.createFromResource(
                            context,
                            R.xml.chip_main_exercise_body_zone
                        ))
                        setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
                        text = item.name
                    }
                )
            }
        }
        // The level row is made visible and the indicator filled only when a level exists.
        machines.level?.let { difficulty ->
            findViewById<LinearLayoutCompat>(R.id.machine_details_level_row).visibility =
                View.VISIBLE
            findViewById<MainDifficultyIndicator>(R.id.machine_details_level_text_indicator).level =
                difficulty.level
            findViewById<MainDifficultyIndicator>(R.id.machine_details_level_text_indicator).strokeColor =
                getCompatColor(R.color.primaryColor)
        }
    }

    /**
     * Online source for the training list; the offline path calls updateTraining directly.
     */
    private fun subscribeSuggestedTraining() {
        viewModel.suggestedTrainings.observe(this@MachineDetailsActivity, Observer { trainings ->
            updateTraining(trainings)
        })
    }

    /**
     * An empty list hides the label and list. The adapter and label text are still set.
     */
    private fun updateTraining(trainings: List<MinimalTraining>) {
        if (trainings.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.machine_details_training_count_label).visibility =
                View.GONE
            findViewById<RecyclerView>(R.id.machine_details_training_recycler_view).visibility =
                View.GONE
        }
        trainingAdapter.data = trainings.toMutableList()
        findViewById<RecyclerView>(R.id.machine_details_training_recycler_view).apply {
            // Adds the page indicator only when there is more than one page, and only once.
            if (trainings.size > 1) {
                if (itemDecorationCount == 0) {
                    addItemDecoration(PagerIndicatorDecoration(false, 4))
                }
            }
        }

        // Colours the leading count in the primary colour and the rest in black. For example, 12
        // trainings colour characters 0 to 2. This relies on the plural text starting with the
        // count.
        findViewById<AppCompatTextView>(R.id.machine_details_training_count_label).text =
            SpannableStringBuilder(
                resources.getQuantityString(
                    R.plurals.details_training_count,
                    trainings.size,
                    trainings.size
                )
            ).apply {
                setSpan(
                    ForegroundColorSpan(
                        getCompatColor(
                            R.color.primaryColor
                        )
                    ),
                    0, trainings.size.toString().length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        getCompatColor(
                            android.R.color.black
                        )
                    ),
                    trainings.size.toString().length, this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
    }

    /**
     * Online source for the exercise list; the offline path calls updateExercise directly.
     */
    private fun subscribeSuggestedExercise() {
        viewModel.suggestedExercises.observe(this@MachineDetailsActivity, Observer { exercises ->
            updateExercise(exercises)
        })
    }

    /**
     * Keeps the full list for "see more" and shows only the first three. For example, 5 exercises
     * show 3 with the button visible, and 2 exercises show both with the button hidden.
     */
    private fun updateExercise(exercises: List<SuggestedExercise>) {
        if (exercises.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.machine_details_exercise_count_label).visibility =
                View.GONE
            findViewById<RecyclerView>(R.id.machine_details_exercise_recycler_view).visibility =
                View.GONE
        }
        if (exercises.size > 2) findViewById<MaterialButton>(R.id.see_more_exercise_button).visibility =
            View.VISIBLE else findViewById<MaterialButton>(R.id.see_more_exercise_button).visibility =
            View.GONE
        originalExercises = exercises
        // An empty list leaves the adapter's previous data in place.
        if (!exercises.isNullOrEmpty()) exerciseAdapter.data = exercises.take(3)

        // Same colouring rule as the training label, based on the number of digits in the full
        // exercise count.
        findViewById<AppCompatTextView>(R.id.machine_details_exercise_count_label).text =
            SpannableStringBuilder(
                resources.getQuantityString(
                    R.plurals.details_machine_suggested_exercise_count_label,
                    exercises.size,
                    exercises.size
                )
            ).apply {
                setSpan(
                    ForegroundColorSpan(
                        getCompatColor(
                            R.color.primaryColor
                        )
                    ),
                    0, exercises.size.toString().length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        getCompatColor(
                            android.R.color.black
                        )
                    ),
                    exercises.size.toString().length, this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
    }


    /**
     * Reacts only when contentIfNotHandled yields a value. Loading shows the progress bar; Success
     * hides it and clears the coach text background.
     */
    private fun subscribeAppEvent() {
        viewModel.networkStates.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                if (event is NetworkEvent.Loading) {
                    findViewById<ProgressBar>(R.id.machine_details_progress_bar).visibility =
                        View.VISIBLE
                } else if (event is NetworkEvent.Success) {
                    findViewById<AppCompatTextView>(R.id.machine_details_coach_tips_body).setBackgroundColor(
                        Color.TRANSPARENT
                    )
                    findViewById<ProgressBar>(R.id.machine_details_progress_bar).visibility =
                        View.GONE
                } else if (event is NetworkEvent.Error) {
                    // Error hides the progress bar. A toast appears only for messages other than
                    // the empty-data, generic API and network errors.
                    findViewById<ProgressBar>(R.id.machine_details_progress_bar).visibility =
                        View.GONE
                    if (event.res != R.string.api_error_data_empty_generic_message &&
                        event.res != R.string.api_error_generic_message &&
                        event.res != R.string.network_error_message
                    ) Toast.makeText(
                        this,
                        event.res,
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (event is NetworkEvent.ApiMessage) {

                }
            }
        })
    }

    /**
     * Kept so the previous instance's observers can be removed before a new one is created on each
     * onStart.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    /**
     * Rebuilds the connectivity LiveData on every start. Only the network flag is updated; the
     * data path chosen in onCreate stays the same.
     */
    fun subscribeNetworkConnectivity() {
        // Without this, each onStart would add another observer that writes the flag.
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(
            getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager, this
        ).also { networkCapabilityLiveData = it }
            .observe(this@MachineDetailsActivity, Observer { event ->
                isNetworkAvailable = when (event) {
                    // The when expression has no else, so these two events cover every
                    // connectivity event.
                    NetworkCapabilityLiveData.Event.NoConnection -> false
                    NetworkCapabilityLiveData.Event.ConnectionActive -> true
                }
            })
    }

    /**
     * Never prompts once the app is rated or when compareVersionCode is false.
     */
    private fun handleSatisfaction(source: String) {
        if (satisfactionViewModel.isAppRated || !satisfactionViewModel.compareVersionCode()) return

        // Shows the prompt right away if the user never chose "not yet". After a "not yet", it
        // shows only when notYetDifference is true, first saving the current date.
        if (!satisfactionViewModel.isRateNotYet) {
            handleSatisfactionView(source)
        } else if (satisfactionViewModel.notYetDifference) {
            satisfactionViewModel.saveCurrentDate()
            handleSatisfactionView(source)
        }
    }

    /**
     * Each answer sends its own tracking pair with the given source.
     */
    private fun handleSatisfactionView(source: String) {
        showSatisfactionView(object : UserSatisfactionFragment.OnSubmitListener {
            // A positive answer starts the review flow; only its success marks the app as rated.
            override fun onPositiveClicked() {
                launchReviewFlow()
                eventTracking(
                    source,
                    "click_store_ranking_satisfied",
                    "store_ranking_satisfied"
                )
            }

            override fun onNegativeClicked() {
                // A negative answer stores the current version code and leaves the app unrated,
                // then opens the not-satisfied view.
                satisfactionViewModel.setCurrentVersionCode()
                satisfactionViewModel.isAppRated = false
                openNotSatisfiedView(object :
                    NotSatisfactionFragment.OnNonSatisfactionListener {
                    override fun onMoreSuggestion() {

                    }
                })
                eventTracking(
                    source, "click_store_ranking_unsatisfied",
                    "store_ranking_unsatisfied"
                )
            }

            override fun onCancelClicked() {
                // Cancelling records "not yet" and the date, which handleSatisfaction compares
                // against later.
                satisfactionViewModel.isRateNotYet = true
                satisfactionViewModel.saveCurrentDate()
                eventTracking(
                    source, "click_store_ranking_undecided",

                    "store_ranking_undecided"
                )
            }
        })
    }

    /**
     * On success the app is marked rated. On failure the exception message is shown as a toast.
     */
    private fun launchReviewFlow() {
        iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", "" + result.isSuccessful)
                Log.e("result", "" + result.isComplete)
                satisfactionViewModel.isAppRated = true
            }

            override fun onLaunchFlowFailed(exception: Exception) {
                Toast.makeText(this@MachineDetailsActivity, exception.message, Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Sends the same single source parameter to Firebase under firebaseTag and to the batch
     * tracker under batchTag, using two separate lists.
     */
    private fun eventTracking(source: String, firebaseTag: String, batchTag: String) {
        ArrayList<Map<String, String>>().apply {
            add(mutableMapOf("source" to source))
        }.apply { analyticsFirebaseEvent(firebaseTag, this) }

        ArrayList<Map<String, String>>().apply {
            add(mutableMapOf("source" to source))
        }.apply { trackingBatchEventwithData(batchTag, this) }
    }

    /**
     * Intent extra keys read by callInitApi and the offline loading path.
     */
    companion object {
        /**
         * Its presence also allows the scan satisfaction prompt in onCreate.
         */
        const val EXTRA_KEY_MACHINE_CODE = "extra_key_machine_code"
        /**
         * Read with getInt, so a missing key yields 0.
         */
        const val EXTRA_KEY_MACHINE_ID = "extra_key_machine_id"
    }
}
