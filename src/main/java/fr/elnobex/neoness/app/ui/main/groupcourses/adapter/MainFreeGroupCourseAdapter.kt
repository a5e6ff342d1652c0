/*
 * Shows bookable group-course slots as cards, each with the course name, the day, the start time
 * with the number of free places, the club and a rounded course picture loaded with Glide. Rows
 * come from the mutable `data` list. `submitData` replaces that list and `appendData` extends it,
 * and both refresh every row. Slots with no places left are drawn flat and faded. Tapping a row
 * passes the book and its position to `listener`. The cancel icon appears only when a
 * `cancelClickListener` was supplied, and tapping it reports the book with `true`.
 */
package fr.elnobex.neoness.app.ui.main.groupcourses.adapter

import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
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

import kotlinx.android.synthetic.main.holder_main_free_group_course.view.*

class MainFreeGroupCourseAdapter(
    private val listener: (Book, Int) -> Unit,
    private val cancelClickListener: ((Book, Boolean) -> Unit)? = null
) : RecyclerView.Adapter<MainFreeGroupCourseAdapter.GroupCourseViewHolder>() {

    // Backing list read by `getItemCount` and `onBindViewHolder`. It is a public var, but
    // `submitData` and `appendData` are the paths that also notify the RecyclerView.
    var data: MutableList<Book> = mutableListOf()

    class GroupCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * Inflates with `attachToRoot` false, so the parent supplies layout params and the
             * RecyclerView adds the view itself.
             */
            fun create(parent: ViewGroup): GroupCourseViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_main_free_group_course,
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
            // Each item gets `dp(16)` on the left, top and right and nothing below, so the gap
            // between cards comes only from each card's top offset.
            outRect.set(view.dp(16), view.dp(16), view.dp(16), 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GroupCourseViewHolder.create(parent)

    override fun getItemCount() = data.size

    fun submitData(data: List<Book>) {
        // Copies the caller's list, so later changes to that list do not reach the adapter.
        this.data = data.toMutableList()
        notifyDataSetChanged()
    }

    fun appendData(data: List<Book>) {
        // New books go after the existing ones, and `notifyDataSetChanged` rebinds every row, not
        // just the added ones.
        this.data.addAll(data.toMutableList())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GroupCourseViewHolder, position: Int) {
        holder.itemView.run {
            val book = data[position]

            val time = book.startDate.getTimeInUTC()
            main_course_name_text_view.text = book.groupCourse.name
            main_course_date_text_view.text = book.startDate.getDay()

            // Free places left, e.g. capacity 12 with 11 bookings gives 1.
            val remainingBooking = book.capacity - book.totalBooking

            // A value of 0 picks the completed text and 1 picks the singular text. Any other value
            // uses the count text, which also receives the number, e.g. 12 - 7 = 5.
            when(remainingBooking) {
                0 -> {
                    main_course_time_text_view.text = context.getString(R.string.free_training_slot_completed_count, time)
                }
                1 -> {
                    main_course_time_text_view.text = context.getString(R.string.free_training_slot_one_remaining_count, time)
                }
                else -> {
                    main_course_time_text_view.text = context.getString(R.string.free_training_slot_other_remaining_count, time, remainingBooking)
                }
            }

            // Both branches set elevation and alpha, so a recycled row does not keep the faded
            // look of a full slot.
            if (remainingBooking == 0) {
                main_course_card_view.cardElevation = 0f
                alpha = 0.4f
            }
            else {
                main_course_card_view.cardElevation = dpF(8)
                alpha = 1f
            }

            main_course_club_name_text_view.text = String.format("%s - %s", book.club?.city, book.club?.name)
            // Eight radii give one x/y pair per corner, all `dpF(20)`. With null inset and inner
            // radii the shape is a filled rounded rectangle.
            val shape = RoundRectShape(floatArrayOf(
                dpF(20), dpF(20),
                dpF(20), dpF(20),
                dpF(20), dpF(20),
                dpF(20), dpF(20)
            ), null, null)
            // The same drawable serves as the placeholder while loading and as the fallback when
            // loading fails.
            val background = ShapeDrawable(shape).apply {
                paint.color = getCompatColor(R.color.light_periwinkle_two)
            }

            // `CenterCrop` runs before `RoundedCorners(dp(20))`, so the corners are cut from the
            // already cropped bitmap. The override size is the view's width and height at bind
            // time.
            GlideApp.with(main_course_image_view)
                .load(book.groupCourse.picture)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp(20))))
                .override(main_course_image_view.width, main_course_image_view.height)
                .placeholder(background)
                .error(background)
                .into(main_course_image_view)

            // The icon is only made visible here. The click handler is set either way, and with no
            // callback a tap does nothing.
            if (cancelClickListener != null) {
                cancel_planning_image_view.isVisible = true
            }
            cancel_planning_image_view.setOnClickListener {
                cancelClickListener?.invoke(book, true)
            }

            // The position is captured when the row is bound, not read when it is tapped.
            setOnClickListener {
                listener.invoke(book, position)
            }
        }
    }

}
