/*
 * Lists subscription options in programmatically built item views and reports taps on an option's
 * subscribe text to a listener that can be replaced. Before an option is handed to its view, any
 * option with a price of zero or less is marked active on the model object itself.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.SubscriptionOptionItemView
import fr.elnobex.neoness.data.model.SubscriptionOption

class SubscriptionOptionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The listener stays null until one is set. While it is null, taps are ignored through the
     * safe call.
     */
    var listener: ((SubscriptionOption) -> Unit)? = null
    var data: List<SubscriptionOption> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Rows are built in code rather than inflated, so each holder's view is always a
     * SubscriptionOptionItemView, which the cast in onBindViewHolder relies on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ItemViewHolder(SubscriptionOptionItemView(parent.context))

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        val item = data[index]
        val itemView = (holder.itemView as SubscriptionOptionItemView)
        // Free options are always shown as active
        if (item.price <= 0) {
            // This changes the shared SubscriptionOption instance, so the flag stays set outside
            // the adapter. It is done before the item is assigned so the view sees the active
            // state.
            item.isActive = 1
        }
        itemView.item = item
        // The click handler reads listener only when tapped, so a listener attached after binding
        // is still used.
        itemView.findViewById<AppCompatTextView>(R.id.subscribe_text_view).setOnClickListener {
            listener?.invoke(item)
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
