/*
 * Supplies one fixed information row for users who are not customers. Tapping its learn-more
 * button calls the callback passed in.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R

class NonCustomerAdapter(
    private val nonCustomerLearnMoreClickListener: () -> Unit
) : RecyclerView.Adapter<NonCustomerAdapter.NonCustomerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NonCustomerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.non_customer_info_layout, parent, false)
        return NonCustomerViewHolder(view)
    }

    override fun onBindViewHolder(holder: NonCustomerViewHolder, position: Int) {
        // The listener is set on every bind and holds no row data, so the single row needs no
        // state.
        holder.itemView.findViewById<MaterialButton>(R.id.learn_more_button).setOnClickListener {
            nonCustomerLearnMoreClickListener.invoke()
        }
    }

    override fun getItemCount(): Int {
        // The count is fixed at one whatever happens, so this adapter has no data to set.
        return 1
    }

    class NonCustomerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
