/*
 * Shows a confirmation bottom sheet for resetting a program and tells the host when the user
 * confirms. The listener comes from the context the fragment attaches to, not from a setter, so
 * the host activity has to implement OnResetSubmitListener. onViewCreated wires the confirm and
 * cancel buttons of the shared reset layout.
 */
package fr.elnobex.neoness.app.ui.program.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import fr.elnobex.neoness.R

class ProgramResetBottomSheetFragment : BottomSheetDialogFragment(), LifecycleObserver {

    private lateinit var listener: OnResetSubmitListener

    private val positiveButton: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_program_reset_positive_button)
    }

    private val negativeButton: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_program_reset_negative_button)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs again after recreation, so the listener is read again from the new host.
        // If the host does not implement the interface, the listener stays unassigned and the
        // confirm click throws UninitializedPropertyAccessException.
        if (context is OnResetSubmitListener) {
            listener = context
        }
    }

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
        return inflater.inflate(R.layout.dialog_program_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        positiveButton.setOnClickListener {
            // The host is notified before the sheet is dismissed; cancel only dismisses.
            listener.onSubmitted()
            dismiss()
        }
        negativeButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * This interface is separate from the one of the same name in
     * ProgramChangeBottomSheetFragment, and the host must implement this one.
     */
    interface OnResetSubmitListener {

        fun onSubmitted()

    }

}
