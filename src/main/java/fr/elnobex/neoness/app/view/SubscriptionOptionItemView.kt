/*
 * Shows one subscription option as a card whose look depends on whether the option is active.
 * Assigning item derives the checked flag from isActive == 1. updateLayout then switches the
 * background, elevation, constraints, padding and name line limit, and updateUi fills in the icon,
 * name and price text. The constraints captured right after inflation let the inactive layout undo
 * the rearranged active one, so the view can be re-bound to a different option. Nothing in the
 * view changes its state on its own; only a new item does.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.sp
import fr.elnobex.neoness.data.model.SubscriptionOption
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class SubscriptionOptionItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var _isCheck = false

    /**
     * Snapshot of the inflated layout's constraints, taken in init before anything is moved.
     */
    private val initialConstraints = ConstraintSet()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_my_formula_option_checkable_item, this, true)
        initialConstraints.clone(this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(170))
    }

    var item: SubscriptionOption? = null
        set(value) {
            field = value
            // Only 1 counts as active; a null item or any other value gives the inactive look.
            _isCheck = value?.isActive == 1
            updateLayout()
            updateUi()
        }

    private fun updateLayout() {
        if (_isCheck) {
            setLayoutAsChecked()
        } else {
            setLayoutAsUnChecked()
        }
    }

    private fun setLayoutAsUnChecked() {
        background = ContextCompat.getDrawable(context, R.drawable.bg_my_formula_options_with_stroke)
        elevation = 0f
        // Restores the inflated constraints, which removes the connections and margins the checked
        // path added.
        initialConstraints.applyTo(this)

        findViewById<AppCompatTextView>(R.id.price_text_view).apply {
            // The padding is set on the whole card, not on the price view, and it replaces the top
            // and bottom padding that the checked path leaves.
            this@SubscriptionOptionItemView.setPadding(0, dp(12), 0, 0)
        }

        findViewById<AppCompatTextView>(R.id.subscribe_text_view).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.subscribe_text_view).background = ContextCompat.getDrawable(context, R.drawable.bg_my_formula_options_subscribe)

        // Unchecked cards keep the name to one line, while the checked layout allows two; both end
        // with an ellipsis.
        findViewById<AppCompatTextView>(R.id.main_course_name_text_view).maxLines = 1
        findViewById<AppCompatTextView>(R.id.main_course_name_text_view).ellipsize = TextUtils.TruncateAt.END
    }

    private fun setLayoutAsChecked() {
        background = ContextCompat.getDrawable(context, R.drawable.bg_my_formula_options)
        elevation = 8f

        // Clones the current constraints, then pins the name to the bottom and the price just
        // above it at the start. The unchecked path restores the inflated constraints.
        ConstraintSet().apply {
            clone(this@SubscriptionOptionItemView)

            connect(fr.elnobex.neoness.R.id.main_course_name_text_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(fr.elnobex.neoness.R.id.price_text_view, ConstraintSet.BOTTOM, fr.elnobex.neoness.R.id.main_course_name_text_view, ConstraintSet.TOP)
            connect(fr.elnobex.neoness.R.id.price_text_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            setMargin(fr.elnobex.neoness.R.id.price_text_view, ConstraintSet.TOP, dp(32))
            setMargin(fr.elnobex.neoness.R.id.price_text_view, ConstraintSet.START, findViewById<AppCompatTextView>(R.id.price_text_view).dp(16))
            applyTo(this@SubscriptionOptionItemView)
        }

        setPadding(0, dp(30), 0, 16)

        findViewById<AppCompatTextView>(R.id.subscribe_text_view).visibility = View.GONE

        findViewById<AppCompatTextView>(R.id.main_course_name_text_view).maxLines = 2
        findViewById<AppCompatTextView>(R.id.main_course_name_text_view).ellipsize = TextUtils.TruncateAt.END
    }

    private fun updateUi() {
        item?.apply {
            findViewById<AppCompatImageView>(R.id.icon_image_view).apply {
                Glide.with(this).load(picture).into(this)
            }

            findViewById<AppCompatTextView>(R.id.main_course_name_text_view).apply {
                text = name
            }


            // The price text has three cases: inactive with a positive price shows the formatted
            // amount; inactive with a zero or negative price shows the included text; any other
            // isActive value shows the ongoing text at 12sp.
            if (isActive == 0) {
                if (price > 0) {
                    val formattedPrice = NumberFormat.getNumberInstance(Locale.FRANCE).format(price)
                    // French formatting groups digits with a space-like separator, so 1234 becomes
                    // 1 234, and the currency symbol is appended with no gap.
                    val mainPrice = formattedPrice + Currency.getInstance(Locale.FRANCE).symbol
                    val priceText = context.getString(R.string.my_formula_tab_subscription_price, mainPrice)

                    val spantext = SpannableStringBuilder(priceText)
                    // This assumes the resource string starts with mainPrice: its first
                    // mainPrice.length characters are drawn at 32sp and the remainder at 12sp.
                    // Exclusive-inclusive spans also grow to cover text later inserted at their
                    // end.
                    spantext.setSpan(AbsoluteSizeSpan(context.sp(32)), 0, mainPrice.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    spantext.setSpan(AbsoluteSizeSpan(context.sp(12)), mainPrice.length, priceText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

                    findViewById<AppCompatTextView>(R.id.price_text_view).apply {
                        text = spantext
                    }
                } else {
                    findViewById<AppCompatTextView>(R.id.price_text_view).apply {
                        text = context.getString(R.string.my_formula_tab_subscription_price_included_text)
                    }
                }
            } else {
                val priceText = context.getString(R.string.my_formula_tab_subscription_price_ongoing_text)
                val spantext = SpannableStringBuilder(priceText)
                spantext.setSpan(AbsoluteSizeSpan(context.sp(12)), 0, spantext.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                findViewById<AppCompatTextView>(R.id.price_text_view).apply {
                    text = spantext
                }
            }
        }
    }
}
