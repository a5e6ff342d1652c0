/*
 * Shows booked group courses as cards, each with the course name, the day, a start–end time range,
 * the club and a rounded list picture loaded with Glide. Rows come from the mutable `data` list,
 * which `submitData` replaces and `appendData` extends, and both refresh every row. Live courses
 * show a live badge. Other courses show a white icon resized to `dp(40)`. Tapping a row passes the
 * book and its bound position to `listener`.
 */
package fr.elnobex.neoness.app.ui.main.groupcourses.adapter

import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getDay
import fr.elnobex.neoness.app.view.extension.getTimeInUTC
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.Book

import kotlinx.android.synthetic.main.holder_main_group_course.view.*

class MainGroupCourseAdapter(
    private val listener: (Book, Int) -> Unit
) : RecyclerView.Adapter<MainGroupCourseAdapter.GroupCourseViewHolder>() {

    // Backing list read by `getItemCount` and `onBindViewHolder`. `submitData` and `appendData`
    // also notify the RecyclerView after changing it.
    var data: MutableList<Book> = mutableListOf()

    class GroupCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * Inflates without attaching, leaving the RecyclerView to add the view.
             */
            fun create(parent: ViewGroup): GroupCourseViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_main_group_course,
                    parent,
                    false
                )
                return GroupCourseViewHolder(
                    view
                )
            }
        }
    }

    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // Adapter position 0 gets no top offset, so the first card sits flush with the list's
            // top edge. Every later card gets `dp(16)` above it, and all cards get `dp(16)` at the
            // sides.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(view.dp(16), view.dp(0), view.dp(16), 0)
            }
            else {
                outRect.set(view.dp(16), view.dp(16), view.dp(16), 0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GroupCourseViewHolder.create(parent)

    override fun getItemCount() = data.size

    fun submitData(data: List<Book>) {
        // Stores a copy, so the caller's list can change without affecting the rows.
        this.data = data.toMutableList()
        notifyDataSetChanged()
    }

    fun appendData(data: List<Book>) {
        // New books go after the existing ones, and the whole list is rebound.
        this.data.addAll(data.toMutableList())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GroupCourseViewHolder, position: Int) {
        holder.itemView.run {
            val book = data[position]

            // Only `isLive == 1` counts as live. Any other value takes the white-icon branch.
            if (book.groupCourse.isLive == 1) {
                live_image_view.setImageResource(R.drawable.ic_neoness_live_group_training_list)
            }
            else {
                // Width and height are changed in place on the existing layout params, and only in
                // this branch.
                live_image_view.run {
                    layoutParams.width = dp(40)
                    layoutParams.height = dp(40)
                }
                live_image_view.setImageResource(R.drawable.ic_neoness_white)
            }

            main_course_name_text_view.text = book.groupCourse.name
            main_course_date_text_view.text = book.startDate.getDay()
            // The start and end times, each formatted by `getTimeInUTC`, fill the two placeholders
            // of one string resource.
            main_course_time_text_view.text = context.getString(R.string.main_group_courses_date_text, book.startDate.getTimeInUTC(), book.endDate.getTimeInUTC())
            main_course_club_name_text_view.text = String.format("%s - %s", book.club?.city, book.club?.name)
            // One x/y radius pair per corner, all `dpF(20)`, with no inset, giving a filled
            // rounded rectangle.
            val shape = RoundRectShape(floatArrayOf(
                dpF(20), dpF(20),
                dpF(20), dpF(20),
                dpF(20), dpF(20),
                dpF(20), dpF(20)
            ), null, null)
            // Used as both the placeholder while loading and the error image.
            val background = ShapeDrawable(shape).apply {
                paint.color = getCompatColor(R.color.light_periwinkle_two)
            }

            // Loads `listPicture`, cropped to fill before the `dp(20)` corner rounding, at the
            // view's width and height at bind time.
            GlideApp.with(main_course_image_view)
                .load(book.groupCourse.listPicture)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp(20))))
                .override(main_course_image_view.width, main_course_image_view.height)
                .placeholder(background)
                .error(background)
                .into(main_course_image_view)


            // `position` is the value captured at bind time and is passed along with the book.
            setOnClickListener {
                listener.invoke(book, position)
            }
        }
    }

}
