/*
 * Shows a 40 dp square image that behaves like a checkbox: a click toggles the checked state, and
 * each change of state swaps the drawable between a filled done circle and a small dot, then
 * notifies the optional listener.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp

/**
 * A view to provide a dot circle checkable view like a checkbox
 */
class CheckableCalendarItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    init {
        layoutParams = ViewGroup.LayoutParams(dp(40), dp(40))
        scaleType = ImageView.ScaleType.CENTER

        // Kotlin runs this block before the field initializers further down, so at this point the
        // state reads as false and the listener is null: the dot is shown and nobody is notified.
        update()

        setOnClickListener {
            toggle()
        }
    }

    private var checkedState = false
    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    override fun isChecked() = checkedState

    override fun toggle() {
        checkedState = !checkedState
        update()
    }

    override fun setChecked(checked: Boolean) {
        checkedState = checked
        update()
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        onCheckedChangeListener = listener
    }

    /**
     * Shared by toggle and setChecked; it fires the listener on every call, even when setChecked
     * passes the value already held, so two setChecked(true) calls notify twice.
     */
    private fun update() {
        setImageResource(
            if (checkedState) R.drawable.ic_done_circle_fill else R.drawable.ic_dot_8dp
        )

        onCheckedChangeListener?.onCheckedChanged(this, checkedState)
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, isChecked: Boolean)
    }
}
