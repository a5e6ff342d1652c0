/*
 * Shows a bottom sheet where the user rates a past group training session and may add a comment,
 * then passes the result to the hosting context. The book arrives in the arguments bundle set by
 * newInstance and is read back in onStart. The sheet opens fully expanded and closes itself when
 * dragged down to collapsed. Confirming reports a Feedback only when a rating above zero was
 * chosen, and only if onAttach captured a listener.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getDate
import fr.elnobex.neoness.app.view.extension.getTypefaceSpan
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.Feedback
import kotlinx.android.synthetic.main.dialog_add_rating_past_group_training.*

class AddRatingBottomSheetFragment : BottomSheetDialogFragment() {

    interface OnRatingGroupTrainingListener {
        fun onRatingGroupTraining(book: Book?, feedback: Feedback)
    }

    private var listener: OnRatingGroupTrainingListener? = null
    private var book: Book? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only the attaching context is checked. If it doesn't implement the interface, listener
        // stays null and confirming just dismisses.
        if (context is OnRatingGroupTrainingListener) {
            listener = context
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            // The !! throws if the Material sheet container is not found.
            val bottomSheet: FrameLayout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet)
            // The sheet is expanded on show because reaching the collapsed state triggers the
            // dismissal below.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }

                // Dragging the sheet down to its collapsed state closes the dialog
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                        dismiss()
                }

            })
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_add_rating_past_group_training, container, false)
    }

    override fun onStart() {
        super.onStart()

        // initUi runs on every onStart, so the arguments, the label and the click listeners are
        // set again each time the fragment restarts.
        initUi()
    }

    fun initUi() {
        // If the arguments or the key are missing, the value is null and the cast to non-null Book
        // throws.
        book = arguments?.get(KEY_BOOK) as Book

        // If groupCourse is null, the course name is formatted as the text "null".
        dialog_add_ranking_sub_title_text_view.text =
            getString(
                R.string.dialog_add_ranking_past_group_training_sub_title,
                book?.groupCourse?.name,
                book?.let { it.startDate.getDate("EEEE dd/MM") })

        // The label is built from two styled runs: the label in semi-bold brownish grey, then on a
        // new line the optional marker in italic faded pink.
        dialog_add_ranking_comment_label_text_view.text = buildSpannedString {
            inSpans(
                ForegroundColorSpan(dialog_add_ranking_comment_label_text_view.context.getCompatColor(R.color.brownish_grey)),
                dialog_add_ranking_comment_label_text_view.context.getTypefaceSpan(R.font.gilroy_semi_bold)
            ) {
                append(getString(R.string.dialog_add_ranking_past_group_training_comment_label))
            }
            inSpans(
                ForegroundColorSpan(dialog_add_ranking_comment_label_text_view.context.getCompatColor(R.color.faded_pink)),
                dialog_add_ranking_comment_label_text_view.context.getTypefaceSpan(R.font.gilroy_regular_italic)
            ) {
                append("\n" + getString(R.string.optional_label))
            }
        }


        dialog_cancel_button.setOnClickListener {
            dismiss()
        }

        dialog_confirm_button.setOnClickListener {
            val ranking = dialog_add_ranking_rating_bar.progress
            val comment = comment_edit_text.text.toString()
            dismiss()

            // A progress of 0 means no rating was picked. The dialog still closes, but nothing is
            // reported.
            if (ranking > 0)
                // The comment may be an empty string, since the field is optional.
                listener?.onRatingGroupTraining(book, Feedback(1, ranking, comment))

        }
    }

    companion object {
        private const val KEY_BOOK = "key_book"
        const val TAG = "AddRatingBottomSheetFragment"

        fun newInstance(book: Book) = AddRatingBottomSheetFragment().apply {
            // The book travels in the arguments bundle, so bundleOf must accept its type, or it
            // throws.
            arguments = bundleOf(
                    KEY_BOOK to book
            )

        }
    }
}
