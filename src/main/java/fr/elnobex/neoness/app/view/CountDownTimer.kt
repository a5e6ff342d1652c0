/*
 * Composite view that inflates a layout holding a progress bar and a text view, shows the
 * remaining whole seconds in both, and wraps an android.os.CountDownTimer. The wrapped timer
 * starts as a 10 s countdown that ticks every second. updateTime replaces it with one of a given
 * length, and start and cancel act on whichever timer is current, so updateTime must come before
 * start for a new length to apply. Every tick goes through onTick to refresh the UI. On finish,
 * either the listener given to updateTime runs, or the one set by setOnFinish fires once and is
 * then cleared.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor

class CountDownTimer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_TIME = 10000L
        private const val DEFAULT_TICK_UNIT = 1000L
    }

    /**
     * Holds whole seconds remaining, not time elapsed; only timers built by updateTime write it,
     * and they reset it to 0 on finish.
     */
    internal var elapsedTime = 0L

    /**
     * Underlying count down, replaced on each call to updateTime
     */
    private var timer: android.os.CountDownTimer = object : android.os.CountDownTimer(DEFAULT_TIME, DEFAULT_TICK_UNIT) {
        override fun onTick(millisUntilFinished: Long) {
            this@CountDownTimer.onTick(millisUntilFinished)
        }

        // Clearing the listener after it fires means a listener set through setOnFinish runs at
        // most once.
        override fun onFinish() {
            onFinished?.onFinish()
            onFinished = null
        }
    }

    private var onFinished: OnCountDownTimerFinish? = null

    fun interface OnCountDownTimerFinish {
        fun onFinish()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_count_down_timer, this, true)
        val textView = findViewById<AppCompatTextView>(R.id.count_down_timer_text_view)

        // Create oval shape for background of text view
        val drawable = ShapeDrawable(OvalShape()).apply {
            // A white oval fill gives the number a round background.
            paint.color = getCompatColor(android.R.color.white)
        }
        textView.background = drawable
    }

    /**
     * Pass this method to update ui when timer is running
     */
    fun onTick(millisUntilFinished: Long) {
        // Integer division truncates: 9 999 ms left shows 9, and anything under 1 000 ms shows 0.
        val secondUntilFinished = (millisUntilFinished / 1000).toInt()

        // Update progress bar
        findViewById<ProgressBar>(R.id.count_down_timer_progress_bar).progress = secondUntilFinished
        findViewById<AppCompatTextView>(R.id.count_down_timer_text_view).apply {
            text = secondUntilFinished.toString()
        }
    }

    /**
     * Starts whichever timer updateTime last installed, or the 10 s default if updateTime was
     * never called.
     */
    fun start(): android.os.CountDownTimer = timer.start()

    /**
     * Call this method to cancel the timer
     */
    fun cancel() {
        // Android's cancel does not call onFinish, so neither finish listener runs after a cancel.
        timer.cancel()
    }

    fun getElapsedTime(): Long = elapsedTime

    fun updateTime(
        time: Long,
        isFromPause: Boolean = false,
        isRest: Boolean = false,
        listener: (() -> Unit)? = null,
        timeListener: ((Int) -> Unit)? = null
    ) {
        // When resuming with at most 1 ms left, this raw millisecond value (0 or 1) is written
        // straight into the text.
        if (isFromPause && time <= 1L) {
            findViewById<AppCompatTextView>(R.id.count_down_timer_text_view).apply {
                text = time.toString()
            }
        }
        // The replacement does not run until start() is called.
        timer = object : android.os.CountDownTimer(time, DEFAULT_TICK_UNIT) {
            override fun onTick(millisUntilFinished: Long) {
                elapsedTime = (millisUntilFinished / 1000)
                Log.e("elapsedTime", elapsedTime.toString())
                this@CountDownTimer.onTick(millisUntilFinished)
                // In a rest countdown, a tick with 1 s left (for example 1 500 ms, since 1500 /
                // 1000 = 1) zeroes elapsedTime, so timeListener receives 0. A post one second
                // later writes elapsedTime, normally 0, into the text.
                if (elapsedTime == 1L && isRest) {
                    elapsedTime = 0L
                    Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<AppCompatTextView>(R.id.count_down_timer_text_view).apply {
                            text = elapsedTime.toString()
                        }
                    }, 1000)
                }
                timeListener?.invoke(elapsedTime.toInt())
            }

            override fun onFinish() {
                elapsedTime = 0L
                // invoke returns Unit, which is non-null, so when updateTime got a listener only
                // that listener runs and the setOnFinish listener stays set. Without one, the
                // setOnFinish listener fires and is cleared.
                listener?.invoke() ?: run {
                    onFinished?.onFinish()
                    onFinished = null
                }
                Log.e("override OnFinish", "override OnFinish")
            }
        }
    }

    /**
     * Listener to listen when the count down timer finish
     */
    fun setOnFinish(listener: OnCountDownTimerFinish?) {
        onFinished = listener
    }

    /**
     * Enable and disable the horizontal progress bar
     */
    fun enableProgress(enable: Boolean) {
        // GONE also frees the space the bar took in the layout.
        findViewById<ProgressBar>(R.id.count_down_timer_progress_bar).visibility =
            if (enable) VISIBLE else GONE
    }
}
