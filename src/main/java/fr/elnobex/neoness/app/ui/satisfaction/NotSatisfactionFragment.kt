/*
 * Runs the suggestion form that follows a negative satisfaction answer. The send button passes the
 * trimmed text to sendSuggestion. An empty text is rejected with a toast and onResponse(false),
 * and the sheet stays open. Any other text is reported to analytics and the sheet closes. Listener
 * calls follow a fixed order: onSubmitClicked before validation, onSend before tracking,
 * onResponse after it.
 */
package fr.elnobex.neoness.app.ui.satisfaction

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication

/**
 * Bottom sheet shown after a "not satisfied" answer: the user may write a suggestion and send it,
 * or cancel. A sent suggestion goes out as the "store_ranking_suggestion" event (Firebase and
 * Batch), like the other satisfaction answers. The "more suggestions" link is only reported to
 * the listener, which decides what it opens.
 */
class NotSatisfactionFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * The same name is used for the Firebase event and for the tracking event with data.
         */
        private const val SUGGESTION_EVENT = "store_ranking_suggestion"

        @JvmStatic
        fun newInstance() = NotSatisfactionFragment()
    }

    /**
     * Every callback is optional; a screen overrides only the ones it reacts to.
     */
    interface OnNonSatisfactionListener {
        /** The "more suggestions" link was tapped. */
        fun onMoreSuggestion() {}
        /** The send button was tapped (before the suggestion is checked). */
        fun onSubmitClicked() {}
        /** A suggestion is being sent. */
        fun onSend() {}
        /** The sheet was closed without sending. */
        fun onCancel() {}
        /** Outcome of the send: false when there was nothing to send. */
        fun onResponse(success: Boolean) {}
    }

    /**
     * Not kept across a configuration change: a restored sheet answers to nobody.
     */
    var listener: OnNonSatisfactionListener? = null

    //______________________________________ LIFECYCLE CALLBACKS _________________________________________

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_not_satisfaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val suggestionEditText = view.findViewById<EditText>(R.id.not_satisfaction_suggestion_edit_text)

        view.findViewById<MaterialButton>(R.id.not_satisfaction_send_button).setOnClickListener {
            listener?.onSubmitClicked()
            // Trimming makes a text of only spaces count as empty. For example, "   " becomes ""
            // and is rejected.
            sendSuggestion(suggestionEditText.text.toString().trim())
        }
        view.findViewById<MaterialButton>(R.id.not_satisfaction_cancel_button).setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        view.findViewById<TextView>(R.id.not_satisfaction_more_suggestion_text_view).setOnClickListener {
            // The sheet stays open, and the listener decides whether to close it.
            listener?.onMoreSuggestion()
        }
    }

    /**
     * Runs for back presses and taps outside but not for dismiss(). The cancel button's own
     * onCancel call is therefore never duplicated.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    //________________________________________ FRAGMENT METHODS _________________________________________

    private fun sendSuggestion(suggestion: String) {
        if (suggestion.isEmpty()) {
            // The sheet stays open so the user can type again and resend.
            Toast.makeText(requireContext(), R.string.not_satisfaction_suggestion_empty, Toast.LENGTH_SHORT).show()
            listener?.onResponse(false)
            return
        }

        listener?.onSend()
        // Sent as a one-element list holding a single-entry map, for example [{suggestion=too
        // slow}].
        val data = listOf(mapOf("suggestion" to suggestion))
        NeonessApplication.analyticsFirebaseEvent(SUGGESTION_EVENT, data)
        NeonessApplication.trackingBatchEventwithData(SUGGESTION_EVENT, data)
        Toast.makeText(requireContext(), R.string.not_satisfaction_suggestion_sent, Toast.LENGTH_SHORT).show()
        listener?.onResponse(true)
        // Closing comes after onResponse(true), so the listener runs while the sheet is still
        // shown.
        dismiss()
    }
}
