package fr.elnobex.neoness.app.ui.episode

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.program.fragment.QuitEpisodePlayerBottomSheetFragment
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.viewmodel.EpisodeViewModel
import fr.elnobex.neoness.data.database.scheme.EpisodePlayerEntity
import fr.elnobex.neoness.data.model.Episode

@SuppressLint("WrongConstant")
class EpisodeVideoPlayerActivity : AppCompatActivity() {

    /**
     * Holds the SimpleExoPlayer wrapped in a ForwardingPlayer. It stays null until initPlayer
     * runs. onResume and onPause toggle it, quitPlayer reads its position and onDestroy releases
     * it.
     */
    private var player: ForwardingPlayer? = null
    /**
     * The quit menu item, captured in onCreateOptionsMenu. Its visibility is the only record of
     * whether the overlay UI is shown: onTouchEvent, showUi and hideUi all read or flip it.
     */
    private var closeMenu: MenuItem? = null
    /**
     * Read from the extras in getVideoUrlFromExtras. It is both the media source and, together
     * with the episode id, the key for the saved playback position.
     */
    private lateinit var videoUrl: String
    private var episode: Episode? = null
    /**
     * Ensures the controller is auto-hidden only the first time the player reaches READY while
     * actually playing.
     */
    var isFirstTimePlayerReady = true
    /**
     * Guards the STATE_ENDED branch so the saved position is deleted and the recap screen launched
     * only once, even if ENDED is reported again.
     */
    var isEpisodeFinished = false
    /**
     * Created lazily through a factory that receives this activity; its first use is the position
     * lookup in initPlayer.
     */
    private val episodeViewModel: EpisodeViewModel by lazy {
        ViewModelProvider(this, EpisodeViewModel.Factory(this)).get(
            EpisodeViewModel::class.java
        )
    }

    /**
     * Order matters: the layout must be set before any findViewById, and the episode must be read
     * before initToolbar, initPlayer and updateView use it. Any exception is printed and
     * swallowed, and the activity stays open.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_episode_video_player)

            val extras = intent.extras
            // Only the audio media type gives portrait. Video, an unknown type or a missing extra
            // all give landscape.
            requestedOrientation = if (extras?.getString(EXTRAS_MEDIA_TYPE) == EXTRAS_MEDIA_TYPE_AUDIO) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // Immersive sticky lets a swipe reveal the bars briefly; they then hide again on their
            // own.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

            episode = intent.getParcelableExtra(EXTRAS_EPISODE)

            initToolbar()
            initPlayer()
            updateView()


        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * A finished tap (ACTION_UP) toggles the UI. DOWN, MOVE and CANCEL are consumed so the gesture
     * keeps arriving here; all other actions go to the default handling.
     */
    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean = when (motionEvent?.actionMasked) {
        MotionEvent.ACTION_UP -> {
            // If the menu is not inflated yet, closeMenu is null: this test is false, and hideUi
            // then does nothing.
            if (closeMenu?.isVisible == false) {
                showUi()
            } else {
                hideUi()
            }
            true
        }
        MotionEvent.ACTION_DOWN,
        MotionEvent.ACTION_MOVE,
        MotionEvent.ACTION_CANCEL -> {
            true
        }

        else -> super.onTouchEvent(motionEvent)
    }

    private fun showUi() {
        val episodeControllerView: PlayerControlView? = findViewById(R.id.episode_controller_view)
        episodeControllerView?.show()
        closeMenu?.isVisible = true
    }

    /**
     * A 4-second countdown whose one-second ticks do nothing. onUserInteraction restarts it, so
     * the UI hides 4 s after the last touch; for example, a touch at 10 s hides it at 14 s.
     */
    private val timer = object : CountDownTimer(
        4000.toLong(), 1000.toLong()
    ) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            hideUi()
        }
    }

    /**
     * Acts only when the menu is visible, so the controller and the quit item are hidden together
     * and a second call does nothing.
     */
    fun hideUi() {
        if (closeMenu?.isVisible == true) {
            val episodeControllerView: PlayerControlView? = findViewById(R.id.episode_controller_view)
            episodeControllerView?.hide()
            closeMenu?.isVisible = false
        }
    }

    private fun updateView() {
        // Episode details are bound only when an episode was passed; the overlay listeners below
        // are set either way.
        episode?.let { podcast ->
            val image: AppCompatImageView = findViewById(R.id.podcast_image_view)
            image.apply {
                GlideApp
                    .with(this)
                    .load(podcast.backgroundPicture)
                    .into(this)
            }

            findViewById<AppCompatTextView>(R.id.podcast_name_text_view).text =
                podcast.title

            // An episode without a master class shows an empty title rather than null.
            findViewById<AppCompatTextView>(R.id.podcast_master_class_title_text_view).text = podcast.masterClass?.name ?: ""
            findViewById<AppCompatTextView>(R.id.podcast_master_class_sub_title_text_view).text =
                podcast.subTitle
        }

        // A tap on the overlay dismisses it; onBackPressed does the same.
        findViewById<FrameLayout>(R.id.overlay_layout).setOnClickListener {
            findViewById<FrameLayout>(R.id.overlay_layout).visibility =
                View.GONE
        }

        findViewById<MaterialButton>(R.id.overlay_layout_leave_episode).setOnClickListener {
            showQuitDialog()
        }
    }

    /**
     * The bottom sheet leads to quitPlayer only through its onQuitted callback, so dismissing the
     * sheet keeps playback going.
     */
    private fun showQuitDialog() {
        QuitEpisodePlayerBottomSheetFragment.newInstance().apply {
            setListener(
                object : QuitEpisodePlayerBottomSheetFragment.OnQuitEpisodePlayerListener {
                    override fun onQuitted() {
                        quitPlayer()
                    }
                }
            )
        }.show(supportFragmentManager, "QuitEpisodePlayerBottomSheetFragment")
    }

    /**
     * Saves the current position under the episode id and URL, then finishes. With no episode,
     * nothing is saved and the activity stays open.
     */
    private fun quitPlayer() {
        episode?.let { episode ->
            val episodeId = episode.id

            episodeViewModel.fetchEpisodePlayerEntityFromDB(episodeId, videoUrl) {
                // An existing row is rewritten with its own roomId, id and urlLink; only
                // playerPosition changes.
                if (it != null)
                {
                    episodeViewModel.insertEpisodePlayerEntity(
                        EpisodePlayerEntity(
                            roomId = it.roomId,
                            id = it.id,
                            urlLink = it.urlLink,
                            playerPosition = player?.currentPosition
                                ?: 0L
                        )
                    )
                }
                else {
                    // With no stored row, a new one is built with roomId 0, the episode id and
                    // this URL.
                    episodeViewModel.insertEpisodePlayerEntity(
                        EpisodePlayerEntity(
                            roomId = 0,
                            id = episodeId,
                            urlLink = videoUrl,
                            playerPosition = player?.currentPosition
                                ?: 0L
                        )
                    )
                }

                // finish runs inside the lookup callback, so it comes after the insert call and
                // while the player can still be read.
                finish()
            }
        }
    }

    /**
     * If the overlay is visible, back only hides it; leaving takes a second press.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.overlay_layout).visibility == View.GONE) {
            super.onBackPressed()
        } else {
            findViewById<FrameLayout>(R.id.overlay_layout).visibility =
                View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Sends a screen_view analytics event with fixed category values on every resume.
        Bundle().apply {
            putString("categorie", "Activités")
            putString("sous_categorie", "Neoclass")
            NeonessApplication.analyticsFirebaseScreenTracking("screen_view", this)
        }

        // Resume and pause only toggle playWhenReady. The player stays prepared and keeps its
        // position between the two.
        player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released but the field is not cleared.
        player?.release()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.video_player_toolbar))

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            title = null
        }

        // The action bar follows the PlayerView controller's visibility.
        findViewById<PlayerView>(R.id.video_player_control).setControllerVisibilityListener { visibility ->
            if (visibility == android.view.View.VISIBLE) {
                supportActionBar?.show()
            } else {
                supportActionBar?.hide()
            }
        }

        // The toolbar navigation saves and exits directly, without the quit dialog.
        findViewById<Toolbar>(R.id.video_player_toolbar).setNavigationOnClickListener {
            quitPlayer()
        }
    }

    /**
     * Steps in order: show the progress bar, read the URL, create the player and store it in the
     * field (the listener reads the field), request the seek, add the listener, attach both
     * control views, set the media item, then prepare.
     */
    private fun initPlayer() {
        findViewById<ProgressBar>(R.id.episode_player_progress_bar).visibility = View.VISIBLE

        getVideoUrlFromExtras()

        // Use ExoPlayer to play each video.
        val myPlayer = ForwardingPlayer(
            SimpleExoPlayer.Builder(this).build()
        ).also {
            this.player = it
        }

        // Prepare control view player.
        val controlView = findViewById<PlayerView>(R.id.video_player_control)

        // Prepare exo player.
        myPlayer.apply {
            repeatMode = Player.REPEAT_MODE_OFF
            playWhenReady = true

            // Set position.

            episode?.let { episode ->
                val episodeId = episode.id
                // The lookup answers through a callback, so the seek happens whenever the database
                // replies, possibly after prepare.
                episodeViewModel.fetchEpisodePlayerEntityFromDB(episodeId, videoUrl) {
                    if (it != null) {
                        this.seekTo(it.playerPosition)
                    }
                }
            }

            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    super.onPlaybackStateChanged(state)

                    when (state) {
                        Player.STATE_READY -> {
                            // Any READY state hides the spinner, including after each rebuffer.
                            findViewById<ProgressBar>(R.id.episode_player_progress_bar).visibility = View.GONE
                            Log.d("State ready", "yes")
                            // Later READY states, such as after a seek or a buffer, leave the
                            // controller as it is.
                            if (player?.isPlaying == true && isFirstTimePlayerReady) {
                                Log.d("State ready playing", "yes")
                                isFirstTimePlayerReady = false
                                findViewById<PlayerControlView>(R.id.episode_controller_view).hide()
                            }
                        }

                        // At the end of playback, the saved position is deleted so the next
                        // opening starts from zero, and the recap screen is opened.
                        Player.STATE_ENDED -> {
                            if (!isEpisodeFinished) {
                                episode?.let { episode ->
                                    val episodeId = episode.id
                                        episodeViewModel.deleteEpisodePlayerEntityFromDB(episodeId, videoUrl)
                                }

                                isEpisodeFinished = true
                                val activityIntent = Intent(this@EpisodeVideoPlayerActivity, EpisodeRecapActivity::class.java).apply {
                                    // Both keys are forwarded only when the caller supplied them;
                                    // the value is read back from the extras.
                                    if (intent.hasExtra("extra_key_activity_episode_id")) {
                                        putExtra(
                                            "extra_key_activity_episode_id",
                                            intent.extras?.getInt(
                                                "extra_key_activity_episode_id"
                                            )
                                        )
                                    }

                                    if (intent.hasExtra("key_program_type_episode")) {
                                        putExtra(
                                            "key_program_type_episode",
                                            intent.extras?.getBoolean(
                                                "key_program_type_episode"
                                            )
                                        )
                                    }

                                    // The episode is passed on as is, even when it is null.
                                    putExtra("extra_key_episode", episode)

                                }

                                // The recap result is handled by activityResult below.
                                activityResult.launch(activityIntent)
                            }
                        }
                        Player.STATE_BUFFERING -> {
                        }
                        Player.STATE_IDLE -> {
                            // Nothing.
                        }
                    }
                }

                // An error only removes the spinner; the player is left in its error state with no
                // message.
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    findViewById<ProgressBar>(R.id.episode_player_progress_bar).visibility = View.GONE
                }
            })

            // Both control views are bound to the same player, so either one drives it.
            findViewById<PlayerControlView>(R.id.episode_controller_view)
                .player = myPlayer

            findViewById<FrameLayout>(R.id.overlay_layout).visibility =
                View.GONE
        }

        // Set player to controller view.
        controlView.player = myPlayer

        // Set media source. The position is kept: the saved one may already have been sought when
        // the database answered at once.
        val uri = videoUrl.toUri()
        // Passing false for resetPosition keeps any seek already applied.
        MediaItem.fromUri(uri).let { mediaItem ->
            this.player?.setMediaItem(mediaItem, false)
        }

        // Play now video.
        this.player?.playWhenReady = true
        // prepare starts loading. READY, ENDED or an error then arrives through the listener
        // above.
        this.player?.prepare()
    }

    /**
     * A missing URL becomes an exception that is caught right here. onBackPressed then runs, and
     * the method returns before videoUrl is assigned.
     */
    private fun getVideoUrlFromExtras() {
        this.videoUrl = try {
            // Get video url from extras.
            val extras = intent.extras
            val url = extras?.getString(EXTRAS_MEDIA_URL) ?: throw IllegalStateException("Video URL must not be null")
            url
        } catch (exception: IllegalStateException) {
            onBackPressed()
            return
        }
    }

    /**
     * Until this runs, closeMenu is null and the UI is treated as hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_episode_video_player, menu)
        closeMenu = menu.findItem(R.id.menu_quit)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The quit item opens the confirmation sheet; the default handling is still called for every
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_quit) {
            showQuitDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Registered as a property initializer, so it exists before onCreate, as the Activity Result
     * API requires. RESULT_OK from the recap is passed upward with an empty intent and this screen
     * closes; any other result leaves it open at the ended state.
     */
    val activityResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            Activity.RESULT_OK -> {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
            else -> {
                // Nothing.
            }
        }
    }

    /**
     * Every key, touch or trackball event restarts the 4-second hide timer from zero.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        timer.cancel()
        timer.start()
    }

    /**
     * Intent extra keys; callers put the URL, the media type and the episode under these names.
     */
    companion object {
        const val EXTRAS_MEDIA_URL = "extras_media_url"
        const val EXTRAS_MEDIA_TYPE = "extras_media_type"
        const val EXTRAS_MEDIA_TYPE_VIDEO = "extras_media_type_video"
        const val EXTRAS_MEDIA_TYPE_AUDIO = "extras_media_type_audio"
        const val EXTRAS_EPISODE = "extras_episode"
    }
}
