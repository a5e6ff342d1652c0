/*
 * Runs one live training exercise: it plays a looping demo video, shows a launch countdown, then
 * counts down the exercise or shows its repetition count, and moves on to the next exercise or the
 * results screen. The exercise arrives through TrainingViewModel LiveData observed in subscribeUi,
 * and loadExerciseDetail picks the flow from the repetition unit. For timed units the flow is
 * initLaunceTimer, then callExerciseTimer, then initExerciseTimer. A separate one-shot ExoPlayer
 * plays cue sounds near the start and end of each countdown. The players, both CountDownTimers and
 * the saved positions are shared fields: lifecycle callbacks, buffering events and the pause
 * screen save and restore them through the argument bundle keys in the companion object.
 */
package fr.elnobex.neoness.app.ui.training.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingResultsStatisticsActivity
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.app.view.extension.setMargin
import fr.elnobex.neoness.app.view.extension.setPadding
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.TrainingExercise
import java.io.File
import java.util.Locale

/**
 * Must be hosted by TrainingActivity, since the view model, chronometer, toolbar and settings all
 * come from it. Player and timer fields live on the fragment instance, so they outlast the view
 * between onPause/onStop and onStart/onResume.
 */
class LiveTrainingFragment : Fragment(), LifecycleObserver {

    /**
     * Video player; null while released. initPlayer builds it only when it is null, and
     * releasePlayer puts it back to null.
     */
    private var player: ForwardingPlayer? = null
    /**
     * Cue-sound player. Null means no cue is loaded, and the tick handlers test for null so each
     * cue is created once, not on every tick.
     */
    private var soundExoPlayer: ForwardingPlayer? = null
    /**
     * Saved video position in milliseconds. initPlayer seeks to it when it is above zero.
     */
    private var videoPlayerTime: Long = 0
    /**
     * Saved cue-sound position in milliseconds. It is kept across buffering and pause, and
     * resetSoundPlayer sets it to zero.
     */
    private var soundPlayerTime: Long = 0
    /**
     * Exercise shown now. It may be a variant of the one emitted by the view model, and
     * releaseEverything clears it.
     */
    var currentExercise: TrainingExercise? = null
    /**
     * Local file path or remote address of the demo video, set by loadExerciseDetail and read by
     * loadVideo.
     */
    private var videoUrl: String? = null
    /**
     * Exercise countdown. It is cancelled and nulled on buffering, pause, release and variant
     * switch.
     */
    private var timer: CountDownTimer? = null
    /**
     * Launch countdown that runs before a timed exercise starts.
     */
    private var launchTimer: CountDownTimer? = null
    /**
     * Whole seconds left in the exercise, not time elapsed. onTick rewrites it, and it is sent to
     * the pause screen so the countdown can resume from there.
     */
    private var timerElapsedTime: Long = 0
    /**
     * Whole seconds left in the launch countdown. initPlayer restarts the countdown when this is
     * above zero.
     */
    private var launchTimerElapsedTime: Long = 0
    /**
     * Id of the step being played, taken from currentStep. It is used to find this exercise inside
     * the activity's training steps.
     */
    var currentStepId: Int = 0

    /**
     * Set after the first non-break exercise emission has been handled, so later emissions of
     * currentExercise do not rebuild the screen.
     */
    private var isSubscribed: Boolean = false
    /**
     * True for counted (non-timed) units. Together with isFiveSecsTimerFinished it gates pause,
     * variant switch and info, and it blocks the exercise timer and duration text updates.
     */
    private var isNotExerciseUnitTimeType = false
    /**
     * True once the launch countdown has finished, or when resuming from pause. callExerciseTimer
     * starts nothing until it is set.
     */
    private var isFiveSecsTimerFinished = false
    /**
     * True when the view was built from pause-screen arguments. The launch countdown is then
     * skipped and the restored remaining time is kept.
     */
    private var isFromPause: Boolean = false
    /**
     * Set by next/previous so that releasePlayer leaves the activity chronometer running across
     * the navigation. releasePlayer clears it each time it runs.
     */
    private var isNextPreviousClicked: Boolean = false
    /**
     * Side of the square video area in pixels; 0 means not yet sized. releasePlayer resets it so
     * the next surface callback lays the view out again.
     */
    var playerWidthHeight = 0
    /**
     * Guards goToNext so the results screen is launched only once for this fragment instance.
     */
    private var isStatisticsCalled = false
    /**
     * True while a cue sound has been started. It keeps tick handlers from starting another cue,
     * and the READY handler uses it to decide whether to resume the sound.
     */
    private var isSoundPlaying = false

    /**
     * Lazy, so the activity is only read on first use. Any use before attachment, or from another
     * host activity, throws IllegalStateException.
     */
    private val viewModel: TrainingViewModel by lazy {
        (activity as? TrainingActivity)?.trainingViewModel
            ?: throw IllegalStateException("Activity is not attached")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        setHasOptionsMenu(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_training, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_training, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Resets subscription state so the currentExercise observer handles its next emission for
        // this view.
        isSubscribed = false
        releaseEverything()
        (activity as? TrainingActivity)?.run {
            findViewById<AppCompatTextView>(R.id.label_training)
                .setTextColor(this.getCompatColor(R.color.brownish_grey))

            // chrono
            findViewById<Chronometer>(R.id.training_chronometer)
                .setTextColor(this.getCompatColor(R.color.brownish_grey))
        }

        // Arguments holding the timer key mean the pause screen navigated back here, so the saved
        // countdown and player positions are restored.
        if (arguments != null && arguments?.containsKey(EXTRA_KEY_TIMER_CURRENT_TIME) == true) {
            isFromPause = true
            // All three keys are written together in the pause click handler, so the Long casts
            // rely on that bundle being the source.
            timerElapsedTime = requireArguments().get(EXTRA_KEY_TIMER_CURRENT_TIME) as Long
            soundPlayerTime = requireArguments().get(EXTRA_KEY_SOUND_PLAYER_CURRENT_TIME) as Long
            videoPlayerTime = requireArguments().get(EXTRA_KEY_VIDEO_PLAYER_CURRENT_TIME) as Long
            // Clears the arguments so that a later view rebuild starts a fresh exercise instead of
            // restoring the pause state again.
            arguments = null
        } else {
            // A fresh start: the launch countdown must run again and the unit type is worked out
            // again in loadExerciseDetail.
            isFiveSecsTimerFinished = false
            isNotExerciseUnitTimeType = false
            timerElapsedTime = 0
        }

        view.findViewById<ProgressBar>(R.id.live_training_step_video_progress)
            .visibility = View.VISIBLE

        // Order matters: the control listeners are attached before subscribeUi, whose observers
        // may load the exercise and start timers right away.
        initPlayerControl()
        initAutoPlayOrSoundLocal()
        subscribeUi()
    }

    /**
     * Sets the autoplay and sound toggle icons from the activity's flags. Each click flips a flag
     * and calls this method again, which redraws both icons and sets the listeners again.
     */
    private fun initAutoPlayOrSoundLocal() {
        (activity as? TrainingActivity)?.run {
            requireView().findViewById<AppCompatImageView>(R.id.live_training_auto_play)
                .setOnClickListener {
                    isAutoPlay = !isAutoPlay
                    initAutoPlayOrSoundLocal()
                }

            requireView().findViewById<AppCompatImageView>(R.id.live_training_play_sound)
                .setOnClickListener {
                    playExerciseSound = !playExerciseSound
                    initAutoPlayOrSoundLocal()
                }

            if (isAutoPlay) {
                requireView().findViewById<AppCompatImageView>(R.id.live_training_auto_play)
                    .setImageResource(R.drawable.ic_autoplay)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.live_training_auto_play)
                    .setImageResource(R.drawable.ic_autoplay_off)
            }

            if (playExerciseSound) {
                requireView().findViewById<AppCompatImageView>(R.id.live_training_play_sound)
                    .setImageResource(R.drawable.ic_volume)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.live_training_play_sound)
                    .setImageResource(R.drawable.ic_mute)
            }
        }
    }


    /**
     * onStart and onResume both create the player only if it is missing. Whichever comes first
     * builds it, and the other one is a no-op.
     */
    override fun onStart() {
        super.onStart()
        if (player == null) {
            initPlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        if (player == null) {
            initPlayer()
        }
        initWindow()
    }

    /**
     * Releases the video when the fragment leaves the foreground. releasePlayer saves the position
     * first, and initPlayer seeks back to it later.
     */
    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    /**
     * The cue sound is released only on stop, not on pause. Its position is cleared, so a stopped
     * cue is not resumed.
     */
    override fun onStop() {
        super.onStop()
        releasePlayer()
        resetSoundPlayer()
    }

    private fun initChronometerIfNeeded() {
        (activity as? TrainingActivity)?.startChronoIfNeeded(R.color.brownish_grey)
    }

    /**
     * Builds a fresh one-shot player for a raw sound resource and prepares it without starting it.
     * playCurrentExerciseSound starts it later, only if sound is on. Nothing happens when the
     * fragment is detached or has no view.
     */
    private fun initSoundExoPlayer(rawID: Int) {
        if (isAdded) view?.context?.run {

            // Repeat is off so a cue plays once and then stays ended until resetSoundPlayer
            // replaces it.
            soundExoPlayer = ForwardingPlayer(ExoPlayer.Builder(this).build()).apply {
                this.repeatMode = Player.REPEAT_MODE_OFF
            }

            val rawSourceUri: Uri = RawResourceDataSource.buildRawResourceUri(rawID)
            val mediaItem = MediaItem.fromUri(rawSourceUri)
            soundExoPlayer?.setMediaItem(mediaItem)
            soundExoPlayer?.prepare()
        }
    }

    /**
     * Creates the video player and wires buffering and sizing events to the timers and layout. It
     * then restores any saved position or unfinished launch countdown and starts playback.
     */
    private fun initPlayer() {
        if (player == null) {
            player = context?.run { ForwardingPlayer(SimpleExoPlayer.Builder(this).build()) }
            requireView().findViewById<PlayerView>(R.id.video_player_control)?.run {
                this@LiveTrainingFragment.player?.apply {
                    // The demo video loops for the whole exercise.
                    repeatMode = Player.REPEAT_MODE_ALL
                    addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            super.onPlaybackStateChanged(playbackState)
                            when (playbackState) {
                                Player.STATE_IDLE -> Log.e("Player", "STATE_IDLE")
                                // While buffering, the spinner shows only if a video address is
                                // known. The cue sound is paused at its saved position, and the
                                // exercise countdown is cancelled so time does not run out while
                                // the video is stalled.
                                Player.STATE_BUFFERING -> {
                                    val progress =
                                        requireView().findViewById<ProgressBar>(R.id.live_training_step_video_progress)
                                    if (videoUrl != null) {
                                        progress?.visibility = VISIBLE
                                    } else {
                                        progress?.visibility = GONE
                                    }

                                    // Saved here so the READY branch can seek the cue back to the
                                    // same point.
                                    soundPlayerTime = soundExoPlayer?.currentPosition ?: 0L
                                    soundExoPlayer?.playWhenReady = false
                                    Log.e("Player", "STATE_BUFFERING")
                                    // Only the timer object is cancelled; timerElapsedTime keeps
                                    // the seconds left from the last tick, and the countdown
                                    // restarts from there.
                                    timer?.cancel()
                                    timer = null
                                }
                                // On READY the spinner hides and a paused cue resumes, but only if
                                // it was playing and the launch countdown is over. For timed units
                                // the countdown restarts from timerElapsedTime.
                                Player.STATE_READY -> {
                                    Log.e("Player", "STATE_READY")
                                    val progress =
                                        requireView().findViewById<ProgressBar>(R.id.live_training_step_video_progress)
                                    progress?.visibility = GONE
                                    soundExoPlayer?.run {
                                        if (isSoundPlaying && isFiveSecsTimerFinished) {
                                            seekTo(soundPlayerTime)
                                            playWhenReady = true
                                        }
                                    }
                                    // callExerciseTimer starts nothing until the launch countdown
                                    // has finished. While the countdown still runs, this READY
                                    // event leaves the exercise timer alone.
                                    if (currentExercise?.repetition?.unit == "time" || currentExercise?.repetition?.unit == "Respirations") {
                                        callExerciseTimer()
                                    }
                                }
                                Player.STATE_ENDED -> Log.e("Player", "STATE_ENDED")
                            }
                        }

                        // Makes the video, the launch timer overlay and the specificity caption
                        // square, using the smaller surface side. Example: 1080 by 720 gives 720
                        // by 720. This runs once per player lifetime because of the zero check.
                        override fun onSurfaceSizeChanged(width: Int, height: Int) {
                            super.onSurfaceSizeChanged(width, height)
                            if (playerWidthHeight == 0) {
                                playerWidthHeight = if (height >= width) width else height

                                // set videoPlayerControl layout params
                                val videoPlayerParams =
                                    requireView().findViewById<PlayerView>(R.id.video_player_control)
                                        .layoutParams
                                videoPlayerParams.width = playerWidthHeight
                                videoPlayerParams.height = playerWidthHeight

                                // set captionLayer layout params
                                val captionLayerParams =
                                    requireView().findViewById<AppCompatTextView>(R.id.launch_timer_text_view).layoutParams
                                captionLayerParams.width = playerWidthHeight
                                captionLayerParams.height = playerWidthHeight

                                // Puts the variant switch icon in the top-start corner of the
                                // video view, with a 16 margin and 8 padding as passed to the
                                // helpers.
                                val switchParams =
                                    ConstraintLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        topToTop =
                                            requireView().findViewById<PlayerView>(R.id.video_player_control).id
                                        startToStart =
                                            requireView().findViewById<PlayerView>(R.id.video_player_control).id
                                    }
                                switchParams.setMargin(
                                    16,
                                    requireView().findViewById<AppCompatImageView>(R.id.live_training_switch_icon)
                                )
                                requireView().findViewById<AppCompatImageView>(R.id.live_training_switch_icon)
                                    .setPadding(8)

                                // The specificity caption spans the bottom edge of the video view.
                                val specParams =
                                    ConstraintLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        bottomToBottom =
                                            requireView().findViewById<PlayerView>(R.id.video_player_control).id
                                        startToStart =
                                            requireView().findViewById<PlayerView>(R.id.video_player_control).id
                                        endToEnd =
                                            requireView().findViewById<PlayerView>(R.id.video_player_control).id
                                    }
                                requireView().findViewById<AppCompatTextView>(R.id.live_training_specifity_text_view)
                                    ?.run {
                                        // Posted so the new params apply after the current layout
                                        // pass. The width uses the callback's surface width and
                                        // height, not the text view's own size.
                                        post {
                                            layoutParams = specParams
                                            layoutParams.width =
                                                if (height >= width) width else height

                                            // The caption is shown only when the exercise has a
                                            // non-empty specificity text.
                                            currentExercise?.repetition?.specificity.run {
                                                if (this.isNullOrEmpty()) {
                                                    visibility = View.GONE
                                                } else {
                                                    text = currentExercise?.repetition?.specificity
                                                    visibility = View.VISIBLE
                                                }
                                            }

                                        }
                                    }
                            }
                        }
                    })
                }
                // The view is attached to the player here; releasePlayer detaches it.
                setPlayer(this@LiveTrainingFragment.player)
            }

            // Reloads the video after a release, because the new player has no media item.
            videoUrl?.let { loadVideo() }
            // Example: paused at 12,000 ms, the video restarts at 12 s instead of from the
            // beginning.
            if (videoPlayerTime > 0) player?.seekTo(videoPlayerTime)
            // A launch countdown cut short by release resumes with the seconds it had left, since
            // releasePlayer cancels the timer but keeps the count.
            if (launchTimerElapsedTime > 0) initLaunceTimer()
            initChronometerIfNeeded()
            player?.playWhenReady = true
        }
    }

    /**
     * Saves the video position, releases the player, cancels both timers and detaches the view.
     * Remaining seconds stay in the fields so initPlayer and the pause flow can resume from them.
     */
    private fun releasePlayer() {
        // Must be read before release, because the player is nulled right after.
        videoPlayerTime = player?.currentPosition ?: 0

        player?.release()
        player = null

        timer?.cancel()
        timer = null

        launchTimer?.cancel()
        launchTimer = null

        // Inside run, player is the PlayerView's own property, so this detaches the view from the
        // released player and leaves the fragment field alone.
        requireView().findViewById<PlayerView>(R.id.video_player_control)?.run {
            player = null
        }

        // stop chrono if not next/previous
        if (!isNextPreviousClicked)
            (activity as? TrainingActivity)?.pauseOnlyChronometer()

        // The flag covers one release only, so a later ordinary pause stops the chronometer again.
        isNextPreviousClicked = false
        // Forces the square layout to be worked out again when a new player reports its surface
        // size.
        playerWidthHeight = 0
    }

    /**
     * Wires pause, next and previous. Each of them releases the current playback before
     * navigating, so timers from this screen cannot fire after it is left.
     */
    private fun initPlayerControl() {
        val playerControl =
            requireView().findViewById<LinearLayout>(R.id.live_training_step_player_control_layout)
        playerControl.findViewById<AppCompatImageButton>(R.id.live_training_step_player_pause_button)
            .run {
                background = createControlBackground()

                setOnClickListener {
                    // Pause works only after the launch countdown, or for counted exercises.
                    // Before that there is no exercise time worth saving.
                    if (isFiveSecsTimerFinished || isNotExerciseUnitTimeType) {
                        soundPlayerTime = soundExoPlayer?.currentPosition ?: 0L
                        videoPlayerTime = player?.currentPosition ?: 0L
                        // The positions are read before releaseEverything releases the player.
                        releaseEverything()

                        // The pause screen gets the remaining seconds and both positions;
                        // onViewCreated reads them back. The fragment and step ids tell that
                        // screen where it was opened from.
                        val bundle = bundleOf(
                            EXTRA_KEY_TIMER_CURRENT_TIME to timerElapsedTime,
                            EXTRA_KEY_SOUND_PLAYER_CURRENT_TIME to soundPlayerTime,
                            EXTRA_KEY_VIDEO_PLAYER_CURRENT_TIME to videoPlayerTime,
                            EXTRA_KEY_FRAGMENT_ID to R.id.training_live_fragment,
                            EXTRA_KEY_STEP_ID to currentStepId
                        )

                        // navigate to the pause screen
                        this.findNavController()
                            .navigate(
                                R.id.action_training_live_fragment_to_pause_fragment,
                                bundle
                            )
                    }
                }
            }

        // Next ends the exercise early and moves through goToNext to the rest screen, a new live
        // screen or the results.
        playerControl.findViewById<AppCompatImageButton>(R.id.live_training_step_player_next_button)
            .run {
                background = createControlBackground()

                setOnClickListener {
                    // When next(false) returns null, the same result goToNext treats as the end of
                    // the training, a closing cue plays unless another cue is already playing.
                    if (!isSoundPlaying && viewModel.next(false) == null) {
                        soundExoPlayer?.playWhenReady = false
                        initSoundExoPlayer(R.raw.not_timed_break_end)
                        playCurrentExerciseSound()
                    }
                    (activity as? TrainingActivity)?.isPauseState = false
                    isNextPreviousClicked = true
                    // Disabled so a second tap cannot advance the view model again while
                    // navigation is pending.
                    this.isEnabled = false
                    releaseEverything()

                    goToNext()
                }
            }
        playerControl.findViewById<AppCompatImageButton>(R.id.live_training_step_player_previous_button)
            .run {
                background = createControlBackground()

                // Previous steps the view model back, then pops the back stack so the earlier
                // screen shows again.
                setOnClickListener {
                    (activity as? TrainingActivity)?.isPauseState = false
                    isNextPreviousClicked = true
                    releaseEverything()

                    viewModel.previous()
                    activity?.onBackPressed()
                }
            }
    }

    /**
     * Stops everything bound to the current exercise: timers, launch state and spinner. The player
     * is released but the field stays set, unlike in releasePlayer.
     */
    private fun releaseEverything() {
        // Clearing the exercise keeps the READY handler from starting an exercise timer for an
        // exercise that has been left.
        currentExercise = null
        launchTimer?.cancel()
        timer?.cancel()
        timer = null
        launchTimer = null
        isFiveSecsTimerFinished = false
        requireView().findViewById<ProgressBar>(R.id.live_training_step_video_progress)
            ?.visibility = GONE
        player?.release()
    }

    /**
     * Advances the view model. A null result means the training is over, so the statistics screen
     * opens with extras copied from the activity's intent. Otherwise it navigates to a rest screen
     * or to a fresh copy of this screen.
     */
    private fun goToNext() {
        val next = viewModel.next()

        Log.d(TAG, "goToNext: ")

        if (next == null) {
            // isAdded and isStatisticsCalled keep the results screen from launching twice, for
            // example after both the autoplay click and a manual click.
            if (isAdded && !isStatisticsCalled) {
                isStatisticsCalled = true
                context?.run {
                    val intent = Intent(this, TrainingResultsStatisticsActivity::class.java)
                    (activity as? TrainingActivity)?.apply {
                        if (this.training != null) {
                            // Each optional extra is copied only when the activity's intent has
                            // it, so the results screen sees the same filter and program context.
                            intent.putExtra("extra_key_training", this.training!!)
                        }
                    }
                    intent.putExtra(
                        "extra_key_training_id",
                        (activity as? TrainingActivity)?.intent?.extras?.getInt("extra_key_training_id")
                    )
                    intent.putExtra(
                        "extra_key_total_spent_time",
                        (activity as? TrainingActivity)?.getGlobalTimerSpentTime()
                    )

                    intent.putExtra(
                        "key_to_Finish",
                        activity?.intent?.getStringExtra("key_to_Finish")
                    )
                    if (activity?.intent?.hasExtra("key_training_filter_category_type") == true)
                        intent.putExtra(
                            "key_training_filter_category_type",
                            activity?.intent?.getIntExtra("key_training_filter_category_type", 0)
                        )

                    if (activity?.intent?.hasExtra("key_program_type_training") == true)
                        intent.putExtra(
                            "key_program_type_training",
                            activity?.intent?.extras?.getBoolean("key_program_type_training", false)
                        )

                    if (activity?.intent?.hasExtra("key_training_filter_item_type") == true)
                        intent.putExtra(
                            "key_training_filter_item_type",
                            activity?.intent?.extras?.get("key_training_filter_item_type") as ProfilingItem
                        )

                    if (activity?.intent?.hasExtra("arg_network") == true)
                        intent.putExtra(
                            "arg_network",
                            activity?.intent?.extras?.getBoolean("arg_network")
                        )

                    if (activity?.intent?.hasExtra("extra_key_activity_training_id") == true)
                        intent.putExtra(
                            "extra_key_activity_training_id",
                            activity?.intent?.extras?.getInt("extra_key_activity_training_id")
                        )

                    // Launched for a result: trainingFinishResult finishes the activity when the
                    // results screen returns OK.
                    trainingFinishResult.launch(intent)
                }
            }

        } else {
            // Navigation throws IllegalArgumentException when the action cannot be resolved from
            // the current destination. It is caught so a late or repeated call does not crash.
            try {
                // Rest exercises get their own screen. Any other exercise reloads this screen
                // through a self action, which builds a new fragment instance with clean state.
                if (viewModel.isRestExercise(next.first, next.second)) {
                    findNavController().navigate(R.id.action_training_live_fragment_to_restFragment)
                } else {
                    findNavController().navigate(R.id.action_training_live_fragment_self)
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gives the activity window a white background, navigation bar and status bar, and hides the
     * back icon while an exercise is live.
     */
    private fun initWindow() {
        (activity as? TrainingActivity)?.run {
            findViewById<AppCompatImageView>(R.id.back_icon_image_view)?.visibility = View.GONE
            val trainingToolbar =
                findViewById<Toolbar>(R.id.training_toolbar).findViewById<ConstraintLayout>(R.id.training_toolbar_layout)
            trainingToolbar.findViewById<AppCompatTextView>(R.id.label_training)
                .setTextColor(trainingToolbar.getCompatColor(R.color.brownish_grey))

            getWindow().apply {
                setBackgroundDrawable(ColorDrawable(getCompatColor(android.R.color.white)))
                navigationBarColor = getCompatColor(android.R.color.white)

                // white status bar with dark icons
                statusBarColor = getCompatColor(android.R.color.white)
                // The light status bar flag, which gives dark icons, exists only from API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    decorView.systemUiVisibility =
                        decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }

            }
        }
    }

    /**
     * Binds view model LiveData to the screen. training sets the category colours, currentIndices
     * the previous button, currentStep the step id and name, and currentExercise the exercise
     * shown.
     */
    private fun subscribeUi() {
        // The category colour falls back to 0 when the sport or category is missing.
        viewModel.training.observe(viewLifecycleOwner) {
            (activity as? TrainingActivity)?.run {
                findViewById<Toolbar>(R.id.training_toolbar).findViewById<ConstraintLayout>(R.id.training_toolbar_layout)
                    .run {
                        findViewById<AppCompatTextView>(R.id.training_name).text = it.name
                        findViewById<AppCompatTextView>(R.id.training_name).setTextColor(
                            it.sport?.category?.colorInt ?: 0
                        )

                    }
            }

            requireView().findViewById<ConstraintLayout>(R.id.time_duration_layout).background =
                ShapeWithStrokeDrawable(
                    OvalShape(),
                    requireContext().getCompatColor(android.R.color.white),
                    it.sport?.category?.colorInt ?: 0,
                    requireContext().dpF(2)
                )

            requireView().findViewById<AppCompatTextView>(R.id.duration_text_view)
                .setTextColor(it.sport?.category?.colorInt ?: 0)

            requireView().findViewById<AppCompatTextView>(R.id.live_training_step_count_text_view)
                .setTextColor(it.sport?.category?.colorInt ?: 0)
        }

        viewModel.currentIndices.observe(viewLifecycleOwner) { indices ->
            requireView().findViewById<AppCompatImageButton>(R.id.live_training_step_player_previous_button)
                .run {
                    // No previous button on the first exercise of the first step, index pair (0,
                    // 0).
                    visibility = if (indices == Pair(0, 0)) View.INVISIBLE else View.VISIBLE
                }
        }

        viewModel.currentStep.observe(viewLifecycleOwner) {
            // Stored before currentExercise is handled, because variant lookups search the
            // training by this step id.
            currentStepId = it.id
            requireView().findViewById<AppCompatTextView>(R.id.live_training_step_name_text_view)
                .text = it.name
        }

        viewModel.currentExercise.observe(viewLifecycleOwner) {
            // Only the first non-break emission is handled, and break exercises are ignored.
            if (!isSubscribed && !it.isBrake) {
                currentExercise = it

                (activity as? TrainingActivity)?.run {
                    requireView().findViewById<AppCompatImageView>(R.id.live_training_switch_icon)
                        .run {
                            // The switch icon shows only when the exercise has variants.
                            visibility = if (it.variants?.isNotEmpty() == true) View.VISIBLE
                            else View.GONE

                            setOnClickListener { _ ->

                                if (isFiveSecsTimerFinished || isNotExerciseUnitTimeType) {
                                    // update curr Exercise
                                    val currE: TrainingExercise = it
                                    // Cycles the variant index, where 0 is the base exercise and k
                                    // means variants[k-1]. With 2 variants it goes 0, 1, 2, then
                                    // back to 0.
                                    if (currE.variants?.isNotEmpty() == true && currE.variantExerciseIndex != currE.variants.size)
                                        currE.variantExerciseIndex = currE.variantExerciseIndex + 1
                                    else
                                        currE.variantExerciseIndex = 0

                                    // update exercise object
                                    training?.steps?.forEach { step ->
                                        step.exercises.forEach { exercise ->
                                            if (currentStepId == step.id && currE.id == exercise.id) {
                                                // The choice is written back into the activity's
                                                // training, so it is restored when this exercise is
                                                // shown again.
                                                exercise.variantExerciseIndex = currE.variantExerciseIndex
                                            }
                                        }
                                    }

                                    // update current exercise
                                    currentExercise =
                                        if (currE.variantExerciseIndex != 0 && currE.variants?.isNotEmpty() == true)
                                            // Index 1 maps to the first variant, so the list is
                                            // read at index minus one.
                                            currE.variants[currE.variantExerciseIndex - 1]
                                        else
                                            currE
                                    // A switch restarts the exercise from scratch: timers, launch
                                    // state, saved positions and cue sound are cleared before the
                                    // new variant loads.
                                    launchTimer?.cancel()
                                    timer?.cancel()
                                    launchTimer = null
                                    timer = null
                                    isFiveSecsTimerFinished = false
                                    isFromPause = false
                                    timerElapsedTime = 0L
                                    soundPlayerTime = 0L
                                    videoPlayerTime = 0L
                                    resetSoundPlayer()
                                    loadExerciseDetail()
                                }
                            }
                        }

                    // Brings back a variant chosen earlier. The first exercise in this step with
                    // the same id and a non-zero variant index gives the variant to show.
                    val curExercise =
                        training?.steps?.firstOrNull { step -> step.id == currentStepId }
                            ?.exercises?.firstOrNull { exercise -> exercise.id == it.id && exercise.variantExerciseIndex != 0 }
                    if (curExercise?.variants?.isNotEmpty() == true) {
                        it.variantExerciseIndex = curExercise.variantExerciseIndex
                        currentExercise =
                            curExercise.variants[curExercise.variantExerciseIndex - 1]
                    }


                    findViewById<AppCompatImageView>(R.id.info_image_view)?.run {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            // Opening the details pauses the timers and only the chronometer. The
                            // video keeps its player, and trainingResult restarts the timing on
                            // return.
                            if (isFiveSecsTimerFinished || isNotExerciseUnitTimeType) {
                                launchTimer?.cancel()
                                timer?.cancel()
                                // stop only chrono when click infos
                                (activity as? TrainingActivity)?.pauseOnlyChronometer()
                                // The variant's id is sent if a variant is shown, and 0 if no
                                // exercise is set.
                                trainingResult.launch(
                                    Intent(
                                        activity,
                                        ExerciseDetailsActivity::class.java
                                    ).apply {
                                        putExtra(
                                            "extra_key_exercise_id",
                                            currentExercise?.id ?: 0
                                        )
                                        putExtra("extra_key_is_from_live_training", true)
                                    }
                                )
                            }
                        }
                    }
                }

                requireView().apply {
                    findViewById<AppCompatTextView>(R.id.current_exercise_name)
                        .text = currentExercise?.name
                    loadExerciseDetail()

                }
            }

            // Set after handling, so a break emission never marks the observer as subscribed.
            if (!it.isBrake) isSubscribed = true
        }
    }

    /**
     * Lays out the current exercise by repetition unit and then loads its video. Rest exercises
     * are skipped because they have their own screen.
     */
    private fun loadExerciseDetail() {
        if (!viewModel.isRestExercise()) {
            currentExercise?.run {
                requireView().findViewById<ProgressBar>(R.id.live_training_step_video_progress)
                    .visibility = VISIBLE

                requireView().findViewById<AppCompatTextView>(R.id.current_exercise_name)
                    .text = currentExercise?.name

                requireView().findViewById<AppCompatTextView>(R.id.live_training_specifity_text_view).visibility =
                    View.GONE

                // "time" and "Respirations" are both counted down in seconds after a launch
                // countdown. Any other unit is a plain count with no timer.
                when (this.repetition.unit) {
                    "time" -> {
                        // For "time" the count is used as seconds. When resuming from pause, the
                        // restored remaining time is kept.
                        if (!isFromPause) timerElapsedTime = this.repetition.count.toLong()

                        // time duration
                        requireView().findViewById<ConstraintLayout>(R.id.time_duration_layout)
                            .run {
                                visibility = VISIBLE
                            }

                        requireView().findViewById<AppCompatTextView>(R.id.launch_timer_text_view)
                            .visibility = VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.time_duration_layout)
                            .bringToFront()
                        requireView().findViewById<AppCompatTextView>(R.id.launch_timer_text_view)
                            .bringToFront()
                        // hide count and unit text too under timer
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_count_text_view)
                            .visibility = INVISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_unit_text_view)
                            .visibility = INVISIBLE

                        requireView().findViewById<AppCompatTextView>(R.id.duration_text_view)
                            ?.let {
                                // Seconds shown as minutes and seconds. Example: 90 gives 01:30.
                                it.text = String.format(
                                    Locale.getDefault(),
                                    "%02d:%02d",
                                    timerElapsedTime / 60,
                                    timerElapsedTime % 60
                                )
                            }

                        requireView().findViewById<AppCompatTextView>(R.id.duration_label_text_view)
                            ?.run {
                                visibility = VISIBLE
                            }

                        // A fresh exercise runs the launch countdown first. A count left from an
                        // interrupted countdown is kept; otherwise it starts at 6 seconds.
                        if (!isFromPause) {
                            timer?.cancel()
                            launchTimer?.cancel()
                            launchTimerElapsedTime =
                                if (launchTimerElapsedTime == 0L) 6L else launchTimerElapsedTime

                            initLaunceTimer()
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.launch_timer_text_view).visibility =
                                GONE
                            // Resuming from pause skips the launch countdown and restarts the
                            // exercise timer from the restored seconds.
                            isFiveSecsTimerFinished = true
                            Log.e("callExerciseTimer", "else")
                            callExerciseTimer()

                            player?.playWhenReady = true
                        }
                    }
                    "Respirations" -> {

                        // repetition count
                        if (!isFromPause) timerElapsedTime = this.repetition.count.toLong() * 6

                        // "Respirations" counts 6 seconds per breath. Example: a count of 10 gives
                        // 60 s. The count and unit are shown instead of a clock.
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_unit_text_view).visibility =
                            VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_count_text_view).visibility =
                            VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_unit_text_view)
                            .bringToFront()
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_count_text_view)
                            .bringToFront()
                        requireView().findViewById<ConstraintLayout>(R.id.time_duration_layout)
                            .visibility =
                            INVISIBLE

                        requireView().findViewById<AppCompatTextView>(R.id.launch_timer_text_view)
                            .visibility = VISIBLE

                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_count_text_view)
                            .text = this.repetition.count.toString()
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_unit_text_view).text =
                            this.repetition.unit

                        if (!isFromPause) {
                            timer?.cancel()
                            launchTimer?.cancel()
                            launchTimerElapsedTime =
                                if (launchTimerElapsedTime == 0L) 6L else launchTimerElapsedTime

                            initLaunceTimer()
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.launch_timer_text_view).visibility =
                                GONE
                            isFiveSecsTimerFinished = true
                            Log.e("callExerciseTimer", "else")
                            callExerciseTimer()

                            player?.playWhenReady = true
                        }

                    }
                    else -> {
                        // Counted units have no timer, so the user ends them with next. The flag
                        // also enables pause, switch and info right away.
                        isNotExerciseUnitTimeType = true
                        // repetition count
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_unit_text_view).visibility =
                            VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_count_text_view).visibility =
                            VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_unit_text_view)
                            .bringToFront()
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_count_text_view)
                            .bringToFront()
                        requireView().findViewById<ConstraintLayout>(R.id.time_duration_layout)
                            .visibility =
                            INVISIBLE

                        requireView().findViewById<AppCompatTextView>(R.id.launch_timer_text_view)
                            .visibility = INVISIBLE

                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_count_text_view)
                            .text = this.repetition.count.toString()
                        requireView().findViewById<AppCompatTextView>(R.id.live_training_step_unit_text_view).text =
                            this.repetition.unit
                        // Playback starts at once for counted units, since no launch countdown
                        // holds it back.
                        player?.playWhenReady = true
                    }
                }

                // An empty or missing machine name shows the default label.
                requireView().findViewById<AppCompatTextView>(R.id.live_training_step_machine_name_text_view).text =
                    (this.machine.takeIf { !it.isNullOrEmpty() } ?: getString(R.string.no_machines_label))

                //get video name
                val fileName = this.video?.substring(this.video!!.lastIndexOf("/") + 1)
                // The last path segment of the video address is looked up under the app's
                // Downloads/Exercises/Video folder. Example: .../squat.mp4 becomes
                // .../Exercises/Video/squat.mp4. The downloaded file is used if it exists,
                // otherwise the remote address.
                val file =
                    File(
                        context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                        "/Exercises/Video/$fileName"
                    )

                //get video url
                this@LiveTrainingFragment.videoUrl =
                    if (file.exists()) file.path else this.video

                // Runs after videoUrl is set, because loadVideo reads it.
                loadVideo()
            }
        }
    }

    /**
     * Starts the pre-exercise countdown from launchTimerElapsedTime seconds, ticking once a
     * second. The first tick starts the start cue; the finish starts the video and the exercise
     * timer.
     */
    private fun initLaunceTimer() {
        Log.d(
            "Launch Timer",
            "$launchTimerElapsedTime --- $currentStepId --- ${currentExercise?.id} --- ${currentExercise?.name}"
        )

        launchTimer?.cancel()
        launchTimer = null
        // Example: 6 gives a 6000 ms timer. Each tick stores the seconds left, so a release can
        // resume from them.
        launchTimer = object : CountDownTimer(launchTimerElapsedTime * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 5,980 ms shows as 5.
                launchTimerElapsedTime = millisUntilFinished / 1000
                Log.d(
                    "Launch Timer",
                    "$launchTimerElapsedTime --- $currentStepId --- ${currentExercise?.id} --- ${currentExercise?.name}"
                )

                requireView().findViewById<AppCompatTextView>(R.id.launch_timer_text_view)
                    ?.let {
                        it.text = String.format(
                            Locale.getDefault(),
                            "%02d:%02d",
                            launchTimerElapsedTime / 60,
                            launchTimerElapsedTime % 60
                        )
                    }
                // Starts the start cue once: after that soundExoPlayer is non-null, so later ticks
                // skip this.
                if (soundExoPlayer == null && !isSoundPlaying) {
                    initSoundExoPlayer(R.raw.exercise_start_end)
                    playCurrentExerciseSound()
                }
            }

            // Hides the overlay, ends the start cue and marks the countdown done. Only then does
            // callExerciseTimer start the exercise countdown.
            override fun onFinish() {
                requireView().findViewById<AppCompatTextView>(R.id.launch_timer_text_view)?.run {
                    visibility = GONE
                }

                // Frees the cue player so the exercise timer's end cue can be created near the
                // end.
                resetSoundPlayer()
                isFiveSecsTimerFinished = true
                player?.playWhenReady = true

                Log.e("callExerciseTimer", "onFinish")
                callExerciseTimer()
            }
        }
        launchTimer?.start()
    }

    /**
     * Counts the exercise down from timerElapsedTime seconds. It updates the clock, plays the
     * start/end cue in the last seconds, and with autoplay presses next when done.
     */
    private fun initExerciseTimer() {
        Log.d(
            "init Exercise Timer",
            "$timerElapsedTime --- $currentStepId --- ${currentExercise?.id} --- ${currentExercise?.name}"
        )

        timer?.cancel()
        timer = null
        timer = object : CountDownTimer(
            when {
                // One second or less left is treated as done: the clock shows 00:00 and a
                // zero-length timer finishes at once.
                timerElapsedTime <= 1L -> {
                    timerElapsedTime = 0L
                    updateZeroTimeForExerciseTimer()
                    0L
                }
                else -> timerElapsedTime * 1000
            },
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // Stores seconds left each tick, so buffering, pause or info can restart the
                // countdown from here.
                timerElapsedTime = millisUntilFinished / 1000
                Log.d(
                    "Exercise Timer",
                    "$millisUntilFinished --- $timerElapsedTime --- $currentStepId --- ${currentExercise?.id} --- ${currentExercise?.name}"
                )

                if (!isNotExerciseUnitTimeType) requireView().findViewById<AppCompatTextView>(R.id.duration_text_view)
                    ?.let {
                        it.text = String.format(
                            Locale.getDefault(),
                            "%02d:%02d",
                            timerElapsedTime / 60,
                            timerElapsedTime % 60
                        )
                    }

                // CountDownTimer gives no tick with zero left, so at one second the clock is set
                // to 00:00 a second later.
                if (timerElapsedTime == 1L) {
                    timerElapsedTime = 0L

                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!isNotExerciseUnitTimeType) view?.findViewById<AppCompatTextView>(
                            R.id.duration_text_view
                        )
                            ?.let {
                                it.text = String.format(
                                    Locale.getDefault(),
                                    "%02d:%02d",
                                    0,
                                    0
                                )
                            }
                    }, 1000)
                }

                // The cue depends on whether a next exercise exists. For the last one, the
                // end-of-training cue plays under 4 s; otherwise the start/end cue plays at 5 s or
                // less. Each plays only if no cue player exists and none is playing.
                if (viewModel.next(false) == null) {
                    if (soundExoPlayer == null && timerElapsedTime < 4L && !isSoundPlaying) {
                        initSoundExoPlayer(R.raw.training_exercise_end)
                        playCurrentExerciseSound()
                    } else if (isFromPause && null == soundExoPlayer && timerElapsedTime < 4L && !isSoundPlaying) {
                        initSoundExoPlayer(R.raw.training_exercise_end)
                        soundExoPlayer?.run {
                            seekTo(soundPlayerTime)
                            playCurrentExerciseSound()
                        }
                    }
                } else if (soundExoPlayer == null && timerElapsedTime <= 5L && !isSoundPlaying) {
                    initSoundExoPlayer(R.raw.exercise_start_end)
                    playCurrentExerciseSound()
                } else if (isFromPause && null == soundExoPlayer && timerElapsedTime <= 5L && !isSoundPlaying) {
                    initSoundExoPlayer(R.raw.exercise_start_end)
                    soundExoPlayer?.run {
                        seekTo(soundPlayerTime)
                        playCurrentExerciseSound()
                    }
                }
            }

            // With autoplay on, clicking next runs the same code as a manual tap. Without it, the
            // screen waits at 00:00 for the user.
            override fun onFinish() {
                timer?.cancel()
                timer = null

                val isAutoPlay = (activity as? TrainingActivity)?.isAutoPlay ?: false
                if (isAutoPlay) {
                    val nextBtn = requireView().findViewById<AppCompatImageButton>(R.id.live_training_step_player_next_button)
                    nextBtn?.performClick()
                }
            }
        }
        timer?.start()
    }

    /**
     * Sets the current videoUrl on the player and starts playback. With no address the player is
     * still prepared but has nothing to play.
     */
    private fun loadVideo() {
        requireView().findViewById<PlayerView>(R.id.video_player_control)?.run {
            setBackgroundColor(requireContext().getCompatColor(android.R.color.white))
        }

        val mediaItem = videoUrl?.let { MediaItem.fromUri(Uri.parse(it)) }

        mediaItem?.let { player?.setMediaItem(it) }
        player?.playWhenReady = true
        player?.prepare()
    }

    /**
     * Posts to the view so the timer starts after pending UI work. Nothing starts for counted
     * units or before the launch countdown ends, and nothing happens once the view is gone.
     */
    private fun callExerciseTimer() {
        Log.e("callExerciseTimer", "callExerciseTimer")
        this@LiveTrainingFragment.view?.post {
            if (!isNotExerciseUnitTimeType) {
                if (isFiveSecsTimerFinished) initExerciseTimer()
            }
        }
    }

    /**
     * Shows the duration label and writes the remaining seconds as mm:ss. It is used when a timer
     * starts with no time left.
     */
    fun updateZeroTimeForExerciseTimer() {
        requireView().findViewById<AppCompatTextView>(R.id.duration_label_text_view)?.visibility =
            VISIBLE

        requireView().findViewById<AppCompatTextView>(R.id.duration_text_view)?.text =
            String.format(
                Locale.getDefault(),
                "%02d:%02d",
                timerElapsedTime / 60,
                timerElapsedTime % 60
            )
    }

    /**
     * Builds the round control button background: a white oval with a 2 dp primary-colour stroke,
     * and a primary-colour ripple masked to the oval.
     */
    private fun createControlBackground(): RippleDrawable {
        val colorStateList = requireContext().getCompatColorStateList(R.color.primaryColor)
        val rippleMask: Drawable = ShapeDrawable(OvalShape())
        val backgroundDrawable = ShapeWithStrokeDrawable(
            OvalShape(),
            requireContext().getCompatColor(android.R.color.white),
            requireContext().getCompatColor(R.color.primaryColor),
            requireContext().dpF(2)
        )

        return RippleDrawable(colorStateList, backgroundDrawable, rippleMask)
    }

    /**
     * When the results screen returns OK, the training activity finishes with OK too. Any other
     * result leaves this screen as it is.
     */
    private val trainingFinishResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val returnIntent = Intent()
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        }
    }

    /**
     * After the details screen returns OK, playback and timing resume. Timed exercises restart
     * their countdown from the full duration, not from where they stopped.
     */
    private val trainingResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Called directly to rebuild the player if it was released while the details screen
            // was in front.
            onStart()
            this.loadVideo()

            // restart the exercise timer for timed exercises
            if (currentExercise?.repetition?.unit == "time" || currentExercise?.repetition?.unit == "Respirations") {
                // Same seconds rule as loadExerciseDetail: the count for "time", and the count
                // times 6 for "Respirations".
                timerElapsedTime = (currentExercise?.repetition?.count?.toLong() ?: 0) *
                    (if (currentExercise?.repetition?.unit == "Respirations") 6 else 1)
                callExerciseTimer()
            }

            initChronometerIfNeeded()
        }
    }

    /**
     * Starts the loaded cue only if the activity's sound setting is on. When sound is off the
     * player still exists, so tick handlers do not recreate it.
     */
    private fun playCurrentExerciseSound() {
        val isPlayExerciseSound = (activity as? TrainingActivity)?.playExerciseSound ?: false
        if (isPlayExerciseSound) {
            this.isSoundPlaying = true
            soundExoPlayer?.playWhenReady = true
        }
    }

    /**
     * Stops and frees the cue player and clears its state, so the next null check allows a new cue
     * to be created.
     */
    private fun resetSoundPlayer() {
        isSoundPlaying = false
        soundPlayerTime = 0L
        soundExoPlayer?.stop()
        soundExoPlayer?.release()
        soundExoPlayer = null
    }

    /**
     * The timer and position keys carry state to the pause screen and back into onViewCreated; the
     * fragment and step ids tell the pause screen which screen and step it came from.
     */
    companion object {
        const val EXTRA_KEY_TIMER_CURRENT_TIME = "extra_key_timer_current_time"
        const val EXTRA_KEY_SOUND_PLAYER_CURRENT_TIME = "extra_key_sound_player_current_time"
        const val EXTRA_KEY_VIDEO_PLAYER_CURRENT_TIME = "extra_key_video_player_current_time"
        const val EXTRA_KEY_FRAGMENT_ID = "extra_key_fragment_id"
        const val EXTRA_KEY_STEP_ID = "extra_key_step_id"

        @JvmStatic
        fun newInstance() =
            LiveTrainingFragment()

        const val TAG = "LiveTrainingFragment"
    }
}
