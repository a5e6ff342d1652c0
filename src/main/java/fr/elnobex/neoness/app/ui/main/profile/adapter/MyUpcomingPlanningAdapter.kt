/*
 * Shows a list of Book bookings as inflated rows and sends taps back through the two callbacks
 * given to the constructor. Assigning data replaces the list and rebinds every row. Each bind
 * fills the texts from the booking, loads the course picture through Glide with a rounded fallback
 * shape, and rewires both click handlers. The nested Decoration is separate from the adapter and
 * is added to the RecyclerView to set the spacing around rows, with larger margins above the first
 * row and below the last.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getDay
import fr.elnobex.neoness.app.view.extension.getTimeInUTC
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.Book

/**
 * The first callback receives the tapped booking and its position. The second receives the booking
 * whose cancel icon was tapped, together with a flag.
 */
class MyUpcomingPlanningAdapter(
    private val courseClickListener: (Book, Int) -> Unit,
    private val cancelClickListener: (Book, Boolean) -> Unit
) : RecyclerView.Adapter<MyUpcomingPlanningAdapter.GroupCourseViewHolder>() {

    /**
     * Replacing the list calls notifyDataSetChanged, so every visible row is rebound with fresh
     * click handlers. Rows are not diffed, and changing individual items in place does not refresh
     * the list.
     */
    var data = listOf<Book>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupCourseViewHolder {
        return GroupCourseViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Views are looked up by id on every bind instead of being cached in the holder.
     */
    override fun onBindViewHolder(holder: GroupCourseViewHolder, index: Int) {
        holder.itemView.let { view ->
            val item = data[index]
            view.findViewById<AppCompatTextView>(R.id.main_course_name_text_view).text =
                item.groupCourse.name
            (view.findViewById(R.id.main_course_date_text_view) as AppCompatTextView).text =
                item.startDate.getDay()
            view.findViewById<AppCompatTextView>(R.id.main_course_time_text_view).text =
                view.context.getString(
                    R.string.main_group_courses_date_text,
                    item.startDate.getTimeInUTC(),
                    item.endDate.getTimeInUTC()
                )
            // If club is null, both placeholders are formatted as the text null, giving "null -
            // null".
            view.findViewById<AppCompatTextView>(R.id.main_course_club_name_text_view).text =
                String.format("%s - %s", item.club?.city, item.club?.name)
            // RoundRectShape takes eight values, an x and a y radius for each of the four corners,
            // so every corner is rounded by 20 dp.
            val radii = FloatArray(8) { view.dpF(20) }
            // This shape is used as both the placeholder and the error image, so an empty or
            // failing picture still shows a rounded block in the same colour.
            val shapeDrawable =
                ShapeDrawable(RoundRectShape(radii, null, null)).apply {
                    paint.color = view.getCompatColor(R.color.light_periwinkle_two)
                }
            // The picture is center-cropped and then rounded by 20 dp, which matches the fallback
            // shape. It is requested at the image view's current measured width and height.
            GlideApp.with(view.findViewById<AppCompatImageView>(R.id.main_course_image_view))
                .load(item.groupCourse.listPicture)
                .apply(
                    RequestOptions()
                        .transform(
                            CenterCrop(),
                            RoundedCorners(view.dp(20))
                        )
                )
                .override(
                    view.findViewById<AppCompatImageView>(R.id.main_course_image_view).width,
                    view.findViewById<AppCompatImageView>(R.id.main_course_image_view).height
                )
                .placeholder(shapeDrawable)
                .error(shapeDrawable)
                .into(view.findViewById<AppCompatImageView>(R.id.main_course_image_view))

            // The icon is made visible on every bind, so a recycled row never keeps another
            // visibility.
            view.findViewById<AppCompatImageView>(R.id.cancel_planning_image_view).visibility =
                View.VISIBLE

            view.findViewById<AppCompatImageView>(R.id.cancel_planning_image_view)
                .setOnClickListener {
                    // This adapter always passes false as the second argument.
                    cancelClickListener.invoke(item, false)
                }

            view.setOnClickListener {
                // index is the position at bind time. It stays in step with the list because a
                // data change rebinds all rows.
                courseClickListener.invoke(item, index)
            }
        }
    }

    class GroupCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * The row is inflated with attachToRoot set to false, so RecyclerView can add it later
             * while the parent's layout params still apply.
             */
            fun create(parent: ViewGroup): GroupCourseViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_my_planning_group_course, parent, false)
                return GroupCourseViewHolder(view)
            }
        }
    }

    /**
     * Custom [RecyclerView.ItemDecoration] to add space around items, with larger offsets
     * at the top and the bottom of the list.
     */
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // With 3 items, position 0 gets 24 dp top and 8 dp bottom, position 1 gets 8 and 8,
            // and position 2 gets 8 and 24. Adjacent rows therefore sit 16 dp apart. Left and
            // right are always 16 dp.
            when (parent.getChildAdapterPosition(view)) {
                // For the item at first position
                0 -> {
                    // The elvis operator binds tighter than the comparison, so this reads as
                    // (itemCount ?: 0) > 1. A missing adapter counts as 0 and takes the
                    // single-item branch.
                    when (parent.adapter?.itemCount ?: 0 > 1) {
                        // For multiple items, we add offsets at top and between items.
                        true ->
                            outRect.set(
                                view.dp(16),
                                view.dp(24),
                                view.dp(16),
                                view.dp(8)
                            )
                        // For exactly 1 item, we add offsets at top and bottom.
                        false ->
                            outRect.set(
                                view.dp(16),
                                view.dp(24),
                                view.dp(16),
                                view.dp(24)
                            )
                    }
                }
                else -> {
                    // If the adapter is null, the last-position branch evaluates to null and never
                    // matches, so the row falls through to the plain 8 dp offsets.
                    when (parent.getChildAdapterPosition(view)) {
                        // For items at last position, we add offsets  at bottom.
                        parent.adapter?.let { it.itemCount - 1 } ->
                            outRect.set(
                                view.dp(16),
                                view.dp(8),
                                view.dp(16),
                                view.dp(24)
                            )
                        else ->
                            outRect.set(
                                view.dp(16),
                                view.dp(8),
                                view.dp(16),
                                view.dp(8)
                            )
                    }
                }
            }
        }
    }

}
