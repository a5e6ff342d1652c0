/*
 * Shows its first child, which must exist, rotated a quarter turn so that a horizontal widget runs
 * vertically. onMeasure gives the child the swapped width and height specs and reports the child's
 * swapped size. onLayout then lays the child out with swapped bounds and rotates it into place.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class ProfilingSeekBarRotator : ViewGroup {

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyle, defStyleRes)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = getChildAt(0)

        if (child.visibility != View.GONE) {
            // The child is drawn rotated, so width and height are swapped
            measureChild(child, heightMeasureSpec, widthMeasureSpec)
            setMeasuredDimension(child.measuredHeightAndState, child.measuredWidthAndState)
        } else {
            setMeasuredDimension(
                    View.resolveSizeAndState(0, widthMeasureSpec, 0),
                    View.resolveSizeAndState(0, heightMeasureSpec, 0))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = getChildAt(0)

        if (child.visibility != View.GONE) {
            // Rotate the child around its top-left corner so it runs bottom to top
            child.pivotX = 0f
            child.pivotY = 0f
            child.rotation = -90f
            val measuredHeight = b - t
            // For example, a host 40 wide and 300 tall lays the child out at (0, 300, 300, 340),
            // making it 300 wide and 40 tall; rotating it by -90° about its top-left corner at y
            // 300 makes it cover x 0 to 40 and y 0 to 300.
            child.layout(0, measuredHeight, measuredHeight, r - l + measuredHeight)
        }
    }
}
