/*
 * Shows one exercise, whose id comes from the launching Intent, and fills the header, coach tips,
 * chips, clubs, equipment, suggested trainings and a media area that plays a video over an image.
 * onCreate reads the connectivity flag and wires the adapters and listeners. onStart watches
 * connectivity and, if no exercise is loaded yet and the network is flagged available, asks
 * ExerciseViewModel for the details and suggested trainings. onResume sends screen analytics and
 * attaches the exercise observer; offline it reads the exercise and its trainings from the local
 * database instead, and initExercise draws whatever arrives. Favorite toggles go through the view
 * models when online and are written as OfflineFavoriteEntity rows when offline, and a successful
 * online toggle may open the app-satisfaction prompt.
 */
package fr.elnobex.neoness.app.ui.detail.exercise

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.play.core.tasks.Task

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.exercise.adapter.SuggestedTrainingAdapter
import fr.elnobex.neoness.app.ui.detail.machine.MachineDetailsActivity
import fr.elnobex.neoness.app.ui.detail.machine.adapter.MachineClubAdapter
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.detail.training.adapter.EquipmentAdapter
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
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
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.repository.TrackView
import kotlinx.android.synthetic.main.activity_details_exercise.*

import java.io.File
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

class ExerciseDetailsActivity : AppCompatActivity(), LifecycleObserver {
    companion object {
        /**
         * Read with Bundle.getInt, so a missing key yields 0 for sendView and for the offline
         * database lookups.
         */
        const val EXTRA_KEY_EXERCISE_ID: String = "extra_key_exercise_id"
        /**
         * Only the presence of this extra is checked, never its value: when present, the club
         * views are hidden and taps on suggested trainings or equipment open no other screen.
         */
        const val EXTRA_KEY_IS_FROM_LIVE_TRAINING: String = "extra_key_is_from_live_training"
    }

    //<editor-fold desc="Fields">
    private lateinit var clubAdapter: MachineClubAdapter
    /**
     * Assigned in initSuggestedTrainingRecyclerView during onCreate; updateTraining and
     * trainingResult write to it, so they need onCreate to have run first.
     */
    lateinit var trainingAdapter: SuggestedTrainingAdapter
    private lateinit var equipmentAdapter: EquipmentAdapter
    /**
     * Each view model is built on first access through its own Factory, and ViewModelProvider
     * hands back the same instance for this activity as owner.
     */
    private val viewModel: ExerciseViewModel by lazy {
        ViewModelProvider(this, ExerciseViewModel.Factory(this)).get(
            ExerciseViewModel::class.java
        )
    }
    private val trainingViewModel: TrainingViewModel by lazy {
        ViewModelProvider(this, TrainingViewModel.Factory(this)).get(
            TrainingViewModel::class.java
        )
    }
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this, UserViewModel.Factory(this)).get(UserViewModel::class.java)
    }
    val offlineViewModel: OfflineViewModel by lazy {
        ViewModelProvider(this, OfflineViewModel.Factory(this)).get(OfflineViewModel::class.java)
    }
    private val satisfactionViewModel: AppSatisfactionViewModel by lazy {
        ViewModelProvider(
            this,
            AppSatisfactionViewModel.Factory(this)
        ).get(AppSatisfactionViewModel::class.java)
    }
    /**
     * Null until the online observer or the offline database callback delivers it. callInitApi
     * treats null as "not loaded", so a restart does not fetch again, and favorite taps do nothing
     * while it is null.
     */
    var exercise: Exercise? = null
    /**
     * Starts true, which matches the initial layout where initExercise shows long tips in full, so
     * the first tap on the "more" button collapses the text.
     */
    private var isCoachBodyTextExpanded: Boolean = true
    /**
     * Remembers the training opened in TrainingDetailsActivity and its adapter row, so
     * trainingResult can update that row when the screen returns.
     */
    private var selectedTraining: MinimalTraining? = null
    private var selectedTrainingPosition = RecyclerView.NO_POSITION
    /**
     * Starts true and is overwritten by the "arg_network" extra and by connectivity events. It
     * picks the online or offline path for loading and favorites and is passed on to child
     * screens.
     */
    private var isNetworkAvailable:Boolean=true
    //</editor-fold>

    //<editor-fold desc="Lifecycle override">
    override fun onStart() {
        // Runs on every start, so each return to the screen re-subscribes connectivity before
        // callInitApi reads isNetworkAvailable.
        super.onStart()
        subscribeNetworkConnectivity()
        callInitApi()
    }
    private fun callInitApi() {
        // Offline nothing is requested here; subscribeExerciseDetailsData does the database load
        // on resume.
        if (isNetworkAvailable) {
            if (exercise == null) {
                userViewModel.sendView(
                    intent.extras?.getInt(EXTRA_KEY_EXERCISE_ID) ?: 0,
                    TrackView.Exercise.viewType
                )
                // The result is delivered through viewModel.exercise, which the observer attached
                // in onResume consumes.
                viewModel.fetchExerciseDetails(intent.extras?.getInt(EXTRA_KEY_EXERCISE_ID))
                // Suggested trainings are observed only on this online path; offline they come
                // from getExerciseTrainingByIdFromDB.
                subscribeSuggestedTraining()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_exercise)
        // Register lifecycle observer
        lifecycle.addObserver(this)
        // The caller passes its connectivity state under "arg_network"; without that extra the
        // default of true stays.
        if(intent != null && intent.hasExtra("arg_network")){
            isNetworkAvailable = intent.extras?.getBoolean ("arg_network")?:true

        }

        // Registered here rather than in onStart because onCreate runs once per instance, so one
        // observer drives the progress bar and error toasts.
        subscribeAppEvent()
        if (intent.hasExtra(EXTRA_KEY_IS_FROM_LIVE_TRAINING)) {
            exercise_details_club_count_label.visibility = View.GONE
            exercise_details_club_recycler_view.visibility = View.GONE
            exercise_details_toolbar?.setNavigationIcon(R.drawable.ic_close_white)
        }
        // The adapters must exist before onResume, because initExercise and updateTraining write
        // to clubAdapter, equipmentAdapter and trainingAdapter.
        initAppbar()
        initSuggestedTrainingRecyclerView()
        initClubsRecyclerView()
        initMachineRecyclerView()
        initFavoriteButton()
    }

    override fun onResume() {
        super.onResume()
        // Screen analytics are sent on every resume, including returns from child screens.
        val bundle = Bundle()
        bundle.putString("categorie", "Activités")
        bundle.putString("sous_categorie", "Exercices")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
        NeonessApplication.analyticsFirebaseScreenTracking("show_exercise")
        NeonessApplication.trackingBatchEvent("show_exercise")
        // Called on each resume. Online it attaches at most one observer; offline it queries the
        // database again each time.
        subscribeExerciseDetailsData()
    }
    override fun onBackPressed() {
        // Hands the favorite state back to the caller under "extra_key_is_favorite", false if the
        // exercise never loaded. The toolbar navigation button also ends up here.
        val resultIntent = Intent().apply {
            putExtra(
                "extra_key_is_favorite",
                exercise?.isFavorite ?: false
            )
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
    //</editor-fold>

    //<editor-fold desc="Recycler view init">
    private fun initClubsRecyclerView() {
        val rv = exercise_details_club_recycler_view
        clubAdapter = MachineClubAdapter()
        rv.adapter = clubAdapter
        // Keeps a single spacing decoration on the club list even if this setup runs again.
        if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(MachineClubAdapter.ItemDecoration())
        }
    }
    @SuppressLint("SetTextI18n")
    private fun initSuggestedTrainingRecyclerView() {
        val rv = exercise_details_training_recycler_view
        // Two callbacks: a tap on a card opens the training's details, and a tap on the heart
        // toggles that training's favorite state, online or offline.
        trainingAdapter =
                SuggestedTrainingAdapter(listener = { trainingSelected, position ->
                    if(!intent.hasExtra(EXTRA_KEY_IS_FROM_LIVE_TRAINING)) {
                        selectedTraining = trainingSelected
                        selectedTrainingPosition = position
                        // Launched through trainingResult so the favorite state chosen in the
                        // training screen flows back into this list.
                        trainingResult.launch(Intent(this, TrainingDetailsActivity::class.java ).apply {
                            putExtra("extra_key_training_id" , trainingSelected.id)
                            // Forwards where the user came from: key_from_machine_exercise if this
                            // screen received it, otherwise key_from_exercise.
                            if(intent.hasExtra("key_from_machine_exercise")) {
                                putExtra("key_from_machine_exercise", true)
                            }else{
                                putExtra("key_from_exercise", true)
                            }
                            putExtra("arg_network", isNetworkAvailable)
                        })
                    }
                    if(!intent.hasExtra("key_from_machine_exercise")) {
                        fireBaseSuggestedExercise(trainingSelected)
                    }
                }, favoriteListener = { trainingSelected, position ->
                    if (isNetworkAvailable) {
                        // The row and the satisfaction prompt are updated only when the view model
                        // reports success.
                        trainingViewModel.addOrRemoveFavoriteTraining(trainingSelected) {
                            if (it) {
                                trainingAdapter.onTrainingFavoriteUpdated(trainingSelected, position)
                                handleSatisfaction("add_training_favorite")
                            }
                        }
                    }else{
                        // Offline, favorites are stored locally with type 2 for trainings, while
                        // the exercise button in this file uses type 1.
                        offlineViewModel.fetchFavoriteFromDatabase(trainingSelected.id, 2) {
                            // An existing row is updated in place, and otherwise a new entity is
                            // built with roomId 0. Either way the stored value negates the adapter
                            // item's flag: a training shown as favorite is stored as false,
                            // whatever the old row held.
                            val favoriteEntity = it?.apply {
                                isFavorite = !trainingSelected.isFavorite
                            } ?: OfflineFavoriteEntity(
                                roomId = 0,
                                type = 2,
                                id = trainingSelected.id,
                                isFavorite = !trainingSelected.isFavorite
                            )
                            offlineViewModel.insertOrUpdateFavoriteEntity(favoriteEntity)
                            // The row is updated immediately, without waiting on the insert.
                            trainingAdapter.onTrainingFavoriteUpdated(trainingSelected, position)
                        }
                    }
                })

        rv.adapter = trainingAdapter
    }

    private fun initMachineRecyclerView() {
        // The adapter is kept in equipmentAdapter through also, so initExercise can fill it later.
        // A tap opens machine details unless the screen came from a live training.
        training_details_training_equipment_recycler_view.adapter = EquipmentAdapter { machine, _ ->
            if(!intent.hasExtra(EXTRA_KEY_IS_FROM_LIVE_TRAINING)) {
                startActivity(Intent(this, MachineDetailsActivity::class.java).apply {
                    putExtra("extra_key_machine_id", machine.id)
                    putExtra("arg_network",isNetworkAvailable)

                })
            }
        }.also {
            equipmentAdapter = it
        }
    }
    //</editor-fold>

    //<editor-fold desc="Init UI">
    private fun initAppbar() {
        // The toolbar becomes the action bar. Clearing the title below leaves only the collapsing
        // toolbar title, which the offset listener manages.
        setSupportActionBar(findViewById(R.id.exercise_details_toolbar))
        exercise_details_toolbar?.setNavigationIcon(R.drawable.ic_arrow_black_back)
        exercise_details_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        title = null
        // The offset i runs from 0 when the bar is fully expanded to -totalScrollRange when it is
        // fully collapsed. The navigation icon is tinted from white to black along the way.
        exercise_details_app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout, i: Int ->
            val background: Drawable? = appBarLayout.findViewById<MaterialToolbar>(R.id.exercise_details_toolbar).navigationIcon
            background?.let {
                // Example: with totalScrollRange 300 and i = -150, the ratio is 0.5 and 127.5
                // rounds to 128, giving the gray value 255 - 128 = 127. At i = -300 the icon is
                // black, and at 0 it is white.
                val percentage: Int = ((abs(i).toFloat() / appBarLayout.totalScrollRange) * 255).roundToInt()
                val color: Int = Color.argb(255, 255 - percentage, 255 - percentage, 255 - percentage)
                background.setTint(color)

                // The exercise name appears only when fully collapsed (300 + -300 == 0) and is
                // cleared at any other offset. This runs only while a navigation icon exists.
                if (appBarLayout.totalScrollRange + i == 0) {
                    exercise_details_collapsing_toolbar.title = exercise?.name
                } else {
                    exercise_details_collapsing_toolbar.title = ""
                }
            }

        })
    }
    //</editor-fold>

    //<editor-fold desc="Analytics event">
    private fun initFireBaseAnalyticsEvent(exercise: Exercise) {
        // Each attribute is a single-entry map in a list, and the same list goes to both Firebase
        // and Batch. A null difficulty is sent as the text "null".
        val trainingList: MutableList<Map<String, String?>> = mutableListOf()
        trainingList.add(mutableMapOf("id" to exercise.id.toString()))
        trainingList.add(mutableMapOf("name" to exercise.name))
        trainingList.add(mutableMapOf("sport" to exercise.sport.name))
        trainingList.add(mutableMapOf("level" to exercise.difficulty.toString()))
        NeonessApplication.analyticsFirebaseEvent("exercice", trainingList)
        NeonessApplication.trackingBatchEventwithData("exercice", trainingList)
    }

    private fun fireBaseSuggestedExercise(trainingVal : MinimalTraining) {
        // Same payload shape as the exercise event, plus the training's duration, sent under a
        // separate event name.
        val trainingList: MutableList<Map<String, String?>> = mutableListOf()
        trainingList.add(mutableMapOf("id" to trainingVal.id.toString()))
        trainingList.add(mutableMapOf("name" to trainingVal.name))
        trainingList.add(mutableMapOf("sport" to trainingVal.sport.name))
        trainingList.add(mutableMapOf("level" to trainingVal.level.toString()))
        trainingList.add(mutableMapOf("duration" to trainingVal.duration.toString()))
        NeonessApplication.analyticsFirebaseEvent("training_specific_exercice", trainingList)
        NeonessApplication.trackingBatchEventwithData("training_specific_exercice", trainingList)
    }
    //</editor-fold>

    private fun subscribeExerciseDetailsData() {
        if (isNetworkAvailable) {
            // A single observer: one added on every resume would replay the exercise and its event.
            if (!viewModel.exercise.hasObservers()) viewModel.exercise.observe(this, { exercises ->
                initFireBaseAnalyticsEvent(exercises)
                exercise = exercises
                initExercise(exercises)
            })
        } else {
            // Offline, both database reads use the same id (0 if missing). A null exercise from
            // the database is stored as null and leaves the views as they were.
            intent.extras?.getInt(EXTRA_KEY_EXERCISE_ID, 0)?.let {
                viewModel.getExerciseByIdFromDB(it) {
                    exercise = it
                    it?.let { it1 -> initExercise(it1) }
                }
                viewModel.getExerciseTrainingByIdFromDB(it) {
                    updateTraining(it)
                }
            }
        }
    }

    //<editor-fold desc="Subscribe observer">
    private fun initExercise(exercise: Exercise) {
        exercise_details_name.text = exercise.name
        main_favorite_icon.visibility = View.VISIBLE
        updateFavoriteIcon()

        exercise_details_category.text = exercise.sport.name
        // A missing category gives the color int 0, which is fully transparent.
        exercise_details_collapsing_toolbar.setCollapsedTitleTextColor(exercise.sport.category?.colorInt ?: 0)
        exercise_details_category.setTextColor(exercise.sport.category?.colorInt ?: 0)
        exercise_details_machine.text = exercise.machine?.name

        // Tips
        exercise_details_coach_tips_body.post {
            // Posted so it runs after this method returns, when the coach tip set further down is
            // already in the view. Example: a 5-line tip is shown in full with "more" visible; a
            // 2-line tip keeps a 3-line limit and hides the button.
            if (exercise_details_coach_tips_body.lineCount > 3) {
                exercise_details_coach_tips_body.maxLines = Integer.MAX_VALUE
                exercise_details_coach_tips_more.visibility = View.VISIBLE
            } else {
                exercise_details_coach_tips_body.maxLines = 3
                exercise_details_coach_tips_more.visibility = View.GONE
            }
        }

        // Set clubs
        exercise.club?.let {
            clubAdapter.data = it
        }
        // When the club list is null or empty, both club views are hidden. The count label is
        // still set below, with 0 when clubCount is null.
        if (exercise.club == null || exercise.club.isEmpty()) {
            exercise_details_club_recycler_view.visibility = View.GONE
            exercise_details_club_count_label.visibility = View.GONE
        }
        exercise_details_club_count_label.text =
            getString(
                R.string.exercise_details_club_count,
                exercise.clubCount ?: 0
            )

        // Set coach
        exercise.coach?.let { coach ->

            exercise_details_coach_tips_subtitle.text = coach.title
            exercise_details_coach_tips_body.text = coach.tip
            // The file name is the part after the last '/', e.g. "a/b/c.jpg" gives "c.jpg"; with
            // no slash, lastIndexOf returns -1 and the whole string is used. A copy under
            // Downloads/Coach wins over the remote picture.
            val localPictureName = coach.picture.substring(coach.picture.lastIndexOf("/") + 1)
            val localPictureFile =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/Coach/$localPictureName")

            GlideApp.with(exercise_details_coach_tips_coach_image)
                .asBitmap()
                .load(if (localPictureFile.exists()) localPictureFile.path else coach.picture)
                .transform(CircleCrop())
                .error(R.drawable.ph_circle)
                .placeholder(R.drawable.ph_circle)
                .into(exercise_details_coach_tips_coach_image)

            // The name is lowercased and its first character titlecased, e.g. "ABC DEF" becomes
            // "Abc def", followed by " - " and the coach title.
            exercise_details_coach_tips_coach_full_name.text = SpannableStringBuilder()
                .append(
                    coach.name.lowercase(Locale.getDefault()).replaceFirstChar { if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString() }
                )
                .append(" - ${coach.title}")
            // Flips between the full tip and a 3-line limit, and swaps the button label to match
            // the new state.
            exercise_details_coach_tips_more.setOnClickListener {
                // Animates the maxLines change within the root layout.
                TransitionManager.beginDelayedTransition(exercise_details_root)
                if (!isCoachBodyTextExpanded) {
                    isCoachBodyTextExpanded = true
                    exercise_details_coach_tips_body.maxLines = Integer.MAX_VALUE
                    exercise_details_coach_tips_more.text = getString(R.string.shared_less_text)
                } else {
                    isCoachBodyTextExpanded = false
                    exercise_details_coach_tips_body.maxLines = 3
                    exercise_details_coach_tips_more.text = getString(R.string.shared_more_text)
                }
            }
        }
        // Set chips
        exercise_details_discipline_chip.text = exercise.sport.name
        exercise_details_objective_chip_group.removeAllViews() // Clean ChipGroup

        // Each goal becomes a 40 dp high chip. Goal chips use the Details text appearance, while
        // the body-zone chips below use the Main one.
        for (goal in exercise.goals) {
            Chip(exercise_details_objective_chip_group.context).apply {
                layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                setChipDrawable(ChipDrawable.createFromResource(
                    context,
                    R.xml.chip_main_exercise_body_zone
                ))
                setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
                text = goal.name
            }.also { exercise_details_objective_chip_group.addView(it) }
        }

        exercise_details_body_parts_chip_group.removeAllViews() // Clean ChipGroup

        for (bodyZone in exercise.bodyZones) {
            Chip(exercise_details_body_parts_chip_group.context).apply {
                layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                setChipDrawable(
                    ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                text = bodyZone.name
            }.also { exercise_details_body_parts_chip_group.addView(it) }
        }

        // The level row is made visible only when a difficulty exists; otherwise its visibility is
        // left as the layout defines it.
        exercise.difficulty?.let {
            exercise_details_level_row.visibility = View.VISIBLE
            exercise_details_level_text_indicator.level = exercise.difficulty
            exercise_details_level_text_indicator.strokeColor =
                getCompatColor(R.color.primaryColor)
        }

        val usesMachineStr = if (exercise.usesMachine) {
            getString(R.string.yes_label)
        } else {
            getString(R.string.no_label)
        }
        exercise_details_equipment_chip.text = usesMachineStr

        // The converted machines list takes precedence; with none, the single machine is used, and
        // with neither the adapter keeps its previous data.
        if (exercise.machines != null && exercise.machines!!.isNotEmpty()) {
            equipmentAdapter.data = exercise.machines!!.map { it.convertToModel() }.toMutableList()
        }else if(exercise.machine != null){
            equipmentAdapter.data = mutableListOf(exercise.machine!!)
        }
        // The page indicator is attached only when there is more than one item to page through,
        // and any fling listener is cleared before attaching it.
        if (equipmentAdapter.itemCount > 1) {

            training_details_training_equipment_recycler_view.onFlingListener = null
            training_details_training_equipment_recycler_view_indicator.attachToRecyclerView(training_details_training_equipment_recycler_view, 0)
        }

        // Image holder logic
        val localPictureName = exercise.picture.substring(exercise.picture.lastIndexOf("/") + 1)
        val localPictureFile =
                File(
                    getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "/Exercises/Photo/$localPictureName"
                )
        // loadVideo is attempted whether the image loads or fails, so a video can replace either
        // the picture or the placeholder color.
        GlideApp.with(exercise_details_image_view)
                .asBitmap()
                .load(if (localPictureFile.exists()) localPictureFile.path else exercise.picture)
                .error(ColorDrawable(getCompatColor(R.color.very_light_pink)))
                .placeholder(ColorDrawable(getCompatColor(R.color.very_light_pink)))
                .listener(object : RequestListener<Bitmap?> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Bitmap?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        loadVideo(exercise)
                        // Returning false lets Glide still apply the error drawable to the view.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?, model: Any?, target: Target<Bitmap?>?,
                        dataSource: DataSource?, isFirstResource: Boolean
                    ): Boolean {
                        // Posted to the main looper so loadVideo runs on the UI thread after Glide
                        // has handed the bitmap to the view; returning false lets Glide set it.
                        Handler(Looper.getMainLooper()).post { loadVideo(exercise) }
                        return false
                    }
                })
                .into(exercise_details_image_view)

    }
    //</editor-fold>

    //<editor-fold desc="Favorite callback">
    private fun initFavoriteButton() {
        // Does nothing until an exercise has loaded.
        main_favorite_icon.setOnClickListener {
            exercise?.let { exercise ->
                if (isNetworkAvailable) {
                    viewModel.addOrRemoveFavoriteExercise(exercise) {
                        if (it) {
                            // Inside this let, it is the exercise rather than the Boolean result,
                            // so the local flag is negated before the icon is redrawn.
                            this.exercise?.let { this.exercise?.isFavorite = !it.isFavorite }
                            updateFavoriteIcon()
                            handleSatisfaction("add_exercise_favorite")
                        }
                    }
                } else {
                    // Offline, the exercise is stored as a type 1 favorite, negating the current
                    // in-memory flag, and the UI flips without waiting for the insert.
                    offlineViewModel.fetchFavoriteFromDatabase(exercise.id, 1){
                        val favoriteEntity = it?.apply {
                            isFavorite = !exercise.isFavorite
                        } ?: OfflineFavoriteEntity(
                            roomId = 0,
                            type = 1,
                            id = exercise.id,
                            isFavorite = !exercise.isFavorite

                        )
                        offlineViewModel.insertOrUpdateFavoriteEntity(favoriteEntity)
                        this.exercise?.let { this.exercise?.isFavorite = !it.isFavorite }
                        updateFavoriteIcon()
                    }
                }
            }

        }
    }

    /**
     * Builds the name followed by " $", then an ImageSpan draws the favorite drawable over that
     * last character and a ClickableSpan on the "$" toggles the favorite online. The title is
     * rebuilt only when the exercise becomes a favorite.
     */
    fun addTitleWithFavorites() {
        exercise?.let {
            val subtext = "${it.name} $"
            val imageView = exercise_details_name
            val text = SpannableStringBuilder()
                .append(subtext)
                .apply {
                    setSpan(
                        ImageSpan(
                            this@ExerciseDetailsActivity, if (exercise?.isFavorite == true) {
                                R.drawable.ic_favorite_active
                            }else{
                                R.drawable.ic_favorite_inactive
                            },ImageSpan.ALIGN_BASELINE

                        ),
                        length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            text.apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {

                        viewModel.addOrRemoveFavoriteExercise(it) {
                            if (it) {
                                exercise?.let { exercise?.isFavorite = !it.isFavorite }
                                if(exercise?.isFavorite == true){
                                    addTitleWithFavorites()
                                }
                                handleSatisfaction("add_exercise_favorite")

                            }
                        }

                        }
                    },
                    text.indexOf("$"), text.indexOf("$")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            imageView.text=text

            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
            exercise_details_name!!.movementMethod =
                LinkMovementMethod.getInstance()
        }


    }



    /**
     * A null exercise shows the inactive icon.
     */
    internal fun updateFavoriteIcon(){
        if(exercise?.isFavorite == true) {
            main_favorite_icon.setImageResource(R.drawable.ic_favorite_active)
        }else{
            main_favorite_icon.setImageResource(R.drawable.ic_favorite_inactive)
        }
    }
    //</editor-fold>

    //<editor-fold desc="Fetch data">
    private fun subscribeSuggestedTraining() {
        // Removing old observers first keeps a single observer when onStart reaches this again
        // while the exercise is still null.
        viewModel.suggestedTrainings.removeObservers(this)
        viewModel.suggestedTrainings.observe(this, { response ->
            updateTraining(response)
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateTraining(trainingResponse: List<MinimalTraining>) {
        // An empty list hides the section, but the adapter data and the label are still set below.
        if (trainingResponse.isEmpty()) {
            exercise_details_training_count_label.visibility = View.GONE
            exercise_details_training_recycler_view.visibility = View.GONE
        }

        trainingAdapter.data = trainingResponse.toMutableList()
        val rv = exercise_details_training_recycler_view
        // The pager indicator is added once, and only when there is more than one training to page
        // through.
        if (trainingResponse.size > 1 && rv.itemDecorationCount == 0) {
            rv.addItemDecoration(PagerIndicatorDecoration(false, 4))
        }
        val spantext = SpannableStringBuilder()
            .append(resources.getQuantityString(R.plurals.details_training_count, trainingResponse.size, trainingResponse.size))
            .apply {
                // The first span colors the leading digits of the plural text, the rest is black;
                // this relies on the string starting with the count. Example: 12 trainings color
                // the first 2 characters.
                setSpan(
                            ForegroundColorSpan(getCompatColor(R.color.primaryColor)),
                            0,
                            trainingResponse.size.toString().length,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                setSpan(
                            ForegroundColorSpan(getCompatColor(android.R.color.black)),
                            trainingResponse.size.toString().length,
                            length,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
            }



        exercise_details_training_count_label.text = spantext
    }
    //</editor-fold>

    //<editor-fold desc="Callback">
    private fun subscribeAppEvent() {
        // Loading shows the progress bar, success hides it and clears the coach-tip background,
        // and an error hides it and shows a toast unless it is one of the three generic messages.
        // ApiMessage events change nothing.
        viewModel.networkStates.observe(this, { appEvent ->
            if (appEvent is NetworkEvent.Loading) {
                exercise_details_progress_bar.visibility = View.VISIBLE
            } else if (appEvent is NetworkEvent.Success) {
                exercise_details_coach_tips_body.setBackgroundColor(Color.TRANSPARENT)
                exercise_details_progress_bar.visibility = View.GONE
            } else if (appEvent is NetworkEvent.Error) {
                exercise_details_progress_bar.visibility = View.GONE
                appEvent.res?.apply {
                    if (this != R.string.api_error_data_empty_generic_message &&
                            this != R.string.api_error_generic_message &&
                            this != R.string.network_error_message
                    ) {
                        Toast.makeText(this@ExerciseDetailsActivity, appEvent.res, Toast.LENGTH_SHORT).show()
                    }
                }
            } else if (appEvent is NetworkEvent.ApiMessage) {
            }
        })
    }
    //</editor-fold>

    //<editor-fold desc="Video load">
    private fun loadVideo(exercise: Exercise) {
        // A null or empty video hides the video view and shows the image. Otherwise the video
        // plays from Downloads/Exercises/Video if a file with the same name exists there, or from
        // the remote address.
        exercise.video?.let {
            if (it.isNotEmpty()) {
                exercise_details_video_view.apply {
                    background = ColorDrawable(getCompatColor(android.R.color.white))
                    val localPictureName = it.substring(it.lastIndexOf("/") + 1)
                    val localPictureFile =
                            File(
                                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                "/Exercises/Video/$localPictureName"
                            )

                    if (localPictureFile.exists()) {
                        setVideoURI(Uri.parse(localPictureFile.path))
                    } else {
                        setVideoURI(Uri.parse(it))

                    }

                    // Once prepared, the image is hidden, looping is turned on and the white
                    // background is removed so the video frames show.
                    setOnPreparedListener { mp ->
                        exercise_details_image_view.visibility = View.GONE
                        mp?.isLooping = true
                        background = null
                        start()
                    }
                    // On a playback error, only the video view is hidden; the image stays visible
                    // if prepare never ran.
                    setOnErrorListener { _, _, _ ->
                        exercise_details_video_view.visibility = View.GONE
                        // fallback to image
                        false
                    }
                    // Restarts playback whenever completion is reported.
                    setOnCompletionListener{
                        it?.isLooping = true
                        this.start()
                    }
                }
            } else {
                exercise_details_video_view.visibility = View.GONE

                // fallback to image
                exercise_details_image_view.visibility = View.VISIBLE
            }

        } ?: run {
            // fallback to image
            exercise_details_video_view.visibility = View.GONE

            exercise_details_image_view.visibility = View.VISIBLE
        }
    }
    //</editor-fold>


    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    /**
     * Dropping the previous LiveData's observers first leaves one connectivity observer per
     * activity across repeated onStart calls. Later changes only update the flag; nothing reloads
     * until the next onStart or onResume.
     */
    fun subscribeNetworkConnectivity() {
        networkCapabilityLiveData?.removeObservers(this)
        val networkLiveData =
            NetworkCapabilityLiveData(
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                this
            ).also { networkCapabilityLiveData = it }
        networkLiveData.observe(this) {
            isNetworkAvailable = when (it) {
                NetworkCapabilityLiveData.Event.NoConnection -> false
                NetworkCapabilityLiveData.Event.ConnectionActive -> true
            }
        }
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private val trainingResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ){
        if(it.resultCode == Activity.RESULT_OK){
            if (selectedTraining != null) {
                selectedTraining?.apply {
                    // getBooleanExtra returns false when the extra is missing, so the fallback to
                    // the stored flag applies only when no data Intent came back.
                    this.isFavorite = it.data?.getBooleanExtra("extra_key_is_favorite", false) ?: selectedTraining?.isFavorite?:false
                }
                trainingAdapter.onTrainingFavoriteUpdated(selectedTraining!!, selectedTrainingPosition,true)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun handleSatisfaction(source: String) {
        // The prompt appears only when the app is not rated and compareVersionCode passes. After a
        // postpone, it waits until notYetDifference holds, saving the date before showing.
        if (!satisfactionViewModel.isAppRated && satisfactionViewModel.compareVersionCode()) {
            if (!satisfactionViewModel.isRateNotYet) {
                handleSatisfactionView(source)
            } else {
                if (satisfactionViewModel.notYetDifference) {
                    satisfactionViewModel.saveCurrentDate()
                    handleSatisfactionView(source)
                }
            }
        }
    }

    private fun handleSatisfactionView(source: String) {
        // Positive opens the store review flow; negative records the version code, keeps the app
        // unrated and opens the not-satisfied view; cancel marks a postpone and saves the date.
        // Each outcome is tracked with its source.
        this.showSatisfactionView(object : UserSatisfactionFragment.OnSubmitListener {
            override fun onPositiveClicked() {
                launchReviewFlow()
                eventTracking(source, "click_store_ranking_satisfied", "store_ranking_satisfied")
            }

            override fun onNegativeClicked() {
                satisfactionViewModel.setCurrentVersionCode()
                satisfactionViewModel.isAppRated = false
                this@ExerciseDetailsActivity.openNotSatisfiedView(object :
                    NotSatisfactionFragment.OnNonSatisfactionListener {
                    override fun onMoreSuggestion() {}
                })
                eventTracking(source, "click_store_ranking_unsatisfied", "store_ranking_unsatisfied")
            }

            override fun onCancelClicked() {
                satisfactionViewModel.isRateNotYet = true
                satisfactionViewModel.saveCurrentDate()
                eventTracking(source, "click_store_ranking_undecided", "store_ranking_undecided")
            }
        })
    }

    private fun launchReviewFlow() {
        // The app is marked as rated only when the review flow reports success; a failure shows
        // the exception message in a toast.
        this.iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", "" + result.isSuccessful)
                Log.e("result", "" + result.isComplete)
                satisfactionViewModel.isAppRated = true
            }

            override fun onLaunchFlowFailed(exception: Exception) {
                Toast.makeText(
                    this@ExerciseDetailsActivity,
                    exception.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun eventTracking(
        source: String,
        firebaseTag: String,
        batchTag: String
    ) {
        // The same source payload goes to Firebase under firebaseTag and to Batch under batchTag,
        // each in its own list.
        val firebaseList: MutableList<Map<String, String?>> = mutableListOf()
        firebaseList.add(mutableMapOf("source" to source))
        NeonessApplication.analyticsFirebaseEvent(firebaseTag, firebaseList)
        val batchList: MutableList<Map<String, String?>> = mutableListOf()
        batchList.add(mutableMapOf("source" to source))
        NeonessApplication.trackingBatchEventwithData(batchTag, batchList)

    }
}
