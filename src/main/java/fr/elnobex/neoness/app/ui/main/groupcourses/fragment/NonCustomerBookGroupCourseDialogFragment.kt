/*
 * A bottom sheet with a single "learn more" button that opens the subscription URL in an external
 * app. Android builds the styled dialog, then inflates the layout; onStart wires the button once
 * the view exists, and onResume reports a screen view to Firebase analytics.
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

class NonCustomerBookGroupCourseDialogFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "NonCustomerBookGroupCourseDialogFragment"

        /**
         * Create a new instance of the fragment
         */
        @JvmStatic
        fun newInstance() =
            NonCustomerBookGroupCourseDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The same fixed category and subcategory pair is sent on every resume, not just the first
        // showing.
        val bundle = Bundle()
        bundle.putString("categorie", "Activités")
        bundle.putString("sous_categorie", "Group Trainings")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_non_customer_book_group_course, container, false)
    }

    // Opens the subscription page in an external app when "learn more" is tapped
    fun initCreatePassword() {
        // The view!! call only works after onCreateView has returned, which is why the button is
        // wired from onStart.
        view!!.findViewById<MaterialButton>(R.id.learn_more_button).setOnClickListener {
            try {
                val analyticsTitle = getString(R.string.url_subscription_redirection)
                // The click event is labelled with the subscription URL itself.
                NeonessApplication.analyticsFirebaseClickEvent(analyticsTitle)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getString(R.string.url_subscription_redirection))
                startActivity(intent)
                // The sheet is dismissed only when startActivity succeeds; if it throws, the sheet
                // stays open.
                dismiss()
            } catch (e: ActivityNotFoundException) {
                // The isAdded check skips the toast when the fragment has already been detached.
                if (isAdded)
                    Toast.makeText(it?.context, e.message, Toast.LENGTH_SHORT).show()
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start sets the listener again, and setOnClickListener replaces the earlier one
        // rather than adding a second.
        initCreatePassword()
    }
}
