/*
 * Shows the details of one episode. It reads an episode id from the launching intent, asks the
 * view model for that episode, and once it arrives fills the collapsing header, the texts, the
 * goal and duration chips, the speaker list and a paged carousel of similar episodes. Two app-bar
 * offset listeners run on every scroll: one cross-fades the top and bottom audio/video buttons,
 * the other tints the back arrow and shows the title only when the bar is fully collapsed. The
 * player is opened through an activity-result launcher, and a RESULT_OK coming back from it is
 * passed up before this screen closes.
 */
package fr.elnobex.neoness.app.ui.episode

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.episode.adapter.EpisodeSpeakerAdapter
import fr.elnobex.neoness.app.ui.episode.adapter.RelatedEpisodesPagedAdapter
import fr.elnobex.neoness.app.view.PagerIndicatorDecoration
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.viewmodel.EpisodeViewModel
import fr.elnobex.neoness.data.model.Episode
import fr.elnobex.neoness.data.network.common.NetworkEvent
import java.time.Duration
import java.util.Locale
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The episode field is assigned only after a successful fetch, so the scroll listener and the
 * click handlers all depend on it being loaded. For each medium, a button counts as available when
 * either the direct file (audio/video) or the link (audioLink/videoLink) is non-empty, and the
 * file is preferred over the link.
 */
class EpisodeDetailActivity : AppCompatActivity(), LifecycleObserver {
    /**
     * Stays null when the intent carries no extras at all, and in that case fetchEpisode does
     * nothing and the screen keeps its empty layout.
     */
    private var episodeId: Int? = null

    /**
     * Lazy, so the view model is only resolved on first use, after the activity exists. The
     * factory receives this activity.
     */
    private val episodeViewModel by lazy {
        ViewModelProvider(this, EpisodeViewModel.Factory(this)).get(EpisodeViewModel::class.java)
    }

    /**
     * Set only inside the fetchEpisode callback. Code that can run before then, such as the
     * app-bar offset listener, checks isInitialized first.
     */
    lateinit var episode: Episode

    private lateinit var speakerAdapter: EpisodeSpeakerAdapter

    lateinit var relatedEpisodesPagedAdapter: RelatedEpisodesPagedAdapter

    /**
     * Registered as a property initializer, so it is in place before the activity starts, as the
     * result API requires. moveToPlayer launches it. When the player returns RESULT_OK, this
     * screen also returns RESULT_OK and finishes, so the whole chain closes back to whoever
     * started it.
     */
    val activityResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_episode_detail)
        // percentage goes from 0 when the bar is fully expanded to 1 when it is fully collapsed.
        // For example, with totalScrollRange 600 and verticalOffset -150, percentage is 0.25, so
        // the available top buttons get alpha 0.75 and the bottom buttons get alpha 0.
        findViewById<AppBarLayout>(R.id.episode_details_app_bar).let {
            it.addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    val percentage = verticalOffset.absoluteValue.toFloat() / appBarLayout.totalScrollRange
                    Log.e("percentage", "$percentage")
                    // The difference is 0 only at exact full collapse, for example offset -600
                    // with range 600. Only at that point do the top buttons vanish and the
                    // available bottom buttons take alpha = percentage, which is 1 there.
                    when (verticalOffset.absoluteValue - appBarLayout.totalScrollRange) {
                        0 -> {
                            findViewById<MaterialButton>(R.id.episode_listen_audio_top_button).alpha = 0f
                            findViewById<MaterialButton>(R.id.episode_listen_video_top_button).alpha = 0f
                            // The listener can fire before the fetch completes. Without this
                            // guard, reading episode would throw
                            // UninitializedPropertyAccessException.
                            if (::episode.isInitialized) {
                                if (episode.audio.isNullOrEmpty()) {
                                    if (episode.audioLink.isNullOrEmpty()) {
                                        findViewById<MaterialButton>(R.id.episode_listen_audio_bottom_button).alpha = 0f
                                    } else {
                                        findViewById<MaterialButton>(R.id.episode_listen_audio_bottom_button).alpha = percentage
                                    }
                                } else {
                                    findViewById<MaterialButton>(R.id.episode_listen_audio_bottom_button).alpha = percentage
                                }
                                if (episode.video.isNullOrEmpty()) {
                                    if (episode.videoLink.isNullOrEmpty()) {
                                        findViewById<MaterialButton>(R.id.episode_listen_video_bottom_button).alpha = 0f
                                    } else {
                                        findViewById<MaterialButton>(R.id.episode_listen_video_bottom_button).alpha = percentage
                                    }
                                } else {
                                    findViewById<MaterialButton>(R.id.episode_listen_video_bottom_button).alpha = percentage
                                }
                            }
                        }
                        else -> {
                            // A medium with neither a file nor a link keeps its top button at
                            // alpha 0 at every offset.
                            if (::episode.isInitialized) {
                                if (episode.audio.isNullOrEmpty()) {
                                    if (episode.audioLink.isNullOrEmpty()) {
                                        findViewById<MaterialButton>(R.id.episode_listen_audio_top_button).alpha = 0f
                                    } else {
                                        findViewById<MaterialButton>(R.id.episode_listen_audio_top_button).alpha = 1 - percentage
                                    }
                                } else {
                                    findViewById<MaterialButton>(R.id.episode_listen_audio_top_button).alpha = 1 - percentage
                                }
                                if (episode.video.isNullOrEmpty()) {
                                    if (episode.videoLink.isNullOrEmpty()) {
                                        findViewById<MaterialButton>(R.id.episode_listen_video_top_button).alpha = 0f
                                    } else {
                                        findViewById<MaterialButton>(R.id.episode_listen_video_top_button).alpha = 1 - percentage
                                    }
                                } else {
                                    findViewById<MaterialButton>(R.id.episode_listen_video_top_button).alpha = 1 - percentage
                                }
                            }
                            // The bottom buttons stay hidden at every position short of full
                            // collapse, even before the episode is loaded.
                            findViewById<MaterialButton>(R.id.episode_listen_video_bottom_button).alpha = 0f
                            findViewById<MaterialButton>(R.id.episode_listen_audio_bottom_button).alpha = 0f
                        }
                    }
                }
            )
        }

        lifecycle.addObserver(this)

        val extra = intent.extras
        // Bundle.getInt returns 0 when the key is absent, so extras without this key give an id of
        // 0, not null.
        episodeId = extra?.getInt(ARG_EPISODE_ID)

        // Only the presence of this extra matters here: it relabels all four media buttons.
        // moveToPlayer forwards its value to the player.
        if (intent.hasExtra(EXTRA_KEY_ACTIVITY_EPISODE_ID)) {
            findViewById<MaterialButton>(R.id.episode_listen_video_top_button).text =
                getString(R.string.missed_episode_listen_video_label)
            findViewById<MaterialButton>(R.id.episode_listen_video_bottom_button).text =
                getString(R.string.missed_episode_listen_video_label)
            findViewById<MaterialButton>(R.id.episode_listen_audio_top_button).text =
                getString(R.string.missed_episode_listen_audeo_label)
            findViewById<MaterialButton>(R.id.episode_listen_audio_bottom_button).text =
                getString(R.string.missed_episode_listen_audeo_label)
        }

        // Order matters. The progress observer goes first so that the loading state appears. The
        // adapters must exist before fetchEpisode, because updateUI uses both lateinit adapters
        // and would throw if the callback ran first.
        subscribeAppEvent()
        initRecyclerView()
        fetchEpisode()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.episode_details_speaker_recycler_view).let { recyclerView ->
            speakerAdapter = EpisodeSpeakerAdapter()
            recyclerView.adapter = speakerAdapter

            // Guards against stacking a second decoration if this is ever run again on the same
            // view.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(EpisodeSpeakerAdapter.Decoration())
            }
        }

        // Related episodes are shown as a horizontal pager. Tapping one opens another detail
        // screen, and the click's second argument is ignored.
        findViewById<RecyclerView>(R.id.related_episode_recycler_view).let { recyclerView ->

            relatedEpisodesPagedAdapter =
                RelatedEpisodesPagedAdapter { episode, _ ->
                    this.moveToDetail(
                        episode
                    )
                }

            recyclerView.adapter = relatedEpisodesPagedAdapter

            // PagerSnapHelper installs an OnFlingListener, and attaching it to a RecyclerView that
            // already has one throws IllegalStateException. Checking for null first avoids a
            // double attach.
            if (recyclerView.onFlingListener == null) {
                val snapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(recyclerView)
            }

            if (recyclerView.itemDecorationCount == 0) {
                // Draws page dots under the related-episodes pager.
                recyclerView.addItemDecoration(PagerIndicatorDecoration())
            }
        }
    }

    /**
     * A null episode from the view model is ignored, leaving the screen unfilled. The progress and
     * error display is handled separately, by subscribeAppEvent.
     */
    private fun fetchEpisode() {
        episodeId?.let {
            episodeViewModel.fetchEpisode(it) { episode ->
                if (episode != null) {
                    this.episode = episode
                    updateUI(episode)
                }
            }
        }
    }

    /**
     * Opens a new instance of this screen with startActivity rather than the result launcher, so
     * that instance's result never reaches this one. Only the program-type flag is carried
     * forward, not EXTRA_KEY_ACTIVITY_EPISODE_ID.
     */
    private fun moveToDetail(episode: Episode) {
        Intent(this, EpisodeDetailActivity::class.java).let {
            it.putExtra(ARG_EPISODE_ID, episode.id)
            if (intent.hasExtra("key_program_type_episode")) {
                it.putExtra(
                    "key_program_type_episode",
                    intent.extras?.getBoolean("key_program_type_episode")
                )
            }
            startActivity(it)
        }
    }

    private fun updateUI(episode: Episode) {
        // Each call starts a new collector in lifecycleScope, which is cancelled when the activity
        // is destroyed. collectLatest drops unfinished work for an older page set when a newer one
        // arrives.
        lifecycleScope.launch {
            episodeViewModel.fetchSimilarEpisodes(episode.id).distinctUntilChanged().collectLatest {
                relatedEpisodesPagedAdapter.submitData(it)
            }
        }

        initAppbar(episode)

        findViewById<AppCompatTextView>(R.id.episode_linked_master_class_title_text_view).let {
            it.text = episode.masterClass?.name
        }

        findViewById<AppCompatTextView>(R.id.episode_title_text_view).let {
            it.text = episode.title
            // titleColor must be a string that Color.parseColor accepts, such as a #RRGGBB hex
            // value. Otherwise the call throws IllegalArgumentException.
            it.setTextColor(Color.parseColor(episode.titleColor))
        }

        findViewById<AppCompatTextView>(R.id.episode_details_title).text = episode.title
        findViewById<AppCompatTextView>(R.id.episode_details_sub_title).text = episode.subTitle
        findViewById<AppCompatTextView>(R.id.episode_details_description).text = episode.description

        GlideApp.with(findViewById<AppCompatImageView>(R.id.episode_details_image_view))
            .load(episode.backgroundPicture)
            .into(findViewById<AppCompatImageView>(R.id.episode_details_image_view))

        // The scrolling content's layout params must carry an AppBarLayout.ScrollingViewBehavior,
        // or this cast throws ClassCastException. The behavior is used below to set how far the
        // content overlaps the header.
        val appbarParams =
            findViewById<NestedScrollView>(R.id.episode_details_root).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = appbarParams.behavior as AppBarLayout.ScrollingViewBehavior

        // Button visibility follows the same rule as the scroll alpha: a medium is shown when
        // either its file or its link is present.
        if (episode.video.isNullOrEmpty()) {
            if (episode.videoLink.isNullOrEmpty()) {
                findViewById<MaterialButton>(R.id.episode_listen_video_top_button).visibility = View.GONE
            } else {
                findViewById<MaterialButton>(R.id.episode_listen_video_top_button).visibility = View.VISIBLE
            }
        } else {
            findViewById<MaterialButton>(R.id.episode_listen_video_top_button).visibility = View.VISIBLE
        }
        if (episode.audio.isNullOrEmpty()) {
            if (episode.audioLink.isNullOrEmpty()) {
                findViewById<MaterialButton>(R.id.episode_listen_audio_top_button).visibility = View.GONE
            } else {
                findViewById<MaterialButton>(R.id.episode_listen_audio_top_button).visibility = View.VISIBLE
            }
        } else {
            findViewById<MaterialButton>(R.id.episode_listen_audio_top_button).visibility = View.VISIBLE
        }

        // Each media button plays the direct file when present and falls back to the link
        // otherwise.
        findViewById<MaterialButton>(R.id.episode_listen_audio_top_button).setOnClickListener {
            moveToPlayer(true, if (episode.audio.isNullOrEmpty()) episode.audioLink else episode.audio)
        }
        findViewById<MaterialButton>(R.id.episode_listen_video_top_button).setOnClickListener {
            moveToPlayer(false, if (episode.video.isNullOrEmpty()) episode.videoLink else episode.video)
        }

        if (episode.audio.isNullOrEmpty()) {
            if (episode.audioLink.isNullOrEmpty()) {
                findViewById<MaterialButton>(R.id.episode_listen_audio_bottom_button).visibility = View.GONE
            } else {
                findViewById<MaterialButton>(R.id.episode_listen_audio_bottom_button).visibility = View.VISIBLE
            }
        } else {
            findViewById<MaterialButton>(R.id.episode_listen_audio_bottom_button).visibility = View.VISIBLE
        }

        findViewById<MaterialButton>(R.id.episode_listen_audio_bottom_button).setOnClickListener {
            moveToPlayer(true, if (episode.audio.isNullOrEmpty()) episode.audioLink else episode.audio)
        }
        if (episode.video.isNullOrEmpty()) {
            if (episode.videoLink.isNullOrEmpty()) {
                findViewById<MaterialButton>(R.id.episode_listen_video_bottom_button).visibility = View.GONE
            } else {
                findViewById<MaterialButton>(R.id.episode_listen_video_bottom_button).visibility = View.VISIBLE
            }
        } else {
            findViewById<MaterialButton>(R.id.episode_listen_video_bottom_button).visibility = View.VISIBLE
        }
        findViewById<MaterialButton>(R.id.episode_listen_video_bottom_button).setOnClickListener {
            moveToPlayer(false, if (episode.video.isNullOrEmpty()) episode.videoLink else episode.video)
        }

        // The content overlaps the header by dp(32) whenever at least one media option exists,
        // leaving room for the buttons. When there is none, the overlap is dp(0).
        if (episode.video.isNullOrEmpty()) {
            if (episode.videoLink.isNullOrEmpty()) {
                if (episode.audio.isNullOrEmpty()) {
                    if (episode.audioLink.isNullOrEmpty()) {
                        behavior.overlayTop = dp(0)
                    } else {
                        behavior.overlayTop = dp(32)
                    }
                } else {
                    behavior.overlayTop = dp(32)
                }
            } else {
                behavior.overlayTop = dp(32)
            }
        } else {
            behavior.overlayTop = dp(32)
        }

        // Priority for the main play button is video, then videoLink, then audio, then audioLink.
        // With all four empty, the tap does nothing.
        findViewById<AppCompatImageButton>(R.id.play_button).setOnClickListener {
            if (episode.video.isNullOrEmpty()) {
                if (episode.videoLink.isNullOrEmpty()) {
                    if (episode.audio.isNullOrEmpty()) {
                        if (episode.audioLink.isNullOrEmpty()) {
                            return@setOnClickListener
                        } else {
                            moveToPlayer(true, if (episode.audio.isNullOrEmpty()) episode.audioLink else episode.audio)
                        }
                    } else {
                        moveToPlayer(true, if (episode.audio.isNullOrEmpty()) episode.audioLink else episode.audio)
                    }
                } else {
                    moveToPlayer(false, if (episode.video.isNullOrEmpty()) episode.videoLink else episode.video)
                }
            } else {
                moveToPlayer(false, if (episode.video.isNullOrEmpty()) episode.videoLink else episode.video)
            }
        }

        // The objectives row is hidden when goals is null or empty. fillChipGroup still clears the
        // chip group in that case.
        if (!episode.goals.isNullOrEmpty()) {
            findViewById<LinearLayoutCompat>(R.id.episode_details_objective_row).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayoutCompat>(R.id.episode_details_objective_row).visibility = View.GONE
        }

        fillChipGroup(episode)

        fillSpeakerRow(episode)

        // Posted so that it runs after the current layout pass. The content is measured at most as
        // wide as the screen and with unbounded height, and the header image's minimum height
        // becomes that height plus dp(96). As a result, the image stays taller than the content
        // that scrolls over it.
        findViewById<LinearLayout>(R.id.content_linear_layout).post {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(
                resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST
            )
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

            findViewById<LinearLayout>(R.id.content_linear_layout).measure(widthSpec, heightSpec)

            findViewById<AppCompatImageView>(R.id.episode_details_image_view).minimumHeight =
                findViewById<LinearLayout>(R.id.content_linear_layout).measuredHeight + dp(
                    96
                )
        }
    }

    /**
     * The launch goes through activityResult, so a RESULT_OK from the player closes this screen as
     * well. url can be null when a handler passes a medium with no file and no link. The episode
     * is sent as a Parcelable, so Episode must implement Parcelable, or this cast throws.
     */
    private fun moveToPlayer(isAudio: Boolean, url: String?) {
        Intent(this, EpisodeVideoPlayerActivity::class.java).let {
            if (this@EpisodeDetailActivity.intent.hasExtra(
                    "key_program_type_episode"
                )
            ) {
                it.putExtra(
                    "key_program_type_episode",
                    intent.extras?.getBoolean(
                        "key_program_type_episode"
                    )
                )
            }

            // Forwards the missed-episode marker that relabelled the buttons in onCreate, so the
            // player receives the same context.
            if (this@EpisodeDetailActivity.intent.hasExtra(EXTRA_KEY_ACTIVITY_EPISODE_ID)) {
                it.putExtra(
                    EXTRA_KEY_ACTIVITY_EPISODE_ID,
                    intent.extras?.getInt(EXTRA_KEY_ACTIVITY_EPISODE_ID)
                )
            }
            it.putExtra("extras_media_type", if (isAudio) "extras_media_type_audio" else "extras_media_type_video")
            it.putExtra("extras_media_url", url)
            it.putExtra("extras_episode", episode as Parcelable)
            activityResult.launch(it)
        }
    }

    /**
     * Both groups are cleared first, so calling this again for a new episode does not duplicate
     * chips. Null goals leave the objective group empty.
     */
    private fun fillChipGroup(episode: Episode) {
        findViewById<ChipGroup>(R.id.episode_details_objective_chip_group).let { chipGroup ->
            chipGroup.removeAllViews()
            episode.goals?.forEach { goal ->
                val chip = Chip(chipGroup.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                    setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                    setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
                    text = goal.name
                }
                chipGroup.addView(chip)
            }
        }

        findViewById<ChipGroup>(R.id.episode_details_duration_chip_group).let { chipGroup ->
            chipGroup.removeAllViews()
            Chip(chipGroup.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
                setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
                setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                // duration is in seconds. From 60 upward, it is shown as whole minutes, truncated.
                // For example, 150 gives 2 on both the Duration path and the integer-division
                // path. The count is passed twice: once to choose the plural form and once as the
                // format argument. Below 60, such as 45, the seconds are shown directly.
                text = if (episode.duration >= 60) {
                    resources.getQuantityString(
                        R.plurals.details_duration,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Duration.ofSeconds(episode.duration.toLong()).toMinutes().toInt()
                        } else {
                            (episode.duration / 60)
                        },
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Duration.ofSeconds(episode.duration.toLong()).toMinutes().toInt()
                        } else {
                            (episode.duration / 60)
                        }
                    )
                } else {
                    resources.getString(R.string.duration_seconds, episode.duration)
                }
            }.also {
                chipGroup.addView(it)
            }
        }
    }

    /**
     * The label switches between singular and plural wording by speaker count. When the list is
     * null or empty, only the label is hidden, and the adapter keeps whatever data it had before.
     */
    private fun fillSpeakerRow(episode: Episode) {
        if (!episode.speakers.isNullOrEmpty()) {
            speakerAdapter.data = episode.speakers
            if (episode.speakers.size > 1) {
                findViewById<AppCompatTextView>(R.id.episode_details_speaker_part_label).text =
                    resources.getString(R.string.episode_speakers_part_label)
            } else {
                findViewById<AppCompatTextView>(R.id.episode_details_speaker_part_label).text =
                    resources.getString(R.string.episode_speaker_part_label)
            }
            findViewById<AppCompatTextView>(R.id.episode_details_speaker_part_label).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.episode_details_speaker_part_label).visibility = View.GONE
        }
    }

    /**
     * Each call adds another offset listener to the app bar, and they accumulate. scrollRange is a
     * local captured by that listener and refreshed on every offset change.
     */
    private fun initAppbar(episode: Episode) {
        var scrollRange = 0

        setSupportActionBar(findViewById<MaterialToolbar>(R.id.episode_details_toolbar))

        findViewById<MaterialToolbar>(R.id.episode_details_toolbar)?.setNavigationIcon(R.drawable.ic_arrow_black_back)

        findViewById<MaterialToolbar>(R.id.episode_details_toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Clears the activity title so that the action bar shows nothing of its own. The
        // collapsing toolbar's title is managed by the listener below.
        title = null

        findViewById<AppBarLayout>(R.id.episode_details_app_bar).let { appBarLayout ->
            appBarLayout.addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    appBarLayout.findViewById<MaterialToolbar>(R.id.episode_details_toolbar)?.let { toolbar ->
                        toolbar.navigationIcon?.let {
                            // Darken the back arrow as the app bar collapses
                            val factor = (verticalOffset.absoluteValue.toFloat() / appBarLayout.totalScrollRange) * 255
                            // The tint goes from white when the bar is expanded to black when it
                            // is collapsed. For example, with range 600 and offset -300, factor is
                            // 127.5, which rounds to 128, giving a grey of 127.
                            val conversion = 255 - factor.roundToInt()
                            it.setTint(Color.argb(255, conversion, conversion, conversion))

                            scrollRange = appBarLayout.totalScrollRange
                            // This sum is 0 only at full collapse. Only there does the uppercase
                            // episode title show; at any other position the title is blank.
                            if (scrollRange + verticalOffset == 0) {
                                findViewById<CollapsingToolbarLayout>(R.id.episode_details_collapsing_toolbar).title =
                                    episode.title?.uppercase(
                                        Locale.getDefault()
                                    )
                            } else {
                                findViewById<CollapsingToolbarLayout>(R.id.episode_details_collapsing_toolbar).title = ""
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Hides any progress bar left visible, for example after returning from the player, and then
     * reports a screen view with fixed category values.
     */
    override fun onResume() {
        findViewById<ProgressBar>(R.id.episode_details_progress_bar)?.let {
            it.isVisible = false
        }
        super.onResume()
        Bundle().apply {
            putString("categorie", "Activités")
            putString("sous_categorie", "Neoclass")
        }.also {
            NeonessApplication.analyticsFirebaseScreenTracking("screen_view", it)
        }
    }

    private fun subscribeAppEvent() {
        // Observation is tied to this activity's lifecycle. Every event hides or shows the
        // spinner. On errors, only messages other than the three generic ones are toasted, so
        // generic failures just hide the spinner silently.
        episodeViewModel.networkEvent.observe(this) {
            when (it) {
                is NetworkEvent.Loading -> {
                    findViewById<ProgressBar>(R.id.episode_details_progress_bar).isVisible = true
                }
                is NetworkEvent.Success -> {
                    findViewById<ProgressBar>(R.id.episode_details_progress_bar).isVisible = false
                }
                is NetworkEvent.Error -> {
                    findViewById<ProgressBar>(R.id.episode_details_progress_bar).isVisible = false
                    if (it.res != R.string.api_error_data_empty_generic_message &&
                        it.res != R.string.api_error_generic_message &&
                        it.res != R.string.network_error_message
                    ) {
                        Toast.makeText(this, it.res, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Intent keys. ARG_EPISODE_ID selects the episode to load. EXTRA_KEY_ACTIVITY_EPISODE_ID, when
     * present, relabels the media buttons and is passed on to the player.
     */
    companion object {
        const val ARG_EPISODE_ID = "arg_episode_id"

        const val EXTRA_KEY_ACTIVITY_EPISODE_ID = "extra_key_activity_episode_id"
    }
}
