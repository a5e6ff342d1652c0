/*
 * The results screen reads the formatted total time and the Training from its intent, fills the
 * name and the exercise list, and opens the feedback sheet. The screen finishes with RESULT_OK
 * when feedback is submitted or back is pressed. The two view models are created lazily under this
 * activity and are reached through internal fields, which the feedback sheet can use. The sheet is
 * keyed by one tag, so it is never shown twice.
 */
package fr.elnobex.neoness.app.ui.detail.training

import android.app.Activity
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.training.adapter.ExerciseResultsAdapter
import fr.elnobex.neoness.app.ui.training.fragment.TrainingFeedbackBottomSheetFragment
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.data.model.Training

/**
 * End of a training session, launched for a result by the live and rest screens of
 * TrainingActivity. It shows the total time spent ("mm:ss" from extra_key_total_spent_time), the
 * training and its exercises, then asks for feedback through TrainingFeedbackBottomSheetFragment,
 * which reads the other extras (training id, activity id, network flag) from this intent.
 * RESULT_OK tells TrainingActivity the session is over, so it finishes too.
 */
class TrainingResultsStatisticsActivity : AppCompatActivity(),
    TrainingFeedbackBottomSheetFragment.OnFeedbackSubmitListener {

    /**
     * Created on first access and scoped to this activity, so the feedback sheet and the activity
     * share one instance.
     */
    internal val viewModel: TrainingViewModel by lazy {
        ViewModelProvider(this, TrainingViewModel.Factory(this))
            .get(TrainingViewModel::class.java)
    }

    internal val offlineViewModel: OfflineViewModel by lazy {
        ViewModelProvider(this, OfflineViewModel.Factory(this))
            .get(OfflineViewModel::class.java)
    }

    /**
     * Created empty; it is filled from the training's steps in onCreate.
     */
    private val exerciseResultsAdapter = ExerciseResultsAdapter(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_results_statistics)

        // A missing extra leaves the text view empty.
        findViewById<AppCompatTextView>(R.id.training_results_total_time_text_view).text =
            intent.getStringExtra(EXTRA_KEY_TOTAL_SPENT_TIME)

        // When there is no training, the name is empty and the exercise list stays empty.
        val training: Training? = intent.getParcelableExtra(EXTRA_KEY_TRAINING)
        findViewById<AppCompatTextView>(R.id.training_results_training_name).text = training?.name

        findViewById<RecyclerView>(R.id.training_results_exercise_recycler_view).apply {
            adapter = exerciseResultsAdapter
            // Prevents a second decoration, which would double the item spacing.
            if (itemDecorationCount == 0) {
                addItemDecoration(ExerciseResultsAdapter.Decoration())
            }
        }
        training?.let { exerciseResultsAdapter.getTrainingExercises(it.steps) }

        findViewById<MaterialButton>(R.id.training_results_finish_button).setOnClickListener {
            // The finish button opens the feedback sheet again if it was closed; it does not end
            // the session by itself.
            showFeedback()
        }

        // The sheet is shown once per session; a recreated activity keeps the restored one.
        if (savedInstanceState == null) {
            showFeedback()
        }
    }

    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString("categorie", "Activités")
        bundle.putString("sous_categorie", "Trainings")
        // Passing "screen_view" as the name keeps the category bundle exactly as it is, with no
        // screen name added.
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
    }

    private fun showFeedback() {
        // The tag lookup makes repeated clicks, and showing the sheet after a restore, open at
        // most one sheet.
        if (supportFragmentManager.findFragmentByTag(FEEDBACK_TAG) == null) {
            TrainingFeedbackBottomSheetFragment().show(supportFragmentManager, FEEDBACK_TAG)
        }
    }

    /**
     * The liked flag is not used here; any submission ends the session.
     */
    override fun onFeedbackSubmitted(isLiked: Boolean) {
        finishSession()
    }

    /**
     * The training is over whichever way this screen is left, so back also ends the session.
     */
    override fun onBackPressed() {
        finishSession()
    }

    private fun finishSession() {
        // The result is set before finish so that the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_KEY_TRAINING = "extra_key_training"
        const val EXTRA_KEY_TOTAL_SPENT_TIME = "extra_key_total_spent_time"
        private const val FEEDBACK_TAG = "TrainingFeedbackBottomSheetFragment"
    }
}
