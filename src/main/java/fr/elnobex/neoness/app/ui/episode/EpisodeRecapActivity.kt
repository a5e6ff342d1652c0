/*
 * The episode recap screen shows the title, master-class name and background image of the Episode
 * taken from the intent, then opens a feedback sheet. The sheet reports back through setListener
 * rather than onAttach, so a sheet restored after recreation is linked to the new activity in
 * onCreate. Submitting the answer calls finishEpisode on the view model, and the screen closes
 * with RESULT_OK in that call's callback. Back is not overridden here.
 */
package fr.elnobex.neoness.app.ui.episode

import android.app.Activity
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.episode.fragment.EpisodeFeedbackBottomSheetFragment
import fr.elnobex.neoness.app.viewmodel.EpisodeViewModel
import fr.elnobex.neoness.data.model.Episode

/**
 * End of an episode, launched for a result by EpisodeVideoPlayerActivity with extra_key_episode
 * and, when the caller had them, extra_key_activity_episode_id and key_program_type_episode. It
 * asks whether the episode was good (EpisodeFeedbackBottomSheetFragment, which reads the activity
 * id from this intent) and posts the answer as the episode's finish; RESULT_OK then closes the
 * player too.
 */
class EpisodeRecapActivity : AppCompatActivity(),
    EpisodeFeedbackBottomSheetFragment.OnFeedbackSubmitListener {

    internal val episodeViewModel: EpisodeViewModel by lazy {
        ViewModelProvider(this, EpisodeViewModel.Factory(this))
            .get(EpisodeViewModel::class.java)
    }

    /**
     * Read once in onCreate; it stays null when the extra is absent, and then submitting closes
     * the screen without calling finishEpisode.
     */
    private var episode: Episode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_episode_recap)

        episode = intent.getParcelableExtra(EXTRA_KEY_EPISODE)
        episode?.let {
            findViewById<AppCompatTextView>(R.id.episode_recap_title_text_view).text = it.title
            // A missing master class shows an empty string instead of null.
            findViewById<AppCompatTextView>(R.id.episode_recap_master_class_text_view).text = it.masterClass?.name ?: ""
            val image = findViewById<AppCompatImageView>(R.id.episode_recap_image_view)
            // Glide is tied to the image view, so the load stops when that view goes away.
            Glide.with(image).load(it.backgroundPicture).into(image)
        }

        findViewById<MaterialButton>(R.id.episode_recap_finish_button).setOnClickListener {
            showFeedback()
        }

        // A restored sheet only needs its listener again; a new screen opens the sheet at once.
        (supportFragmentManager.findFragmentByTag(FEEDBACK_TAG) as? EpisodeFeedbackBottomSheetFragment)
            ?.setListener(this)
        if (savedInstanceState == null) {
            showFeedback()
        }
    }

    override fun onResume() {
        super.onResume()
        // The bundle already holds both category keys when it is passed to the tracker.
        Bundle().apply {
            putString("categorie", "Activités")
            putString("sous_categorie", "Neoclass")
            NeonessApplication.analyticsFirebaseScreenTracking("screen_view", this)
        }
    }

    private fun showFeedback() {
        if (supportFragmentManager.findFragmentByTag(FEEDBACK_TAG) == null) {
            EpisodeFeedbackBottomSheetFragment.newInstance().apply {
                // The listener is set before show, so the sheet can report back as soon as it is
                // visible.
                setListener(this@EpisodeRecapActivity)
            }.show(supportFragmentManager, FEEDBACK_TAG)
        }
    }

    /**
     * The answer is posted as the episode's finish; the screen closes with RESULT_OK once the
     * request has returned, whether or not it succeeded. Without an episode it closes at once.
     */
    override fun onFeedbackSubmitted(isGood: Boolean) {
        // Without an id, nothing is sent and the screen closes right away.
        val episodeId = episode?.id ?: run {
            finishRecap()
            return
        }
        // finishRecap runs only inside the callback, so the screen stays open until finishEpisode
        // invokes it.
        episodeViewModel.finishEpisode(isGood, episodeId) {
            finishRecap()
        }
    }

    private fun finishRecap() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_KEY_EPISODE = "extra_key_episode"
        private const val FEEDBACK_TAG = "EpisodeFeedbackBottomSheetFragment"
    }
}
