/*
 * Shows a preview screen for the training held by the hosting TrainingActivity, before the live
 * session starts. One observer on the view model's training fills a horizontal list with every
 * non-break exercise and selects the first; selecting or cycling a variant then refreshes the
 * looping video, name and machine label. The choices live in the adapter's items, and the play and
 * next buttons copy them onto the activity's training steps before moving to the live screen. The
 * adapter is created in initFilterRecyclerView, and the observer writes to it, so subscribeUi must
 * run after it.
 */
package fr.elnobex.neoness.app.ui.training.fragment

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.ui.training.adapter.ExerciseVideoImageAdapter
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.data.model.TrainingExercise
import java.io.File

class LiveTrainingLoadingFragment : Fragment() {

    companion object {
        const val TAG = "LiveTrainingLoadingFragment"
    }

    /**
     * Resolved on first use, from subscribeUi, and throws if the host is not a TrainingActivity,
     * so every access has to happen while the fragment is attached to one.
     */
    private val viewModel by lazy {
        (activity as? TrainingActivity)?.trainingViewModel ?: throw IllegalStateException("Activity is not attached")
    }

    private lateinit var exerciseImageAdapter: ExerciseVideoImageAdapter
    /**
     * Base exercise last selected or cycled. The info button and the switch handler read it. It
     * stays null until the first training emission has items.
     */
    private var currentExercise: TrainingExercise? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_training_loading, container, false)
    }

    /**
     * The order matters: the recycler setup creates the lateinit adapter that the observer in
     * subscribeUi fills, so swapping those two calls would throw on the first emission.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? TrainingActivity)?.let {
            it.findViewById<AppCompatTextView>(R.id.label_training).setTextColor(it.getCompatColor(R.color.brownish_grey))
        }
        initAppBar()
        initFilterRecyclerView()
        initPlayerControl()
        initAutoPlayOrSoundLocal()
        subscribeUi()
    }

    /**
     * Flips the activity's two flags on tap, then calls itself again to redraw both icons. Each
     * run sets the listeners afresh, and setOnClickListener replaces the old ones rather than
     * stacking them.
     */
    private fun initAutoPlayOrSoundLocal() {
        (activity as? TrainingActivity)?.let {
            requireView().findViewById<AppCompatImageView>(R.id.live_training_loading_auto_play).setOnClickListener { _ ->
                it.isAutoPlay = !it.isAutoPlay
                initAutoPlayOrSoundLocal()
            }
            requireView().findViewById<AppCompatImageView>(R.id.live_training_loading_play_sound).setOnClickListener { _ ->
                it.playExerciseSound = !it.playExerciseSound
                initAutoPlayOrSoundLocal()
            }

            if (it.isAutoPlay) {
                requireView().findViewById<AppCompatImageView>(R.id.live_training_loading_auto_play)
                    .setImageResource(R.drawable.ic_autoplay)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.live_training_loading_auto_play)
                    .setImageResource(R.drawable.ic_autoplay_off)
            }

            if (it.playExerciseSound) {
                requireView().findViewById<AppCompatImageView>(R.id.live_training_loading_play_sound)
                    .setImageResource(R.drawable.ic_volume)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.live_training_loading_play_sound)
                    .setImageResource(R.drawable.ic_mute)
            }
        }

    }

    fun initAppBar() {
        (activity as? TrainingActivity)?.let {
            it.findViewById<AppCompatImageView>(R.id.back_icon_image_view)?.visibility = View.VISIBLE
            it.findViewById<AppCompatImageView>(R.id.back_icon_image_view)?.setOnClickListener {
                // The action only exists from this destination, so the check keeps a tap from
                // trying it while another screen is current.
                if (findNavController().currentDestination?.id == R.id.live_training_load_fragment) {
                    findNavController().navigate(R.id.action_training_live_loading_fragment_to_quit_training_bottom_sheet_dialog)
                }
            }

        }
    }

    /**
     * The switch handler reads the adapter only when tapped, which is why it can be set before the
     * adapter is created just below.
     */
    private fun initFilterRecyclerView() {
        if (activity is TrainingActivity) {
            requireView().findViewById<AppCompatImageView>(R.id.live_training_loading_switch_icon).setOnClickListener {
                val exercise = exerciseImageAdapter.getCurrentExercise()
                val selectedPosition = exerciseImageAdapter.selectedPosition

                // variantExerciseIndex cycles from 0 through variants.size, where 0 means the base
                // exercise and k means variants[k - 1]. With two variants, taps give 0, 1, 2, 0.
                // With no variants it stays at 0.
                if (exercise.variants.isNullOrEmpty() || exercise.variantExerciseIndex == exercise.variants.size) {
                    // The index is written on the adapter's own item, and initLiveTraining later
                    // reads it back from there.
                    exerciseImageAdapter.data[selectedPosition].variantExerciseIndex = 0
                }
                else {
                    ++exerciseImageAdapter.data[selectedPosition].variantExerciseIndex
                }

                currentExercise = exerciseImageAdapter.data[selectedPosition]
                // Redraws every cell, since the shown thumbnail of the selected item depends on
                // its variant index.
                exerciseImageAdapter.notifyDataSetChanged()

                updateInformation(currentExercise!!)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.training_exercise_image_recycler_view).apply {
            exerciseImageAdapter = ExerciseVideoImageAdapter { exercise, _ ->
                currentExercise = exercise
                updateInformation(exercise)

            }
            adapter = exerciseImageAdapter

            // Adds the decoration only if there is none yet, so running this setup twice on the
            // same RecyclerView would not double the spacing.
            if (itemDecorationCount == 0) {
                addItemDecoration(ExerciseVideoImageAdapter.Decoration())
            }
        }
    }

    /**
     * Linear scan for the first item matching both step id and exercise id. It returns 0, the base
     * exercise, when nothing matches, which is the case for break exercises because they were
     * filtered out of the adapter.
     */
    private fun findVariantExerciseIndex(stepId: Int, exerciseId: Int): Int {
        exerciseImageAdapter.data.forEach { exercise ->
            if(exercise.stepId == stepId && exercise.id == exerciseId) {
                return exercise.variantExerciseIndex
            }
        }

        return 0
    }

    private fun subscribeUi() {
        // Each emission re-themes the toolbar, then rebuilds the list and resets the selection to
        // the first exercise, dropping any variant choices made before.
        viewModel.training.observe(viewLifecycleOwner, Observer { training ->
            (activity as? TrainingActivity)?.let { activity ->
                activity.findViewById<Toolbar>(R.id.training_toolbar).findViewById<ConstraintLayout>(R.id.training_toolbar_layout).apply {
                    findViewById<AppCompatTextView>(R.id.training_name).text = training.name

                    // If the sport has no category colour, 0 is used, which as an ARGB int is
                    // fully transparent.
                    findViewById<AppCompatTextView>(R.id.training_name).setTextColor(training.sport.category?.colorInt ?: 0)

                    findViewById<AppCompatImageView>(R.id.info_image_view).visibility = View.VISIBLE

                    findViewById<AppCompatImageView>(R.id.info_image_view).setOnClickListener {
                        // With no exercise shown yet, the tap does nothing.
                        var exercice = currentExercise ?: return@setOnClickListener

                        // Check in variants.
                        if (exercice.variantExerciseIndex != 0 && !exercice.variants.isNullOrEmpty()) {
                            // Uses the same index rule as updateInformation, so the details screen
                            // opens the variant that is being shown.
                            exercice = exercice.variants!![exercice.variantExerciseIndex - 1]
                        }

                        Intent(activity, ExerciseDetailsActivity::class.java).apply {
                            // The id is read when the button is tapped.
                            putExtra("extra_key_exercise_id", exercice.id)
                            putExtra("extra_key_is_from_live_training", true)
                            startActivity(this)
                        }
                    }
                }
            }
            // Set Image exercise.
            if ((activity as? TrainingActivity)?.training != null) {
                val exercises = mutableListOf<TrainingExercise>()

                (activity as? TrainingActivity)?.let { activity ->
                    activity.training?.let { training ->
                        training.steps?.forEach { step -> exercises.addAll(step.exercises) }
                    }
                }

                // Breaks are dropped from the list. Items are the same objects held by the steps,
                // so index changes made here are visible through the steps too.
                exercises.filter { !it.isBrake }.let {
                    exerciseImageAdapter.data = it as MutableList<TrainingExercise>
                }



                if (exerciseImageAdapter.data.isNotEmpty()) {
                    currentExercise = exerciseImageAdapter.data[0]
                    updateInformation(exerciseImageAdapter.data[0])
                }
            }
        })
    }

    /**
     * Toggles the switch icon, resolves the displayed variant from the index, then loads its video
     * and texts.
     */
    private fun updateInformation(exercise: TrainingExercise) {
        var exerciseVariant = exercise
        (activity as? TrainingActivity)?.let {
            // The switch icon is shown only for exercises that have at least one variant.
            requireView().findViewById<AppCompatImageView>(R.id.live_training_loading_switch_icon).visibility = if (!exerciseVariant.variants.isNullOrEmpty()) {
                View.VISIBLE
            }
            else {
                View.GONE
            }
        }

        if (exerciseVariant.variantExerciseIndex != 0 && !exerciseVariant.variants.isNullOrEmpty()) {
            exerciseVariant = exerciseVariant.variants!![exerciseVariant.variantExerciseIndex - 1]
        }

        // Configure video.
        // Show progress bar.
        requireView().findViewById<ProgressBar>(R.id.live_training_step_video_progress)?.visibility = View.VISIBLE
        requireView().findViewById<VideoView>(R.id.live_training_step_video_view).apply {
            // White background until the video is prepared.
            background = ColorDrawable(getCompatColor(android.R.color.white))

            // Play without requesting audio focus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
            }

            // Keeps the part after the last slash. For example, "media/squat.mp4" becomes
            // "squat.mp4", which is looked up under Exercises/Video in the app's external
            // Downloads directory.
            val fileName = exerciseVariant.video?.substring(exerciseVariant.video!!.lastIndexOf("/") + 1)
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/Exercises/Video/$fileName")
            // A downloaded copy is preferred, and otherwise the video string itself is parsed and
            // streamed as a URI.
            if(file.exists()){
                setVideoURI(Uri.parse(file.path))
            } else {
                setVideoURI(exerciseVariant.video?.let{ Uri.parse(it) })
            }

            // Loop the video.
            setOnPreparedListener {
                it.isLooping = true

                // Remove progress bar.
                requireView().findViewById<ProgressBar>(R.id.live_training_step_video_progress)?.visibility = View.GONE
                // remove white background.
                background = null
                // Start playing.
                start()
            }
        }

        // Configure other layouts.
        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_name_text_view)?.text = exerciseVariant.name
        // A null or empty machine shows the no-machines string instead.
        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_machine_name_text_view)?.text = if (exerciseVariant.machine.isNullOrEmpty()) getString(R.string.no_machines_label) else exerciseVariant.machine
    }

    /**
     * The play and next buttons do the same thing: both start the live training.
     */
    private fun initPlayerControl() {
        requireView().findViewById<LinearLayout>(R.id.live_training_step_player_control_layout).apply {
            // Configure play button
            findViewById<AppCompatImageButton>(R.id.live_training_step_player_play_button).apply {
                background = createControlBackground()
                setOnClickListener {
                    initLiveTraining()
                }
            }

            // Configure next button
            findViewById<AppCompatImageButton>(R.id.live_training_step_player_next_button).apply {
                background = createControlBackground()
                setOnClickListener {
                    initLiveTraining()
                }
            }
        }
    }

    /**
     * The cast throws if the host is not a TrainingActivity. For every step exercise it stores the
     * variant index chosen in the adapter, with 0 for any not found, so the choice outlives this
     * fragment's list.
     */
    private fun initLiveTraining() {
        (activity as TrainingActivity).training?.steps?.forEach { step ->
            run {
                // map is used only for its side effect, and its result is discarded.
                step.exercises.map { exercise ->
                    exercise.variantExerciseIndex = findVariantExerciseIndex(step.id, exercise.id)
                }
            }
        }

        findNavController().navigate(R.id.action_training_live_loading_fragment_to_training_live_fragment)
    }

    /**
     * Builds the ripple in primaryColor over an oval content drawable made from white,
     * primaryColor and a 2dp value. The oval mask keeps the ripple inside the circle.
     */
    private fun createControlBackground(): RippleDrawable =
        with(requireContext()) {
            RippleDrawable(
                getCompatColorStateList(R.color.primaryColor),
                ShapeWithStrokeDrawable(OvalShape(), getCompatColor(android.R.color.white), getCompatColor(R.color.primaryColor), dpF(2)),
                ShapeDrawable(OvalShape())
            )
        }

    /**
     * Pauses a playing video before the fragment leaves the foreground.
     */
    override fun onPause() {
        requireView().findViewById<VideoView>(R.id.live_training_step_video_view).apply {
            if (isPlaying) {
                pause()
            }
        }

        super.onPause()
    }
}
