/*
 * Shows offers as cards with a title and a description; assigning data rebinds every row, and a
 * tap passes the offer and the tapped view to listener.
 */
package fr.elnobex.neoness.app.ui.main.today.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Offer

class OfferAdapter(val listener: (Offer, View) -> Unit) :
    RecyclerView.Adapter<OfferAdapter.OfferViewHolder>() {

    /**
     * Each assignment triggers a full refresh with no diffing.
     */
    var data: List<Offer> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        return OfferViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_home_offer, parent, false)
        )
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        holder.bindUi(data[position])
        // The listener reads data[position] when the tap happens, using the position captured at
        // bind time.
        holder.itemView.setOnClickListener {
            listener(data[position], it)
        }
    }

    class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Only the title and description text are set; all other content comes from the
         * holder_home_offer layout.
         */
        fun bindUi(offer: Offer) {
            itemView.findViewById<AppCompatTextView>(R.id.title_text_view).text = offer.title
            itemView.findViewById<AppCompatTextView>(R.id.description_text_view).text =
                offer.description
        }
    }
}
