/*
 * Shows one training entry as a rounded card. On construction it inflates its layout into itself.
 * bind then fills the image, title and subtitle from a MainTrainingResources and sets the
 * background and both text styles from that entry's BackgroundMode. bind looks up each child by id
 * on every call, so it can be called again on the same view.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat

class MainTrainingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // With attachToRoot set to true, the inflated children become children of this
        // ConstraintLayout, which is why findViewById in bind can reach them directly.
        LayoutInflater.from(context).inflate(R.layout.view_main_training_item, this, true)
        // The view defaults to full width and content height; a parent that adds it with its own
        // layout params replaces these.
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun bind(data: MainTrainingResources) {
        findViewById<AppCompatImageView>(R.id.main_training_image_view).apply {
            setImageResource(data.imageRes)
        }
        findViewById<AppCompatTextView>(R.id.main_training_title).apply {
            setText(data.titleRes)
        }
        findViewById<AppCompatTextView>(R.id.main_training_subtitle).apply {
            setText(data.subtitleRes)
        }

        // Each branch builds a RippleDrawable with a tinted rounded rectangle as content and an
        // untinted one of the same shape as mask, so the ripple stays inside the corners.
        // FloatArray(8) holds an x and y radius for each of the four corners, all dpF(16). BLACK
        // uses a white ripple and WHITE uses primaryColor.
        when (data.backgroundColor) {
            BackgroundMode.BLACK -> background = RippleDrawable(
                ColorStateList.valueOf(getCompatColor(android.R.color.white)),
                ShapeDrawable(RoundRectShape(FloatArray(8) { dpF(16) }, null, null)).apply {
                    setTint(getCompatColor(android.R.color.black))
                },
                ShapeDrawable(RoundRectShape(FloatArray(8) { dpF(16) }, null, null))
            )
            BackgroundMode.WHITE -> {
                background = RippleDrawable(
                    ColorStateList.valueOf(getCompatColor(R.color.primaryColor)),
                    ShapeDrawable(RoundRectShape(FloatArray(8) { dpF(16) }, null, null)).apply {
                        setTint(getCompatColor(android.R.color.white))
                    },
                    ShapeDrawable(RoundRectShape(FloatArray(8) { dpF(16) }, null, null))
                )
            }
        }

        // Text styles track the background. BLACK takes the Dark title and subtitle styles, and
        // WHITE takes the Light ones.
        when (data.backgroundColor) {
            BackgroundMode.BLACK -> {
                findViewById<AppCompatTextView>(R.id.main_training_title)
                    .setTextAppearanceCompat(R.style.Neoness_Main_Training_TextAppearance_Dark_HeadLine1)
                findViewById<AppCompatTextView>(R.id.main_training_subtitle)
                    .setTextAppearanceCompat(R.style.Neoness_Main_Training_TextAppearance_Dark_Subtitle1)
            }
            BackgroundMode.WHITE -> {
                findViewById<AppCompatTextView>(R.id.main_training_title)
                    .setTextAppearanceCompat(R.style.Neoness_Main_Training_TextAppearance_Light_HeadLine1)
                findViewById<AppCompatTextView>(R.id.main_training_subtitle)
                    .setTextAppearanceCompat(R.style.Neoness_Main_Training_TextAppearance_Light_Subtitle1)
            }
        }
    }

    enum class BackgroundMode {
        BLACK, WHITE
    }
}
