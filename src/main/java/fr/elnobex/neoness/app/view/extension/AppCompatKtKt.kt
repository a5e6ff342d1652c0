/*
 * Text helpers that pick the right text-appearance call for the API level. They also build a
 * three-part string whose middle part is black and bold, while the outer parts are grey and medium
 * weight.
 */
package fr.elnobex.neoness.app.view.extension

import android.os.Build
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.inSpans
import fr.elnobex.neoness.R

fun TextView.setTextAppearanceCompat(res: Int) {
    // From API 23 the context-free overload is used, and older versions need the one that takes a
    // context.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(res)
    } else {
        setTextAppearance(context, res)
    }
}

fun AppCompatTextView.applySpan(start: String, boldPart: String, end: String) {
    val builder = SpannableStringBuilder()
    // inSpans covers only the text appended inside its block, so each part keeps its own color and
    // font.
    builder.inSpans(
        ForegroundColorSpan(getCompatColor(R.color.brownish_grey)),
        context.getCompatTypefaceSpan(R.font.gilroy_medium)
    ) { append(start) }
    builder.inSpans(
        ForegroundColorSpan(getCompatColor(android.R.color.black)),
        context.getCompatTypefaceSpan(R.font.gilroy_bold)
    ) { append(boldPart) }
    builder.inSpans(
        ForegroundColorSpan(getCompatColor(R.color.brownish_grey)),
        context.getCompatTypefaceSpan(R.font.gilroy_medium)
    ) { append(end) }
    // SpannedString takes an immutable copy of the builder's text and spans.
    setText(
        SpannedString(builder)
    )
}
