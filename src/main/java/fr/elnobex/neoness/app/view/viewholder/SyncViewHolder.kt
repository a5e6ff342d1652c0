/*
 * Binds a settings row whose title reflects the sync state and whose switch reports user toggles
 * through the callback. The isCheckListener flag is raised around the programmatic isChecked
 * assignment so state set by bind is not echoed to the callback.
 */
package fr.elnobex.neoness.app.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.neoness.R

class SyncViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var isCheckListener = false

    fun bind(checked: Boolean, syncSwitchListener: (isChecked: Boolean) -> Unit, isDataSynced: Boolean) {
        if (isDataSynced) {
            itemView.findViewById<AppCompatTextView>(R.id.holder_sync_title).setText(R.string.my_profile_tab_my_sync_content_title)
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.holder_sync_title).setText(R.string.my_profile_tab_my_sync_content_update_title)
        }

        itemView.findViewById<SwitchCompat>(R.id.holder_sync_switch).apply {
            // A recycled holder still carries the previous bind's listener; seeing the flag true,
            // it skips the callback and clears the flag itself.
            isCheckListener = true
            isChecked = checked
            isCheckListener = false

            // Replaced on every bind so toggles reach the current item's callback.
            setOnCheckedChangeListener { _, isChecked ->
                if (!isCheckListener) {
                    syncSwitchListener.invoke(isChecked)
                } else isCheckListener = false
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): SyncViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_sync, parent, false)
            return SyncViewHolder(view)
        }
    }
}
