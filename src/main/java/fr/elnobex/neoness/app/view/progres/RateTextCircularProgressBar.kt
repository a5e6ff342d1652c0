/*
 * Wraps an inflated progress layout, forwarding max and progress to its CircularProgressBar and
 * showing each reported change as a percentage in the layout's text view. The frame registers
 * itself as the bar's change listener during init, so the label is updated whenever the bar calls
 * onChange.
 */
package fr.elnobex.neoness.app.view.progres

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import fr.elnobex.neoness.R

class RateTextCircularProgressBar : FrameLayout, CircularProgressBar.OnProgressChangeListener {

    private var progressView: View? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    fun init() {
        // Inflated with a null parent, so the layout root's own params are not applied from this
        // frame; addView then attaches it.
        progressView = LayoutInflater.from(context).inflate(R.layout.layout_progress, null)

        progressView?.apply {
            val bar = findViewById<CircularProgressBar>(fr.elnobex.neoness.R.id.circularProgressBar)
            bar?.setOnProgressChangeListener(this@RateTextCircularProgressBar)
        }

        addView(progressView)
    }

    /**
     * Each setter looks the view up again by id and does nothing if it is not found.
     */
    fun setMax(max: Int) {
        progressView?.findViewById<CircularProgressBar>(fr.elnobex.neoness.R.id.circularProgressBar)
            ?.setMax(max)
    }

    fun setProgress(progress: Int) {
        progressView?.findViewById<CircularProgressBar>(fr.elnobex.neoness.R.id.circularProgressBar)
            ?.setProgress(progress)
    }

    fun setTextColor(color: Int) {
        progressView?.findViewById<AppCompatTextView>(fr.elnobex.neoness.R.id.progress_text_view)
            ?.setTextColor(color)
    }

    override fun onChange(duration: Int, progress: Int, rate: Float) {
        // rate is a fraction: 0.456 shows 45% because toInt truncates.
        progressView?.findViewById<AppCompatTextView>(fr.elnobex.neoness.R.id.progress_text_view)?.text =
            "${(rate * 100).toInt()}%"
    }
}
