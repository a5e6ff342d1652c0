/*
 * Asks the three-way satisfaction question in a bottom sheet and reports the answer to an optional
 * OnSubmitListener. Each button calls its listener method first and then dismisses. The dialog's
 * own cancel path also maps to onCancelClicked, so each way the user closes the sheet produces one
 * callback.
 */
package fr.elnobex.neoness.app.ui.satisfaction

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R

/**
 * Bottom sheet asking whether the user is satisfied with the app: "yes", "no" or "later".
 * Each answer is handed to [listener] and closes the sheet; closing it with back or a tap outside
 * counts as "later".
 */
class UserSatisfactionFragment : BottomSheetDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = UserSatisfactionFragment()
    }

    /**
     * Implemented by the screen that shows the sheet, and all three methods are required.
     */
    interface OnSubmitListener {
        fun onPositiveClicked()
        fun onNegativeClicked()
        fun onCancelClicked()
    }

    /**
     * Not kept across a configuration change: a restored sheet answers to nobody.
     */
    var listener: OnSubmitListener? = null

    //______________________________________ LIFECYCLE CALLBACKS _________________________________________

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_user_satisfaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MaterialButton>(R.id.satisfaction_positive_button).setOnClickListener {
            listener?.onPositiveClicked()
            dismiss()
        }
        view.findViewById<MaterialButton>(R.id.satisfaction_negative_button).setOnClickListener {
            listener?.onNegativeClicked()
            dismiss()
        }
        view.findViewById<MaterialButton>(R.id.satisfaction_cancel_button).setOnClickListener {
            listener?.onCancelClicked()
            // dismiss() does not go through onCancel, so "later" is reported only once.
            dismiss()
        }
    }

    /**
     * Covers back presses and taps outside, sharing onCancelClicked with the later button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelClicked()
    }
}
