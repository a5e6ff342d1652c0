/*
 * Shows a training's paused state: it reads the timer, sound and video positions passed in its
 * arguments, displays the current step and exercise from the activity's TrainingViewModel, and
 * paints its buttons, toolbar and window in the sport category color. onViewCreated reads the
 * arguments first, then wires the buttons, pauses the activity chronometer and subscribes to the
 * view model, so every later observer sees the restored times. Resuming either returns with the
 * back action or navigates to the destination id stored in the arguments, handing the three saved
 * positions back unchanged. The view model is fetched lazily from the hosting TrainingActivity, so
 * it is only usable while attached to one.
 */
package fr.elnobex.neoness.app.ui.training.fragment

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.model.TrainingExercise

import java.util.Locale

/**
 * Pause screen shown while a training is paused.
 */

class PauseFragment : Fragment() {
    /**
     * Treated as seconds by the duration text, which shows it as minutes and seconds, and passed
     * back unchanged on resume; stays 0 when the argument is absent.
     */
    private var timerElapsedTime: Long = 0
    /**
     * This and the video position are only carried from the incoming arguments to the resumed
     * destination; nothing here reads or changes them in between.
     */
    private var soundPlayerTime: Long = 0
    private var videoPlayerTime: Long = 0
    /**
     * Holds the selected variant of the shown exercise, if any; it is reset to null on every
     * exercise emission so a former variant's name cannot carry over to the next exercise.
     */
    private var currentExercise: TrainingExercise? = null
    /**
     * Latest training emitted by the view model; the quit button's analytics read it, so it is
     * null until the first emission.
     */
    var training: Training? = null
    /**
     * Resolved on first access, which happens in subscribeUi; it throws if the host is not a
     * TrainingActivity, including when the fragment is detached.
     */
    private val viewModel: TrainingViewModel by lazy {
        return@lazy (activity as? TrainingActivity)?.trainingViewModel
            ?: throw IllegalStateException("Activity is not attached")
    }

    /**
     * Logs a screen view with fixed category labels every time the fragment resumes, not only on
     * first display.
     */
    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString("categorie", "Activités")
        bundle.putString("sous_categorie", "Trainings")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_training_pause, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Each stored time must be a Long, since the cast throws for any other boxed type; a
        // missing key leaves the field at 0.
        if (arguments?.containsKey("extra_key_timer_current_time") == true)
            timerElapsedTime = arguments?.get("extra_key_timer_current_time") as Long

        if (arguments?.containsKey("extra_key_sound_player_current_time") == true)
            soundPlayerTime = arguments?.get("extra_key_sound_player_current_time") as Long

        if (arguments?.containsKey("extra_key_video_player_current_time") == true)
            videoPlayerTime = arguments?.get("extra_key_video_player_current_time") as Long

        // These calls need the view created in onCreateView, as they all look views up through
        // requireView.
        initButtons()
        initChronometerIfNeeded()
        subscribeUi()
        viewModel.training.observe(viewLifecycleOwner) {
            training = it
            // A sport without a category gives 0, a fully transparent ARGB color, for every tinted
            // element below.
            val color = it.sport.category?.colorInt ?: 0

            requireView().findViewById<MaterialButton>(R.id.pause_exercise_list_button).setTextColor(color)
            requireView().findViewById<MaterialButton>(R.id.pause_quit_training_button).backgroundTintList =
                ColorStateList.valueOf(color)

            requireView().findViewById<AppCompatTextView>(R.id.duration_text_view).setTextColor(color)

            // Toolbar and player buttons are restyled on each training emission, so a changed
            // category color is picked up.
            initToolbar(color)
            initPlayerControl(view, color)
        }
    }

    /**
     * Whitens the toolbar texts, hides its info and switch icons, and fills the window background,
     * navigation bar and status bar with the category color; does nothing when the host is not a
     * TrainingActivity.
     */
    private fun initToolbar(fillColor: Int) {
        (this.activity as? TrainingActivity)?.let { activity ->
            val toolbarLayout = activity.findViewById<Toolbar>(R.id.training_toolbar).findViewById<ConstraintLayout>(R.id.training_toolbar_layout)
            toolbarLayout.findViewById<AppCompatTextView>(R.id.training_name).setTextColor(toolbarLayout.getCompatColor(android.R.color.white))
            toolbarLayout.findViewById<AppCompatTextView>(R.id.label_training).setTextColor(toolbarLayout.getCompatColor(android.R.color.white))
            toolbarLayout.findViewById<AppCompatImageView>(R.id.info_image_view).visibility = View.GONE
            toolbarLayout.findViewById<AppCompatImageView>(R.id.switch_image_view).visibility = View.GONE

            activity.window.setBackgroundDrawable(ColorDrawable(fillColor))
            activity.window.navigationBarColor = fillColor
            activity.window.statusBarColor = fillColor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val view = activity.window.decorView
                // Masking with the inverted flag clears only the light-status-bar bit, keeping all
                // other system UI flags, so status icons are drawn light over the colored bar.
                view.systemUiVisibility = view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /**
     * Gives the previous, resume and next buttons the same round stroked background and binds each
     * to its player action.
     */
    private fun initPlayerControl(view: View, fillColor: Int) {
        view.findViewById<LinearLayout>(R.id.pause_player_control_layout).apply {
            findViewById<AppCompatImageButton>(R.id.pause_player_previous_button).apply {
                background = createButtonBackground(this@apply, fillColor)
                setOnClickListener { viewModel.previous() }
            }
            findViewById<AppCompatImageButton>(R.id.pause_player_pause_button).apply {
                background = createButtonBackground(this@apply, fillColor)
                setOnClickListener {
                    // The hard cast throws if the host is not a TrainingActivity; when the listing
                    // changed the exercise switch, the flag is cleared and the back action is used
                    // instead of navigating.
                    if ((activity as TrainingActivity).isCurrentExerciseSwitchUpdatedOnExerciseListing) {
                        (activity as TrainingActivity).isCurrentExerciseSwitchUpdatedOnExerciseListing = false
                        activity?.onBackPressed()
                    } else {
                        (activity as? TrainingActivity)?.isPauseState = false
                        // The destination id must be stored as an Int in the arguments, or the
                        // cast throws; popping up to that same id inclusively removes its existing
                        // entry so the back stack keeps only the freshly created one.
                        findNavController().navigate(
                            arguments?.get("extra_key_fragment_id") as Int,
                            bundleOf(
                                "extra_key_timer_current_time" to timerElapsedTime,
                                "extra_key_sound_player_current_time" to soundPlayerTime,
                                "extra_key_video_player_current_time" to videoPlayerTime
                            ),
                            NavOptions.Builder().setPopUpTo(
                                arguments?.get(
                                    "extra_key_fragment_id"
                                ) as Int, true
                            ).build()
                        )
                    }
                }
            }
            findViewById<AppCompatImageButton>(R.id.pause_player_next_button).apply {
                background = createButtonBackground(this@apply, fillColor)
                setOnClickListener {
                    // When next() returns null the click has no further effect; otherwise the
                    // pair's two values are passed in order to fetchExerciseInStep.
                    viewModel.next()?.let {
                        viewModel.fetchExerciseInStep(it.first, it.second)
                    }
                }
            }
        }
    }

    /**
     * White ripple over an oval filled with the given color and a white 2 dp stroke; the oval
     * ShapeDrawable is the ripple mask, which keeps the ripple inside the circle.
     */
    private fun createButtonBackground(view: View, fillColor: Int): Drawable = RippleDrawable(
        view.getCompatColorStateList(android.R.color.white),
        ShapeWithStrokeDrawable(
            OvalShape(),
            fillColor,
            view.getCompatColor(android.R.color.white),
            view.dpF(2)
        ),
        ShapeDrawable(OvalShape())
    )

    /**
     * Wires the exercise list, quit and settings buttons; the first two navigate through
     * navigation actions, the third opens a dialog.
     */
    private fun initButtons() {
        requireView().findViewById<MaterialButton>(R.id.pause_exercise_list_button).setOnClickListener {
            findNavController().navigate(R.id.action_pause_fragment_to_exercise_list_fragment)
        }

        requireView().findViewById<MaterialButton>(R.id.pause_quit_training_button).setOnClickListener {
            findNavController().navigate(R.id.action_pause_fragment_to_quit_training_bottom_sheet_dialog)

            // Each entry is a one-key map; a missing training or field becomes the text "null", as
            // Kotlin's toString on null returns that string.
            val eventMap = ArrayList<Map<String, String>>()
            eventMap.add(mutableMapOf("id" to training?.id.toString()))
            eventMap.add(mutableMapOf("name" to training?.name.toString()))
            eventMap.add(mutableMapOf("sport" to training?.sport?.name.toString()))
            eventMap.add(mutableMapOf("level" to training?.difficulty.toString()))
            eventMap.add(mutableMapOf("duration" to training?.duration.toString()))
            viewModel.currentStep.observe(viewLifecycleOwner, {
                // Counts the current step's position from 1: the third of five steps gives "3/5";
                // a step absent from the list gives indexOf -1, hence "0/5", and null steps give
                // "null/null".
                val progression =
                    "${
                        training?.steps?.let { steps ->
                            steps.indexOf(it) + 1
                        }
                    }/${training?.steps?.size}"
                eventMap.add(mutableMapOf("progress" to progression))
            })
            NeonessApplication.analyticsFirebaseEvent("leave_training", eventMap)
            NeonessApplication.trackingBatchEventwithData("leave_training", eventMap)
        }

        requireView().findViewById<MaterialButton>(R.id.pause_training_settings_button).setOnClickListener {
            // Shown through the child fragment manager, so the dialog is tied to this fragment's
            // lifecycle.
            TrainingSettingsDialogFragment.newInstance().show(childFragmentManager, "TrainingSettingsDialogFragment")
        }
    }

    /**
     * Asks the activity to pause its chronometer with the white color resource and hides the
     * toolbar back icon; both are skipped when the host is not a TrainingActivity.
     */
    private fun initChronometerIfNeeded() {
        (activity as? TrainingActivity)?.pauseChronometer(android.R.color.white)
        (activity as? TrainingActivity)?.let {

            val backIconImageView = it.findViewById<AppCompatImageView>(R.id.back_icon_image_view)
            backIconImageView?.visibility = View.GONE

        }

    }

    private fun subscribeUi() {

        // Cloned once from the information layout and reused across exercise emissions, so
        // connections made for one exercise stay in the set for the next.
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById(R.id.pause_information_layout) as ConstraintLayout)

        viewModel.currentStep.observe(viewLifecycleOwner, { step ->
            (activity as? TrainingActivity)?.let {
                // The toolbar shows the current step's name as its title and its main goal as its
                // subtitle.
                it.findViewById<Toolbar>(R.id.training_toolbar).title = step.name
                it.findViewById<Toolbar>(R.id.training_toolbar).subtitle = step.mainGoal
            }
        })

        viewModel.currentExercise.observe(viewLifecycleOwner) {

            requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).text = it.name
            // A repetition unit of exactly "time" selects the timer display; any other unit shows
            // the count and unit texts.
            val isTime = it.repetition.unit == "time"
            if (isTime) {

                // Pins the exercise name to the parent's start and top, above the machine name,
                // and ends it at the start of the time block.
                constraintSet.connect(
                    requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).id,
                    ConstraintSet.BOTTOM,
                    requireView().findViewById<AppCompatTextView>(R.id.pause_machine_name_text_view).id,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).id,
                    ConstraintSet.END,
                    requireView().findViewById<ConstraintLayout>(R.id.time_duration_layout).id,
                    ConstraintSet.START
                )
                // Writes the accumulated connections into the live layout.
                constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.pause_information_layout))

                requireView().findViewById<ConstraintLayout>(R.id.time_duration_layout).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.pause_count_text_view).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.pause_unit_text_view).visibility = View.GONE

                // Uses the paused timer, not the exercise: 125 seconds gives "02 : 05"; the modulo
                // keeps the right part between 0 and 59.
                requireView().findViewById<AppCompatTextView>(R.id.duration_text_view).text =
                    String.format(
                        Locale.getDefault(),
                        "%02d : %02d",
                        timerElapsedTime / 60,
                        timerElapsedTime % 60
                    )

            } else {
                // Same anchoring as the timed case, except the name ends at the start of the count
                // text.
                constraintSet.connect(
                    requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).id,
                    ConstraintSet.BOTTOM,
                    requireView().findViewById<AppCompatTextView>(R.id.pause_machine_name_text_view).id,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).id,
                    ConstraintSet.END,
                    requireView().findViewById<AppCompatTextView>(R.id.pause_count_text_view).id,
                    ConstraintSet.START
                )
                requireView().findViewById<ConstraintLayout>(R.id.time_duration_layout).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.pause_count_text_view).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.pause_unit_text_view).visibility = View.VISIBLE

                requireView().findViewById<AppCompatTextView>(R.id.pause_unit_text_view).visibility = View.VISIBLE

                // The count is shown as its plain string form and the unit as stored on the
                // repetition.
                requireView().findViewById<AppCompatTextView>(R.id.pause_count_text_view).text =
                    it.repetition.count.toString()
                requireView().findViewById<AppCompatTextView>(R.id.pause_unit_text_view).text =
                    it.repetition.unit
            }

            // A null or empty machine shows the no-machines label instead.
            requireView().findViewById<AppCompatTextView>(R.id.pause_machine_name_text_view).text = if (it.machine.isNullOrEmpty()) {
                getString(R.string.no_machines_label)
            } else {
                it.machine
            }
            // variant
            currentExercise = null
            (activity as? TrainingActivity)?.training?.let { training ->
                val sid =
                    arguments?.getInt("extra_key_step_id") ?: 0
                val step =
                    training.steps?.firstOrNull { step -> step.id == sid }
                step?.exercises?.firstOrNull { ex -> ex.id == it.id && ex.variantExerciseIndex != 0 }?.let { trainingExercise ->
                    if (!trainingExercise.variants.isNullOrEmpty()) {
                        // The index is copied onto the emitted exercise itself, and being 1-based
                        // it maps index 1 to the first variant in the list.
                        it.variantExerciseIndex = trainingExercise.variantExerciseIndex
                        currentExercise = trainingExercise.variants!![trainingExercise.variantExerciseIndex - 1]
                    }
                }
            }
            // A found variant overrides the exercise name set at the start of this observer.
            currentExercise?.let {
                requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name_text_view).text =
                    it.name
            }

        }

        // A second currentStep observer, separate from the toolbar one, puts the step name into
        // the pause screen's own text view.
        viewModel.currentStep.observe(viewLifecycleOwner, {
            requireView().findViewById<AppCompatTextView>(R.id.pause_current_exercise_name).text = it.name
        })
    }

    /**
     * Lets the activity trigger the resume path by simulating a tap on the pause button, so both
     * routes share the same listener.
     */
    fun onPlayButtonClick() {
        requireView().findViewById<AppCompatImageButton>(R.id.pause_player_pause_button).performClick()
    }
}
