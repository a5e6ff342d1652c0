/*
 * Shows the user's current subscriptions, one inflated row per Subscription. Assigning data
 * rebinds every row. The holder's bind writes the name, the member number, a date line styled in
 * two fonts, and a price line whose amount is set larger and bold. Both styled lines use spans
 * whose bounds come from string lengths, so they depend on how the string resources are laid out.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.convertDateToAppFormat
import fr.elnobex.neoness.app.view.extension.getCompatTypefaceSpan
import fr.elnobex.neoness.app.view.extension.sp
import fr.elnobex.neoness.data.model.Subscription
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class SubscriptionAdapter : RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.holder_my_formula_current_subscription, parent, false)
        return SubscriptionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: SubscriptionViewHolder,
        position: Int
    ) {
        holder.bind(data[position])
    }

    /**
     * Replacing the list calls notifyDataSetChanged, so all rows redraw. The list starts empty,
     * giving zero rows.
     */
    var data = listOf<Subscription>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class SubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(currentSubscription: Subscription) {

            itemView.apply {
                findViewById<AppCompatTextView>(R.id.subscription_name_text_view).text =
                    currentSubscription.name

                findViewById<AppCompatTextView>(R.id.subscription_baseline_text_view).text =
                    context.getString(R.string.my_formula_tab_subscription_baseline)

                findViewById<AppCompatTextView>(R.id.subscription_member_id_text_view).text =
                    context.getString(
                        R.string.my_formula_tab_membership_number,
                        currentSubscription.customerNumber
                    )

                // The date line is formatted with validFrom in dd/MM/yyyy form.
                val dateSubscriptionString = context.getString(
                    R.string.my_formula_tab_subscription_date,
                    currentSubscription.validFrom.convertDateToAppFormat("dd/MM/yyyy")
                )

                // The split point is the full length minus validThrough's length. With a
                // 30-character string and a 10-character validThrough, 0 to 20 is regular and 20
                // to 30 is semi-bold. This requires validThrough to be no longer than the
                // formatted string, otherwise the start index is negative.
                val spannableBuilder = SpannableStringBuilder(dateSubscriptionString).apply {
                    setSpan(
                        context.getCompatTypefaceSpan(R.font.gilroy_regular),
                        0,
                        dateSubscriptionString.length - currentSubscription.validThrough.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    setSpan(
                        context.getCompatTypefaceSpan(R.font.gilroy_semi_bold),
                        dateSubscriptionString.length - currentSubscription.validThrough.length,
                        dateSubscriptionString.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }

                findViewById<AppCompatTextView>(R.id.subscription_date_text_view).text =
                    spannableBuilder

                spannableBuilder.clear()

                // The price is divided by 100 and formatted with French number grouping, then the
                // euro currency symbol of the French locale is appended with no space.
                val amount: String =
                    NumberFormat.getNumberInstance(Locale.FRANCE).format(currentSubscription.price / 100) + Currency.getInstance(
                        Locale.FRANCE
                    ).symbol

                val valueString =
                    context.getString(R.string.my_formula_tab_price_per_month, amount)

                // These spans start at index 0, so the price string resource must begin with the
                // amount. Only then do the first amount.length characters get 40 sp bold and the
                // rest get 16 sp regular.
                val spannableBuilderPrice = SpannableStringBuilder(valueString).apply {
                    setSpan(
                        AbsoluteSizeSpan(context.sp(40)),
                        0,
                        amount.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    setSpan(
                        context.getCompatTypefaceSpan(R.font.gilroy_bold),
                        0,
                        amount.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    setSpan(
                        AbsoluteSizeSpan(context.sp(16)),
                        amount.length,
                        valueString.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    setSpan(
                        context.getCompatTypefaceSpan(R.font.gilroy_regular),
                        amount.length,
                        valueString.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }

                findViewById<AppCompatTextView>(R.id.subscription_price_text_view).text =
                    spannableBuilderPrice
            }
        }
    }
}
