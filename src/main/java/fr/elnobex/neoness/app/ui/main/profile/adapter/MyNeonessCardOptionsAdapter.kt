/*
 * Shows a subscription's options as a plain list of names. The caller assigns `data`, whose setter
 * stores the list and asks for a full rebind. Each row is a TextView built in code and styled once
 * when its holder is created, so binding only swaps the text.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.data.model.SubscriptionOption

class MyNeonessCardOptionsAdapter :
    RecyclerView.Adapter<MyNeonessCardOptionsAdapter.RowViewHolder>() {

    /**
     * Assigning replaces the list and calls notifyDataSetChanged, so every visible row rebinds;
     * there is no per-item diffing.
     */
    var data: List<SubscriptionOption> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder =
        RowViewHolder.create(parent)

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        holder.setText(data[position].name)
    }

    class RowViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView) {

        init {
            // Font, color and size are applied once per holder rather than per bind, since every
            // option row uses the same style.
            itemView.typeface = itemView.getCompatFont(R.font.gilroy_bold)
            itemView.setTextColor(itemView.getCompatColor(android.R.color.black))
            itemView.textSize = 15f
        }

        fun setText(text: String) {
            (itemView as TextView).text = text
        }

        companion object {
            /**
             * Each row is a bare TextView built in code, with no layout file behind it.
             */
            fun create(parent: ViewGroup): RowViewHolder = RowViewHolder(TextView(parent.context))
        }
    }
}
