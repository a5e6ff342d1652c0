/*
 * Shows a bottom sheet offering to stop the current program or keep it. Only the stop button
 * notifies the listener, which callers set with setListener after newInstance; the hold button
 * just closes the sheet.
 */
package fr.elnobex.neoness.app.ui.program.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleObserver

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R

class ProgramStopBottomSheetFragment : BottomSheetDialogFragment(), LifecycleObserver {

    /**
     * The listener is held only in this field, so a recreated instance has none until setListener
     * is called again. Without it, stop just dismisses the sheet.
     */
    private var listener: OnStopListener? = null

    private val stopButton: MaterialButton by lazy {
        requireView().findViewById<MaterialButton>(R.id.stop_program_button)
    }

    private val holdButton: MaterialButton by lazy {
        requireView().findViewById<MaterialButton>(R.id.hold_program_button)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the app's bottom sheet style instead of the default dialog theme.
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_stop_program, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        stopButton.setOnClickListener {
            // The listener runs before dismiss, while the fragment is still shown.
            listener?.onStopped()
            dismiss()
        }

        holdButton.setOnClickListener {
            dismiss()
        }
    }

    fun setListener(listener: OnStopListener) {
        this.listener = listener
    }

    interface OnStopListener {

        fun onStopped()

    }

    companion object {

        fun newInstance(): ProgramStopBottomSheetFragment {
            // No arguments are set, so the listener is the sheet's only input.
            return ProgramStopBottomSheetFragment()
        }

    }

}
