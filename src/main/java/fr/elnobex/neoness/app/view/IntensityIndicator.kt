/*
 * Draws a row of four non-clickable image views: the first level entries show an on icon and the
 * rest an off icon. When checked, the on icon switches to its purple variant. Changing isChecked
 * or level redraws all four at once.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.children
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp

class IntensityIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    companion object {
        private const val ITEM_COUNT = 4
    }

    var isChecked = false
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
        // updateLayout walks these children by index, so their order decides which ones light up.
        repeat(ITEM_COUNT) {
            addView(AppCompatImageView(context).apply {
                id = View.generateViewId()
                layoutParams = LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(dp(2), dp(2), dp(2), dp(2))
                }
            })
        }
        updateLayout()
    }

    private fun updateLayout() {
        // (index + 1) in 1..level is true exactly when index < level. Level 2 lights indexes 0 and
        // 1 and leaves 2 and 3 off; level 0 or below turns all off; anything above 4 turns all on.
        children.forEachIndexed { index, view ->
             if ((index + 1) in 1..level) {
                view as AppCompatImageView
                view.setImageResource(R.drawable.ic_intensity_on)
                if (isChecked) {
                    view.setImageResource(R.drawable.ic_intensity_on_purple)
                } else {
                    view.setImageResource(R.drawable.ic_intensity_on)
                }
            } else {
                view as AppCompatImageView
                view.setImageResource(R.drawable.ic_intensity_off)
            }
        }
    }
}
