/*
 * Shows the details of one training, loaded by the id passed in the launching intent. The data is
 * fetched from the network, or read from the local database when offline, and is published through
 * the view model's training live data. Each emission is stored in training and rendered by
 * updateTraining; the favorite, start and back actions all read that stored copy. The start
 * buttons launch the training player, and a successful result from it finishes this screen too.
 * Favorite toggles can also open the in-app satisfaction and review flow.
 */
package fr.elnobex.neoness.app.ui.detail.training

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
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

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsBottomSheetActivity
import fr.elnobex.neoness.app.ui.detail.machine.MachineDetailsActivity
import fr.elnobex.neoness.app.ui.detail.training.adapter.EquipmentAdapter
import fr.elnobex.neoness.app.ui.detail.training.adapter.ExerciseScheduleAdapter
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.view.MainDifficultyIndicator
import fr.elnobex.neoness.app.view.ScrollingPagerIndicator
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.model.TrainingExercise
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.repository.TrackView

import java.io.File
import java.time.Duration
import java.util.Locale

import kotlin.math.abs
import kotlin.math.roundToInt

class TrainingDetailsActivity : AppCompatActivity(), LifecycleObserver {
    /**
     * Created on first access through the factory and scoped to this activity, so the same
     * instance is kept across onStart calls.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, TrainingViewModel.Factory(this))
            .get(TrainingViewModel::class.java)
    }
    private val userViewModel by lazy {
        ViewModelProvider(this, UserViewModel.Factory(this))
            .get(UserViewModel::class.java)
    }
    /**
     * Null until the first emission of viewModel.training; handlers that can run earlier reach it
     * through safe calls and do nothing while it is null.
     */
    private var training: Training? = null
    private lateinit var equipmentAdapter: EquipmentAdapter
    private lateinit var exerciseAdapter: ExerciseScheduleAdapter
    /**
     * Set when an exercise detail sheet is opened, so that the next onStart plays the matching
     * close animation in handleBackAnimation.
     */
    private var isFromExerciseDetail: Boolean = false
    /**
     * Starts true, so the first tap on the "more" label collapses the coach tip to three lines.
     */
    private var isCoachBodyTextExpanded = true
    /**
     * Seeded from the "arg_network" extra, then kept current by subscribeNetworkConnectivity; it
     * is forwarded to every screen this one opens.
     */
    private var isNetworkAvailable = true

    /**
     * Registered as a field because registerForActivityResult must be called before the activity
     * reaches STARTED.
     */
    private val trainingFinishResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A finished training closes this screen too and passes RESULT_OK back to its
                // caller. The result intent is empty here, unlike the one set in onBackPressed.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        }

    override fun onResume() {
        super.onResume()
        val bundle = Bundle().apply {

            // Sent again on each resume, so returning from a child screen logs a new screen view.
            putString("categorie", "Activités")
            putString("sous_categorie", "Trainings")
        }
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_training)
        // Registers the activity itself as a lifecycle observer.
        lifecycle.addObserver(this)
        // Without the extra the default of true stays, so the screen tries the network first.
        if (intent?.hasExtra("arg_network") == true) {
            isNetworkAvailable = intent.extras?.getBoolean("arg_network") ?: true
        }

        setSupportActionBar(findViewById(R.id.training_details_toolbar))
        title = null
        findViewById<MaterialToolbar>(R.id.training_details_toolbar)
            .setNavigationOnClickListener {
                onBackPressed()
            }

        // The adapters must be created here, before onStart subscribes to the training data,
        // because updateTraining writes into equipmentAdapter and exerciseAdapter.
        initAppBar()
        initExtendedFloatingActionButton()
        initMachineRecyclerView()
        initExerciseRecyclerView()
        initFavoriteButton()
        callInitApi()
        subscribeAppEvent()
    }

    /**
     * Logs a view and loads the training in one of two ways. Online it fetches from the API,
     * offline it reads the local database; the result arrives through viewModel.training in both
     * cases.
     */
    private fun callInitApi() {
        if (isNetworkAvailable) {
            // If the extra is missing, the view is logged with id 0.
            userViewModel.sendView(
                intent.extras?.getInt(EXTRA_KEY_TRAINING_ID) ?: 0,
                TrackView.Training.viewType
            )
        }
        // getInt returns 0 for a missing key, so the value is null only when the intent has no
        // extras at all; in that case nothing is loaded.
        intent.extras?.getInt(EXTRA_KEY_TRAINING_ID).let {
            if (it != null) {
                if (isNetworkAvailable) {
                    viewModel.fetchTrainingDetails(it)
                } else {
                    viewModel.getTrainingFromDB(it)
                }
            }
        }
    }

    /**
     * onStart also runs when returning from a child screen, so each step here must be repeatable.
     */
    override fun onStart() {
        super.onStart()
        subscribeUi()
        handleBackAnimation()
        subscribeNetworkConnectivity()
    }

    private fun subscribeUi() {
        viewModel.isFromTrainingDetailView = true
        // Clears the previous observer first, so repeated onStart calls never leave two observers
        // rendering the same emission.
        viewModel.training.removeObservers(this)
        viewModel.training.observe(this) { training ->
            this.training = training
            updateTraining(training)
        }
    }

    /**
     * Renders every section from one Training. It can run several times, so the chip groups are
     * emptied before they are refilled.
     */
    private fun updateTraining(training: Training) {
        // The suggested-training analytics event is sent only when the screen was opened from a
        // machine exercise.
        if (intent.hasExtra("key_from_machine_exercise")) {
            initFireBaseAnalyticsSuggestedTrainingEvent(training)
        }
        screenTracking(training = training)
        findViewById<AppCompatTextView>(R.id.training_details_name).text = training.name
        findViewById<AppCompatImageView>(R.id.main_favorite_icon).apply {
            visibility = View.VISIBLE
        }
        updateFavoriteIcon()
        findViewById<AppCompatTextView>(R.id.training_details_category).text =
            training.name
        findViewById<CollapsingToolbarLayout>(R.id.training_details_collapsing_toolbar)
            .setCollapsedTitleTextColor(
                training.sport.category?.colorInt ?: 0
            )

        // Builds the category label as the sport name plus an optional speciality, for example
        // "Yoga - Stretching", and colors it with the sport category color, or 0 when there is
        // none.
        findViewById<AppCompatTextView>(R.id.training_details_category).text = StringBuilder()
            .append(training.sport.name)
            .also {
                if (!training.speciality.isNullOrEmpty()) {
                    it.append(" - ${training.speciality}")
                }
            }
        findViewById<AppCompatTextView>(R.id.training_details_category)
            .setTextColor(training.sport.category?.colorInt ?: 0)

        // Prefer the downloaded copy of the picture when it exists
        val fileNamePhoto = training.picture.substring(training.picture.lastIndexOf("/").plus(1))
        // The downloaded copy is looked up by the last path segment of the URL. For example
        // ".../img/a.jpg" maps to Downloads/Training/Photo/a.jpg; a value with no "/" is used
        // whole, because lastIndexOf returns -1 and -1 + 1 is 0.
        val filePathPhoto = "/Training/Photo/" + fileNamePhoto
        val targetDirPhoto = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filePathPhoto)
        // Falls back to the remote URL when no local file exists.
        val picture = if (targetDirPhoto.exists()) targetDirPhoto.path else training.picture
        GlideApp.with(findViewById<AppCompatImageView>(R.id.training_details_image_view))
            .load(picture)
            .into(findViewById<AppCompatImageView>(R.id.training_details_image_view))

        // Fills the coach card. The line check is posted because lineCount is only known after the
        // text view has been laid out.
        fun prepareCoachToUI(layout: ConstraintLayout) {
            layout.findViewById<AppCompatTextView>(R.id.training_details_coach_tips_body).post {
                // More than three laid-out lines shows the whole tip and reveals the more/less
                // toggle. Otherwise the tip is capped at three lines and the toggle is hidden.
                if (layout.findViewById<AppCompatTextView>(R.id.training_details_coach_tips_body).lineCount > 3) {
                    layout.findViewById<AppCompatTextView>(R.id.training_details_coach_tips_body).maxLines = Int.MAX_VALUE
                    layout.findViewById<AppCompatTextView>(R.id.training_details_coach_tips_more).visibility = View.VISIBLE
                } else {
                    layout.findViewById<AppCompatTextView>(R.id.training_details_coach_tips_body).maxLines = 3
                    layout.findViewById<AppCompatTextView>(R.id.training_details_coach_tips_more).visibility = View.GONE

                }
            }

            //Coach information
            layout.findViewById<AppCompatTextView>(R.id.training_details_coach_tips_subtitle).text =
                training.coach.title
            layout.findViewById<AppCompatTextView>(R.id.training_details_coach_tips_body).text = training.coach.tip
            // Same local-file lookup as the training photo, but under Downloads/Coach.
            val fileCoachPicture = training.coach.picture.substring(training.coach.picture.lastIndexOf("/").plus(1))
            val filePath = "/Coach/" + fileCoachPicture
            val targetDir = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filePath)
            val url = if (targetDir.exists()) targetDir.path else training.coach.picture
            GlideApp.with(layout)
                .load(url)
                .transform(CircleCrop())
                .placeholder(R.drawable.ph_circle)
                .error(R.drawable.ph_circle)
                .into(layout.findViewById<AppCompatImageView>(R.id.training_details_coach_tips_coach_image))
            // Lowercases the coach name, then capitalizes only its first character. For example
            // "ALEX SMITH" becomes "Alex smith", followed by " - " and the coach title.
            layout.findViewById<AppCompatTextView>(R.id.training_details_coach_tips_coach_full_name).text =
                SpannableStringBuilder().append("${
                    training.coach.name.toLowerCase(Locale.getDefault())
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                }").append(" - ${training.coach.title}")
        }
        prepareCoachToUI(findViewById(R.id.training_details_coach_tips_card_root))


        findViewById<AppCompatTextView>(R.id.training_details_coach_tips_more)
            .setOnClickListener {
                // Animates the height change of the tip body inside the coordinator layout.
                TransitionManager.beginDelayedTransition(
                    findViewById<CoordinatorLayout>(R.id.training_details_coordinator_layout)
                )

                // Flips isCoachBodyTextExpanded. Expanding removes the line limit and shows the
                // "less" label; collapsing restores the three-line cap and the "more" label.
                if (!isCoachBodyTextExpanded) {
                    isCoachBodyTextExpanded = true
                    findViewById<AppCompatTextView>(R.id.training_details_coach_tips_body).maxLines =
                        Int.MAX_VALUE
                    findViewById<AppCompatTextView>(R.id.training_details_coach_tips_more).text =
                        getString(R.string.shared_less_text)
                } else {
                    isCoachBodyTextExpanded = false
                    findViewById<AppCompatTextView>(R.id.training_details_coach_tips_body).maxLines =
                        3
                    findViewById<AppCompatTextView>(R.id.training_details_coach_tips_more).text =
                        getString(R.string.shared_more_text)
                }
            }

        findViewById<Chip>(R.id.training_details_discipline_chip).text =
            training.sport.name

        findViewById<ChipGroup>(R.id.training_details_objective_chip_group)
            .apply {
                // Cleared first so that a later emission of the same training does not duplicate
                // the chips.
                removeAllViews()
                training.goals.forEach { objective ->
                    Chip(context).apply {
                        // Each chip gets wrap-content width and a fixed 40 dp height.
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                        setChipDrawable(
                            ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                        setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
                        text = objective.name
                        addView(this)
                    }
                }
            }
        findViewById<ChipGroup>(R.id.training_details_body_parts_chip_group)
            .apply {
                removeAllViews()
                training.bodyZones.forEach { bodyZone ->
                    Chip(context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                        setChipDrawable(
                            ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                        setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                        text = bodyZone.name
                        addView(this)
                    }
                }
            }
        // The level row is shown only when a difficulty exists; otherwise it keeps its layout
        // visibility.
        training.difficulty?.let {
            findViewById<LinearLayoutCompat>(R.id.training_details_level_row).apply {
                visibility = View.VISIBLE
            }
            findViewById<MainDifficultyIndicator>(R.id.training_details_level_text_indicator).level =
                training.difficulty
            findViewById<MainDifficultyIndicator>(R.id.training_details_level_text_indicator).strokeColor =
                getCompatColor(R.color.primaryColor)
        }

        // Both branches truncate seconds to whole minutes. For example 1830 seconds gives 30,
        // which also selects the plural form.
        val trainingTime = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Duration.ofSeconds(training.duration.toLong()).toMinutes().toInt()
        } else {
            training.duration / 60
        }
        findViewById<Chip>(R.id.training_details_duration_chip).text =
            resources.getQuantityString(
                R.plurals.details_duration,
                trainingTime,
                trainingTime
            )
        findViewById<Chip>(R.id.training_details_equipment_chip).text =
            if (training.isUsingMachine) getString(R.string.yes_label) else getString(R.string.no_label)
        //Machine
        equipmentAdapter.data = training.machines
        // With more than one machine, any fling listener is cleared and the pager indicator is
        // attached, at position 0.
        if (training.machines.size > 1) {
            findViewById<RecyclerView>(R.id.training_details_training_equipment_recycler_view)
                .apply {
                    onFlingListener = null
                }
            findViewById<ScrollingPagerIndicator>(R.id.training_details_training_equipment_recycler_view_indicator)
                .attachToRecyclerView(findViewById<RecyclerView>(R.id.training_details_training_equipment_recycler_view), 0)
        }
        //Exercise
        exerciseAdapter.steps = training.steps
        // With no steps, both the count label and the exercise list are hidden.
        if (training.steps.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.training_details_training_count_label)
                .visibility = View.GONE
            findViewById<RecyclerView>(R.id.training_details_training_recycler_view)
                .visibility = View.GONE
        }
    }

    /**
     * Rebuilds the title as the name plus " $". An image span replaces that last character with
     * the favorite icon matching isFavorite, and a clickable span placed at the first "$" in the
     * title toggles the favorite.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun addTitleWithFavorites() {
        training?.let {
            val textTitle = it.name.plus(" $")

            findViewById<AppCompatTextView>(R.id.training_details_name).apply {
                val ssb = SpannableStringBuilder()
                ssb.append(textTitle)
                ssb.setSpan(
                    ImageSpan(
                        this@TrainingDetailsActivity,
                        if (training?.isFavorite == true) R.drawable.ic_favorite_active else R.drawable.ic_favorite_inactive,
                        DynamicDrawableSpan.ALIGN_BASELINE
                    ),
                    ssb.length - 1,
                    ssb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ssb.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // On success the flag is inverted: isFavorite becomes (isFavorite ==
                        // false), so true turns into false and false turns into true. The title is
                        // then redrawn and the satisfaction prompt may open.
                        viewModel.addOrRemoveFavoriteTraining(it) { isSuccess ->
                            if (isSuccess) {
                                training?.isFavorite = training?.isFavorite == true.not()
                                addTitleWithFavorites()
                                handleSatisfaction()
                            }
                        }
                    }
                }, textTitle.indexOf("$"), textTitle.indexOf("$") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                text = ssb
                // LinkMovementMethod is what lets a ClickableSpan in a TextView receive taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * Toggles the favorite through the view model and updates the local flag only when the call
     * reports success. Taps before the training has loaded are ignored.
     */
    private fun initFavoriteButton() {
        findViewById<AppCompatImageView>(R.id.main_favorite_icon).setOnClickListener {
            training?.let { safeTraining ->
                viewModel.addOrRemoveFavoriteTraining(safeTraining) {
                    if (it) {
                        training?.isFavorite = training?.isFavorite == true.not()
                        updateFavoriteIcon()
                        handleSatisfaction()
                    }
                }
            }
        }
    }

    /**
     * A null training, or a false or null flag, shows the inactive icon.
     */
    internal fun updateFavoriteIcon() {
        if (training?.isFavorite == true) {
            findViewById<AppCompatImageView>(R.id.main_favorite_icon)
                .setImageResource(R.drawable.ic_favorite_active)
        } else {
            findViewById<AppCompatImageView>(R.id.main_favorite_icon)
                .setImageResource(R.drawable.ic_favorite_inactive)
        }
    }

    //Firebase Analytics suggested ex
    private fun initFireBaseAnalyticsSuggestedTrainingEvent(training: Training) {
        // Each field goes into its own single-entry map. The same list is sent to both Firebase
        // and the batch tracker under one event name.
        val bundleTracker = mutableListOf<Map<String, String>>()
        mutableMapOf("id" to training.id.toString()).also {
            bundleTracker.add(it)
        }
        mutableMapOf("name" to training.name).also {
            bundleTracker.add(it)
        }
        mutableMapOf("sport" to training.sport.name)
            .also {
                bundleTracker.add(it)
            }
        NeonessApplication.analyticsFirebaseEvent("machine_spec_ex_training", bundleTracker)
        NeonessApplication.trackingBatchEventwithData(
            "machine_spec_ex_training",
            bundleTracker
        )
    }

    /**
     * Ties the toolbar to how far the app bar has collapsed: the icon tint, the title and which
     * start button is visible.
     */
    private fun initAppBar() {
        var scrollRange = 0
        findViewById<AppBarLayout>(R.id.training_details_app_bar)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val ratio = abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange * 255
                val iconColorWhite = Color.argb(
                    255,
                    255 - ratio.roundToInt(),
                    255 - ratio.roundToInt(),
                    255 - ratio.roundToInt()
                )
                appBarLayout.findViewById<MaterialToolbar>(R.id.training_details_toolbar).navigationIcon?.setTint(
                    iconColorWhite
                )

                scrollRange = appBarLayout.totalScrollRange

                // The title is shown only when the bar is fully collapsed, that is when the offset
                // equals minus the scroll range.
                if (scrollRange + verticalOffset == 0) {
                    findViewById<CollapsingToolbarLayout>(R.id.training_details_collapsing_toolbar)
                        .title = training?.name
                } else {
                    findViewById<CollapsingToolbarLayout>(R.id.training_details_collapsing_toolbar)
                        .title = ""
                }

                // The collapse fraction, from 0 (expanded) to 1 (collapsed).
                val alphaRatio =
                    abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange
                // When fully collapsed, the top button is hidden by alpha and the bottom button
                // fades in. Otherwise the top button fades out, for example to 0.5 when half
                // collapsed, and the bottom one is hidden. The visibility checks keep buttons that
                // initExtendedFloatingActionButton made invisible from being faded.
                if (abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                    // Collapsed
                    findViewById<MaterialButton>(R.id.training_details_start_top_button).alpha =
                        0f
                    if (findViewById<MaterialButton>(R.id.training_details_start_bottom_button).visibility == View.VISIBLE) {
                        findViewById<MaterialButton>(R.id.training_details_start_bottom_button).alpha =
                            alphaRatio
                    }
                } else {
                    // Not collapsed
                    if (findViewById<MaterialButton>(R.id.training_details_start_top_button).visibility == View.VISIBLE) {
                        findViewById<MaterialButton>(R.id.training_details_start_top_button).alpha =
                            1 - alphaRatio
                    }
                    findViewById<MaterialButton>(R.id.training_details_start_bottom_button).alpha =
                        0f
                }
            })
    }

    /**
     * Both start buttons launch the same action. EXTRA_KEY_CURRENT set to false makes them
     * invisible but keeps their space; a missing key or true shows them.
     */
    private fun initExtendedFloatingActionButton() {
        findViewById<MaterialButton>(R.id.training_details_start_top_button)
            .setOnClickListener {
                navigateToTrainingDetail()
            }
        findViewById<MaterialButton>(R.id.training_details_start_bottom_button)
            .setOnClickListener {
                navigateToTrainingDetail()
            }
        if (intent.hasExtra(EXTRA_KEY_CURRENT)) {
            if (intent?.extras?.getBoolean(EXTRA_KEY_CURRENT) == true) {
                visibleButton(View.VISIBLE)
            } else {
                visibleButton(View.INVISIBLE)
            }
        } else {
            visibleButton(View.VISIBLE)
        }
        //rattrapage btn
        if (intent.hasExtra(EXTRA_KEY_ACTIVITY_TRAINING_ID)) {
            findViewById<MaterialButton>(R.id.training_details_start_top_button).text =
                getString(R.string.details_missed_training)
            findViewById<MaterialButton>(R.id.training_details_start_bottom_button).text =
                getString(R.string.details_missed_training)
        }
    }

    private fun visibleButton(i: Int) {
        findViewById<MaterialButton>(R.id.training_details_start_top_button).visibility = i
        findViewById<MaterialButton>(R.id.training_details_start_bottom_button).visibility = i
    }

    /**
     * Reads the variant chosen in the exercise list for one step and exercise pair. The adapter
     * data can hold other item types, hence the filter; with no match the result is 0.
     */
    private fun findVariantExerciseIndex(stepId: Int, exerciseId: Int): Int {
        exerciseAdapter.data.filterIsInstance<TrainingExercise>()
            .find { it.stepId == stepId && it.id == exerciseId }
            ?.also {
                return it.variantExerciseIndex
            }
        return 0
    }

    /**
     * Does nothing unless the view model reports that the training has steps. Before launching, it
     * copies the variant selections from the list into the training passed to the player.
     */
    private fun navigateToTrainingDetail() {
        if (viewModel.isTrainingStepExists()) {
            training?.steps?.forEach { step ->
                step.exercises.forEach { exercise ->
                    exercise.apply {
                        variantExerciseIndex = findVariantExerciseIndex(step.id, exercise.id)
                    }
                }
            }
            Intent(this@TrainingDetailsActivity, TrainingActivity::class.java)
                .apply {
                    putExtra("arg_network", isNetworkAvailable)
                    putExtra("extra_key_training", training)
                    putExtra(EXTRA_KEY_TRAINING_ID, intent.extras?.getInt(EXTRA_KEY_TRAINING_ID))
                    if (intent.hasExtra(EXTRA_KEY_ACTIVITY_TRAINING_ID)) {
                        putExtra(EXTRA_KEY_ACTIVITY_TRAINING_ID, intent.extras?.getInt(
                            EXTRA_KEY_ACTIVITY_TRAINING_ID))
                    }
                    // The program-type flag is forwarded only when the caller supplied it.
                    if (intent != null && intent.hasExtra("key_program_type_training")) {
                        putExtra("key_program_type_training", intent.extras?.getBoolean(
                            "key_program_type_training"))
                    }

                }.also {
                    val extraSuggestedTrainingFinish = "key_from_suggested_training"
                    val extraTodaySuggestedFinish = "key_from_today_suggested"
                    val extraSuggestedExerciseFinish = "key_from_exercise"
                    val extraSuggestedFinishMachineExercise = "key_from_machine_exercise"
                    val extraSuggestedFinish = "key_to_Finish"
                    val extraSuggestedFinishMachineSuggested = "key_from_machine_suggested"
                    val keyTrainingCategory = "key_training_filter_category_type"
                    val keyTrainingItem = "key_training_filter_item_type"

                    // The first origin key found decides the value written under "key_to_Finish",
                    // so the order of these checks matters. Only the suggested-training and
                    // today-suggested origins log a button event. The category filter branch
                    // instead forwards the filter category and item.
                    if (intent.hasExtra(extraSuggestedTrainingFinish)) {
                        it.putExtra(extraSuggestedFinish, extraSuggestedTrainingFinish)
                        buttonTracking("start_training")
                    } else if (intent.hasExtra(extraTodaySuggestedFinish)) {
                        it.putExtra(
                            extraSuggestedFinish,
                            extraTodaySuggestedFinish
                        )
                        buttonTracking("start_suggested_training_home")
                    } else if (intent.hasExtra(extraSuggestedExerciseFinish)) {
                        it.putExtra(
                            extraSuggestedFinish,
                            extraSuggestedExerciseFinish
                        )
                    } else if (intent.hasExtra(extraSuggestedFinishMachineExercise)) {
                        it.putExtra(
                            extraSuggestedFinish,
                            extraSuggestedFinishMachineExercise
                        )
                    } else if (intent.hasExtra(extraSuggestedFinishMachineSuggested)) {
                        it.putExtra(
                            extraSuggestedFinish,
                            extraSuggestedFinishMachineSuggested
                        )
                    } else if (intent.hasExtra(keyTrainingCategory)) {
                        it.putExtra(keyTrainingCategory, intent.extras?.getInt(keyTrainingCategory))
                        it.putExtra(keyTrainingItem, intent.extras?.get(keyTrainingItem) as ProfilingItem)
                    }

                    // Launched for a result so that trainingFinishResult can close this screen
                    // when the training ends with RESULT_OK.
                    trainingFinishResult.launch(it)

                }
        }
    }

    private fun initMachineRecyclerView() {
        // A machine tap opens its details by id and carries the current network flag.
        equipmentAdapter = EquipmentAdapter { t, _ ->
            startActivity(
                Intent(this, MachineDetailsActivity::class.java)
                    .apply {
                        putExtra("extra_key_machine_id", t.id)
                        putExtra("arg_network", isNetworkAvailable)
                    }
            )
        }
        findViewById<RecyclerView>(R.id.training_details_training_equipment_recycler_view)
            .apply {
                adapter = equipmentAdapter
            }
    }

    private fun initExerciseRecyclerView() {
        findViewById<RecyclerView>(R.id.training_details_training_recycler_view).apply {

            exerciseAdapter = ExerciseScheduleAdapter(
                this@TrainingDetailsActivity,
                false
            ) { t, _ ->
                val nextIntent = Intent(
                    this@TrainingDetailsActivity,
                    ExerciseDetailsBottomSheetActivity::class.java
                )
                // Set before launching so that handleBackAnimation, run from the next onStart,
                // plays the matching exit animation.
                isFromExerciseDetail = true
                nextIntent.apply {
                    putExtra("extra_key_exercise_id", t.id)
                    putExtra("arg_network", isNetworkAvailable)
                }.also {
                    startActivity(it)
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.full_fade)
                }
            }
            adapter = exerciseAdapter
            // Adds the decoration only once, since decorations stack if added again.
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    ExerciseScheduleAdapter.Decoration(
                        true
                    )
                )
            }
        }
    }

    /**
     * Runs from onStart. When coming back from an exercise sheet, it plays the reverse of the
     * slide-in, then resets the flag so that other returns keep the default transition.
     */
    private fun handleBackAnimation() {
        if (isFromExerciseDetail) {
            overridePendingTransition(R.anim.full_fade, R.anim.slide_out_bottom)
        }
        isFromExerciseDetail = false
    }

    private fun subscribeAppEvent() {
        // getContentIfNotHandled lets each event be consumed only once. Errors show a toast unless
        // they are one of the three generic messages; the other states are ignored.
        viewModel.networkStates.observe(this, { event ->
            event.getContentIfNotHandled()?.also {
                when (event) {
                    is NetworkEvent.Error -> {
                        if (
                            event.res != R.string.api_error_data_empty_generic_message &&
                            event.res != R.string.api_error_generic_message &&
                            event.res != R.string.network_error_message
                        ) {
                            Toast.makeText(this, event.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                    is NetworkEvent.ApiMessage -> {
                    }
                    NetworkEvent.Loading -> {
                    }
                    NetworkEvent.Success -> {
                    }
                }
            }
        })
    }

    /**
     * Kept so that the previous instance's observers can be removed before a new one is made on
     * each onStart.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity() {
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            this
        ).also { networkCapabilityLiveData = it }.observe(this, { event ->
            isNetworkAvailable = when (event) {
                NetworkCapabilityLiveData.Event.ConnectionActive -> true
                NetworkCapabilityLiveData.Event.NoConnection -> false
            }
        })
    }

    /**
     * Logs id and name only when the screen was opened as a suggested training. The same list is
     * then extended with sport, level and duration for "training_recap".
     */
    private fun screenTracking(training: Training) {
        val bundle = mutableListOf<Map<String, String>>()
        mutableMapOf("id" to training.id.toString()).also {
            bundle.add(it)
        }
        mutableMapOf("name" to training.name).also {
            bundle.add(it)
        }

        when {

            intent.hasExtra("key_from_suggested_training") -> {
                NeonessApplication.analyticsFirebaseEvent(
                    "suggested_training_trainings",
                    bundle
                )
                NeonessApplication.trackingBatchEventwithData(
                    "suggested_training_trainings",
                    bundle
                )
                mutableMapOf("sport" to training.sport.name).also {
                    bundle.add(it)
                }
                // The level is recorded as the text "null" when the training has no difficulty.
                mutableMapOf("level" to training.difficulty.toString()).also {
                    bundle.add(it)
                }
                mutableMapOf("duration" to training.duration.toString()).also {
                    bundle.add(it)
                }
                NeonessApplication.analyticsFirebaseEvent(
                    "training_recap",
                    bundle
                )
                NeonessApplication.trackingBatchEventwithData(
                    "training_recap",
                    bundle
                )
            }
        }
    }

    /**
     * Today-suggested launches send only id and name; every other launch also sends sport, level
     * and duration. With no training loaded, each value is the text "null".
     */
    private fun buttonTracking(eventName: String) {
        val bundle = mutableListOf<Map<String, String>>()
        mutableMapOf("id" to training?.id.toString()).also {
            bundle.add(it)
        }
        mutableMapOf("name" to training?.name.toString()).also {
            bundle.add(it)
        }
        if (intent.hasExtra("key_from_today_suggested")) {
            NeonessApplication.analyticsFirebaseEvent(eventName, bundle)
            NeonessApplication.trackingBatchEventwithData(
                eventName,
                bundle
            )

        }
        if (!intent.hasExtra("key_from_today_suggested")) {
            mutableMapOf("sport" to training?.sport?.name.toString()).also {
                bundle.add(it)
            }
            mutableMapOf("level" to training?.difficulty.toString()).also {
                bundle.add(it)
            }
            mutableMapOf("duration" to training?.duration.toString()).also {
                bundle.add(it)
            }
            NeonessApplication.analyticsFirebaseEvent(eventName, bundle)
            NeonessApplication.trackingBatchEventwithData(
                eventName,
                bundle
            )
        }
    }

    /**
     * Always returns RESULT_OK with the current favorite state, or false if nothing has loaded, so
     * the caller can refresh its list.
     */
    override fun onBackPressed() {
        setResult(
            Activity.RESULT_OK,
            Intent().apply {
                putExtra(
                    "extra_key_is_favorite",
                    training?.isFavorite ?: false
                )
            }
        )
        finish()
    }

    companion object {
        /**
         * Intent extra keys shared with the screens that open this activity and with
         * TrainingActivity.
         */
        const val EXTRA_KEY_TRAINING_ID = "extra_key_training_id"
        const val EXTRA_KEY_CURRENT = "extra_key_current"
        const val EXTRA_KEY_ACTIVITY_TRAINING_ID = "extra_key_activity_training_id"
    }

    /*
     * Review and InApp satisfaction
     */

    private val satisfactionViewModel by lazy {
        // Created lazily on first use, which is the first favorite toggle that reaches
        // handleSatisfaction.
        ViewModelProvider(this, AppSatisfactionViewModel.Factory(this))
            .get(AppSatisfactionViewModel::class.java)
    }

    /**
     * Shows the satisfaction prompt only if the app is not rated and compareVersionCode passes.
     * Users who earlier chose "not yet" see it again only when notYetDifference holds, and that
     * date is saved first so the wait starts over.
     */
    internal fun handleSatisfaction() {
        if (satisfactionViewModel.isAppRated.not()) {
            if (satisfactionViewModel.compareVersionCode()) {
                if (satisfactionViewModel.isRateNotYet.not()) {
                    handleSatisfactionView()
                } else {
                    if (satisfactionViewModel.notYetDifference) {
                        satisfactionViewModel.saveCurrentDate()
                        handleSatisfactionView()
                    }
                }
            }
        }
    }

    /**
     * All three choices log the same source. The prompt callbacks update the rating state that
     * handleSatisfaction checks the next time.
     */
    private fun handleSatisfactionView() {
        this.showSatisfactionView(
            object : UserSatisfactionFragment.OnSubmitListener {
                override fun onPositiveClicked() {
                    launchReviewFlow()
                    eventTracking(
                        source = "add_training_favorite",
                        firebaseTag = "click_store_ranking_satisfied",
                        batchTag = "store_ranking_satisfied"
                    )
                }

                // A negative answer stores the current version code and opens the not-satisfied
                // view.
                override fun onNegativeClicked() {
                    satisfactionViewModel.setCurrentVersionCode()
                    satisfactionViewModel.isAppRated = false
                    this@TrainingDetailsActivity.openNotSatisfiedView(
                        object : NotSatisfactionFragment.OnNonSatisfactionListener {
                            override fun onMoreSuggestion() {
                            }
                        }
                    )
                    eventTracking(
                        source = "add_training_favorite",
                        firebaseTag = "click_store_ranking_unsatisfied",
                        batchTag = "store_ranking_unsatisfied"
                    )
                }

                // Cancelling marks "not yet" and records the date, so the next prompt waits for
                // notYetDifference.
                override fun onCancelClicked() {
                    satisfactionViewModel.isRateNotYet = true
                    satisfactionViewModel.saveCurrentDate()
                    eventTracking(
                        source = "add_training_favorite",
                        firebaseTag = "click_store_ranking_undecided",
                        batchTag = "store_ranking_undecided"
                    )
                }
            }
        )
    }

    /**
     * Marks the app as rated once the review flow reports completion. A failure shows the
     * exception message as a toast and changes no rating state.
     */
    private fun launchReviewFlow() {
        this.iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", "${result.isSuccessful}")
                Log.e("result", "${result.isComplete}")
                satisfactionViewModel.isAppRated = true
            }

            override fun onLaunchFlowFailed(exception: Exception) {
                Toast.makeText(this@TrainingDetailsActivity, exception.message, Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Sends one event to each tracker, each with its own one-entry list holding the source.
     */
    private fun eventTracking(source: String, firebaseTag: String, batchTag: String) {
        NeonessApplication.analyticsFirebaseEvent(
            firebaseTag,
            mutableListOf<Map<String, String>>().also {
                mutableMapOf("source" to source).also { map ->
                    it.add(map)
                }
            }
        )
        NeonessApplication.trackingBatchEventwithData(
            batchTag,
            mutableListOf<Map<String, String>>().also {
                mutableMapOf("source" to source).also { map ->
                    it.add(map)
                }
            }
        )
    }
}
