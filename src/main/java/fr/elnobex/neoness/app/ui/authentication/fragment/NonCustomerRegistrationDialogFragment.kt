/*
 * Shows a bottom sheet after a non-customer registration succeeds, using the
 * dialog_non_customer_registration_success layout inside a themed BottomSheetDialog. Its only
 * button closes the sheet and passes no result back.
 */
package fr.elnobex.neoness.app.ui.authentication.fragment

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

class NonCustomerRegistrationDialogFragment : BottomSheetDialogFragment(), LifecycleObserver {

    companion object {
        const val TAG = "NonCustomerRegistrationDialogFragment"
        @JvmStatic
        fun newInstance() = NonCustomerRegistrationDialogFragment()
    }

    //______________________________________ LIFECYCLE CALLBACKS _________________________________________

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Building the dialog here is what applies the Neoness_Dialog_BottomSheetDialog style; the
        // view from onCreateView is then placed inside this dialog.
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_non_customer_registration_success, container, false)
    }

    override fun onStart() {
        super.onStart()

        initLoginButton()
    }

    //________________________________________ FRAGMENT METHODS _________________________________________

    private fun initLoginButton() {
        // Set in onStart, after the view exists; dismiss closes the sheet and removes this
        // fragment.
        view!!.findViewById<MaterialButton>(R.id.connect_login_button).setOnClickListener {
            dismiss()
        }
    }
}
