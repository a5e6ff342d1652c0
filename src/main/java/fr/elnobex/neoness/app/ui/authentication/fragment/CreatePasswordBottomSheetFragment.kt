/*
 * A bottom sheet with two choices that both record the choice and then move on through the
 * navigation graph. The "connect" button logs one constant to Firebase and to Batch, then either
 * closes the sheet or navigates to login, depending on the "key_from_login" argument. The "not a
 * client" button logs a second constant to both services and navigates to registration. Nothing is
 * returned to the caller; the result is only the navigation.
 */
package fr.elnobex.neoness.app.ui.authentication.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.data.network.common.FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CREATE_ACCOUNT_EVENT
import fr.elnobex.neoness.data.network.common.FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CREATE_ACCOUNT_NOT_CLIENT_EVENT

/**
 * The create-account pop-in: club members already have an account (they log in), others create a
 * free account through the registration form.
 */
class CreatePasswordBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Uses the app's bottom-sheet style instead of the default dialog theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_create_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.create_account_connect_button).setOnClickListener {
            // The same constant serves as the Firebase event name and the Batch event name, so
            // both services receive an identical label.
            NeonessApplication.analyticsFirebaseEvent(FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CREATE_ACCOUNT_EVENT)
            NeonessApplication.trackingBatchEvent(FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CREATE_ACCOUNT_EVENT)
            // From the log-in screen the pop-in only closes; from the landing screen it opens it.
            if (arguments?.getBoolean("key_from_login", false) == true) dismiss()
            else findNavController().navigate(R.id.action_create_password_bottom_sheet_fragment_to_login_fragment)
        }
        view.findViewById<MaterialButton>(R.id.create_account_no_client_button).setOnClickListener {
            NeonessApplication.analyticsFirebaseEvent(FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CREATE_ACCOUNT_NOT_CLIENT_EVENT)
            NeonessApplication.trackingBatchEvent(FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CREATE_ACCOUNT_NOT_CLIENT_EVENT)
            // The tracking calls run before navigation, so the event is logged even if the
            // navigation action fails.
            findNavController().navigate(R.id.action_create_password_bottom_sheet_fragment_to_registration_fragment)
        }
    }
}
