/*
 * Shows a bottom sheet that asks the user to confirm removing a session. newInstance puts the
 * session into the arguments, and onCreate reads it back. onAttach takes the host context as the
 * listener when it implements OnRemoveListener. Cancel only closes the sheet, while confirm closes
 * it and then passes the session to the listener.
 */
package fr.elnobex.neoness.app.ui.session.fragment

import android.app.Dialog
import android.content.Context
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
import fr.elnobex.neoness.data.model.UserSession

class RemoveSessionFragment : BottomSheetDialogFragment(), LifecycleObserver {

    private var session: UserSession? = null
    /**
     * Set only when the host context implements OnRemoveListener. The host must do so before the
     * confirm button is pressed.
     */
    private lateinit var listener: OnRemoveListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)

        // Stays null when there are no arguments or the key is absent, and is then handed to the
        // listener as null.
        session = arguments?.getParcelable(ARG_SESSION)

    }
    override fun onResume() {
        super.onResume()
        NeonessApplication.analyticsFirebaseScreenTracking(
                "reservation",Bundle().apply {
            putString("reservation_categorie", "Duopass")
        }
        )
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnRemoveListener) {
            listener = context
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog?.setCanceledOnTouchOutside(false)
        // The sheet uses the app's bottom sheet dialog style.
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remove_session, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.dialog_remove_session_cancel_button).setOnClickListener { dismiss() }
        requireView().findViewById<MaterialButton>(R.id.dialog_remove_session_confirm_button).setOnClickListener {
            // The sheet is dismissed before the listener runs, so the listener acts after the
            // sheet has started closing.
            dismiss()
            listener.onRemove(session)
        }
    }

    interface OnRemoveListener {
        /**
         * The session may be null when the fragment was built without the ARG_SESSION argument.
         */
        fun onRemove(session: UserSession?)
    }

    companion object {
        private const val ARG_SESSION = "arg_session"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment RemoveSessionFragment.
         */
        @JvmStatic
        fun newInstance(userSession: UserSession) = RemoveSessionFragment().apply {
            arguments = Bundle().apply {
                // Stored under ARG_SESSION, which onCreate reads back.
                putParcelable(ARG_SESSION, userSession)
            }
        }
    }
}
