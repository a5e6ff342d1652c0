/*
 * Renders a rounded, checkable card that shows a ProfilingItem's image and name and switches
 * between an active and an inactive look. Clicking the card calls toggle. Both toggle and
 * setChecked store the flag, restyle through updateLayout and then notify the single registered
 * listener. updateLayout picks one of two styling methods; each resets the background, label
 * colour and check badge, and when an item is set it reloads the image for that state and rewrites
 * the label. Assigning item also restyles, so the item and the checked flag can be set in either
 * order.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatDrawable
import fr.elnobex.neoness.data.model.ProfilingItem

class ProfilingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), Checkable {

    /**
     * Backing flag for Checkable; it starts unchecked, so a new card shows the inactive look.
     */
    private var _isCheck = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_profiling_checkable_card, this, true)
        elevation = dpF(4).toFloat()

        setOnClickListener { toggle() }

        initCheckedImageView()
        // This runs before the item and listener initializers below, so item still reads null here
        // and only the colours and badge visibility are applied.
        updateLayout()
    }

    override fun isChecked(): Boolean {
        return _isCheck
    }

    override fun toggle() {
        _isCheck = !_isCheck
        updateLayout()
        onCheckedChangeListener?.onCheckedChanged(this, _isCheck)
    }

    override fun setChecked(checked: Boolean) {
        _isCheck = checked
        updateLayout()
        // The listener is notified on every call, even when checked equals the current state.
        onCheckedChangeListener?.onCheckedChanged(this, _isCheck)
    }

    var item: ProfilingItem? = null
        set(value) {
            field = value
            updateLayout()
        }

    private fun initCheckedImageView() {
        findViewById<AppCompatImageView>(R.id.profiling_card_check_image_view).apply {
            val checkDrawable = getCompatDrawable(R.drawable.ic_icn_check).apply {
                this.setTint(getCompatColor(android.R.color.white))
            }
            this.setImageDrawable(checkDrawable)

            val topLeftRadius = dpF(16)
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // this array rounds only the top-right and bottom-left corners by 16dp.
            val roundedTriangleOutline = topLeftRadius.let {
                RoundRectShape(floatArrayOf(0f, 0f, it, it, 0f, 0f, it, it), null, null)
            }


            this.background = ShapeDrawable(roundedTriangleOutline).apply {
                // The transparent fill means the badge shape is not drawn, so only the white check
                // icon shows.
                paint.color = getCompatColor(android.R.color.transparent)
            }

            scaleType = ImageView.ScaleType.CENTER
        }
    }

    private fun updateLayout() {
        if (_isCheck) {
            setLayoutAsChecked()
        } else {
            setLayoutAsUnChecked()
        }
    }

    private fun setLayoutAsUnChecked() {
        // All eight radii are 16dp, so every corner gets the same rounding; a new drawable is
        // built on each restyle.
        background = RoundRectShape(FloatArray(8) { dpF(16) }, null, null).let {
            ShapeDrawable(it).apply {
                paint.color = getCompatColor(android.R.color.white)
            }
        }

        findViewById<AppCompatTextView>(R.id.profiling_card_label).apply {
            setTextColor(getCompatColor(R.color.brownish_grey))
        }

        findViewById<AppCompatImageView>(R.id.profiling_card_check_image_view).apply {
            visibility = View.INVISIBLE
        }

        // With no item, the image and label keep whatever they showed before; otherwise Glide
        // loads the inactive image again on each restyle.
        item?.apply {
            findViewById<AppCompatImageView>(R.id.profiling_card_image_view).apply {
                Glide.with(this).load(imageInactive).into(this)
            }

            findViewById<AppCompatTextView>(R.id.profiling_card_label).apply {
                text = name
            }
        }
    }

    private fun setLayoutAsChecked() {
        background = RoundRectShape(FloatArray(8) { dpF(16) }, null, null).let {
            ShapeDrawable(it).apply {
                paint.color = getCompatColor(R.color.primaryColor)
            }
        }

        findViewById<AppCompatTextView>(R.id.profiling_card_label).apply {
            setTextColor(getCompatColor(android.R.color.white))
        }

        findViewById<AppCompatImageView>(R.id.profiling_card_check_image_view).apply {
            visibility = View.VISIBLE
        }

        item?.apply {
            findViewById<AppCompatImageView>(R.id.profiling_card_image_view).apply {
                Glide.with(this).load(imageActive).into(this)
            }

            findViewById<AppCompatTextView>(R.id.profiling_card_label).apply {
                text = name
            }
        }
    }

    /**
     * Holds at most one listener; setting another replaces it.
     */
    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        onCheckedChangeListener = listener
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, isChecked: Boolean)
    }
}
