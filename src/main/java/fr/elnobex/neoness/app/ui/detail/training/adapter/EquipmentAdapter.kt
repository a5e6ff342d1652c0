/*
 * Shows a list of machines, each row with a picture and a name, and passes the tapped machine and
 * its row view to the listener. Assigning `data` redraws the whole list. Each picture is loaded
 * from a local copy under the app's external downloads directory when that file exists, and
 * otherwise from the machine's own picture value.
 */
package fr.elnobex.neoness.app.ui.detail.training.adapter

import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.Machine

import java.io.File

class EquipmentAdapter(
    private val listener: (machine: Machine, view: View) -> Unit
) : RecyclerView.Adapter<EquipmentAdapter.MachineViewHolder>() {

    var data: List<Machine> = emptyList()
        set(value) {
            field = value
            // Every assignment refreshes all rows, with no diffing, even when the new list matches
            // the old one.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MachineViewHolder.create(parent)

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MachineViewHolder, position: Int) {
        val machine = data[position]
        holder.itemView.apply {
            // The file name is the text after the last slash, so "a/b/c.jpg" gives "c.jpg"; a null
            // picture gives a null name, which the template below writes as "null".
            val fileName = machine.picture?.substring(machine.picture.lastIndexOf("/") + 1)
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/Machines/Photo/$fileName")
            GlideApp.with(this)
                .load(if (file.exists()) file.path else machine.picture)
                .error(R.drawable.ph_rectangle)
                .placeholder(R.drawable.ph_rectangle)
                .into(findViewById<AppCompatImageView>(R.id.training_details_equipment_image_view))
            findViewById<AppCompatTextView>(R.id.training_details_equipment_name).text = machine.name

            // The lambda captures the machine bound at this position, and binding the recycled row
            // again replaces it.
            setOnClickListener {
                listener.invoke(machine, it)
            }
        }
    }

    class MachineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {

            fun create(parent: ViewGroup) = with(LayoutInflater.from(parent.context)) {
                MachineViewHolder(
                    inflate(
                        R.layout.holder_training_details_equipment,
                        parent,
                        false
                    )
                )
            }
        }
    }
}
