/*
 * Shows a bottom sheet asking the user to confirm a program change, and reports confirmation to an
 * optional listener. The caller passes a name and a type in the arguments under ARGS_NAME and
 * ARGS_TYPE, and onCreate reads them. onViewCreated picks a training or book title and builds it
 * with getCurrentText around the name. It then hides the body text of the reset layout, which it
 * shares with ProgramResetBottomSheetFragment, and wires the two buttons.
 */
package fr.elnobex.neoness.app.ui.program.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getTypefaceSpan
import fr.elnobex.neoness.app.view.extension.sp

class ProgramChangeBottomSheetFragment : BottomSheetDialogFragment(), LifecycleObserver {

    /**
     * Both fields stay "" when the arguments or their keys are missing.
     */
    private var name: String = ""
    private var type: String = ""

    /**
     * The listener is kept only in this field, not in the arguments, so each instance needs its
     * own setListener call. Without one, confirming just dismisses the sheet.
     */
    private var listener: OnResetSubmitListener? = null

    private val programResetTitleTextView: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_program_reset_title_text_view)
    }
    private val programResetBodyTextView: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_program_reset_body_text_view)
    }

    private val positiveButton: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_program_reset_positive_button)
    }

    private val negativeButton: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.dialog_program_reset_negative_button)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        name = arguments?.getString(ARGS_NAME) ?: ""
        type = arguments?.getString(ARGS_TYPE) ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_program_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the exact type "training" gets the training title. Any other value, including a
        // missing one, gets the book title.
        if (type == "training") {
            programResetTitleTextView.text =
                getCurrentText(R.string.dialog_program_change_training_title, view.context)
        } else {
            programResetTitleTextView.text =
                getCurrentText(R.string.dialog_program_change_book_title, view.context)
        }
        // The shared layout's body is hidden, so the title carries the whole question.
        programResetBodyTextView.visibility = View.GONE
        positiveButton.setOnClickListener {
            // The listener is notified before the sheet is dismissed.
            listener?.onSubmitted()
            dismiss()
        }

        negativeButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Builds the title from three segments: the given title string, then the name padded with a
     * space on each side, then dialog_program_change_title2. Each segment gets the same color,
     * size and typeface spans over its full length. With the name "Yoga", the middle segment is "
     * Yoga " (6 characters); an empty name leaves two spaces. Appending a Spanned carries its
     * spans over at their new offsets.
     */
    private fun getCurrentText(title: Int, context: Context) = SpannedString(SpannableStringBuilder().apply {
        // Each segment gets new span objects, because attaching one span instance to the same text
        // again moves it instead of copying it. AbsoluteSizeSpan's one-argument constructor takes
        // the size in pixels.
        val span = arrayOf(
            ForegroundColorSpan(context.getCompatColor(R.color.blueberry)),
            AbsoluteSizeSpan(context.sp(25)),
            context.getTypefaceSpan(R.font.gilroy_bold)
        )
        // sb is spanned in place, and spannableStringBuilder ends up referring to sb itself; the
        // same pattern repeats for sb2 and sb3.
        val sb = SpannableStringBuilder(context.resources.getString(title))
        var spannableStringBuilder: SpannableStringBuilder? = null
        sb.apply {
            span.forEach { spannable ->
                setSpan(spannable, 0, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            spannableStringBuilder = this
        }
        append(spannableStringBuilder)

        val span2 = arrayOf(
            ForegroundColorSpan(context.getCompatColor(R.color.blueberry)),
            AbsoluteSizeSpan(context.sp(25)),
            context.getTypefaceSpan(R.font.gilroy_bold)
        )
        val sb2 = SpannableStringBuilder(" $name ")
        var spannableStringBuilder2: SpannableStringBuilder? = null
        sb2.apply {
            span2.forEach { spannable ->
                setSpan(spannable, 0, sb2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            spannableStringBuilder2 = this
        }
        append(spannableStringBuilder2)

        val span3 = arrayOf(
            ForegroundColorSpan(context.getCompatColor(R.color.blueberry)),
            AbsoluteSizeSpan(context.sp(25)),
            context.getTypefaceSpan(R.font.gilroy_bold)
        )
        val sb3 = SpannableStringBuilder(context.resources.getString(R.string.dialog_program_change_title2))
        var spannableStringBuilder3: SpannableStringBuilder? = null
        sb3.apply {
            span3.forEach { spannable ->
                setSpan(spannable, 0, sb3.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            spannableStringBuilder3 = this
        }
        append(spannableStringBuilder3)
    })

    fun setListener(listener: OnResetSubmitListener) {
        this.listener = listener
    }

    interface OnResetSubmitListener {

        fun onSubmitted()

    }

    companion object {
        /**
         * These keys are public so callers can build the arguments bundle themselves, since
         * newInstance sets none.
         */
        const val ARGS_NAME = "args_name"
        const val ARGS_TYPE = "args_type"

        fun newInstance(): ProgramChangeBottomSheetFragment {
            return ProgramChangeBottomSheetFragment()
        }

    }

}
