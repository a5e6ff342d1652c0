/*
 * Shows the details of one exercise: it reads an exercise id from the launching intent, asks the
 * view model to fetch it, then observes two LiveData streams from that view model. The
 * network-state stream drives the progress bar and error toasts, and the exercise stream fills
 * every text, chip, coach block and media view. The exercise stream also stores the latest
 * exercise in a field, and the app bar offset listener reads it to show the collapsed title. Media
 * loads in two steps: Glide loads the picture first, and whether that succeeds or fails, the video
 * is tried next; a prepared video hides the picture and loops.
 */
package fr.elnobex.neoness.app.ui.detail.exercise

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.MainDifficultyIndicator
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.viewmodel.ExerciseViewModel
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.network.common.NetworkEvent

import java.util.Locale

import kotlin.math.abs
import kotlin.math.roundToInt

class ExerciseDetailsBottomSheetActivity : AppCompatActivity(), LifecycleObserver {

    /**
     * Built on first access, which happens in onCreate after super.onCreate; the factory receives
     * this activity.
     */
    private val viewModel: ExerciseViewModel by lazy {
        ViewModelProvider(this, ExerciseViewModel.Factory(this)).get(
            ExerciseViewModel::class.java
        )
    }

    /**
     * Starts true because the post block in the exercise observer leaves a long tip uncapped at
     * first, so the first tap on the more link collapses it to three lines.
     */
    private var isCoachBodyTextExpanded = true
    /**
     * Latest exercise from the view model, null until the first emission; the app bar listener
     * reads it for the collapsed title.
     */
    private var exercise: Exercise? = null

    /**
     * Sends a screen view event with fixed category and subcategory values on every resume, not
     * just on first creation.
     */
    override fun onResume() {
        super.onResume()
        NeonessApplication.analyticsFirebaseScreenTracking(
            "screen_view",
            Bundle().also {
                it.putString("categorie", "Activités")
                it.putString("sous_categorie", "Trainings")
            }
        )
    }

    /**
     * The layout must be set before any findViewById call; the fetch starts before the observers
     * subscribe, and LiveData still delivers its latest value once they do.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_exercise_bottom_sheet)

        lifecycle.addObserver(this)

        // With no extras the view model receives null; with extras that lack the key,
        // Bundle.getInt returns 0.
        viewModel.fetchExerciseDetails(intent.extras?.getInt("extra_key_exercise_id"))

        initAppbar()
        subscribeAppEvent()
        subscribeExerciseDetailsData()
    }

    /**
     * Installs the toolbar and ties the navigation icon tint and collapsed title to the app bar
     * offset.
     */
    private fun initAppbar() {
        setSupportActionBar(findViewById(R.id.exercise_details_toolbar))

        // The navigation icon behaves like the system back action.
        findViewById<MaterialToolbar>(R.id.exercise_details_toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Clears the default activity title so only the collapsing toolbar's title, set by the
        // listener below, appears.
        title = null

        // attach to app bar expanding and collapsing to change toolbar navigation color
        // and hide toolbar title when expanded
        findViewById<AppBarLayout>(R.id.exercise_details_app_bar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            // check if toolbar navigation icon is not null else return
            appBarLayout.findViewById<MaterialToolbar>(R.id.exercise_details_toolbar).navigationIcon?.let { icon ->
                // change navigation icon color
                // 255 means we a fully white and 0 means fully black
                // so we need to convert verticalOffset to a value between 0 and 255
                icon.setTint(Color.argb(255, 255 - (abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange * 255).roundToInt(), 255 - (abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange * 255).roundToInt(), 255 - (abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange * 255).roundToInt()))

                // verticalOffset runs from 0 when expanded to -totalScrollRange when collapsed, so
                // the sum is zero only when fully collapsed. The tint above follows the same
                // ratio: with a range of 300 and an offset of -150, 150/300*255 rounds to 128, so
                // each channel is 127, a mid gray. The title changes only while the navigation
                // icon is non-null, because both steps sit inside that let block.
                if (verticalOffset + appBarLayout.totalScrollRange == 0) {
                    findViewById<CollapsingToolbarLayout>(R.id.exercise_details_collapsing_toolbar).title = exercise?.name
                } else {
                    findViewById<CollapsingToolbarLayout>(R.id.exercise_details_collapsing_toolbar).title = ""
                }
            }
        })
    }

    /**
     * Every emission rebinds the whole screen from the new exercise; the observer is bound to this
     * activity's lifecycle.
     */
    private fun subscribeExerciseDetailsData() {
        viewModel.exercise.observe(this) { mExercise ->
            exercise = mExercise

            findViewById<AppCompatTextView>(R.id.exercise_details_name).text = mExercise.name
            findViewById<AppCompatTextView>(R.id.exercise_details_category).text =
                mExercise.sport.name

            // A sport without a category gives a transparent collapsed title and category text.
            findViewById<CollapsingToolbarLayout>(R.id.exercise_details_collapsing_toolbar).setCollapsedTitleTextColor(
                mExercise.sport.category?.colorInt ?: Color.TRANSPARENT
            )

            findViewById<AppCompatTextView>(R.id.exercise_details_category).setTextColor(
                mExercise.sport.category?.colorInt ?: Color.TRANSPARENT
            )

            // A null machine sets null text, which leaves the view empty.
            findViewById<AppCompatTextView>(R.id.exercise_details_machine).text =
                mExercise.machine?.name

            // The post runs after layout, so lineCount reflects the tip text set later in this
            // same callback. More than three lines leaves the text uncapped and shows the more
            // link; otherwise the text is capped at three lines and the link is hidden.
            findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_body).post {
                with(findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_body)) {
                    if (this.lineCount > 3) {
                        this.maxLines = Int.MAX_VALUE
                        this@ExerciseDetailsBottomSheetActivity.findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_more).visibility =View.VISIBLE
                    } else {
                        this.maxLines = 3
                        this@ExerciseDetailsBottomSheetActivity.findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_more).visibility =View.GONE
                    }
                }
            }

            // Without a coach nothing in this block runs, so the coach views keep their layout
            // defaults or values from an earlier emission.
            mExercise.coach?.let { coach ->
                findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_subtitle).text =
                    coach.title

                findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_body).text =
                    coach.tip

                // Crops the coach picture to a circle, using the same circle drawable while
                // loading and on failure.
                GlideApp.with(findViewById<AppCompatImageView>(R.id.exercise_details_coach_tips_coach_image))
                    .asBitmap()
                    .load(coach.picture)
                    .transform(CircleCrop())
                    .error(R.drawable.ph_circle)
                    .placeholder(R.drawable.ph_circle)
                    .into(findViewById<AppCompatImageView>(R.id.exercise_details_coach_tips_coach_image))

                // Lowercases the whole name, then titlecases only the first character, so "JOHN
                // DOE" becomes "John doe", followed by " - " and the coach title.
                findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_coach_full_name).text =
                    SpannableStringBuilder().append(coach.name.lowercase(Locale.getDefault())
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() })
                        .append(" - " + coach.title)

                // A new listener is set on each emission. Each tap flips the expanded flag,
                // switches between unlimited lines and three lines, and swaps the link label. The
                // delayed transition on the scroll root animates the height change.
                findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_more).setOnClickListener {
                    TransitionManager.beginDelayedTransition(findViewById<NestedScrollView>(R.id.exercise_details_root))
                    if (!isCoachBodyTextExpanded) {
                        isCoachBodyTextExpanded = true
                        findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_body).maxLines =
                            Int.MAX_VALUE
                        findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_more).text =
                            getString(
                                R.string.shared_less_text
                            )
                    } else {
                        isCoachBodyTextExpanded = false
                        findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_body).maxLines =
                            3
                        findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_more).text =
                            getString(
                                R.string.shared_more_text
                            )
                    }
                }
            }

            findViewById<Chip>(R.id.exercise_details_discipline_chip).text = mExercise.sport.name

            // Clearing first keeps repeated emissions from stacking duplicate chips; one chip is
            // added per goal.
            with(findViewById<ChipGroup>(R.id.exercise_details_objective_chip_group)) {
                removeAllViews()
                mExercise.goals.forEach { objective ->
                    val chip = Chip(context).apply {
                        // Width wraps the text and height is fixed at 40 dp through the dp
                        // extension.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            this.dp(40)
                        )
                        setChipDrawable(ChipDrawable.createFromResource(
                            this.context,
                            R.xml.chip_main_exercise_body_zone
                        ))

                        setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)

                        text = objective.name
                    }
                    addView(chip)
                }
            }

            // Same rebuild as the goals group, one chip per body zone, with a different text
            // appearance style.
            with(findViewById<ChipGroup>(R.id.exercise_details_body_parts_chip_group)) {
                removeAllViews()
                mExercise.bodyZones.forEach { bodyPart ->
                    val chip = Chip(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            this.dp(40)
                        )
                        setChipDrawable(ChipDrawable.createFromResource(
                            this.context,
                            R.xml.chip_main_exercise_body_zone
                        ))

                        setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)

                        text = bodyPart.name
                    }
                    addView(chip)
                }
            }

            // The level row is only ever made visible here, so with no difficulty it keeps
            // whatever visibility the layout gives it.
            mExercise.difficulty?.let { level ->

                findViewById<LinearLayoutCompat>(R.id.exercise_details_level_row).visibility = View.VISIBLE

                findViewById<MainDifficultyIndicator>(R.id.exercise_details_level_text_indicator).level = mExercise.difficulty
                findViewById<MainDifficultyIndicator>(R.id.exercise_details_level_text_indicator).strokeColor =
                    getCompatColor(R.color.primaryColor)

            }

            // Shows a yes or no label depending only on the usesMachine flag.
            findViewById<Chip>(R.id.exercise_details_equipment_chip).text =
                if (mExercise.usesMachine) {
                    getString(R.string.yes_label)
                } else {
                    getString(R.string.no_label)
                }

            // central exercise image
            GlideApp.with(findViewById<AppCompatImageView>(R.id.exercise_details_image_view))
                .asBitmap()
                .load(mExercise.picture)
                .let { glideRequest ->
                    with(ColorDrawable(getCompatColor(R.color.very_light_pink))) {
                        // The same light color drawable serves as both error and placeholder
                        // image.
                        glideRequest.error(this)
                        glideRequest.placeholder(this)
                    }

                    // Both callbacks return false, so Glide still delivers the bitmap or the error
                    // drawable to the image view.
                    glideRequest.listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // A failed picture load goes straight to the video attempt, leaving
                            // the error color visible.
                            loadVideo(mExercise)
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Posting to the main looper runs loadVideo in a later message, after
                            // Glide has handed the bitmap to the image view.
                            Handler(Looper.getMainLooper()).post {
                                loadVideo(mExercise)
                            }
                            return false
                        }
                    })
                }.into(findViewById(R.id.exercise_details_image_view))
        }
    }

    /**
     * Maps each network event to progress bar visibility; ApiMessage events change nothing.
     */
    private fun subscribeAppEvent() {
        viewModel.networkStates.observe(this) { networkEvent ->
            when (networkEvent) {
                is NetworkEvent.Loading -> {
                    findViewById<ProgressBar>(R.id.exercise_details_progress_bar).visibility =
                        View.VISIBLE
                }
                is NetworkEvent.Success -> {
                    // On success the coach tip body background becomes transparent and the
                    // progress bar is hidden.
                    findViewById<AppCompatTextView>(R.id.exercise_details_coach_tips_body).setBackgroundColor(
                        Color.TRANSPARENT
                    )

                    findViewById<ProgressBar>(R.id.exercise_details_progress_bar).visibility =
                        View.GONE
                }
                is NetworkEvent.Error -> {
                    findViewById<ProgressBar>(R.id.exercise_details_progress_bar).visibility =
                        View.GONE

                    // The generic empty-data message is suppressed; any other error resource is
                    // shown as a short toast.
                    if (networkEvent.res != R.string.api_error_data_empty_generic_message) {
                        Toast.makeText(this, networkEvent.res, Toast.LENGTH_SHORT).show()
                    }
                }
                is NetworkEvent.ApiMessage -> {
                }
            }
        }
    }


    /**
     * Called from both Glide callbacks, so it runs once per picture load attempt, after success or
     * failure.
     */
    fun loadVideo(exercise: Exercise) {
        // The isNullOrEmpty check already rejects null and empty; the second check repeats it.
        if (!exercise.video.isNullOrEmpty() && exercise.video!!.isNotEmpty()) {

            with(findViewById<VideoView>(R.id.exercise_details_bottom_sheet_video_view)) {
                // A white background covers the video view while the stream is prepared.
                with(this.getCompatColor(android.R.color.white)) {
                    background = ColorDrawable(this)
                }
                this.setVideoURI(Uri.parse(exercise.video!!))

                // Once prepared, the picture is hidden, looping is enabled, the white cover is
                // removed and playback starts.
                this.setOnPreparedListener {  mp ->
                    findViewById<AppCompatImageView>(R.id.exercise_details_image_view).visibility = View.GONE
                    mp.isLooping = true
                    this@with.background = null
                    this@with.start()
                }

                // On a playback error only the video view is hidden, so the picture stays visible.
                // Returning false lets VideoView run its default error handling as well.
                this.setOnErrorListener { _, _, _ ->
                    findViewById<VideoView>(R.id.exercise_details_bottom_sheet_video_view).visibility = View.GONE
                    false
                }

                // Sets looping again and restarts playback when completion is reported.
                this.setOnCompletionListener { mp ->
                    mp?.isLooping = true
                    this@with.start()
                }
            }
        } else {
            // With no video URL, the picture is the only media shown.
            findViewById<VideoView>(R.id.exercise_details_bottom_sheet_video_view).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.exercise_details_image_view).visibility = View.VISIBLE
        }
    }

    /**
     * Declares an empty companion object.
     */
    companion object
}
