/*
 * Shows a bottom sheet built from the dialog_fizzup layout in the app's bottom sheet dialog style.
 * Its one wired button logs a click event and opens a URL taken from a string resource.
 * onCreateDialog, onCreateView and onViewCreated run in that order, so the button is looked up in
 * a layout that is already inflated.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication

class FizzupBottomSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fizzup, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fizzupButton: MaterialButton = view.findViewById(R.id.dialog_fizzup_button)
        // The sheet stays open while the URL opens through an ACTION_VIEW intent. The same string
        // resource is both logged and parsed, so the logged value always matches the opened URL.
        fizzupButton.setOnClickListener {
            NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_fizzup_redirection))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(getString(R.string.url_fizzup_redirection))
            startActivity(intent)
        }
    }

}
