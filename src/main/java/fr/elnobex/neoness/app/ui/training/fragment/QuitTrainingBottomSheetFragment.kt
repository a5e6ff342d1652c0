package fr.elnobex.neoness.app.ui.training.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import fr.elnobex.neoness.R

/**
 * Destination quit_training_bottom_sheet_dialog of the training session graph, opened from the
 * pause screen and from the loading screen's back icon. Quitting closes the whole session
 * (TrainingActivity) without a result; continuing only dismisses the sheet, back to the screen
 * that opened it.
 */
class QuitTrainingBottomSheetFragment : BottomSheetDialogFragment(), LifecycleObserver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_quit_training, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppCompatTextView>(R.id.dialog_quit_training_positive_button).setOnClickListener {
            dismiss()
            activity?.finish()
        }

        view.findViewById<AppCompatTextView>(R.id.dialog_quit_training_negative_button).setOnClickListener {
            dismiss()
        }
    }
}
