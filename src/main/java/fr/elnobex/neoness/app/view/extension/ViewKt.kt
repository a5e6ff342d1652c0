/*
 * View helpers that forward unit and resource lookups to Context extensions, load a view
 * background through Glide, toggle visibility and focus, style button groups and build a row of
 * dash indicators. observeOnce pairs with OneTimeObserver so a LiveData value is handled once and
 * the observer then drops itself. updateButtonState relies on updateButtonTextAppearance to give
 * the active button a bold font and the inactive ones semi-bold.
 */
package fr.elnobex.neoness.app.view.extension

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.glide.transformations.LeftCornerRadiusTransformation

fun View.dp(value: Number) = context.dp(value)

fun View.dpF(value: Number) = context.dpF(value)

fun View.getCompatColor(@ColorRes res: Int): Int {
    return context.getCompatColor(res)
}

fun View.getCompatColorStateList(@ColorRes res: Int): ColorStateList {
    return ColorStateList.valueOf(context.getCompatColor(res))
}

fun View.getCompatFont(@FontRes res: Int): Typeface? {
    return context.getCompatFont(res)
}

fun View.sp(value: Number) = context.sp(value)

@SuppressLint("UseCompatLoadingForDrawables")
fun View.getCompatDrawable(@DrawableRes res: Int, theme: Resources.Theme? = null): Drawable {
    // Throws instead of returning null, so callers always get a Drawable.
    return context.getCompatDrawable(res, theme)
        ?: throw IllegalStateException("Drawable is null")
}

fun View.loadBackground(imageUrl: String?, radius: Int, placeHolder: Drawable) {

    (object : CustomViewTarget<View, Drawable>(this) {
        // A failed load and a cleared request both put the placeholder back as the background.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            this@loadBackground.background = placeHolder
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            this@loadBackground.background = placeHolder
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            view.background = resource
        }
    }).apply {
        // Glide starts only for an Activity that is not finishing or for another ContextWrapper.
        // Any other context loads nothing and leaves the background as it is.
        if (context is Activity) {
            if (!(context as AppCompatActivity).isFinishing)
                // The radius is given in dp and converted to pixels for the left-corner
                // transformation.
                Glide.with(context).load(imageUrl).transform(
                    LeftCornerRadiusTransformation(
                        radius = dpF(radius),
                        margin = 0F
                    )
                ).into(this)
        } else if (context is ContextWrapper) {
            Glide.with(context).load(imageUrl).transform(
                LeftCornerRadiusTransformation(
                    radius = dpF(radius),
                    margin = 0F
                )
            ).into(this)
        }
    }
}

/**
 * A positive count hides this view and shows hideView. Zero or a negative count does the reverse,
 * so this view acts as the empty state.
 */
fun View.handleNoResults(hideView: View, count: Int) {
    if (count > 0) {
        this.visibility = View.GONE
        hideView.visibility = View.VISIBLE
    } else {
        this.visibility = View.VISIBLE
        hideView.visibility = View.GONE
    }
}

fun View.hideKeyboard() {
    val imm: InputMethodManager =
        context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // The token comes from whichever view has focus in the activity, not from this view. With no
    // focused view, a null token is passed.
    val focusedView = (context as AppCompatActivity).currentFocus
    imm.hideSoftInputFromWindow(focusedView?.windowToken, 0)
    focusedView?.clearFocus()
}

fun <T> LiveData<T>.observeOnce(block: (T) -> Unit) {
    val observer = OneTimeObserver(handler = block)
    // The observer is passed as its own owner, so its own lifecycle decides when LiveData removes
    // it.
    observe(observer, observer)
}

fun updateButtonState(
    activeButton: AppCompatButton,
    inActiveButton1: AppCompatButton,
    inActiveButton2: AppCompatButton?
) {
    activeButton.isSelected = true
    inActiveButton1.isSelected = false
    inActiveButton2?.isSelected = false
    updateButtonTextAppearance(activeButton, R.font.gilroy_bold)
    updateButtonTextAppearance(inActiveButton1, R.font.gilroy_semi_bold)
    // inActiveButton2 may be null for a two-button group and is then skipped.
    inActiveButton2?.let { updateButtonTextAppearance(it, R.font.gilroy_semi_bold) }
}

fun updateButtonTextAppearance(button: AppCompatButton?, fontFamily: Int) {
    button?.typeface = button?.context?.getCompatFont(fontFamily)
}

fun LinearLayout.makeIndicator(totalCount: Int, isFromDetail: Boolean): Array<ImageView?> {

    this.removeAllViews()

    weightSum = totalCount.toFloat()
    // The row width is the screen width less 32 dp on detail screens, or 64 dp otherwise.
    layoutParams.width = resources.displayMetrics.widthPixels - this.dp(if (isFromDetail) 32 else 64)

    val arr = arrayOfNulls<ImageView>(totalCount)
    for (i in 0 until totalCount) {
        arr[i] = ImageView(context)
        // Each dash gets an equal share of the row, 12 dp tall. For example, a 1000 px row with 4
        // dashes gives 250 px each.
        val params = LinearLayout.LayoutParams(
            layoutParams.width / totalCount,
            dp(12)
        )
        when (i) {
            0 -> {
                // These margins are raw pixels, not dp, and the first dash gets only a right
                // margin.
                params.setMargins(0, 0, 4, 0)
            }
            totalCount -> {
                params.setMargins(4, 0, 0, 0)
            }
            else -> {
                params.setMargins(4, 0, 4, 0)
            }
        }

        //to center the dash
        params.gravity = Gravity.CENTER

        //to fill same width
        params.weight = 1.0f
        arr[i]?.layoutParams = params

        arr[i]?.setImageResource(R.drawable.dash_default)
        this.addView(arr[i])
        this.bringToFront()
    }
    return arr
}

fun ConstraintLayout.LayoutParams.setMargin(margin: Int, view: View) {
    // The same dp value goes on all four sides, and the params are applied back to view.
    setMargins(view.dp(margin), view.dp(margin), view.dp(margin), view.dp(margin))
    view.layoutParams = this
}

fun View.setPadding(padding: Int) {
    setPadding(dp(padding), dp(padding), dp(padding), dp(padding))
}
