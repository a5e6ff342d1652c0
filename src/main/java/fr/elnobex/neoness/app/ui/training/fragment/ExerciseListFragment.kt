/*
 * Shows the training session's exercises as a list inside TrainingActivity, using the
 * TrainingViewModel that activity owns. Once the view exists, the fragment builds an
 * ExerciseScheduleAdapter and observes the view model. Training updates set the list background
 * and rows, and current-index updates highlight and scroll to the current row. updateTraining
 * copies variant choices made in the list back onto the activity's training steps.
 */
package fr.elnobex.neoness.app.ui.training.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.training.adapter.ExerciseScheduleAdapter
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.data.model.TrainingExercise

class ExerciseListFragment : Fragment(), LifecycleObserver {

    /**
     * Resolved on first use in subscribeUi; throws IllegalStateException if the host is not a
     * TrainingActivity.
     */
    private val viewModel: TrainingViewModel by lazy {
        val trainingActivity = activity as? TrainingActivity
        trainingActivity?.trainingViewModel ?: throw IllegalStateException("Activity is not attached")
    }

    private lateinit var adapter : ExerciseScheduleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Until this runs, the lateinit adapter is unset, so updateTraining must not be called
        // before onViewCreated.
        adapter = ExerciseScheduleAdapter(requireContext(), true, null)

        val exerciseListRootView = requireView().findViewById<RecyclerView>(R.id.exercise_list_root_view)
        exerciseListRootView.adapter = adapter

        // Adds the decoration only when none is present, so repeated setup on the same
        // RecyclerView does not stack spacing.
        if (exerciseListRootView.itemDecorationCount == 0) {
            exerciseListRootView.addItemDecoration(ExerciseScheduleAdapter.Decoration())
        }

        subscribeUi()

        // While the list is shown, the activity's chronometer is paused and its back icon becomes
        // a close icon that triggers a back press.
        val trainingActivity = activity as? TrainingActivity
        trainingActivity?.apply {
            pauseChronometer(android.R.color.transparent, false)
            findViewById<AppCompatImageView>(R.id.back_icon_image_view)?.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.back_icon_image_view)?.setImageResource(R.drawable.ic_close_white)
            findViewById<AppCompatImageView>(R.id.back_icon_image_view)?.setOnClickListener { activity?.onBackPressed() }
        }
    }

    fun updateTraining() {
        // Passes the adapter's switch flag to the activity, which then knows the current exercise
        // changed from this list.
        if (adapter.isCurrentExerciseSwitchUpdated) {
            val trainingActivity = activity as? TrainingActivity
            trainingActivity?.isCurrentExerciseSwitchUpdatedOnExerciseListing = true
        }
    
        (activity as? TrainingActivity)?.training?.steps?.forEach { step ->
            step.exercises.forEach { exercise ->
                exercise.variantExerciseIndex = findVariantExerciseIndex(step.id, exercise.id)
            }
        }

    }

    /**
     * Linear search over adapter rows matching both step and exercise id. With no match, for
     * example an empty adapter, it returns 0, so that exercise is reset to its first variant.
     */
    private fun findVariantExerciseIndex(stepId: Int, exerciseId: Int): Int {

        adapter.data.forEach { item ->

            if (item is TrainingExercise) {
                if (item.stepId == stepId && item.id == exerciseId) {
                    return item.variantExerciseIndex
                }
            }
        }
        return 0
    }

    private fun subscribeUi() {
        viewModel.training.observe(viewLifecycleOwner, Observer { training ->
            requireView().findViewById<RecyclerView>(R.id.exercise_list_root_view)
                .setBackgroundColor(training.sport.category?.colorInt ?: 0)
            // The rows are the session's own steps, which carry the variants already chosen;
            // updateTraining reads them back from these rows.
            adapter.steps = (activity as? TrainingActivity)?.training?.steps ?: training.steps
        })

        viewModel.currentIndices.observe(viewLifecycleOwner, Observer {
            // The adapter maps the view model's indices to a row; the full refresh redraws every
            // row so the highlight moves.
            val position = adapter.getPositionFromIndices(it)
            adapter.currentPosition = position
            adapter.notifyDataSetChanged()

            Log.d("position to scroll", "$position")
            // The scroll is posted with a 10 ms delay so it runs after the refresh, not before.
            requireView().findViewById<RecyclerView>(R.id.exercise_list_root_view).postDelayed( {
                requireView().findViewById<RecyclerView>(R.id.exercise_list_root_view).smoothScrollToPosition(position)
            }, 10)
        })
    }

}
