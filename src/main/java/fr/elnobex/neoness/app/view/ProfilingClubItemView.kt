/*
 * A club card that the user checks by clicking, styled from two flags: checked and favorite. It
 * inflates its layout into itself. Every state change, including setting isFavorite, runs
 * updateLayout, which restyles the background, the icon and both text colors and then reports the
 * current checked value to the single listener. So the listener can fire even when the checked
 * value has not changed. A favorite card cannot be checked or unchecked, but if it was already
 * checked before becoming a favorite, it stays checked.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatDrawable

class ProfilingClubItemView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    private var onCheckedChangeListener: OnCheckedChangeListener? = null
    /**
     * Writing this field directly skips updateLayout, so neither the look nor the listener is
     * updated.
     */
    internal var _isCheck: Boolean = false
    /**
     * Setting this does not clear _isCheck, which is how a card can end up both checked and
     * favorite.
     */
    var isFavorite: Boolean = false
        set(value) {
            field = value
            updateLayout()
        }

    init {
        // attachToRoot is true, so the inflated children belong to this view; the findViewById
        // calls in the update methods rely on that.
        LayoutInflater.from(context).inflate(R.layout.view_profiling_clubs_card, this, true)

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Setting a click listener makes the view clickable; removeClickable turns that off so
        // touches no longer toggle.
        setOnClickListener { toggle() }

        // No listener can be set yet at this point, so this first pass only applies the styling.
        updateLayout()
    }

    fun removeClickable(){
        isClickable = false
    }

    override fun isChecked(): Boolean = _isCheck

    override fun toggle() {
        // Favorites are locked, so a click on a favorite card leaves it unchanged and triggers no
        // update.
        if (isCheckable()) {
            _isCheck = !_isCheck
            updateLayout()
        }
    }

    override fun setChecked(checked: Boolean) {
        if (isCheckable()) {
            _isCheck = checked
            updateLayout()
        }
    }

    private fun isCheckable(): Boolean = !isFavorite

    private fun updateLayout() {
        updateBackground()
        updateCheckImage()
        updatePlaceText()
        updateAddressText()
        // The listener is called after every restyle, whether or not the checked value changed.
        onCheckedChangeListener?.onCheckedChanged(this, _isCheck)
    }

    private fun updateBackground() {
        val cornerRadiusDp = 20
        val strokeWidthDp = 1
        // A checked card is filled with the primary color whether or not it is a favorite.
        // Unchecked cards are white with a 1dp border that is light purple or, for favorites, the
        // primary color.
        val background = when {
            !isFavorite && !isChecked -> {
                // RoundRectShape needs eight values, an x and y radius for each of the four
                // corners, and all eight are 20dp here.
                val shape = RoundRectShape((0..7).map { dpF(cornerRadiusDp) }.toFloatArray(), null, null)
                ShapeWithStrokeDrawable(shape,
                    getCompatColor(android.R.color.white),
                    getCompatColor(R.color.very_light_purple),
                    dpF(strokeWidthDp))
            }
            isFavorite && !isChecked -> {
                val shape = RoundRectShape((0..7).map { dpF(cornerRadiusDp) }.toFloatArray(), null, null)
                ShapeWithStrokeDrawable(shape,
                    getCompatColor(android.R.color.white),
                    getCompatColor(R.color.primaryColor),
                    dpF(strokeWidthDp))
            }
            isChecked -> {
                val shape = RoundRectShape((0..7).map { dpF(cornerRadiusDp) }.toFloatArray(), null, null)
                ShapeDrawable(shape).apply { paint.color = getCompatColor(R.color.primaryColor) }
            }
            else -> throw IllegalStateException("Not a valid state")
        }
        setBackground(background)
    }

    private fun updateCheckImage() {
        val checkImage = findViewById<AppCompatImageView>(R.id.is_check_image_view)
        val drawable = when {
            // The icon is hidden when the card is neither checked nor favorite. It is a white
            // check mark when only checked, a primary-colored outlined heart when only favorite,
            // and a white filled heart when both.
            !isFavorite && isChecked -> checkImage.getCompatDrawable(R.drawable.ic_done_outlined)?.apply { setTint(checkImage.getCompatColor(android.R.color.white)) }
            isFavorite && !isChecked -> checkImage.getCompatDrawable(R.drawable.ic_favorite_outlined)?.apply { setTint(checkImage.getCompatColor(R.color.primaryColor)) }
            isFavorite && isChecked -> checkImage.getCompatDrawable(R.drawable.ic_favorite_fill)?.apply { setTint(checkImage.getCompatColor(android.R.color.white)) }
            !isFavorite && !isChecked -> null
            else -> throw IllegalStateException("Not a valid state")
        }
        checkImage.setImageDrawable(drawable)
    }

    private fun updatePlaceText() {
        val placeTextView = findViewById<AppCompatTextView>(R.id.place_text_view)
        // Checked cards sit on the primary fill, so their text turns white to stay readable.
        placeTextView.setTextColor(if (isChecked) {
            placeTextView.getCompatColor(android.R.color.white)
        } else {
            placeTextView.getCompatColor(R.color.primaryColor)
        })
    }

    private fun updateAddressText() {
        val addressTextView = findViewById<AppCompatTextView>(R.id.address_text_view)
        addressTextView.setTextColor(if (isChecked) {
            addressTextView.getCompatColor(android.R.color.white)
        } else {
            addressTextView.getCompatColor(R.color.brownish_grey)
        })
    }

    /**
     * Only one listener is kept, and a new call replaces the previous one.
     */
    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        onCheckedChangeListener = listener
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, isChecked: Boolean)
    }
}
