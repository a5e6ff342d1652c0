package fr.elnobex.neoness.app.ui.session.adapter

import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.convertDateToAppFormat
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.data.model.UserSession

/**
 * Adapter for user sessions list
 */
class SessionAdapter(private val listener: OnSessionListener) :
    RecyclerView.Adapter<SessionAdapter.SessionItemViewHolder>() {

    /**
     * Interface to capture click actions in [SessionItemViewHolder]
     */
    interface OnSessionListener {

        /**
         * Action to delete a [UserSession]
         */
        fun onDelete(userSession: UserSession)
    }

    /**
     * Replacing the list redraws every row. Edits made in place need their own notify call, as
     * removeSession does.
     */
    var data: MutableList<UserSession> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * On create implementation
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionItemViewHolder =
        SessionItemViewHolder.create(parent)

    /**
     * Method to get number of item to display
     */
    override fun getItemCount(): Int = data.size

    /**
     * Bind each [SessionItemViewHolder] and its corresponding [UserSession]
     */
    override fun onBindViewHolder(holder: SessionItemViewHolder, position: Int) {
        // position is captured at bind time. The delete click reads data[position] later, which
        // stays correct because every change here triggers a full rebind.
        holder.itemView.apply {

            // Bind the delete button by setting the entry UserSession data and bind the callback to the listener
            findViewById<AppCompatImageView>(R.id.view_holder_session_delete_image_view)
                .setOnClickListener { listener.onDelete(data[position]) }

            // Init the user name and date for the [UserSession] entry
            findViewById<AppCompatTextView>(R.id.view_holder_session_name_text_view)
                .text = data[position].fullName()
            // A null date leaves the text empty.
            findViewById<AppCompatTextView>(R.id.view_holder_session_date_text_view)
                .text = data[position].date?.convertDateToAppFormat("dd MMMM yyyy")

            // Add background to the current item view
            findViewById<LinearLayout>(R.id.view_holder_session_main_layout).background =
                RippleDrawable(
                    getCompatColorStateList(R.color.light_periwinkle_two),
                    ShapeWithStrokeDrawable(
                        RoundRectShape(FloatArray(8) { dpF(20) }, null, null),
                        getCompatColor(android.R.color.white),
                        getCompatColor(R.color.pale_grey),
                        dpF(1)
                    ),
                    ShapeDrawable(RoundRectShape(FloatArray(8) { dpF(20) }, null, null))
                )

            // Disable the main layout click to only active the delete button
            findViewById<LinearLayout>(R.id.view_holder_session_main_layout).isClickable = false
        }
    }

    /**
     * Remove a [UserSession] entry and notify the data change for the adapter
     */
    fun removeSession(session: UserSession) {
        // Removes only the first entry equal to session. If none matches, the list is unchanged
        // but all rows still refresh.
        data.remove(session)
        notifyDataSetChanged()
    }

    /**
     * View holder for a [UserSession]
     */
    class SessionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Inflated with attachToRoot false because RecyclerView attaches the item view itself.
         */
        companion object {
            // Create instance of [SessionItemViewHolder] and inflate its view
            fun create(parent: ViewGroup) =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_session, parent, false)
                    .let { view -> SessionItemViewHolder(view) }
        }
    }

    /**
     * Adapter decoration
     */
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            when {
                // The last item is checked first, so a single item gets 16, 8, 16, 16 (left, top,
                // right, bottom). With no adapter the right side is null and this never matches.
                parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount?.minus(1)) -> {
                    outRect.set(view.dp(16), view.dp(8), view.dp(16), view.dp(16))
                }
                parent.getChildAdapterPosition(view) == 0 -> {
                    // The first item gets 16dp on top and 8dp below.
                    outRect.set(view.dp(16), view.dp(16), view.dp(16), view.dp(8))
                }
                else -> {
                    // Middle items get 8dp top and bottom, so neighbours end up 16dp apart.
                    outRect.set(view.dp(16), view.dp(8), view.dp(16), view.dp(8))
                }
            }
        }
    }
}
