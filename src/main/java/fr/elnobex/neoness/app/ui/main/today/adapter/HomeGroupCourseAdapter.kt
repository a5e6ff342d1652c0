/*
 * Feeds a RecyclerView with group course bookings, optionally preceded by a single tutorial video
 * card. When showTutorialBlock is set, adapter position 0 becomes the tutorial card and every
 * later position maps onto data shifted back by one. Assigning data or calling showVideoBlock
 * triggers a full rebind. isCourseDetail is fixed at construction and chooses the card sizes,
 * which picture field is loaded, whether the live icon can appear, and, through Decoration, the
 * spacing. Booking taps go to the listener lambda, and tutorial taps go to
 * OnTutorialVideoListener.
 */
package fr.elnobex.neoness.app.ui.main.today.adapter

import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCurrentDay
import fr.elnobex.neoness.app.view.extension.getDay
import fr.elnobex.neoness.app.view.extension.getTimeInUTC
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.TutorialVideoResponse

/**
 * View type returned for position 0 while the tutorial card is shown.
 */
private const val TUTORIAL_VIDEO_TYPE = 1

/**
 * View type for every booking row; onBindViewHolder matches it explicitly, while createHolder
 * treats any non-tutorial type as a booking.
 */
private const val GROUP_COURSE_TYPE = 2

class HomeGroupCourseAdapter(
    private val isCourseDetail: Boolean,
    private val listener: (Book) -> Unit,
    private val tutorialListener: OnTutorialVideoListener?,
    private var showTutorialBlock: Boolean = false,
    private var tutorialVideoResponse: TutorialVideoResponse? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Any type other than TUTORIAL_VIDEO_TYPE falls through to a booking card, so an unknown
         * type still gets a group course holder.
         */
        fun createHolder(
            parent: ViewGroup,
            itemViewType: Int,
            isCourseDetail: Boolean
        ): RecyclerView.ViewHolder =
            when (itemViewType) {
                TUTORIAL_VIDEO_TYPE -> {
                    TutorialVideoViewHolder.create(parent)
                }
                else -> {
                    GroupCourseViewHolder.create(parent, isCourseDetail)
                }
            }
    }

    /**
     * Every assignment redraws the whole list without diffing, so no per-item change animations
     * run.
     */
    var data: List<Book> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Both fields are stored before the single refresh, so getItemCount and getItemViewType see a
     * consistent state on the next layout.
     */
    fun showVideoBlock(showTutorialBlock: Boolean, tutorialVideoResponse: TutorialVideoResponse?) {
        this.showTutorialBlock = showTutorialBlock
        this.tutorialVideoResponse = tutorialVideoResponse
        notifyDataSetChanged()
    }

    /**
     * Example: with the card shown and 3 bookings, position 0 is the tutorial and positions 1 to 3
     * are bookings.
     */
    override fun getItemViewType(position: Int) =
        if (position == 0 && showTutorialBlock) {
            TUTORIAL_VIDEO_TYPE
        } else {
            GROUP_COURSE_TYPE
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        createHolder(parent, viewType, isCourseDetail)

    /**
     * The extra slot holds the tutorial card, which is not part of data.
     */
    override fun getItemCount() = if (showTutorialBlock) {
        data.size + 1
    } else {
        data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TUTORIAL_VIDEO_TYPE -> {
                // Despite its name, this value is the item view itself, not the holder.
                val viewHolder = (holder as TutorialVideoViewHolder).itemView
                viewHolder.findViewById<AppCompatTextView>(R.id.current_date_text_view).text =
                    getCurrentDay()
                viewHolder.findViewById<AppCompatTextView>(R.id.video_name_text_view).text =
                    tutorialVideoResponse?.title
                viewHolder.findViewById<AppCompatImageView>(R.id.close_icon_image_view)
                    .setOnClickListener {
                        tutorialListener?.onVideoCloseButtonClicked()
                    }
                viewHolder.findViewById<MaterialButton>(R.id.open_video_button)
                    .setOnClickListener {
                        // A click is forwarded only when the URL is non-null and non-empty, so a
                        // missing response or an empty URL makes the button do nothing.
                        if (tutorialVideoResponse?.url.isNullOrEmpty().not()) {
                            tutorialListener?.onTutorialOpenVideoClicked(tutorialVideoResponse?.url)
                        }
                    }
            }
            GROUP_COURSE_TYPE -> {
                val viewHolder = (holder as GroupCourseViewHolder).itemView

                // The tutorial block takes the first slot when shown
                val position = if (showTutorialBlock) {
                    // Example: with the card shown, adapter position 1 reads data[0].
                    position - 1
                } else {
                    position
                }
                val groupCourse = data[position]
                // The live icon is used only for live courses (isLive == 1) in detail mode; every
                // other case shows the plain icon resized to 40dp by 40dp.
                if (groupCourse.groupCourse.isLive == 1 && isCourseDetail) {
                    viewHolder.findViewById<AppCompatImageView>(R.id.live_image_view)
                        .setImageResource(R.drawable.ic_neoness_live_group_training_list)
                } else {
                    with(viewHolder.findViewById<AppCompatImageView>(R.id.live_image_view)) {
                        layoutParams.width = dp(40)
                        layoutParams.height = dp(40)
                        setImageResource(R.drawable.ic_neoness_white)
                    }
                }
                viewHolder.findViewById<AppCompatTextView>(R.id.main_course_name_text_view).text =
                    groupCourse.groupCourse.name
                viewHolder.findViewById<AppCompatTextView>(R.id.main_course_date_text_view).text =
                    groupCourse.startDate.getDay()
                viewHolder.findViewById<AppCompatTextView>(R.id.main_course_time_text_view).text =
                    viewHolder.context.getString(
                        R.string.main_group_courses_date_text,
                        groupCourse.startDate.getTimeInUTC(),
                        groupCourse.endDate.getTimeInUTC()
                    )
                viewHolder.findViewById<AppCompatTextView>(R.id.main_course_club_name_text_view).text =
                    String.format("%s - %s", groupCourse.club?.city, groupCourse.club?.name)
                // Placeholder and error image: a rounded rectangle in the periwinkle colour, with
                // all 8 radius values (x and y for each corner) set to 20dp to match the
                // RoundedCorners transform on the loaded picture.
                val defaultImage = ShapeDrawable(
                    RoundRectShape(
                        FloatArray(8) {
                            viewHolder.dpF(20)
                        },
                        null,
                        null
                    )
                ).apply {
                    paint.color = viewHolder.getCompatColor(R.color.light_periwinkle_two)
                }
                // Detail mode loads cardPicture and list mode loads listPicture; the image is
                // center-cropped, then rounded, and requested at the image view's current width
                // and height.
                GlideApp.with(viewHolder.findViewById<AppCompatImageView>(R.id.main_course_image_view))
                    .load(if (isCourseDetail) groupCourse.groupCourse.cardPicture else groupCourse.groupCourse.listPicture)
                    .apply(
                        RequestOptions()
                            .transform(CenterCrop(), RoundedCorners(viewHolder.dp(20)))
                    )
                    .override(
                        viewHolder.findViewById<AppCompatImageView>(R.id.main_course_image_view).width,
                        viewHolder.findViewById<AppCompatImageView>(R.id.main_course_image_view).height
                    )
                    .placeholder(defaultImage)
                    .error(defaultImage)
                    .into(viewHolder.findViewById<AppCompatImageView>(R.id.main_course_image_view))

                // The click hands back the Book captured for this bind, not a position looked up
                // later.
                viewHolder.setOnClickListener {
                    listener(groupCourse)
                }
            }
        }
    }

    class GroupCourseViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * Detail mode fixes the root width at 300dp and the inner card at 300dp by 320dp; list
             * mode keeps the layout's own width and only sets the card height to 260dp.
             */
            fun create(parent: ViewGroup, courseDetail: Boolean): GroupCourseViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val view =
                    inflater.inflate(R.layout.holder_home_group_course, parent, false).apply {
                        if (courseDetail) {
                            layoutParams.width = dp(300)
                            findViewById<ConstraintLayout>(R.id.cl_main_course_view).layoutParams.width =
                                dp(300)
                            findViewById<ConstraintLayout>(R.id.cl_main_course_view).layoutParams.height =
                                dp(320)
                        } else {
                            findViewById<ConstraintLayout>(R.id.cl_main_course_view).layoutParams.height =
                                dp(260)
                        }
                    }
                return GroupCourseViewHolder(view)
            }
        }
    }

    class TutorialVideoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * The tutorial card reuses the dialog_tutorial_video layout as a list row.
             */
            fun create(parent: ViewGroup): TutorialVideoViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.dialog_tutorial_video, parent, false)
                return TutorialVideoViewHolder(view)
            }
        }
    }

    /**
     * Receives the tutorial card's close tap and its open-video tap, which carries the video URL.
     */
    interface OnTutorialVideoListener {
        fun onVideoCloseButtonClicked()
        fun onTutorialOpenVideoClicked(url: String?)
    }

    /**
     * Detail mode spaces a horizontal strip: 16dp on the outer edge of the first and last items
     * and 4dp on the sides between neighbours, giving an 8dp gap. List mode uses 16dp on each
     * side, 16dp on top and 32dp below.
     */
    class Decoration(private val isCourseDetail: Boolean) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (isCourseDetail) {
                // A view without an adapter position (NO_POSITION, -1) matches neither edge case
                // and gets the middle spacing.
                val position = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    outRect.set(
                        view.dp(16),
                        view.dp(16),
                        view.dp(4),
                        view.dp(20)
                    )
                } else if (parent.adapter != null && position == parent.adapter!!.itemCount - 1) {
                    outRect.set(
                        view.dp(4),
                        view.dp(16),
                        view.dp(16),
                        view.dp(20)
                    )
                } else {
                    outRect.set(
                        view.dp(4),
                        view.dp(16),
                        view.context.dp(4),
                        view.dp(20)
                    )
                }
            } else {
                outRect.set(view.dp(16), view.dp(16), view.dp(16), view.dp(32))
            }
        }
    }
}
