/*
 * Shows download progress in a bottom sheet as a circular bar on a 0–100 scale, under a title with
 * one annotated, colored section. The starting value comes from the "progress" integer argument
 * when the view is created. After that, updateProgress pushes newer values for as long as the view
 * exists.
 */
package fr.elnobex.neoness.app.ui.main.today.fragment

import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.progres.RateTextCircularProgressBar

class DownloadProgressFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initTitle()
        initProgress()
    }

    private fun initProgress() {
        requireView().findViewById<RateTextCircularProgressBar>(R.id.download_progress_view).apply {
            // A maximum of 100 means the values passed in are read as percentages.
            setMax(100)

            // If there are no arguments or no "progress" key, the bar starts at 0.
            setProgress(arguments?.getInt("progress") ?: 0)
        }
    }

    private fun initTitle() {
        requireView().findViewById<AppCompatTextView>(R.id.download_progress_text_view).apply {
            // The cast only succeeds when the string resource contains markup, so that getText
            // returns a SpannedString. Indexing [0] on the next line also requires at least one
            // Annotation span in that string.
            val spannedText = getText(R.string.label_download_progress) as SpannedString
            // Only the first Annotation found is considered; any others keep their plain styling.
            val annotationSpan = spannedText.getSpans(0, spannedText.length, Annotation::class.java)[0]
            // The copy keeps the existing spans at the same offsets, so positions read from
            // spannedText remain valid on spannableString.
            val spannableString = SpannableString(spannedText)

            // Recoloring happens only for an annotation whose key is "color" and whose value is
            // "primaryColor"; any other pair leaves the text unchanged.
            if (annotationSpan.key == "color" && annotationSpan.value == "primaryColor") {
                spannableString.setSpan(
                    ForegroundColorSpan(getCompatColor(R.color.primaryColor)),
                    spannedText.getSpanStart(annotationSpan),
                    spannedText.getSpanEnd(annotationSpan),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            text = spannableString
        }
    }

    fun updateProgress(progress: Int) {
        // The home can report progress before the sheet's pending show has made its view; that
        // report is skipped, and the sheet starts from its "progress" argument.
        view?.findViewById<RateTextCircularProgressBar>(R.id.download_progress_view)?.apply {
            setProgress(progress)
        }
    }
}
