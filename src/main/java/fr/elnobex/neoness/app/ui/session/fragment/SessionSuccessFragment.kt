/*
 * Confirms a created session in a bottom sheet that cannot be cancelled. It logs a duo-pass
 * reservation screen on every resume. On confirm it ends the host activity with RESULT_OK. It
 * never dismisses itself; finishing the activity takes the sheet with it.
 */
package fr.elnobex.neoness.app.ui.session.fragment

import android.app.Activity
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
import fr.elnobex.neoness.app.ui.NeonessApplication

/**
 * Shown by ChooseDateFragment once the duo-pass session is created.
 */
class SessionSuccessFragment : BottomSheetDialogFragment(), LifecycleObserver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The confirm button is the only way out, so the flow always ends with RESULT_OK.
        isCancelable = false
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onResume() {
        super.onResume()
        // Uses the screen name "reservation" with category "Duopass". It is sent on every resume,
        // so coming back to the app logs it again.
        NeonessApplication.analyticsFirebaseScreenTracking(
            "reservation", Bundle().apply {
                putString("reservation_categorie", "Duopass")
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_session_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.dialog_session_success_confirm_button).setOnClickListener {
            // Ends NewSessionActivity with RESULT_OK, so MySessionActivity reloads its list.
            activity?.let {
                it.setResult(Activity.RESULT_OK)
                it.finish()
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance() = SessionSuccessFragment()
    }
}
