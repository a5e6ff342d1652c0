package fr.elnobex.neoness.app.ui.video

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.viewmodel.AuthenticationViewModel

/**
 * Display and play the video full screen, repeated or not.
 * Extras from this activity represent the url of the video to be played ([EXTRAS_VIDEO_URL])
 * and if the video needs to be repeated or not ([EXTRAS_REPEAT_ENABLE]).
 *
 */
class VideoPlayerActivity : AppCompatActivity() {
    private lateinit var videoUrl: String
    private var isRepeatEnable = false
    /**
     * Null until initPlayer succeeds, so lifecycle callbacks use safe calls. It stays null when
     * the URL extra is missing.
     */
    private var player: ForwardingPlayer? = null

    internal val authenticationViewModel by lazy {
        ViewModelProvider(this, AuthenticationViewModel.Factory(this)).get(
            AuthenticationViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.apply {
            // Immersive sticky: a swipe shows the system bars briefly, and they hide again on
            // their own.
            systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

        // video is from the tutorial screen
        val isVideoFromTutorialScreen = (intent != null && intent.extras != null
                && intent.extras!!.containsKey(EXTRAS_TUTORIAL_VIDEO))
        // Only the key's presence is checked. The video counts as seen as soon as the screen
        // opens, not when playback ends.
        if (isVideoFromTutorialScreen) {
            authenticationViewModel.setIsTutorialVideoSeen(true)
        }
        initToolbar()
        initPlayer()
        initReplayButton()
    }


    override fun onResume() {
        super.onResume()
        player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's decoder and network resources. The player must not be used after
        // this.
        player?.release()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.video_player_toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = null
        }
        // Keeps the toolbar in step with the player controls, so the back arrow shows only while
        // the controls are visible.
        findViewById<PlayerView>(R.id.video_player_control).setControllerVisibilityListener { visibility ->
            if (visibility == View.VISIBLE) {
                supportActionBar?.show()
            } else {
                supportActionBar?.hide()
            }
        }
        findViewById<Toolbar>(R.id.video_player_toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Init the ExoPlayer with the video and the repeat mode. Initialize the view with the player
     * and finally prepare the player
     */
    private fun initPlayer() {
        // get video and repeat mode from bundle extras
        getVideoUrlFromExtras()
        getRepeatModeFromExtras()
        // Nothing to play when the URL extra was missing
        if (!::videoUrl.isInitialized) return

        // Create the ExoPlayer instance
        player = ForwardingPlayer(ExoPlayer.Builder(this).build())
        val playerView: PlayerView = findViewById(R.id.video_player_control)
        player?.apply {
            // With REPEAT_MODE_ONE the player loops and never reaches STATE_ENDED, so the replay
            // button never appears.
            repeatMode = if (isRepeatEnable) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            playWhenReady = true
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    // Other states leave the replay button as it is.
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            showReviewButton(false)
                        }
                        Player.STATE_ENDED -> {
                            showReviewButton(true)
                        }
                    }
                }
            })
        }

        // create video item object
        // A media that can be passed to a player
        playerView.player = player
        val videoUri = Uri.parse(videoUrl)
        val videoItem = MediaItem.fromUri(videoUri)

        // prepare the exo player.
        player?.setMediaItem(videoItem)
        player?.playWhenReady = true
        // Starts loading. Since playWhenReady is true, playback begins once enough is buffered.
        player?.prepare()
    }

    private fun initReplayButton() {
        findViewById<AppCompatImageButton>(R.id.video_player_replay_button).setOnClickListener {
            player?.apply {
                seekTo(0)
                playWhenReady = true
                // it is the clicked replay button, not the player, because apply only rebinds
                // this.
                it.visibility = View.GONE
            }
        }
    }

    private fun showReviewButton(isVisible: Boolean) {
        findViewById<AppCompatImageButton>(R.id.video_player_replay_button).apply {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }


    /**
     * Init the videoUrl from the bundle extras
     * A [IllegalStateException] will be thrown is the extra ([EXTRAS_VIDEO_URL]) is null.
     */
    private fun getVideoUrlFromExtras() {
        // The throw is caught right here, so a missing URL shows a toast and closes the screen
        // instead of crashing. videoUrl stays uninitialized.
        try {
            val extras = intent.extras
            videoUrl = extras?.getString(EXTRAS_VIDEO_URL)
                ?: throw IllegalStateException("Video URL must not be null")
        } catch (exception: IllegalStateException) {
            Toast.makeText(this, R.string.api_error_generic_message, Toast.LENGTH_SHORT).show()
            // This does not stop onCreate, which is why initPlayer checks videoUrl afterwards.
            onBackPressed()
        }
    }

    /**
     * Init the repeat mode from the bundle extras, disabled when ([EXTRAS_REPEAT_ENABLE]) is missing.
     */
    private fun getRepeatModeFromExtras() {
        isRepeatEnable = intent.getBooleanExtra(EXTRAS_REPEAT_ENABLE, false)
    }


    companion object {
        const val EXTRAS_VIDEO_URL = "extras_video_url"
        const val EXTRAS_REPEAT_ENABLE = "extras_repeat_enable"
        const val EXTRAS_TUTORIAL_VIDEO = "extras_tutorial_video"
    }

}
