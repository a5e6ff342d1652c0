/*
 * Implements a full-width, rounded, checkable filter row for one intensity level. It inflates its
 * child layout and toggles on click. Each check-state change redraws the background, check mark,
 * label colour and intensity indicator, then notifies a single listener. Setting item rewrites the
 * label and the indicator level, while toggle and setChecked both go through updateLayout.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatDrawable

class FilterCheckableCourseLevelItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    /**
     * Called with this view and the new state after every toggle or setChecked call.
     */
    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, isChecked: Boolean)
    }

    private var checkedState = false
    /**
     * Only one listener is held, so a new registration replaces the previous one.
     */
    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    init {
        // Attaches the inflated children to this view, so the findViewById lookups below resolve
        // within it.
        LayoutInflater.from(context).inflate(R.layout.view_filter_course_level_checkable_item, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(dp(16), dp(12), dp(16), dp(12))
        // Each tap flips the state and fires the listener through toggle.
        setOnClickListener { toggle() }
        // Runs before any listener can be set and before item's initializer below, so this first
        // pass paints unchecked styling and gives the indicator the default level 0.
        updateLayout()
    }

    // Initialized after the first layout pass; the initializer bypasses the setter.
    var item: Int = 1
        set(value) {
            // Assigning a value refreshes the label and the indicator, so 3 shows the intensity
            // label followed by " 3".
            field = value
            updateText()
            updateIcon()
        }

    override fun isChecked(): Boolean {
        return checkedState
    }

    override fun toggle() {
        checkedState = !checkedState
        // Goes through updateLayout so a tap restyles the row and notifies the listener.
        updateLayout()
        updateIcon()
    }

    override fun setChecked(checked: Boolean) {
        // There is no equality check, so the row restyles and the listener fires even when the
        // state is unchanged.
        checkedState = checked
        updateLayout()
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.onCheckedChangeListener = listener
    }

    /**
     * The listener is called last, after every visual part reflects checkedState.
     */
    private fun updateLayout() {
        updateBackground()
        updateCheckImage()
        updateTextColor()
        updateIcon()
        onCheckedChangeListener?.onCheckedChanged(this, checkedState)
    }

    private fun updateIcon() {
        // The indicator mirrors both this row's level and its checked state.
        findViewById<IntensityIndicator>(R.id.filter_intensity_indicator).apply {
            level = item
            isChecked = this@FilterCheckableCourseLevelItemView.isChecked
        }
    }

    private fun updateText() {
        findViewById<AppCompatTextView>(R.id.filter_label).apply {
            text = String.format("%s %s", resources.getString(R.string.filter_attribute_intensity_label), item.toString())
        }
    }

    private fun updateBackground() {
        background = if (isChecked) {
            // The eight radii are the x and y values for each of the four corners, all 20dp.
            // Checked rows get a solid primary fill with no stroke.
            ShapeDrawable(RoundRectShape(FloatArray(8) { dpF(20) }, null, null)).apply {
                paint.color = getCompatColor(R.color.primaryColor)
            }
        } else {
            // Unchecked rows draw white with a 1dp pale grey outline, and a new drawable is built
            // on each call.
            ShapeWithStrokeDrawable(
                shape = RoundRectShape(FloatArray(8) { dpF(20) }, null, null),
                fillColor = getCompatColor(android.R.color.white),
                strokeColor = getCompatColor(R.color.pale_grey),
                strokeWidth = dpF(1)
            )
        }
    }

    private fun updateCheckImage() {
        findViewById<AppCompatImageView>(R.id.is_check_image_view).apply {
            val img: Drawable? = if (isChecked) {
                // The done icon is tinted white so it shows against the primary fill.
                getCompatDrawable(R.drawable.ic_done_outlined)?.apply {
                    setTint(
                        getCompatColor(
                            android.R.color.white
                        )
                    )
                }
            } else {
                // A null drawable leaves the row with no check mark when unchecked.
                null
            }
            setImageDrawable(img)
        }
    }

    private fun updateTextColor() {
        findViewById<AppCompatTextView>(R.id.filter_label).apply {
            setTextColor(
                when (isChecked) {
                    true -> getCompatColor(android.R.color.white)
                    false -> getCompatColor(R.color.brownish_grey)
                }
            )
        }
    }
}
