/*
 * Draws four small dots in a row to show a difficulty level. The first level dots are outlined
 * ovals using fillColor and strokeColor; the others are plain ovals in the inactive colour. Every
 * property setter rebuilds all four backgrounds immediately, so a caller that sets several
 * properties redraws once per assignment.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.children
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor

class MainDifficultyIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    companion object {
        private const val ITEM_COUNT = 4
    }

    var strokeColor = context.getCompatColor(R.color.primaryColor)
        set(value) {
            field = value
            updateLayout()
        }
    var fillColor = context.getCompatColor(android.R.color.white)
        set(value) {
            field = value
            updateLayout()
        }
    /**
     * Unlike the two colours above, this holds a colour resource id, which getCompatColor resolves
     * only at draw time. Assign a resource id here, not a colour value.
     */
    var inActiveFillColor = R.color.light_periwinkle_two
        set(value) {
            field = value
            updateLayout()
        }
    var level = 1
        set(value) {
            field = value
            updateLayout()
        }

    init {
        orientation = HORIZONTAL
        isClickable = false
        isFocusable = false
        repeat(ITEM_COUNT) {
            addView(View(context).apply {
                id = View.generateViewId()
                layoutParams = LinearLayoutCompat.LayoutParams(dp(10), dp(10)).apply {
                    setMargins(dp(2), dp(2), dp(2), dp(2))
                }
            })
        }
        updateLayout()
    }

    private fun updateLayout() {
        // With level 3, dots 0 to 2 get the stroked drawable and dot 3 the inactive one; level 0
        // leaves all four inactive.
        children.forEachIndexed { index, view ->
            val drawable = if ((index + 1) in 1..level) {
                // Active dots pass fillColor, strokeColor and a 1dp width to
                // ShapeWithStrokeDrawable; intrinsic size and bounds match the 10dp child views.
                ShapeWithStrokeDrawable(OvalShape(), fillColor, strokeColor, dpF(1)).apply {
                    alpha = 255
                    intrinsicWidth = dp(10)
                    intrinsicHeight = dp(10)
                    setBounds(0, 0, dp(10), dp(10))
                }
            } else {
                ShapeDrawable(OvalShape()).apply {
                    paint.color = getCompatColor(inActiveFillColor)
                }
            }
            view.background = drawable
        }
    }
}
