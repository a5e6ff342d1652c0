/*
 * Renders a user's mixed history of past activities in one list: booked group courses,
 * free-training slots, program sessions, logged trainings, club entries and episodes.
 * getItemViewType inspects each item's runtime class and its isFreeTraining and program fields to
 * pick one of eight view types, or -1. createHolder inflates the matching layout, and
 * onBindViewHolder casts the item back and fills its views by id. The item list only grows: both
 * the data setter and updateData append to it. Taps go out through the three constructor
 * callbacks, except the rating button, which opens a bottom sheet on the hosting activity itself.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.main.profile.fragment.AddRatingBottomSheetFragment
import fr.elnobex.neoness.app.view.MainDifficultyIndicator
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.app.view.extension.getDay
import fr.elnobex.neoness.app.view.extension.getFeedbackDay
import fr.elnobex.neoness.app.view.extension.getFeedbackTime
import fr.elnobex.neoness.app.view.extension.getTimeInUTC
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.extension.sp
import fr.elnobex.neoness.app.view.extension.toBoolean
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.Entry
import fr.elnobex.neoness.data.model.Episode
import fr.elnobex.neoness.data.model.MinimalTraining
import java.time.Duration
import java.util.Locale

private const val ROW_EPISODE_PROGRAM = 8
private const val ROW_EPISODE = 7
private const val ROW_TRAINING_PROGRAM = 6
private const val ROW_BOOK_PROGRAM = 5
private const val ROW_SLOT = 4
private const val ROW_CLUB = 3
private const val ROW_TRAINING = 2
private const val ROW_BOOK = 1

/**
 * trainingClickListener receives the MinimalTraining and courseClickListener the Book, while
 * episodeClickListener receives only the episode id. Each callback also gets the adapter position
 * captured when the row was bound.
 */
class MyPastPlanningAdapter(
    private var trainingClickListener: (item: MinimalTraining, position: Int) -> Unit,
    private val courseClickListener: (item: Book, position: Int) -> Unit,
    private val episodeClickListener: (item: Int, position: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list of heterogeneous items (Book, MinimalTraining, Entry, Episode); this class only
     * appends to it and never clears or reorders it.
     */
    private val items = mutableListOf<Any>()
    /**
     * Reading returns the live backing list, but assigning does not replace it: the given items
     * are appended. For example, data = [a, b] followed by data = [c] leaves [a, b, c], and
     * assigning the same list twice doubles the rows.
     */
    var data: List<Any>
        get() = items
        set(value) {
            items.addAll(value)
            notifyDataSetChanged()
        }

    /**
     * View type ids returned by getItemViewType. createHolder and onBindViewHolder both switch on
     * them, so a new type has to be added in all three places.
     */
    companion object {
        private const val TYPE_GROUP_COURSE_PAST = 1
        private const val TYPE_SUGGESTED_TRAINING = 2
        private const val TYPE_CLUB = 3
        private const val TYPE_SLOT_COURSE = 4
        private const val TYPE_GROUP_COURSE_PROGRAM = 5
        private const val TYPE_TRAINING_PROGRAM = 6
        private const val TYPE_EPISODE = 7
        private const val TYPE_EPISODE_WITH_PROGRAM = 8

        /**
         * Corner radius in dp for standalone episode images and for the suggested-training ripple
         * background.
         */
        private const val ITEM_RADIUS = 20

        /**
         * Maps a view type to a freshly inflated holder. Any id not listed gets the club card
         * layout, including TYPE_CLUB and the -1 that getItemViewType returns for unknown items.
         */
        fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_SUGGESTED_TRAINING -> {
                    SuggestedTrainingViewHolder.create(parent)
                }
                TYPE_GROUP_COURSE_PAST -> {
                    GroupCourseViewHolder.create(parent)
                }
                TYPE_SLOT_COURSE -> {
                    SlotViewHolder.create(parent)
                }
                TYPE_GROUP_COURSE_PROGRAM -> {
                    ProgramGroupCourseViewHolder.create(parent)
                }
                TYPE_TRAINING_PROGRAM -> {
                    ProgramTrainingViewHolder.create(parent)
                }
                TYPE_EPISODE -> {
                    EpisodeViewHolder.create(parent)
                }
                TYPE_EPISODE_WITH_PROGRAM -> {
                    ProgramEpisodeViewHolder.create(parent)
                }
                else -> {
                    ClubViewHolder.create(parent)
                }
            }
        }
    }

    /**
     * Holder for free-training slots; the TYPE_SLOT_COURSE branch fills its main_course_* views by
     * id.
     */
    class SlotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): SlotViewHolder {
                val view = LayoutInflater.from(parent.context).run {
                    inflate(
                        R.layout.holder_main_free_group_course,
                        parent,
                        false
                    )
                }
                return SlotViewHolder(view)
            }
        }
    }

    class ClubViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            /**
             * Inflates the club card layout. Binding dispatches on itemViewType, not on holder
             * class, so the TYPE_CLUB branch still fills this view whatever holder class wraps it.
             */
            fun create(parent: ViewGroup): SuggestedTrainingViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.holder_profile_planning_clubs_card,
                        parent,
                        false
                    )
                return SuggestedTrainingViewHolder(view)
            }
        }
    }

    /**
     * Holder for logged trainings without a program. It only inflates the layout; the
     * TYPE_SUGGESTED_TRAINING branch does all the filling.
     */
    class SuggestedTrainingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            fun create(parent: ViewGroup): SuggestedTrainingViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.holder_profile_planning_past_training,
                        parent,
                        false
                    )
                return SuggestedTrainingViewHolder(view)
            }
        }
    }

    /**
     * Holder for trainings that belong to a program, filled by the TYPE_TRAINING_PROGRAM branch.
     */
    class ProgramTrainingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): ProgramTrainingViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.holder_past_training_program,
                        parent,
                        false
                    )
                return ProgramTrainingViewHolder(view)
            }
        }
    }

    /**
     * Holder for episodes without a program, filled by the TYPE_EPISODE branch.
     */
    class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): EpisodeViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.holder_past_planning_episode_item,
                        parent,
                        false
                    )
                return EpisodeViewHolder(view)
            }
        }
    }

    /**
     * Holder for episodes that belong to a program, filled by the TYPE_EPISODE_WITH_PROGRAM
     * branch.
     */
    class ProgramEpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): ProgramEpisodeViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.holder_past_planning_episode_program_item,
                        parent,
                        false
                    )
                return ProgramEpisodeViewHolder(view)
            }
        }
    }

    class GroupCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): GroupCourseViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.holder_profile_planning_past_group_course,
                        parent,
                        false
                    )
                // The course container's height is forced to 260 dp at creation, whatever the
                // layout declares, so every past group course card has the same height.
                with(view.findViewById<ConstraintLayout>(R.id.cl_main_course_view).layoutParams) {
                    height = view.dp(260)
                }
                return GroupCourseViewHolder(view)
            }
        }
    }

    /**
     * Holder for group courses booked within a program, filled by the TYPE_GROUP_COURSE_PROGRAM
     * branch.
     */
    class ProgramGroupCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): ProgramGroupCourseViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.holder_past_group_training_program,
                        parent,
                        false
                    )
                return ProgramGroupCourseViewHolder(view)
            }
        }
    }

    /**
     * Appends newData after the current items and rebinds all rows. Nothing is cleared, so
     * starting over takes a new adapter instance.
     */
    fun updateData(newData: List<Any>) {
        items.addAll(newData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        createHolder(parent, viewType)

    /**
     * Counts every appended item, including items whose class getItemViewType maps to -1.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Dispatches on holder.itemViewType. Each branch casts items[position] to the class
     * getItemViewType chose for it, so the two methods must agree or the cast throws
     * ClassCastException. Branches that change alpha, visibility or chips set them on both paths,
     * because a recycled holder keeps the values of its previous item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (holder.itemViewType) {
            TYPE_SLOT_COURSE -> {
                val groupCourse = items[position] as Book
                // The start time is computed once and reused by all three time-label formats
                // below.
                val startTime = groupCourse.startDate.getTimeInUTC()
                view.findViewById<AppCompatTextView>(R.id.main_course_name_text_view).apply {
                    text = groupCourse.groupCourse.name
                }
                view.findViewById<AppCompatTextView>(R.id.main_course_date_text_view).apply {
                    text = groupCourse.startDate.getDay()
                }
                // Free places are capacity minus bookings. For example, capacity 12 with 10 booked
                // gives 2, which takes the else branch and formats the start time with the count
                // 2. With 11 booked the one-remaining text is used, and with 12 booked the result
                // is 0 and the slot shows the completed text.
                val totalFreePlace = groupCourse.capacity - groupCourse.totalBooking
                when (totalFreePlace) {
                    0 -> {
                        view.findViewById<AppCompatTextView>(R.id.main_course_time_text_view).text =
                            view.context.getString(
                                R.string.free_training_slot_completed_count,
                                startTime
                            )

                    }
                    1 -> {
                        view.findViewById<AppCompatTextView>(R.id.main_course_time_text_view).text =
                            view.context.getString(
                                R.string.free_training_slot_one_remaining_count,
                                startTime
                            )
                    }
                    else -> {
                        view.findViewById<AppCompatTextView>(R.id.main_course_time_text_view).text =
                            view.context.getString(
                                R.string.free_training_slot_other_remaining_count,
                                startTime,
                                totalFreePlace
                            )
                    }
                }

                // A full slot loses its elevation and fades to 40% opacity. The else branch
                // restores 8 dp elevation and full opacity, because a recycled holder may still
                // carry the faded state of an earlier full slot.
                if (totalFreePlace == 0) {
                    view.findViewById<CardView>(R.id.main_course_card_view).cardElevation = 0.0f
                    view.alpha = 0.4f
                } else {
                    view.findViewById<CardView>(R.id.main_course_card_view).cardElevation =
                        view.dpF(8).toFloat()
                    view.alpha = 1.0f
                }
                // The club label is "city - name" when the city is known, the name alone when it
                // is not, and a single dash when the booking has no club.
                if (groupCourse.club != null) {
                    if (groupCourse.club.city != null) {
                        view.findViewById<AppCompatTextView>(R.id.main_course_club_name_text_view).text =
                            "%s - %s".format(groupCourse.club.city, groupCourse.club.name)
                    } else {
                        view.findViewById<AppCompatTextView>(R.id.main_course_club_name_text_view).text =
                            "%s".format(groupCourse.club.name)
                    }
                } else {
                    view.findViewById<AppCompatTextView>(R.id.main_course_club_name_text_view).text =
                        "-"
                }
                val radius = 20
                // RoundRectShape takes eight radii, an x and y pair for each of the four corners,
                // so all corners get the same 20 dp rounding as the loaded picture.
                val radiusArray = FloatArray(8) { view.dpF(radius) }
                // A rounded periwinkle block used as both placeholder and error image, so the
                // image slot is filled whether or not the picture arrives.
                val defaultShapeDrawable =
                    ShapeDrawable(RoundRectShape(radiusArray, null, null)).also {
                        it.paint.color = view.getCompatColor(R.color.light_periwinkle_two)
                    }
                val mainCourseImageView =
                    view.findViewById<AppCompatImageView>(R.id.main_course_image_view)
                // Glide center-crops the picture, rounds its corners by the same 20 dp, and sizes
                // the request to the image view's current width and height.
                GlideApp.with(mainCourseImageView)
                    .load(groupCourse.groupCourse.picture)
                    .apply(
                        RequestOptions().transform(
                            CenterCrop(),
                            RoundedCorners(view.dp(radius))
                        )
                    )
                    .override(
                        mainCourseImageView.width,
                        mainCourseImageView.height
                    )
                    .placeholder(defaultShapeDrawable)
                    .error(defaultShapeDrawable)
                    .into(mainCourseImageView)

                // The listener captures the position at bind time and passes it unchanged to
                // courseClickListener.
                view.setOnClickListener {
                    courseClickListener(groupCourse, position)
                }
            }
            TYPE_GROUP_COURSE_PAST -> {
                // Unlike the slot branch, the time label shows a start-to-end range, and there is
                // no capacity-based dimming.
                val groupCourse = items[position] as Book
                view.findViewById<AppCompatTextView>(R.id.main_course_name_text_view).apply {
                    text = groupCourse.groupCourse.name
                }
                view.findViewById<AppCompatTextView>(R.id.main_course_date_text_view).apply {
                    text = groupCourse.startDate.getDay()
                }
                view.findViewById<AppCompatTextView>(R.id.main_course_time_text_view).text =
                    view.context.getString(
                        R.string.main_group_courses_date_text,
                        groupCourse.startDate.getTimeInUTC(),
                        groupCourse.endDate.getTimeInUTC()
                    )
                if (groupCourse.club != null) {
                    if (groupCourse.club.city != null) {
                        view.findViewById<AppCompatTextView>(R.id.main_course_club_name_text_view).text =
                            "%s - %s".format(groupCourse.club.city, groupCourse.club.name)
                    } else {
                        view.findViewById<AppCompatTextView>(R.id.main_course_club_name_text_view).text =
                            "%s".format(groupCourse.club.name)
                    }
                } else {
                    view.findViewById<AppCompatTextView>(R.id.main_course_club_name_text_view).text =
                        "-"
                }
                val radius = 20
                val radiusArray = FloatArray(8) { view.dpF(radius) }
                val defaultShapeDrawable =
                    ShapeDrawable(RoundRectShape(radiusArray, null, null)).also {
                        it.paint.color = view.getCompatColor(R.color.light_periwinkle_two)
                    }
                val mainCourseImageView =
                    view.findViewById<AppCompatImageView>(R.id.main_course_image_view)
                // Loads the past-event picture instead of the course's main picture.
                // DiskCacheStrategy.ALL keeps both the source and the transformed image in Glide's
                // disk cache.
                GlideApp.with(mainCourseImageView)
                    .load(groupCourse.groupCourse.pastEventPicture)
                    .apply(
                        RequestOptions().transform(
                            CenterCrop(),
                            RoundedCorners(view.dp(radius))
                        )
                    )
                    .override(
                        mainCourseImageView.width,
                        mainCourseImageView.height
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultShapeDrawable)
                    .error(defaultShapeDrawable)
                    .into(mainCourseImageView)

                view.setOnClickListener {
                    courseClickListener(groupCourse, position)
                }
                // The rating sheet attaches to the hosting activity, its listener; a rated course
                // offers it no more.
                view.findViewById<MaterialButton>(R.id.past_group_course_rate_button).apply {
                    visibility = if (groupCourse.groupCourse.feedback == null) View.VISIBLE else View.GONE
                    setOnClickListener {
                        // The cast requires the button's context to be a FragmentActivity; any
                        // other context makes the tap throw ClassCastException.
                        AddRatingBottomSheetFragment.newInstance(groupCourse)
                            .show((context as FragmentActivity).supportFragmentManager, AddRatingBottomSheetFragment.TAG)
                    }
                }
            }
            TYPE_GROUP_COURSE_PROGRAM -> {
                // Program fields are read through safe calls. getItemViewType routes a Book here
                // only when its program is non-null and it is not flagged as a free training.
                val groupCourse = items[position] as Book
                view.findViewById<AppCompatTextView>(R.id.book_program_date_text_view).apply {
                    text = groupCourse.program?.startDate?.getDay()
                }
                view.findViewById<AppCompatTextView>(R.id.book_program_title_text_view).text =
                    groupCourse.program?.name

                // Week, total number of weeks and program day are formatted into one label, in
                // that argument order.
                view.findViewById<AppCompatTextView>(R.id.program_week_day_text_view).text =
                    view.context.getString(
                        R.string.program_week_and_day_text,
                        groupCourse.program?.programDay?.week,
                        groupCourse.program?.numberOfWeek,
                        groupCourse.program?.programDay?.day
                    )

                view.findViewById<AppCompatImageView>(R.id.program_image_view).run {
                    GlideApp.with(this)
                        .load(groupCourse.program?.listPicture)
                        .into(this)
                }
                // The day label repeats the program day on its own, separate from the week-and-day
                // line above.
                view.findViewById<AppCompatTextView>(R.id.holder_program_group_training_day_text_view).text =
                    view.context.resources.getString(
                        R.string.program_day_label,
                        groupCourse.program?.programDay?.day
                    )

                view.findViewById<AppCompatTextView>(R.id.holder_program_group_training_title_text_view).text =
                    groupCourse.groupCourse.name
                // Same club-label rule as the other course branches, written into
                // holder_program_book_info instead.
                if (groupCourse.club != null) {
                    if (groupCourse.club.city != null) {
                        view.findViewById<AppCompatTextView>(R.id.holder_program_book_info).text =
                            "%s - %s".format(groupCourse.club.city, groupCourse.club.name)
                    } else {
                        view.findViewById<AppCompatTextView>(R.id.holder_program_book_info).text =
                            "%s".format(groupCourse.club.name)
                    }
                } else {
                    view.findViewById<AppCompatTextView>(R.id.holder_program_book_info).text =
                        "-"
                }
                // This branch loads two images: the program's list picture above, and the group
                // course's own picture here.
                view.findViewById<AppCompatImageView>(R.id.book_image_view).run {
                    GlideApp.with(this)
                        .load(groupCourse.groupCourse.picture)
                        .into(this)
                }

                view.setOnClickListener {
                    courseClickListener(groupCourse, position)
                }
            }

            TYPE_TRAINING_PROGRAM -> {
                // Program training card, chosen when a MinimalTraining has a program.
                val trainingPrg = items[position] as MinimalTraining

                view.findViewById<AppCompatTextView>(R.id.training_program_date_text_view)
                    .apply { text = trainingPrg.program?.startDate?.getDay() }
                view.findViewById<AppCompatTextView>(R.id.training_program_title_text_view).text =
                    trainingPrg.program?.name

                view.findViewById<AppCompatTextView>(R.id.training_program_week_day_text_view).text =
                    view.context.getString(
                        R.string.program_week_and_day_text,
                        trainingPrg.program?.programDay?.week,
                        trainingPrg.program?.numberOfWeek,
                        trainingPrg.program?.programDay?.day
                    )

                view.findViewById<AppCompatImageView>(R.id.training_program_image_view).run {
                    GlideApp.with(this)
                        .load(trainingPrg.program?.listPicture)
                        .into(this)
                }
                view.findViewById<AppCompatTextView>(R.id.holder_program_training_day_text_view).text =
                    view.context.resources.getString(
                        R.string.program_day_label,
                        trainingPrg.program?.programDay?.day
                    )

                // The training name is uppercased with the device's default locale.
                view.findViewById<AppCompatTextView>(R.id.holder_program_training_title_text_view).text =
                    trainingPrg.name.toUpperCase(Locale.getDefault())

                // Duration comes from the user's feedback when there is one, otherwise from the
                // training's own duration; both are treated as seconds.
                val duration = trainingPrg.feedback?.duration ?: trainingPrg.duration

                // Seconds become whole minutes: Duration.toMinutes on API 26 and later, integer
                // division below that. Both truncate, so 125 s gives 2 and 59 s gives 0.
                view.findViewById<AppCompatTextView>(R.id.holder_program_training_time_text_view).text =
                    view.context.getString(
                        R.string.details_training_duration,
                        if (SDK_INT >= Build.VERSION_CODES.O) {
                            Duration.ofSeconds(duration.toLong()).toMinutes()
                                .toInt()
                        } else {
                            duration / 60
                        }
                    )

                // The like/dislike icon and grade label appear only when feedback exists. The else
                // branch hides both, so a recycled card does not keep the previous item's grade.
                if (trainingPrg.feedback != null) {
                    view.findViewById<AppCompatImageView>(R.id.is_good_training_image_view).visibility =
                        View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.exercise_details_my_grade_text_view).visibility =
                        View.VISIBLE
                    view.findViewById<AppCompatImageView>(R.id.is_good_training_image_view)
                        .setImageResource(
                            if (trainingPrg.feedback!!.isGoodTraining) {
                                R.drawable.ic_like_blueberry
                            } else {
                                R.drawable.ic_dislike_blueberry
                            }
                        )
                } else {
                    view.findViewById<AppCompatImageView>(R.id.is_good_training_image_view).visibility =
                        View.GONE
                    view.findViewById<AppCompatTextView>(R.id.exercise_details_my_grade_text_view).visibility =
                        View.GONE
                }
                view.findViewById<ChipGroup>(R.id.holder_program_training_sport_chip_view).run {
                    // The chip group belongs to a recycled view, so its chips are cleared first;
                    // without this, every bind would add another chip.
                    removeAllViews()
                    addView(
                        Chip(context).also {
                            it.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                it.dp(40)
                            )
                            it.setChipDrawable(
                                ChipDrawable.createFromResource(
                                    it.context,
                                    R.xml.chip_past_training_exercise_body_zone
                                ))
                            it.setTextAppearanceCompat(
                                R.style.Neoness_Main_TextAppearance_Chip
                            )
                            // The chip label is the sport name, followed by " - speciality" only
                            // when the speciality is non-empty.
                            val str = StringBuilder().apply {
                                append(trainingPrg.sport.name)
                                if (!trainingPrg.speciality.isNullOrEmpty()) {
                                    append(" - ${trainingPrg.speciality}")
                                }
                            }
                            it.text = str
                        }
                    )
                }

                view.setOnClickListener {
                    trainingClickListener(trainingPrg, position)
                }
            }

            TYPE_EPISODE -> {
                // Standalone episode card, chosen when the episode has no program. Its date comes
                // from episodeDate rather than from a program start date.
                val episode = items[position] as Episode
                view.findViewById<AppCompatTextView>(R.id.episode_program_date_text_view)
                    .apply { text = episode.episodeDate?.getFeedbackDay() }

                // Same seconds-to-minutes truncation as the training cards, applied to the
                // episode's duration.
                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_time_text_view).text =
                    view.context.getString(
                        R.string.details_training_duration,
                        if (SDK_INT >= Build.VERSION_CODES.O) {
                            Duration.ofSeconds(episode.duration.toLong())
                                .toMinutes()
                                .toInt()
                        } else {
                            episode.duration / 60
                        }
                    )

                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_title_text_view)
                    .apply {
                        // Builds one styled title: the uppercased title at 24 sp, then " - " and
                        // the uppercased master class name at 14 sp. Each span starts at the
                        // builder's length before its append and ends at the length after it, so
                        // it covers exactly that piece. The separator always lands in the smaller
                        // span even when the master class is null, and a null title just yields an
                        // empty first span.
                        text = SpannedString(SpannableStringBuilder().apply {
                            val titleStart = length
                            append(
                                episode.title?.toUpperCase(
                                    Locale.getDefault()
                                ).orEmpty()
                            )
                            setSpan(
                                AbsoluteSizeSpan(sp(24)),
                                titleStart,
                                length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            val masterClassStart = length
                            append(" - ")
                            append(
                                episode.masterClass?.name?.toUpperCase(
                                    Locale.getDefault()
                                ).orEmpty()
                            )
                            setSpan(
                                AbsoluteSizeSpan(sp(14)),
                                masterClassStart,
                                length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        })
                    }

                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_sub_title_text_view).text =
                    episode.subTitle
                // The background is loaded only for a non-empty URL, center-cropped and rounded by
                // ITEM_RADIUS.
                if (episode.backgroundPicture.isNullOrEmpty().not()) {
                    val backgroundImage =
                        view.findViewById<AppCompatImageView>(R.id.holder_program_episode_image_view)
                    Glide
                        .with(backgroundImage)
                        .load(episode.backgroundPicture)
                        .transform(
                            CenterCrop(),
                            RoundedCorners(view.context.dp(Companion.ITEM_RADIUS))
                        )
                        .into(backgroundImage)
                }
                view.setOnClickListener {
                    // Only the episode id leaves the adapter, together with the bind-time
                    // position.
                    episodeClickListener(episode.id, position)
                }
            }
            TYPE_EPISODE_WITH_PROGRAM -> {
                // Episode that belongs to a program. The card shows the program header fields plus
                // the episode's title, subtitle, description and duration, and a grade icon when
                // isGood is set.
                val episode = items[position] as Episode
                view.findViewById<AppCompatTextView>(R.id.episode_program_date_text_view)
                    .apply { text = episode.program?.startDate?.getDay() }
                view.findViewById<AppCompatTextView>(R.id.episode_program_title_text_view).text =
                    episode.program?.name

                view.findViewById<AppCompatTextView>(R.id.episode_program_week_day_text_view).text =
                    view.context.getString(
                        R.string.program_week_and_day_text,
                        episode.program?.programDay?.week,
                        episode.program?.numberOfWeek,
                        episode.program?.programDay?.day
                    )

                view.findViewById<AppCompatImageView>(R.id.episode_program_image_view).run {
                    GlideApp.with(this)
                        .load(episode.program?.listPicture)
                        .into(this)
                }
                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_day_text_view).text =
                    view.context.resources.getString(
                        R.string.program_day_label,
                        episode.program?.programDay?.day
                    )

                // Here the title is plain text, not the two-size span used on the standalone
                // episode card.
                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_title_text_view).text =
                    episode.title

                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_sub_title_text_view).text =
                    episode.subTitle

                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_description_text_view).text =
                    episode.description

                view.findViewById<AppCompatTextView>(R.id.holder_past_planning_program_episode_time_text_view).text =
                    view.context.getString(
                        R.string.details_training_duration,
                        if (SDK_INT >= Build.VERSION_CODES.O) {
                            Duration.ofSeconds(episode.duration.toLong())
                                .toMinutes()
                                .toInt()
                        } else {
                            episode.duration / 60
                        }
                    )

                if (episode.backgroundPicture.isNullOrEmpty().not()) {
                    val backgroundImage =
                        view.findViewById<AppCompatImageView>(R.id.holder_background_episode_program_image_view)
                    // Unlike the standalone episode, this background is loaded without crop or
                    // rounding transforms.
                    Glide
                        .with(backgroundImage)
                        .load(episode.backgroundPicture)
                        .into(backgroundImage)
                }

                // The grade icon and label show only when isGood is non-null; its toBoolean result
                // picks the like or the dislike drawable.
                if (episode.isGood != null) {
                    view.findViewById<AppCompatImageView>(R.id.holder_episode_is_good_training_image_view).visibility =
                        View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.holder_episode_my_grade_text_view).visibility =
                        View.VISIBLE
                    view.findViewById<AppCompatImageView>(R.id.holder_episode_is_good_training_image_view)
                        .setImageResource(
                            if (episode.isGood!!.toBoolean()) {
                                R.drawable.ic_like_blueberry
                            } else {
                                R.drawable.ic_dislike_blueberry
                            }
                        )
                } else {
                    view.findViewById<AppCompatImageView>(R.id.holder_episode_is_good_training_image_view).visibility =
                        View.GONE
                    view.findViewById<AppCompatTextView>(R.id.holder_episode_my_grade_text_view).visibility =
                        View.GONE
                }

                view.setOnClickListener {
                    episodeClickListener(episode.id, position)
                }
            }
            TYPE_CLUB -> {
                // Club entry: date and time both come from entryDate, and city and name come from
                // the optional club. No click listener is set for this row type.
                val book = items[position] as Entry
                view.findViewById<AppCompatTextView>(R.id.date_text_view).text =
                    book.entryDate.getFeedbackDay()
                view.findViewById<AppCompatTextView>(R.id.time_text_view).text =
                    book.entryDate.getFeedbackTime()
                view.findViewById<AppCompatTextView>(R.id.city_text_view).text =
                    book.club?.city
                view.findViewById<AppCompatTextView>(R.id.place_text_view).text =
                    book.club?.name
            }
            TYPE_SUGGESTED_TRAINING -> {
                // Logged training without a program. The shown date is the feedback date, so the
                // label is empty when the training has no feedback.
                val suggestedTraining = items[position] as MinimalTraining
                view.findViewById<AppCompatTextView>(R.id.training_date_text_view)
                    .apply { text = suggestedTraining.feedback?.feedbackDate?.getFeedbackDay() }
                // The category line uses the same sport-plus-speciality rule as the program
                // training chip.
                view.findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_category).run {
                    val str = StringBuilder().apply {
                        append(suggestedTraining.sport.name)
                        if (!suggestedTraining.speciality.isNullOrEmpty()) {
                            append(" - ${suggestedTraining.speciality}")
                        }
                    }
                    text = str
                }

                // Same feedback-first duration rule and minute truncation as the program training
                // card.
                val duration = suggestedTraining.feedback?.duration ?: suggestedTraining.duration

                view.findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_duration).text =
                    view.context.getString(
                        R.string.details_training_duration,
                        if (SDK_INT >= Build.VERSION_CODES.O) {
                            Duration.ofSeconds(duration.toLong()).toMinutes()
                                .toInt()
                        } else {
                            duration / 60
                        }
                    )
                view.findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_name).text =
                    suggestedTraining.name

                if (suggestedTraining.feedback != null) {
                    view.findViewById<AppCompatImageView>(R.id.holder_is_good_training_image_view).visibility =
                        View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.holder_exercise_details_my_grade).visibility =
                        View.VISIBLE
                    view.findViewById<AppCompatImageView>(R.id.holder_is_good_training_image_view)
                        .setImageResource(
                            if (suggestedTraining.feedback!!.isGoodTraining) {
                                R.drawable.ic_like_blueberry
                            } else {
                                R.drawable.ic_dislike_blueberry
                            }
                        )
                } else {
                    view.findViewById<AppCompatImageView>(R.id.holder_is_good_training_image_view).visibility =
                        View.GONE
                    view.findViewById<AppCompatTextView>(R.id.holder_exercise_details_my_grade).visibility =
                        View.GONE
                }
                view.findViewById<ChipGroup>(R.id.holder_exercise_details_training_body_zone).run {
                    removeAllViews()
                    // At most two chips: the first body zone, then a "more" chip for the rest
                    for (index in 0 until if (suggestedTraining.bodyZones.size >= 2) 2 else suggestedTraining.bodyZones.size) {
                        // For example, five body zones give two passes: index 0 adds a chip with
                        // the first zone's name, and index 1 adds the "more" chip formatted with
                        // 4. One zone gives a single chip, and none leaves the group empty.
                        val bodyZone = suggestedTraining.bodyZones[index]
                        if (index == 0) {
                            addView(
                                Chip(context).also {
                                    it.layoutParams = ViewGroup.LayoutParams(
                                        WRAP_CONTENT,
                                        it.dp(40)
                                    )
                                    it.setChipDrawable(
                                        ChipDrawable.createFromResource(
                                            it.context,
                                            R.xml.chip_past_training_exercise_body_zone
                                        ))
                                    it.setTextAppearanceCompat(
                                        R.style.Neoness_Main_TextAppearance_Chip
                                    )
                                    it.text = bodyZone.name
                                }
                            )
                        } else {
                            addView(
                                Chip(context).also {
                                    it.layoutParams = ViewGroup.LayoutParams(
                                        WRAP_CONTENT,
                                        it.dp(40)
                                    )
                                    it.setChipDrawable(
                                        ChipDrawable.createFromResource(
                                            it.context,
                                            R.xml.chip_past_training_exercise_body_zone
                                        ))
                                    it.setTextAppearanceCompat(
                                        R.style.Neoness_Main_TextAppearance_Chip
                                    )
                                    // The label_more text is formatted with the number of zones
                                    // not shown by name, which is the zone count minus one.
                                    it.text = it.resources.getString(R.string.label_more)
                                        .format(suggestedTraining.bodyZones.size - 1)
                                }
                            )
                        }
                    }
                }
                view.findViewById<MainDifficultyIndicator>(R.id.holder_exercise_details_training_level_indicator)
                    .apply {
                        level = suggestedTraining.level
                        strokeColor = view.getCompatColor(R.color.faded_pink)
                        fillColor = view.getCompatColor(R.color.white_three)
                        inActiveFillColor = R.color.faded_pink
                    }
                view.findViewById<LinearLayout>(R.id.holder_exercise_details_training_image_container)
                    .run {
                        // Container visibility follows the picture list. A non-null list first
                        // makes the container visible, an empty list then hides it again, and a
                        // null list changes neither.
                        if (suggestedTraining.pictures != null) visibility = View.VISIBLE
                        when (suggestedTraining.pictures?.size) {
                            null -> Unit
                            0 -> {
                                visibility = View.GONE
                            }
                            // With fewer than three pictures, the unused slots are set INVISIBLE
                            // rather than GONE, so they keep their place in the row. With three or
                            // more, only the first three are loaded.
                            1 -> {
                                loadImage(
                                    findViewById(R.id.holder_exercise_details_training_image_1),
                                    suggestedTraining.pictures?.get(0)!!
                                )
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_2).visibility =
                                    View.INVISIBLE
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_3).visibility =
                                    View.INVISIBLE
                            }
                            2 -> {
                                loadImage(
                                    findViewById(R.id.holder_exercise_details_training_image_1),
                                    suggestedTraining.pictures?.get(0)!!
                                )
                                loadImage(
                                    findViewById(R.id.holder_exercise_details_training_image_2),
                                    suggestedTraining.pictures?.get(1)!!
                                )

                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_3).visibility =
                                    View.INVISIBLE
                            }
                            else -> {
                                loadImage(
                                    findViewById(R.id.holder_exercise_details_training_image_1),
                                    suggestedTraining.pictures?.get(0)!!
                                )
                                loadImage(
                                    findViewById(R.id.holder_exercise_details_training_image_2),
                                    suggestedTraining.pictures?.get(1)!!
                                )
                                loadImage(
                                    findViewById(R.id.holder_exercise_details_training_image_3),
                                    suggestedTraining.pictures?.get(2)!!
                                )
                            }
                        }
                    }

                // The background is a RippleDrawable in light periwinkle. Its content is a
                // ShapeWithStrokeDrawable on a rounded shape, and its mask is a ShapeDrawable with
                // the same ITEM_RADIUS corners, which keeps the ripple inside the rounded outline.
                val constraintLayout = view.findViewById<ConstraintLayout>(R.id.cl_suggested_training)
                constraintLayout.background =
                    RippleDrawable(
                        constraintLayout.getCompatColorStateList(R.color.light_periwinkle_two),
                        ShapeWithStrokeDrawable(
                            RoundRectShape(FloatArray(8) {
                                constraintLayout.dpF(
                                    ITEM_RADIUS
                                )
                            }, null, null),
                            constraintLayout.getCompatColor(R.color.white_three),
                            constraintLayout.getCompatColor(R.color.white_three),
                            constraintLayout.dpF(1)
                        ),
                        ShapeDrawable().apply {
                            shape =
                                RoundRectShape(FloatArray(8) { constraintLayout.dpF(ITEM_RADIUS) }, null, null)
                        }
                    )
                // The click is set on the inner ConstraintLayout that carries the ripple
                // background, not on the whole item view.
                constraintLayout.setOnClickListener {
                    trainingClickListener(suggestedTraining, position)
                }
            }
        }
    }

    /**
     * Loads one exercise picture into a slot. An empty URL hides the slot with INVISIBLE, keeping
     * its space. Otherwise the slot is shown and the picture is loaded with 2 dp rounded corners,
     * a very light pink block as placeholder and error image, and full disk caching.
     */
    private fun loadImage(
        imageView: AppCompatImageView,
        imageURL: String
    ) {
        with(imageView) {
            if (imageURL.isEmpty()) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
                GlideApp.with(this)
                    .load(imageURL)
                    .apply(
                        RequestOptions
                            .bitmapTransform(RoundedCorners(dp(2)))
                    ).error(
                        ColorDrawable(getCompatColor(R.color.very_light_pink))
                    ).placeholder(
                        ColorDrawable(getCompatColor(R.color.very_light_pink))
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this)
            }
        }
    }

    /**
     * Picks the view type from the item's runtime class, testing conditions in order. A Book
     * flagged isFreeTraining is a slot even if it also has a program; a Book with a program is a
     * program course; any other Book is a past group course. MinimalTraining and Episode split on
     * whether program is set, and Entry is always a club row. Any other class yields -1:
     * createHolder turns it into the club layout, and onBindViewHolder leaves that row unbound.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is Book -> {
                when {
                    item.isFreeTraining -> TYPE_SLOT_COURSE
                    item.program != null -> TYPE_GROUP_COURSE_PROGRAM
                    else -> TYPE_GROUP_COURSE_PAST
                }
            }
            is MinimalTraining -> {
                when {
                    item.program != null -> TYPE_TRAINING_PROGRAM
                    else -> TYPE_SUGGESTED_TRAINING
                }
            }
            is Entry -> TYPE_CLUB
            is Episode -> {
                when {
                    item.program != null -> TYPE_EPISODE_WITH_PROGRAM
                    else -> TYPE_EPISODE
                }
            }
            else -> -1
        }
    }
}
