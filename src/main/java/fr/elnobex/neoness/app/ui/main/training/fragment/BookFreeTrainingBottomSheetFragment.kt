/*
 * Shows a bottom sheet whose title is built from two string resources in different colors, and
 * whose button closes the sheet and asks the host activity to open the free training listing.
 * onCreateDialog supplies the styled dialog, onCreateView inflates the layout, and onViewCreated
 * then fills the views it finds in that layout, so it depends on the view returned by
 * onCreateView.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.view.extension.getCompatColor

class BookFreeTrainingBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_book_free_training, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val titleTextView: AppCompatTextView = view.findViewById(R.id.dialog_free_training_title_text_view)
        val builder = SpannableStringBuilder()

        val blackSpan = ForegroundColorSpan(view.getCompatColor(android.R.color.black))
        // Saving builder.length before each append makes each span cover only the text appended
        // after it; for the first part start is 0.
        var start = builder.length
        builder.append(getString(R.string.book_free_training_dialog_title1))

        builder.setSpan(blackSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val cherrySpan = ForegroundColorSpan(view.getCompatColor(R.color.cherry))
        start = builder.length

        // The newline belongs to the cherry segment, so the second string starts on its own line.
        // For example, with a 12-character first part, the cherry span runs from 12 to 13 plus the
        // second part's length.
        builder.append("\n" + getString(R.string.book_free_training_dialog_title2))
        builder.setSpan(cherrySpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // SpannedString copies the text and its spans into an immutable value for the view.
        titleTextView.text = SpannedString(builder)


        val rushButton: MaterialButton = view.findViewById(R.id.dialog_rush_button)
        // dismiss runs first. Navigation happens only when the host is MainActivity; with any
        // other host the click just closes the sheet.
        rushButton.setOnClickListener {
            dismiss()

            if(activity is MainActivity) {
                val activity = activity as MainActivity
                activity.navigateToFreeTrainingListing()
            }
        }
    }
}
