/*
 * Runs the rest interval of a training session. It counts down the current rest exercise with a
 * CountDownTimer, paints the window and the control buttons in the sport's category color, and
 * previews the exercise that follows. Navigation goes through the activity's shared view model:
 * previous and next step through it, and goToNext sends the user to another rest, to the live
 * exercise screen, or to the results screen when the view model returns no next exercise. Pausing
 * hands the timer's elapsed value to the pause screen, and it comes back as an argument that
 * resumes the countdown. Cue sounds near the end of the countdown share one MediaPlayer, which is
 * released in onPause.
 */
package fr.elnobex.neoness.app.ui.training.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.training.TrainingResultsStatisticsActivity
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.view.CountDownTimer
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.data.model.ProfilingItem
import java.util.Locale

class RestFragment : Fragment(), LifecycleObserver {
    /**
     * Set by the previous and next taps so that onPause can tell leaving for another step from a
     * real pause and skip pausing the chronometer. onPause resets it each time.
     */
    private var isNextPreviousClicked: Boolean = false
    /**
     * Read from the "extra_key_timer_current_time" argument. Values above 1 are multiplied by 1000
     * before updateTime gets them, so 12 becomes 12000, while 0 and 1 are passed unchanged.
     */
    private var pausedTime: Long = 0
    /**
     * True only from reading the pause argument until the next timer setup computes its delay,
     * which clears it first.
     */
    private var isFromPause: Boolean = false
    /**
     * Replaced on every playExerciseSound call, then stopped and dropped in resetSoundPlayer.
     */
    private var soundMediaPlayer: MediaPlayer? = null
    /**
     * Once a cue starts, this stays true until resetSoundPlayer runs in onPause. No further cue
     * plays before then, and the next button skips its own end-of-session cue.
     */
    var isMediaPlaying = false

    /**
     * Updated by an observer that is registered inside the training observer.
     */
    private var currentStepId: Int = 0
    /**
     * Resolved on first use, which happens in onViewCreated. It throws IllegalStateException if
     * the host is not a TrainingActivity at that moment.
     */
    internal val viewModel by lazy {
        (activity as? TrainingActivity)?.trainingViewModel ?: throw IllegalStateException("Activity is not attached")
    }

    /**
     * Registered while the fragment is being constructed, because the Activity Result API requires
     * registration before the fragment is created. goToNext launches it at the end of the session.
     * On RESULT_OK the host activity reports OK with an empty intent and finishes; any other
     * result leaves it open.
     */
    private val trainingFinishResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The fragment may already be detached when the result arrives, and then nothing
                // happens.
                activity?.let {
                    val returnIntent = Intent()
                    it.setResult(Activity.RESULT_OK, returnIntent)
                    it.finish()
                }
            }
        }

    companion object {
        const val TAG: String = "RestFragment"
        fun newInstance(): RestFragment {
            return RestFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.framgent_rest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pause argument is used once: clearing the arguments stops a later view creation from
        // resuming at the old paused time. The cast requires a Long value.
        arguments?.let {
            if(it.containsKey("extra_key_timer_current_time")) {
                isFromPause = true
                pausedTime = it.get("extra_key_timer_current_time") as Long
                arguments = null
            }
        }

        // Records the rest screen as the view model's current view.
        viewModel.currentView = TAG
        (activity as? TrainingActivity)?.let {
            // Turns the chronometer and toolbar texts white so they stand out against the
            // category-colored background.
            it.findViewById<Chronometer>(R.id.training_chronometer).setTextColor(it.getCompatColor(android.R.color.white))

            val toolbarLayout: ConstraintLayout = it.findViewById<Toolbar>(R.id.training_toolbar).findViewById(R.id.training_toolbar_layout)

            toolbarLayout.findViewById<AppCompatTextView>(R.id.training_name).setTextColor(toolbarLayout.getCompatColor(android.R.color.white))
            toolbarLayout.findViewById<AppCompatTextView>(R.id.label_training).setTextColor(toolbarLayout.getCompatColor(android.R.color.white))
        }

        // The whole block runs again on every training emission. Each run adds another currentStep
        // observer, sets the click listeners again and restarts the countdown.
        viewModel.training.observe(viewLifecycleOwner) { trainingMa ->
            viewModel.currentStep.observe(viewLifecycleOwner){
                currentStepId = it.id
            }
            //background color for all screen
            val categoryColor = trainingMa.sport.category?.colorInt ?: 0
            //next exercise duration text color
            requireView().findViewById<AppCompatTextView>(R.id.next_exercise_duration_text_view).setTextColor(categoryColor)

            (activity as? TrainingActivity)?.let {
                with(it.window) {
                    setBackgroundDrawable(ColorDrawable(categoryColor))
                    navigationBarColor = categoryColor
                    statusBarColor = categoryColor

                    // The light status bar flag exists only from API 23. Clearing it keeps the
                    // status bar icons light on the colored bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        it.window.decorView.systemUiVisibility =
                            it.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }
            }
            view.background = ColorDrawable(categoryColor)
            //control background color setup
            val controlLayout: LinearLayout = view.findViewById(R.id.rest_player_control_layout)

            // previous button
            val previousTrainingButton: AppCompatImageButton =
                controlLayout.findViewById(R.id.rest_player_previous_button)
            previousTrainingButton.background = createControlBackground(categoryColor)
            // The view model steps back first, then the back press leaves this screen. The flag
            // makes the resulting onPause leave the chronometer running.
            previousTrainingButton.setOnClickListener {
                isNextPreviousClicked = true
                viewModel.previous()

                activity?.onBackPressed()
            }

            // pause button
            controlLayout.findViewById<AppCompatImageButton>(R.id.rest_player_pause_button)
                .background = createControlBackground(categoryColor)
            controlLayout.findViewById<AppCompatImageButton>(R.id.rest_player_pause_button)
                .setOnClickListener {
                    // Passes the timer's elapsed value and this destination's id, and
                    // onViewCreated reads that value back as pausedTime.
                    val bundle = bundleOf(
                        "extra_key_timer_current_time" to view.findViewById<CountDownTimer>(R.id.rest_count_down_timer).elapsedTime,
                        "extra_key_fragment_id" to R.id.rest_fragment,
                    )
                    view.findNavController().navigate(R.id.action_rest_fragment_to_pause_fragment, bundle)
                }

            // next rest button
            val nextTrainingButton: AppCompatImageButton =
                controlLayout.findViewById(R.id.rest_player_next_button)
            nextTrainingButton.background = createControlBackground(categoryColor)
            nextTrainingButton.setOnClickListener {
                if (!it.isEnabled) return@setOnClickListener
                isNextPreviousClicked = true
                // Disabling the button itself ignores further taps and autoplay clicks until it
                // is enabled again.
                it.isEnabled = false

                // When the view model has no next exercise, the end-of-session cue plays before
                // leaving, unless a cue has already played.
                if(!isMediaPlaying) {
                    val nextIndex = viewModel.next(false)
                    if (nextIndex == null) {
                        Log.e("setOnClickListener", "setOnClickListener")
                        playExerciseSound(R.raw.not_timed_break_end)
                    }
                }
                // Posting runs goToNext on a later pass of the view's message queue, after this
                // click handler has returned.
                it.post { goToNext() }
            }

            val countDownTimer = view.findViewById<CountDownTimer>(R.id.rest_count_down_timer)
            // The rest length is the repetition count of the current exercise. With no exercise or
            // count, the delay is 0.
            val restExercise = viewModel.currentExercise.value
            Log.d("Rest count", "${restExercise?.repetition?.count} -- ${restExercise?.name}")
            val delayInSecond: Long
            // Fresh start: a count of 30 gives 30000. Resumed from pause: pausedTime 12 gives
            // 12000, and 1 stays 1.
            if(!isFromPause) {
                delayInSecond = (restExercise?.repetition?.count?.toLong()?.times(1000) ?: 0L)
            } else{
                isFromPause = false
                delayInSecond = if (pausedTime > 1) pausedTime * 1000 else pausedTime
            }

            countDownTimer.updateTime(
                time = delayInSecond,
                isFromPause = isFromPause,
                isRest = true,
                listener = {
                    (activity as? TrainingActivity)?.let {
                        // Autoplay reaches the next step through performClick, so it goes through
                        // the same guard and disabling as a user tap.
                        countDownTimer.cancel()
                        if (it.isAutoPlay) {
                            nextTrainingButton.performClick()
                        }
                        Log.e("onFinish", "onFinish")
                    }

                },
                timeListener = { seconde ->
                    (activity as? TrainingActivity)?.let {
                        // Only with sounds enabled. If no exercise follows, the last cue plays
                        // only when seconde is below 1. Otherwise, or when seconde is exactly 1
                        // with nothing following, break_end plays once seconde drops below 2.
                        if(it.playExerciseSound) {
                            val nextExerciseToLunch = viewModel.next(false)
                            if (nextExerciseToLunch == null && seconde < 1) {
                                if(!isMediaPlaying){
                                    playExerciseSound(R.raw.not_timed_break_end)
                                }
                            }else if (seconde < 2) {
                                if(!isMediaPlaying){
                                    playExerciseSound(R.raw.break_end)
                                }
                            }
                        }
                    }
                })
            countDownTimer.enableProgress(false)
            // The countdown restarts on every training emission, since this block runs each time.
            countDownTimer.start()

            // Next exercise details
            showNextExerciseDetails()
        }
        // Runs once per view creation, outside the observer, whether or not training has emitted.
        initChronometerIfNeeded()
    }

    /**
     * Uses the view model's next() result: null means the session is over, and otherwise the
     * pair's two parts decide which screen comes next.
     */
    private fun goToNext(){
        val nextExerciseToLunch = viewModel.next()

        if (nextExerciseToLunch == null) {
            context?.let {
                // The results screen gets the activity's training, total spent time and ids, plus
                // the filter extras of the launching intent.
                val intent = Intent(it, TrainingResultsStatisticsActivity::class.java)
                (activity as? TrainingActivity)?.training?.let { trainingMa ->
                    intent.putExtra("extra_key_training", trainingMa)
                }

                intent.putExtra(
                    "extra_key_training_id",
                    activity?.intent?.extras?.getInt("extra_key_training_id")
                )
                intent.putExtra(
                    "extra_key_total_spent_time",
                    (activity as? TrainingActivity)?.getGlobalTimerSpentTime()
                )

                intent.putExtra(
                    "key_to_Finish",
                    activity?.intent?.getStringExtra("key_to_Finish")
                )

                // Optional extras are copied only when the launching intent holds them, so the
                // results intent does not gain keys that were never set.
                activity?.intent?.let { notNullIntent ->
                    if (notNullIntent.hasExtra("key_training_filter_category_type")) {
                        intent.putExtra("key_training_filter_category_type", notNullIntent.getIntExtra("key_training_filter_category_type", 0))
                    }

                    if (notNullIntent.hasExtra("key_program_type_training")) {
                        intent.putExtra("key_program_type_training", notNullIntent.extras?.getBoolean("key_program_type_training", false))
                    }

                    if (notNullIntent.hasExtra("key_training_filter_item_type")) {
                        intent.putExtra(
                            "key_training_filter_item_type",
                            notNullIntent.extras?.get("key_training_filter_item_type") as ProfilingItem
                        )
                    }
                    if (notNullIntent.hasExtra("extra_key_activity_training_id")) {
                        intent.putExtra(
                            "extra_key_activity_training_id",
                            notNullIntent.extras?.getInt("extra_key_activity_training_id")
                        )
                    }

                    if (notNullIntent.hasExtra("arg_network")) {
                        intent.putExtra("arg_network", notNullIntent.extras?.getBoolean("arg_network"))
                    }
                }

                // The result comes back in trainingFinishResult, which may finish the training
                // activity.
                trainingFinishResult.launch(intent)
            }
        } else {
            val isRestExercise = viewModel.isRestExercise(nextExerciseToLunch.first, nextExerciseToLunch.second)
            if (isRestExercise) {
                // Two rests in a row navigate to this same destination, so the new fragment sets
                // up a fresh countdown.
                findNavController().navigate(R.id.action_rest_fragment_self)
            } else {
                findNavController().navigate(R.id.action_rest_fragment_to_training_live_fragment)
            }
        }
    }

    /**
     * Sets the activity's pause flag so that onResume knows to rebuild the countdown.
     */
    override fun onPause() {
        super.onPause()
        (activity as? TrainingActivity)?.isPauseState = true
        // The countdown stops here. onResume starts it again from the timer's elapsed value.
        view?.findViewById<CountDownTimer>(R.id.rest_count_down_timer)?.cancel()

        // The chronometer pauses only for real pauses. After a previous or next tap it keeps
        // running across screens.
        if (!isNextPreviousClicked) {
            (activity as? TrainingActivity)?.pauseOnlyChronometer()
        }
        isNextPreviousClicked = false
        //release sound player
        resetSoundPlayer()
    }

    /**
     * Rebuilds the countdown only after an onPause, then unlocks the next button and restarts the
     * chronometer.
     */
    override fun onResume() {
        super.onResume()
        // Send screen name to firebase
        val firebaseBundle = Bundle()
        // Sends the category and subcategory of this screen with the screen_view event.
        firebaseBundle.putString("categorie", "Activit\u00e9s")
        firebaseBundle.putString("sous_categorie", "Trainings")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", firebaseBundle)

        (activity as? TrainingActivity)?.let { activity ->
            if (activity.isPauseState) {
                view?.findViewById<CountDownTimer>(R.id.rest_count_down_timer)?.let { countDownTimer ->

                    val delayInSecond: Long
                    if(!isFromPause) {
                        // The elapsed value is scaled by 1000 in the same way onViewCreated scales
                        // the exercise count, so an elapsed value of 7 gives 7000.
                        delayInSecond = countDownTimer.getElapsedTime() * 1000
                    } else{
                        isFromPause = false
                        // Same rule as in onViewCreated: 12 becomes 12000, and 0 or 1 pass through
                        // unchanged.
                        delayInSecond = if (pausedTime > 1) pausedTime * 1000 else pausedTime
                    }

                    countDownTimer.updateTime(
                        time = delayInSecond,
                        isFromPause = isFromPause,
                        isRest = true,
                        listener = {
                            (this@RestFragment.activity as? TrainingActivity)?.let { currentActivity ->
                                countDownTimer.cancel()
                                // The next button is looked up through the view again because this
                                // callback does not capture it.
                                if (currentActivity.isAutoPlay) {
                                    view?.findViewById<LinearLayout>(R.id.rest_player_control_layout)
                                        ?.findViewById<AppCompatImageButton>(R.id.rest_player_next_button)
                                        ?.performClick()
                                }
                            }
                        },
                        timeListener = { seconde ->
                            if((this@RestFragment.activity as? TrainingActivity)?.playExerciseSound == true) {
                                // Same cue rule as in onViewCreated: the last cue only below 1
                                // second when nothing follows, break_end below 2 seconds.
                                val nextExerciseToLunch = viewModel.next(false)
                                if (nextExerciseToLunch == null && seconde < 1) {
                                    if(!isMediaPlaying){
                                        playExerciseSound(R.raw.not_timed_break_end)
                                    }
                                }else if (seconde < 2) {
                                    if(!isMediaPlaying){
                                        playExerciseSound(R.raw.break_end)
                                    }
                                }
                            }
                        })
                    countDownTimer.enableProgress(false)
                    countDownTimer.start()
                }
            }
        }
        // Unlocks the next button that the previous tap disabled, if this view is still in use.
        view?.findViewById<LinearLayout>(R.id.rest_player_control_layout)
            ?.findViewById<AppCompatImageButton>(R.id.rest_player_next_button)
            ?.isEnabled = true
        (activity as? TrainingActivity)?.isPauseState = false
        (activity as? TrainingActivity)?.startOnlyChronometer()
    }

    /**
     * Fills the next-exercise panel from the exercise that next(false) returns, or hides the panel
     * when there is none.
     */
    private fun showNextExerciseDetails() {
        val nextExerciseConstraintSet = ConstraintSet()
        // The constraint set starts as a copy of the panel's current constraints and is applied
        // only for rest or timed exercises.
        nextExerciseConstraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.next_exercise_information_layout))

        // Get next exercise
        val nextExerciseToLunch = viewModel.next(false)
        if(nextExerciseToLunch == null){
            requireView().findViewById<ConstraintLayout>(R.id.next_exercise_information_layout).isVisible = false
        }else {

            val nextExercise =
                viewModel.getExercise(nextExerciseToLunch.first, nextExerciseToLunch.second)
            Log.e(
                "nextExercise0 : " + nextExercise.name,
                "" + nextExercise.variantExerciseIndex
            )

            val nextExerciseTraining = (activity as? TrainingActivity)?.training
            var nextExerciseFinal =
                if (nextExerciseTraining != null) {
                    // Looks up the step with the exercise's stepId, then the same exercise with a
                    // non-zero variant index.
                    val stepFound =
                        nextExerciseTraining.steps?.find { it.id == nextExercise.stepId }
                    val exerciseVariantFound =
                        stepFound?.exercises?.find { it.id == nextExercise.id && it.variantExerciseIndex != 0 }
                    if (exerciseVariantFound != null && exerciseVariantFound.variants?.isNotEmpty() == true) {
                        // The variant index is copied onto the object the view model returned,
                        // which changes that object.
                        nextExercise.variantExerciseIndex =
                            exerciseVariantFound.variantExerciseIndex
                        // The index counts from 1, so index 2 shows variants[1].
                        val index = exerciseVariantFound.variantExerciseIndex
                        exerciseVariantFound.variants?.get(index - 1)
                            ?: nextExercise
                    } else {
                        nextExercise
                    }
                } else {
                    nextExercise
                }


            val isRestExercise = viewModel.isRestExercise(
                nextExerciseToLunch.first,
                nextExerciseToLunch.second
            )
            requireView().findViewById<AppCompatTextView>(R.id.next_exercise_name_text_view).apply {
                text = nextExerciseFinal.name
                // Pins the name to the parent's start and top, with its bottom against the machine
                // name and its end against the duration block.
                nextExerciseConstraintSet.connect(
                    id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                nextExerciseConstraintSet.connect(
                    id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                nextExerciseConstraintSet.connect(
                    id,
                    ConstraintSet.BOTTOM,
                    requireView().findViewById<AppCompatTextView>(R.id.next_exercise_machine_name_text_view).id,
                    ConstraintSet.TOP
                )
                nextExerciseConstraintSet.connect(
                    id,
                    ConstraintSet.END,
                    requireView().findViewById<ConstraintLayout>(R.id.next_exercise_time_duration_layout).id,
                    ConstraintSet.START
                )
            }
            requireView().findViewById<AppCompatTextView>(R.id.next_exercise_machine_name_text_view)
                .apply {
                    // An empty or null machine shows the no-machines label.
                    text = if (nextExerciseFinal.machine.isNullOrEmpty()) {
                        this.context.getString(R.string.no_machines_label)
                    } else {
                        nextExerciseFinal.machine
                    }
                }

            // Rest and timed exercises show a mm : ss duration. Others show the count and its
            // unit, such as 12 and the unit string.
            if (isRestExercise || nextExerciseFinal.repetition.unit == "time") {
                nextExerciseConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.next_exercise_information_layout))

                if (isRestExercise) {
                    // A rest has no machine, so the machine line is hidden and the constraints
                    // above define the layout.
                    requireView().findViewById<AppCompatTextView>(R.id.next_exercise_machine_name_text_view).isVisible =
                        false
                }
                showTimerUnitType(nextExerciseFinal.repetition.count)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.next_exercise_time_duration_layout).isVisible =
                    false
                requireView().findViewById<AppCompatTextView>(R.id.next_exercise_count_text_view).isVisible =
                    true
                requireView().findViewById<AppCompatTextView>(R.id.next_exercise_unit_text_view).isVisible =
                    true

                requireView().findViewById<AppCompatTextView>(R.id.next_exercise_count_text_view).text =
                    nextExerciseFinal.repetition.count.toString()
                requireView().findViewById<AppCompatTextView>(R.id.next_exercise_unit_text_view).text =
                    nextExerciseFinal.repetition.unit
            }
        }
    }

    /**
     * Treats count as seconds and shows the duration block instead of count and unit. For example,
     * 95 gives "01 : 35" and 5 gives "00 : 05".
     */
    private fun showTimerUnitType(count: Int) {
        requireView().findViewById<ConstraintLayout>(R.id.next_exercise_time_duration_layout).isVisible =
            true
        requireView().findViewById<AppCompatTextView>(R.id.next_exercise_count_text_view).isVisible =
            false
        requireView().findViewById<AppCompatTextView>(R.id.next_exercise_unit_text_view).isVisible =
            false
        requireView().findViewById<AppCompatTextView>(R.id.next_exercise_duration_text_view).text =
            String.format(
                Locale.getDefault(),
                "%02d : %02d",
                count / 60,
                count % 60
            )
    }

    override fun onDestroy() {
        // The view is normally gone by onDestroy, so this only cancels when a view still exists.
        // onPause has already cancelled the timer.
        val countdownTimer = view?.findViewById<CountDownTimer>(R.id.rest_count_down_timer)
        countdownTimer?.cancel()

        super.onDestroy()
    }

    /**
     * Oval background filled with the category color, with a white 2 dp outline. The oval mask
     * keeps the white ripple inside the circle.
     */
    private fun createControlBackground(color: Int): RippleDrawable {
        val context = requireContext()
        val rippleColor = context.getCompatColorStateList(android.R.color.white)
        val contentDrawable = ShapeWithStrokeDrawable(
            OvalShape(),
            color,
            context.getCompatColor(android.R.color.white),
            context.dpF(2)
        )
        val maskDrawable = ShapeDrawable(OvalShape())

        return RippleDrawable(rippleColor, contentDrawable, maskDrawable)
    }

    override fun onStart() {
        super.onStart()
        // Hides the activity's info and switch icons each time the fragment starts.
        hideInfoAndSwitchIcon()
    }

    private fun hideInfoAndSwitchIcon() {
        (activity as? TrainingActivity)?.run {
            findViewById<AppCompatImageView>(R.id.info_image_view).isGone = true
            findViewById<AppCompatImageView>(R.id.switch_image_view).isGone = true
        }
    }

    private fun initChronometerIfNeeded() {
        (activity as? TrainingActivity)?.run {
            // Asks the activity to start its chronometer with a white color if it needs to.
            startChronoIfNeeded(android.R.color.white)
        }
    }

    internal fun playExerciseSound(soundId: Int) {
        isMediaPlaying = true
        // MediaPlayer.create returns null when it fails. No sound plays then, but the flag stays
        // set until onPause.
        soundMediaPlayer = MediaPlayer.create(context, soundId)?.apply {
            start()
        }
    }

    private fun resetSoundPlayer() {
        // Stops the player and drops the reference, so the next cue creates a new one.
        soundMediaPlayer?.stop()
        soundMediaPlayer = null
        isMediaPlaying = false
    }
}
