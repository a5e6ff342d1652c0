/*
 * Builds a checkable filter row showing a level label, a MainDifficultyIndicator and a check mark,
 * all inflated from one layout. A click calls toggle. Both toggle and setChecked go through
 * updateLayout, which repaints the background, check image, text colour and indicator and then
 * notifies the listener. Setting item refreshes only the label and the indicator. Checked rows use
 * a primary fill with white text and a white check mark; unchecked rows use a white fill with a
 * grey outline and brown-grey text.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatDrawable

class FilterCheckableLevelItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    /**
     * Fired from updateLayout with this view and the new state. It fires on every toggle and on
     * every setChecked call, even when setChecked passes the state already held.
     */
    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, isChecked: Boolean)
    }

    private var _isChecked = false
    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_filter_level_checkable_item, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(dp(16), dp(12), dp(16), dp(12))
        setOnClickListener {
            toggle()
        }
        // The listener is still null here, so construction never notifies it. Item has not been
        // initialized yet either, so the indicator gets level 0 and the label keeps its inflated
        // text until item is assigned.
        updateLayout()
    }

    // Initialized after the init block; the initial value does not go through the setter
    var item = 1
        set(value) {
            field = value
            // Neither the check state nor the listener is touched; only the label and the
            // indicator are redrawn.
            updateText()
            updateIcon()
        }

    override fun isChecked(): Boolean {
        return _isChecked
    }

    override fun toggle() {
        _isChecked = !_isChecked
        updateLayout()
        updateIcon()
    }

    override fun setChecked(checked: Boolean) {
        this._isChecked = checked
        updateLayout()
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.onCheckedChangeListener = listener
    }

    private fun updateLayout() {
        updateBackground()
        updateCheckImage()
        updateTextColor()
        updateIcon()
        onCheckedChangeListener?.onCheckedChanged(this, _isChecked)
    }

    private fun updateIcon() {
        val itemIndicator = findViewById<MainDifficultyIndicator>(R.id.filter_level_indicator)
        itemIndicator.level = item
        if (isChecked) {
            itemIndicator.strokeColor = itemIndicator.context.getCompatColor(R.color.light_periwinkle_two)
            itemIndicator.fillColor = itemIndicator.context.getCompatColor(R.color.primaryColor)
        } else {
            itemIndicator.strokeColor = itemIndicator.context.getCompatColor(R.color.primaryColor)
            itemIndicator.fillColor = itemIndicator.context.getCompatColor(android.R.color.white)
        }

        // Each call resizes the indicator's dots to 20dp with 4dp margins, overriding the 10dp
        // size MainDifficultyIndicator gives them.
        itemIndicator.children.forEach {
            it.layoutParams = LinearLayoutCompat.LayoutParams(it.dp(20), it.dp(20)).apply {
                setMargins(it.dp(4), it.dp(4), it.dp(4), it.dp(4))
            }
        }
    }

    private fun updateText() {
        val textView = findViewById<AppCompatTextView>(R.id.filter_label)
        // For item 3 this yields the shared level string, a space, then "3".
        textView.text = String.format("%s %s", resources.getString(R.string.shared_level_text), item.toString())
    }

    private fun updateBackground() {

        val backgroundDrawable = if (isChecked) {
            // Eight radii give each of the four corners an x and a y radius of 20dp.
            val redRoundRect = RoundRectShape(FloatArray(8) { dpF(20) }, null, null)
            ShapeDrawable(redRoundRect).apply {
                paint.color = getCompatColor(R.color.primaryColor)
            }
        } else {
            val redRoundRect = RoundRectShape(FloatArray(8) { dpF(20) }, null, null)
            val fillColor = getCompatColor(android.R.color.white)
            val strokeColor = getCompatColor(R.color.pale_grey)
            // Unchecked rows pass a white fill, a pale grey stroke colour and a 1dp width instead
            // of using a solid fill.
            ShapeWithStrokeDrawable(redRoundRect, fillColor, strokeColor, dpF(1))
        }
        background = backgroundDrawable
    }

    private fun updateCheckImage() {
        val checkImageView = findViewById<AppCompatImageView>(R.id.is_check_image_view)
        val drawable = if (isChecked) {
            checkImageView.getCompatDrawable(R.drawable.ic_done_outlined).also {
                it.setTint(checkImageView.getCompatColor(android.R.color.white))
            }
        } else null
        // A null drawable clears the check mark when the row is unchecked.
        checkImageView.setImageDrawable(drawable)
    }

    private fun updateTextColor() {
        val textLabel = findViewById<AppCompatTextView>(R.id.filter_label)
        val color = if (isChecked) {
            textLabel.getCompatColor(android.R.color.white)
        } else {
            textLabel.getCompatColor(R.color.brownish_grey)
        }
        textLabel.setTextColor(color)
    }

}
