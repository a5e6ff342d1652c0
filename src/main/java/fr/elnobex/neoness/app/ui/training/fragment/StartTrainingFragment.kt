/*
 * Shows a countdown before a live training and then moves on to the live-loading screen. When the
 * view is created, the hosting TrainingActivity's training label is turned white. Each onStart
 * resets the timer to 6000 ms and starts it, and the finish callback navigates onward. onStop
 * cancels the timer so that it cannot navigate while the screen is hidden. Coming back to the
 * screen therefore starts the full countdown again.
 */
package fr.elnobex.neoness.app.ui.training.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.view.CountDownTimer
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.setOnFinish

class StartTrainingFragment :
    Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_start_training, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? TrainingActivity)?.let {
            it.findViewById<AppCompatTextView>(R.id.label_training)
                .setTextColor(it.getCompatColor(android.R.color.white))
        }
    }

    override fun onStart() {
        super.onStart()
        // The time is reset before start, so a screen that returns to the foreground counts the
        // whole 6000 ms again rather than resuming.
        requireView().findViewById<CountDownTimer>(R.id.start_training_timer)
            .updateTime(6000L)

        requireView().findViewById<CountDownTimer>(R.id.start_training_timer)
            .also { it.setOnFinish {
                findNavController().navigate(R.id.action_start_training_fragment_to_training_live_loading_fragment)
            } }.start()
    }

    override fun onStop() {
        // view is read with a null check because the view may already be gone by the time onStop
        // runs.
        view?.findViewById<CountDownTimer>(R.id.start_training_timer)?.cancel()
        super.onStop()
    }

    private fun <T : View> T.navigateAndCancel(fragment: StartTrainingFragment, timer: CountDownTimer, view: View): Boolean {
        fragment.findNavController().navigate(R.id.action_start_training_fragment_to_training_live_loading_fragment)
        timer.cancel()
        return true
    }
}
