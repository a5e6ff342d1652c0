/*
 * The sheet's "learn more" button logs a click event with the subscription URL string resource,
 * then opens that URL with an ACTION_VIEW intent and closes the sheet. If no app can handle the
 * intent, the sheet stays open and the error message is shown in a toast. The close button only
 * dismisses the sheet. It takes no arguments.
 */
package fr.elnobex.neoness.app.ui.main.groupcourses.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication

/**
 * Shown to a customer whose subscription does not include group courses (can_book_group_courses
 * false). "Learn more" opens the subscription page, like the non-customer sheet.
 */
class GroupTrainingNoAccessBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "GroupTrainingNoAccessBottomSheetFragment"

        @JvmStatic
        fun newInstance() = GroupTrainingNoAccessBottomSheetFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_group_training_no_access, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.learn_more_button).setOnClickListener {
            try {
                // The click is logged before the activity starts, so it is recorded even when no
                // app can open the link.
                NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_subscription_redirection))
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_subscription_redirection))))
                // Reached only if startActivity did not throw, so a failed launch leaves the sheet
                // open.
                dismiss()
            } catch (e: ActivityNotFoundException) {
                // Shows the exception's own message, which may be null and then gives an empty
                // toast.
                Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
            }
        }
        view.findViewById<MaterialButton>(R.id.dialog_close_button).setOnClickListener {
            dismiss()
        }
    }
}
