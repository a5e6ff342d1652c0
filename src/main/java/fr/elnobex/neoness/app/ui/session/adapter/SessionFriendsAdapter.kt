/*
 * Shows friends as a vertical list of rounded, outlined cards, each with the friend's full name,
 * and passes the tapped row's friend to the listener. Assigning a new list to data redraws every
 * row. The view holder's create factory inflates each row, and onBindViewHolder fills it in and
 * sets its background and click handler. Decoration spaces the rows: 16dp on each side, 16dp above
 * the first row and below the last, and 8dp on the edges between rows.
 */
package fr.elnobex.neoness.app.ui.session.adapter

import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.data.model.UserSessionFriend

class SessionFriendsAdapter(private val listener: OnSessionFriendsListener) :
    RecyclerView.Adapter<SessionFriendsAdapter.SessionItemViewHolder>() {

    /**
     * Only assigning a new list runs the setter and its notifyDataSetChanged, which rebinds every
     * visible row; changing the current list in place does not refresh anything.
     */
    var data: List<UserSessionFriend> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionItemViewHolder {
        return SessionItemViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SessionItemViewHolder, position: Int) {
        // The background is built again on every bind: a light_periwinkle_two ripple over a white
        // fill with a 1dp pale_grey stroke, plus a mask of the same shape that keeps the ripple
        // inside the rounded outline.
        holder.itemView.run {
            findViewById<AppCompatTextView>(R.id.view_holder_session_friends_name_text_view).text =
                data[position].fullName()

            // RoundRectShape expects eight radii, two per corner, so mapping the range 0..7 gives
            // all four corners a 20dp radius.
            findViewById<LinearLayout>(R.id.view_holder_session_friends_main_layout).background =
                RippleDrawable(
                    getCompatColorStateList(R.color.light_periwinkle_two),
                    ShapeWithStrokeDrawable(
                        RoundRectShape(
                            (0..7).map { dpF(20) }.toFloatArray(),
                            null,
                            null
                        ),
                        getCompatColor(android.R.color.white),
                        getCompatColor(R.color.pale_grey),
                        dpF(1)
                    ),
                    ShapeDrawable(
                        RoundRectShape(
                            (0..7).map { dpF(20) }.toFloatArray(),
                            null,
                            null
                        )
                    )
                )
            findViewById<LinearLayout>(R.id.view_holder_session_friends_main_layout).setOnClickListener {
                // The friend sent to the listener is looked up by the position passed to this bind
                // call.
                listener.onClick(data[position])
            }
        }
    }

    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // For 5 items, pos 4 equals itemCount minus 1 and gets 8dp on top and 16dp below, pos
            // 0 gets 16dp on top and 8dp below, and pos 1 to 3 get 8dp on both. With one item, pos
            // 0 is also the last index, so the last-row branch wins. When the adapter is null, the
            // first comparison is false.
            val pos = parent.getChildAdapterPosition(view)
            if (pos == parent.adapter?.itemCount?.minus(1)) {
                outRect.set(view.dp(16), view.dp(8), view.dp(16), view.dp(16))
            } else {
                if (pos == 0) {
                    outRect.set(view.dp(16), view.dp(16), view.dp(16), view.dp(8))
                } else {
                    outRect.set(view.dp(16), view.dp(8), view.dp(16), view.dp(8))
                }
            }
        }
    }

    class SessionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): SessionItemViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_session_friends, parent, false)
                return SessionItemViewHolder(view)
            }
        }
    }

    /**
     * The host implements this to receive the friend whose card was tapped.
     */
    interface OnSessionFriendsListener {
        fun onClick(userSession: UserSessionFriend)
    }
}
