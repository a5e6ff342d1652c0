/*
 * Shows a bottom sheet with a failure message that names the friend and the date given to
 * newInstance. The sheet cannot be cancelled, so the confirm button is the only way out. That
 * button closes the whole hosting activity with RESULT_OK rather than just this sheet. The date is
 * reformatted before it goes into the message text.
 */
package fr.elnobex.neoness.app.ui.session.fragment

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.extension.convertDateToAppFormat
import fr.elnobex.neoness.data.model.UserSessionFriend

class SessionFailureFragment : BottomSheetDialogFragment(), LifecycleObserver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside touches no longer close the sheet.
        isCancelable = false
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }
    override fun onResume() {
        super.onResume()
        NeonessApplication.analyticsFirebaseScreenTracking(
                "reservation",Bundle().apply {
            putString("reservation_categorie", "Duopass")
        }
        )
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_session_failure, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.dialog_session_failure_confirm_button).setOnClickListener {
            activity?.let {
                // The result is set before finish, so the calling screen receives RESULT_OK when
                // this activity ends.
                it.setResult(Activity.RESULT_OK)
                it.finish()
            }
        }
        // Fills both placeholders of dialog_session_failure_description, date first and friend
        // name second. toString() on a missing value puts the text "null" into the message.
        requireView().findViewById<AppCompatTextView>(R.id.dialog_session_failure_body_text_view).text = resources.getString(
                R.string.dialog_session_failure_description,
                arguments?.getString("arg_date")?.let {
                    // Reformats the raw date argument into day/month/year form for display.
                    it.convertDateToAppFormat("dd/MM/yyyy")
                }.toString(),
                arguments?.getParcelable<UserSessionFriend>("arg_friend")?.fullName().toString()
        )
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment SessionFailureFragment.
         */
        @JvmStatic
        fun newInstance(userSession: UserSessionFriend, date: String) = SessionFailureFragment().apply {
            arguments = Bundle().apply {
                // These keys must match the "arg_friend" and "arg_date" reads in onViewCreated.
                putParcelable("arg_friend", userSession)
                putString("arg_date", date)
            }
        }
    }
}
