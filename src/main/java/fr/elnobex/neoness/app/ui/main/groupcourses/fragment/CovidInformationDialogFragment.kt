/*
 * An information-only bottom sheet with a single button that closes it. It takes no arguments and
 * returns no result, and callers show it under the TAG constant.
 */
package fr.elnobex.neoness.app.ui.main.groupcourses.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R

/**
 * Shown instead of the booking sheet when the member is flagged is_covid19: the course cannot be
 * booked from the app and the member is told the health rules; the button closes the sheet.
 */
class CovidInformationDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * The tag callers are expected to use when showing this sheet, so it can be found again by
         * tag.
         */
        const val TAG = "CovidInformationDialogFragment"

        @JvmStatic
        fun newInstance() = CovidInformationDialogFragment()
    }

    /**
     * Applies the shared bottom-sheet style used by the other sheets.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_covid_information, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing is the only action; nothing is reported back to the caller.
        view.findViewById<MaterialButton>(R.id.dialog_covid_information_button).setOnClickListener {
            dismiss()
        }
    }
}
