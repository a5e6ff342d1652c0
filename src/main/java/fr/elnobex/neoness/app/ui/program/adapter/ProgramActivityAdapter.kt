/*
 * Lists one week's program activities; each one's value is an untyped Gson map read by key.
 * getItemViewType sends 'training' and 'episode' to their own holders and every other type to the
 * booking holder. Each inner holder binds only when value is a LinkedTreeMap: it draws a rounded
 * ripple background, picks a status icon and forwards taps to the OnProgramScheduleListener. The
 * holders read the adapter's isCurrent, root, currentWeek and data to put a current-day marker on
 * the first unfinished activity, and set hasAlreadyCurrent when they show it. updateItem swaps one
 * entry and rebinds the list, and ScheduleItemDecoration spaces the rows.
 */
package fr.elnobex.neoness.app.ui.program.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.google.gson.internal.LinkedTreeMap
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.compareToCurrentDate
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.data.model.ProgramActivity
import java.time.Duration
import java.util.ArrayList
import java.util.Locale

/**
 * root and currentWeek are compared on every bind; the marker can only show when they are equal.
 */
class ProgramActivityAdapter(
    private val listener : OnProgramScheduleListener?,
    private val root : Int,
    private val currentWeek: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by the caller; while false, no row shows the current-day marker.
     */
    var isCurrent: Boolean = false
    /**
     * Changed as a side effect of bind, once the current-day marker has been shown. The marker
     * itself follows the position of the first unfinished activity.
     */
    var hasAlreadyCurrent = false

    /**
     * Any new list rebinds every row, and updateItem writes into this list in place.
     */
    var data: List<ProgramActivity> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
        get() = field

    /**
     * View types only need to be unique within one adapter.
     */
    companion object{
        const val TYPE_WORKOUT = 1
        const val TYPE_TRAINING = 2
        const val TYPE_EPISODE = 3
    }

    /**
     * Matching is exact and case-sensitive; any other type gives TYPE_WORKOUT and the booking
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        val value = data[position]
        return when{
            value.type == "training" -> TYPE_TRAINING
            value.type == "episode" -> TYPE_EPISODE
            else -> TYPE_WORKOUT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TRAINING -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_programs_training_item, parent, false)
                TrainingViewHolder(view)
            }
            TYPE_EPISODE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_programs_episode_item, parent, false)
                EpisodeViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_programs_book_item, parent, false)
                BookViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder reads data[position] itself and also keeps position for onChangeProgram.
        when(holder){
            is BookViewHolder -> holder.bind(data[position], listener, position)
            is TrainingViewHolder -> holder.bind(data[position], listener, position)
            is EpisodeViewHolder -> holder.bind(data[position], listener, position)
        }
    }

    inner class TrainingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(
            activity: ProgramActivity,
            listener: OnProgramScheduleListener?,
            position: Int
        ){
            // Rows whose value is null or not a LinkedTreeMap get no binding at all.
            if(activity.value != null && activity.value is LinkedTreeMap<*, *>) {
                itemView.also { view ->
                    val colorStateList = view.getCompatColorStateList(R.color.powder_pink)
                    // RoundRectShape takes eight radii, an x and y pair for each corner, so all
                    // four corners get 20dp.
                    val radius = FloatArray(8) { view.dpF(20) }
                    val cornerRadius: RoundRectShape = RoundRectShape(radius, null, null)
                    val shape: ShapeWithStrokeDrawable? = ShapeWithStrokeDrawable(
                        cornerRadius,
                        view.getCompatColor(android.R.color.white),
                        view.getCompatColor(R.color.powder_pink),
                        view.dpF(1)
                    )

                    val rippleMaskShape: RoundRectShape? =
                        RoundRectShape(FloatArray(8) { view.dpF(20) }, null, null)
                    val rippleMask = ShapeDrawable(rippleMaskShape)

                    // Ripples in powder pink over the stroked white shape, clipped by the rounded
                    // mask.
                    view.background = RippleDrawable(colorStateList, shape, rippleMask)

                    // Finished activities are dimmed to 40% opacity.
                    view.alpha = if(activity.isFinished) 0.4f else 1f

                    view.setOnClickListener {
                        listener?.onTrainingClickListener(
                            (activity.value as Map<*,*>)["id"].toString().toDouble().toInt(),
                            view,
                            activity.isFinished,
                            activity
                        )
                    }

                    // Cleared first, so a recycled view that now shows a finished or missed
                    // activity keeps no swap action from its last bind.
                    view.findViewById<AppCompatImageView>(R.id.holder_program_training_day_image_view).setOnClickListener(null)
                    // Status icon: a finished activity gets a check and a missed one a missing
                    // mark; otherwise the swap icon shows, visible only with several activities,
                    // and INVISIBLE keeps its space.
                    if(activity.isFinished){
                        view.findViewById<AppCompatImageView>(R.id.holder_program_training_day_image_view).setImageResource(R.drawable.ic_check_green)
                    }else{
                        if(activity.isMissed){
                            view.findViewById<AppCompatImageView>(R.id.holder_program_training_day_image_view).setImageResource(R.drawable.ic_program_missing)
                        }else{
                            if(activity.isMultipleActivity){
                                view.findViewById<AppCompatImageView>(R.id.holder_program_training_day_image_view).visibility = View.VISIBLE
                            }else{
                                view.findViewById<AppCompatImageView>(R.id.holder_program_training_day_image_view).visibility = View.INVISIBLE
                            }
                            view.findViewById<AppCompatImageView>(R.id.holder_program_training_day_image_view).setImageResource(R.drawable.ic_switch_training)
                            view.findViewById<AppCompatImageView>(R.id.holder_program_training_day_image_view).setColorFilter(view.getCompatColor(
                                R.color.brownish_grey), PorterDuff.Mode.MULTIPLY)
                            // The swap reports the activity id, the day as a string, the activity
                            // name, type training and the row position.
                            view.findViewById<AppCompatImageView>(R.id.holder_program_training_day_image_view).setOnClickListener {
                                listener?.onChangeProgram(
                                    activity.id,
                                    activity.day.toString(),
                                    (activity.value as Map<*,*>)["name"].toString(),
                                    "training",
                                    position
                                )
                            }
                        }
                    }

                    // Only the first unfinished activity of the current week shows the current-day marker;
                    // otherwise the duration is aligned with the bottom of the title
                    if(this@ProgramActivityAdapter.isCurrent){
                        // The marker goes to the lowest unfinished position, whatever order the
                        // rows are bound in, and comes back when that row is bound again.
                        if(this@ProgramActivityAdapter.root == this@ProgramActivityAdapter.currentWeek && position == this@ProgramActivityAdapter.data.indexOfFirst { !it.isFinished }){
                            // indexOfFirst scans data on each bind. With finished flags [true,
                            // true, false, false] and root equal to currentWeek, only position 2
                            // shows the marker; when all are finished it returns -1 and no row
                            // shows it.
                            view.findViewById<AppCompatImageView>(R.id.holder_program_training_current_day_image_view).visibility = View.VISIBLE
                            this@ProgramActivityAdapter.hasAlreadyCurrent = true
                        }else{
                            // Moves the duration under the title by dropping its top constraint
                            // and pinning its bottom to the title's bottom, applied to a copy of
                            // the current constraints.
                            val constraintSet = ConstraintSet()
                            constraintSet.clone(view.findViewById<ConstraintLayout>(R.id.root_program_layout))
                            constraintSet.clear(
                                view.findViewById<AppCompatTextView>(R.id.holder_program_training_time_text_view).id,
                                ConstraintSet.TOP
                            )
                            constraintSet.connect(
                                view.findViewById<AppCompatTextView>(R.id.holder_program_training_time_text_view).id,
                                ConstraintSet.BOTTOM,
                                view.findViewById<AppCompatTextView>(R.id.holder_program_training_title_text_view).id,
                                ConstraintSet.BOTTOM
                            )
                            constraintSet.applyTo(view.findViewById<ConstraintLayout>(R.id.root_program_layout))

                            view.findViewById<AppCompatImageView>(R.id.holder_program_training_current_day_image_view).visibility = View.GONE
                        }
                    }else{
                        // The same realignment as above, for rows outside the current program.
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(view.findViewById<ConstraintLayout>(R.id.root_program_layout))
                        constraintSet.clear(
                            view.findViewById<AppCompatTextView>(R.id.holder_program_training_time_text_view).id,
                            ConstraintSet.TOP
                        )
                        constraintSet.connect(
                            view.findViewById<AppCompatTextView>(R.id.holder_program_training_time_text_view).id,
                            ConstraintSet.BOTTOM,
                            view.findViewById<AppCompatTextView>(R.id.holder_program_training_title_text_view).id,
                            ConstraintSet.BOTTOM
                        )
                        constraintSet.applyTo(view.findViewById(R.id.root_program_layout))

                        view.findViewById<AppCompatImageView>(R.id.holder_program_training_current_day_image_view).visibility = View.GONE
                    }

                    view.findViewById<AppCompatTextView>(R.id.holder_program_training_optional_info).visibility =
                        if (activity.isOptional) View.VISIBLE else View.GONE

                    view.findViewById<AppCompatTextView>(R.id.holder_program_training_day_text_view).text = view.context.resources.getString(
                        R.string.program_day_label,
                        activity.day
                    )
                    // duration is in seconds, and both paths truncate to whole minutes: 150
                    // becomes 2.
                    val time =
                        (activity.value as Map<*, *>)["duration"].toString().toDouble().toLong()
                    // java.time.Duration exists only from API 26; older versions divide by 60
                    // directly.
                    val duration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Duration.ofSeconds(time).toMinutes().toInt()
                    } else {
                        time.toInt() / 60
                    }
                    view.findViewById<AppCompatTextView>(R.id.holder_program_training_time_text_view).text =
                        view.context.resources.getString(R.string.details_training_duration, duration)


                    view.findViewById<AppCompatTextView>(R.id.holder_program_training_title_text_view)
                        .apply {
                            text = (activity.value as Map<*, *>)["name"].toString()
                            // With a sport, the title takes the sport category's colour, and one
                            // chip shows the sport name, followed by the speciality when present.
                            if((activity.value as Map<*, *>)["sport"] != null){
                                val sport = (activity.value as Map<*, *>)["sport"] as LinkedTreeMap<*, *>
                                val category = sport["category"] as LinkedTreeMap<*, *>
                                // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few colour
                                // names, and throws IllegalArgumentException on anything else.
                                setTextColor(Color.parseColor(category["color"].toString()))

                                view.findViewById<ChipGroup>(R.id.holder_program_training_sport_chip_view).let {
                                    // Emptied first, so a recycled row shows a single chip.
                                    it.removeAllViews()
                                    val speChip = Chip(it.context)
                                    speChip.layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        speChip.dp(40)
                                    )
                                    speChip.setChipDrawable(ChipDrawable.createFromResource(speChip.context,
                                        R.xml.chip_main_exercise_body_zone))
                                    speChip.setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                                    if((activity.value as Map<*, *>)["speciality"] != null){
                                        speChip.text = String.format("%s - %s", sport["name"].toString(), (activity.value as Map<*, *>)["speciality"].toString())
                                    }else{
                                        speChip.text = String.format("%s", sport["name"].toString())
                                    }

                                    it.addView(speChip)
                                }
                            }
                        }

                    view.requestLayout()
                }
            }
        }
    }

    /**
     * Binds episodes with the same background, dimming, status icon and marker rules as trainings;
     * its swap also reports type training, and its content comes from title, master_class,
     * subtitle and list_picture.
     */
    inner class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            activity: ProgramActivity,
            listener: OnProgramScheduleListener?,
            position: Int
        ) {
            if(activity.value != null && activity.value is LinkedTreeMap<*, *>){
                itemView.also { view ->

                    val colorStateList = view.getCompatColorStateList(R.color.powder_pink)
                    val radius = FloatArray(8) { view.dpF(20) }
                    val cornerRadius: RoundRectShape = RoundRectShape(radius, null, null)
                    val shape: ShapeWithStrokeDrawable? = ShapeWithStrokeDrawable(
                        cornerRadius,
                        view.getCompatColor(android.R.color.white),
                        view.getCompatColor(R.color.powder_pink),
                        view.dpF(1)
                    )

                    val rippleMaskShape: RoundRectShape? =
                        RoundRectShape(FloatArray(8) { view.dpF(20) }, null, null)
                    val rippleMask = ShapeDrawable(rippleMaskShape)

                    view.background = RippleDrawable(colorStateList, shape, rippleMask)

                    view.alpha = if(activity.isFinished) 0.4f else 1f

                    view.setOnClickListener {
                        listener?.onEpisodeClickListener(
                            (activity.value as Map<*,*>)["id"].toString().toDouble().toInt(),
                            view,
                            activity.isFinished,
                            activity
                        )
                    }

                    view.findViewById<AppCompatImageView>(R.id.holder_program_episode_day_image_view).setOnClickListener(null)
                    if(activity.isFinished){
                        view.findViewById<AppCompatImageView>(R.id.holder_program_episode_day_image_view).setImageResource(R.drawable.ic_check_green)
                    }else{
                        if(activity.isMissed){
                            view.findViewById<AppCompatImageView>(R.id.holder_program_episode_day_image_view).setImageResource(R.drawable.ic_program_missing)
                        }else{
                            if(activity.isMultipleActivity){
                                view.findViewById<AppCompatImageView>(R.id.holder_program_episode_day_image_view).visibility = View.VISIBLE
                            }else{
                                view.findViewById<AppCompatImageView>(R.id.holder_program_episode_day_image_view).visibility = View.INVISIBLE
                            }
                            view.findViewById<AppCompatImageView>(R.id.holder_program_episode_day_image_view).setImageResource(R.drawable.ic_switch_training)
                            view.findViewById<AppCompatImageView>(R.id.holder_program_episode_day_image_view).setOnClickListener {
                                listener?.onChangeProgram(
                                    activity.id,
                                    activity.day.toString(),
                                    (activity.value as Map<*,*>)["name"].toString(),
                                    "training",
                                    position
                                )
                            }
                        }
                    }

                    // Only the first unfinished activity of the current week shows the current-day marker;
                    // otherwise the duration is aligned with the bottom of the title
                    if(isCurrent){
                        if(root == currentWeek && position == data.indexOfFirst { !it.isFinished }){
                            view.findViewById<AppCompatImageView>(R.id.holder_program_episode_current_day_image_view).visibility = View.VISIBLE
                            hasAlreadyCurrent = true
                        }else{
                            val constraintSet = ConstraintSet()
                            constraintSet.clone(view.findViewById<ConstraintLayout>(R.id.root_program_episode_layout))
                            constraintSet.clear(
                                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_time_text_view).id,
                                ConstraintSet.TOP
                            )
                            constraintSet.connect(
                                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_time_text_view).id,
                                ConstraintSet.BOTTOM,
                                view.findViewById<AppCompatTextView>(R.id.holder_program_episode_title_text_view).id,
                                ConstraintSet.BOTTOM
                            )
                            constraintSet.applyTo(view.findViewById<ConstraintLayout>(R.id.root_program_episode_layout))

                            view.findViewById<AppCompatImageView>(R.id.holder_program_episode_current_day_image_view).visibility = View.GONE
                        }
                    }else{
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(view.findViewById<ConstraintLayout>(R.id.root_program_episode_layout))
                        constraintSet.clear(
                            view.findViewById<AppCompatTextView>(R.id.holder_program_episode_time_text_view).id,
                            ConstraintSet.TOP
                        )
                        constraintSet.connect(
                            view.findViewById<AppCompatTextView>(R.id.holder_program_episode_time_text_view).id,
                            ConstraintSet.BOTTOM,
                            view.findViewById<AppCompatTextView>(R.id.holder_program_episode_title_text_view).id,
                            ConstraintSet.BOTTOM
                        )
                        constraintSet.applyTo(view.findViewById(R.id.root_program_episode_layout))

                        view.findViewById<AppCompatImageView>(R.id.holder_program_episode_current_day_image_view).visibility = View.GONE
                    }

                    view.findViewById<AppCompatTextView>(R.id.holder_program_episode_day_text_view).text = view.context.resources.getString(R.string.program_day_label, activity.day)
                    val time = (activity.value as Map<*, *>)["duration"].toString().toDouble().toLong()
                    val duration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Duration.ofSeconds(time)
                            .toMinutes()
                            .toInt()
                    }else{
                        time.toInt() / 60
                    }
                    view.findViewById<AppCompatTextView>(R.id.holder_program_episode_time_text_view).apply {
                        text = view.context.resources.getString(R.string.details_training_duration, duration)
                    }

                    // The title is upper-cased with the device's default locale.
                    view.findViewById<AppCompatTextView>(R.id.holder_program_episode_title_text_view).text = (activity.value as Map<*, *>)["title"].toString().uppercase(Locale.getDefault())
                    val club = (activity.value as Map<*, *>)["master_class"] as LinkedTreeMap<*,*>
                    view.findViewById<AppCompatTextView>(R.id.holder_program_episode_mc_title_text_view).text = club["name"].toString()
                    view.findViewById<AppCompatTextView>(R.id.holder_program_episode_sub_title_text_view).text = (activity.value as Map<*, *>)["subtitle"].toString()

                    // The image loads only for a non-null, non-empty list_picture, center-cropped
                    // with 20dp corners.
                    if ((activity.value as Map<*, *>)["list_picture"] != null && (activity.value as Map<*, *>)["list_picture"].toString().isNotEmpty()) {
                            Glide.with(view.findViewById<AppCompatImageView>(R.id.holder_program_episode_image_view))
                                .load((activity.value as Map<*, *>)["list_picture"].toString())
                                .transform(CenterCrop(), RoundedCorners(view.context.dp(20)))
                                .into(view.findViewById<ImageView>(R.id.holder_program_episode_image_view))
                        }

                    view.requestLayout()
                }
            }
        }
    }

    /**
     * Binds every other activity type as a booking; unlike the other holders, it dims and picks
     * icons by start_at through compareToCurrentDate.
     */
    inner class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(
            activity: ProgramActivity,
            listener: OnProgramScheduleListener?,
            position: Int
        ){
            if(activity.value != null && activity.value is LinkedTreeMap<*, *>) {
                itemView.also { view ->
                    val colorStateList = view.getCompatColorStateList(R.color.powder_pink)
                    val radius = FloatArray(8) { view.dpF(20) }
                    val cornerRadius: RoundRectShape = RoundRectShape(radius, null, null)
                    // A plain ShapeDrawable, instead of the stroked shape used by trainings and
                    // episodes.
                    val back: ShapeDrawable? = ShapeDrawable(cornerRadius)

                    val rippleMaskShape: RoundRectShape? =
                        RoundRectShape(FloatArray(8) { view.dpF(20) }, null, null)
                    val rippleMask = ShapeDrawable(rippleMaskShape)

                    view.background = RippleDrawable(colorStateList, back, rippleMask)

                    // start_at arrives as a Gson Double and is truncated to a Long before the date
                    // comparison.
                    val beginAt =
                        (activity.value as Map<*, *>)["start_at"].toString().toDouble().toLong()
                    // toBoolean gives true only for the text true, ignoring case; a missing key
                    // reads as null and gives false.
                    val booked = (activity.value as Map<*, *>)["is_booked"].toString().toBoolean()

                    // Dimmed whenever compareToCurrentDate returns a negative value, whatever
                    // isFinished says.
                    view.alpha = when {
                        beginAt.compareToCurrentDate() < 0 -> 0.4f
                        else -> 1f
                    }

                    view.setOnClickListener {
                        listener?.onBookClickListener(
                            (activity.value as Map<*,*>)["id"].toString().toDouble().toInt(),
                            view,
                            activity.isFinished
                        )
                    }

                    view.findViewById<AppCompatImageView>(R.id.holder_program_book_day_image_view).setOnClickListener(null)
                    // The first match wins. Finished with a negative comparison shows the check,
                    // booked with a positive comparison shows the booked icon, and anything else
                    // gets the missed or swap icon as for trainings.
                    when {
                        activity.isFinished && beginAt.compareToCurrentDate() < 0 -> {
                            view.findViewById<AppCompatImageView>(R.id.holder_program_book_day_image_view).setImageResource(R.drawable.ic_check_green)
                        }
                        booked && beginAt.compareToCurrentDate() > 0 -> {
                            view.findViewById<AppCompatImageView>(R.id.holder_program_book_day_image_view).setImageResource(R.drawable.ic_booked_program)
                        }
                        else -> {
                            if(activity.isMissed){
                                view.findViewById<AppCompatImageView>(R.id.holder_program_book_day_image_view).setImageResource(R.drawable.ic_program_missing)
                            }else{
                                if(activity.isMultipleActivity){
                                    view.findViewById<AppCompatImageView>(R.id.holder_program_book_day_image_view).visibility = View.VISIBLE
                                }else{
                                    view.findViewById<AppCompatImageView>(R.id.holder_program_book_day_image_view).visibility = View.INVISIBLE
                                }

                                view.findViewById<AppCompatImageView>(R.id.holder_program_book_day_image_view).setImageResource(R.drawable.ic_switch_training)
                                view.findViewById<AppCompatImageView>(R.id.holder_program_book_day_image_view).setOnClickListener {
                                    // Reports the group course name, upper-cased, as the name and
                                    // book as the type.
                                    listener?.onChangeProgram(
                                        activity.id,
                                        activity.day.toString(),
                                        (activity.value as Map<*,*>)["group_course"].let { group ->
                                            (group as LinkedTreeMap<*,*>)["name"].toString().uppercase(Locale.getDefault())
                                        },
                                        "book",
                                        position
                                    )
                                }
                            }
                        }
                    }

                    view.findViewById<AppCompatTextView>(R.id.holder_program_book_day_text_view).text = view.context.resources.getString(
                        R.string.program_day_label,
                        activity.day
                    )
                    val club = (activity.value as Map<*, *>)["club"] as LinkedTreeMap<*,*>
                    // The info line reads club name - club city.
                    view.findViewById<AppCompatTextView>(R.id.holder_program_book_info).text = String.format("%s - %s", club["name"].toString(), club["city"].toString())
                    val event = (activity.value as Map<*, *>)["group_course"] as LinkedTreeMap<*,*>
                    view.findViewById<AppCompatTextView>(R.id.holder_program_book_title_text_view).text = event["name"].toString().uppercase(Locale.getDefault())

                    // Loads group_course.picture with center crop and 20dp corners.
                    Glide.with(view.findViewById<AppCompatImageView>(R.id.holder_program_book_image_view))
                        .load(event["picture"].toString())
                        .transform(CenterCrop(), RoundedCorners(itemView.context.dp(20)))
                        .into(view.findViewById<ImageView>(R.id.holder_program_book_image_view))

                    view.findViewById<AppCompatTextView>(R.id.holder_program_book_optional_info).visibility =
                        if (activity.isOptional) View.VISIBLE else View.GONE

                    // Only toggles the marker; this holder leaves the duration constraints as they
                    // are.
                    if (this@ProgramActivityAdapter.isCurrent) {
                        if (this@ProgramActivityAdapter.root == this@ProgramActivityAdapter.currentWeek && position == this@ProgramActivityAdapter.data.indexOfFirst { !it.isFinished }) {
                            view.findViewById<AppCompatImageView>(R.id.holder_program_book_current_day_image_view).visibility =
                                View.VISIBLE
                            this@ProgramActivityAdapter.hasAlreadyCurrent = true
                        } else {
                            view.findViewById<AppCompatImageView>(R.id.holder_program_book_current_day_image_view).visibility =
                                View.GONE
                        }
                    } else {

                        view.findViewById<AppCompatImageView>(R.id.holder_program_book_current_day_image_view).visibility =
                            View.GONE
                    }

                    view.requestLayout()
                }
            }
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Outside the detail screen, spacing is overwritten with 0 on the first call and stays 0, so
     * rows get no side inset.
     */
    class ScheduleItemDecoration(private var spacing: Int, private val isFromDetail: Boolean) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            if(!isFromDetail){
                spacing = 0
            }

            // The first row gets 16dp top and 4dp bottom, the last row 4dp top and 8dp bottom, and
            // rows between 4dp each, so neighbours sit 8dp apart; a single row takes the first
            // branch.
            when(parent.getChildAdapterPosition(view)){
                0 -> {
                    outRect.set(
                        view.dp(spacing),
                        view.dp(16),
                        view.dp(spacing),
                        view.dp(4)
                    )
                }
                parent.adapter?.itemCount?.minus(1) -> {
                    outRect.set(
                        view.dp(spacing),
                        view.dp(4),
                        view.dp(spacing),
                        view.dp(8)
                    )
                }
                else -> {
                    outRect.set(
                        view.dp(spacing),
                        view.dp(4),
                        view.dp(spacing),
                        view.dp(4)
                    )
                }
            }

        }
    }

    /**
     * The list must allow in-place replacement, as the default ArrayList does, and position must
     * lie within data; rebinding every row also re-evaluates the current-day marker.
     */
    fun updateItem(programActivity: ProgramActivity, position: Int) {
        (data as MutableList<ProgramActivity>)[position] = programActivity
        notifyDataSetChanged()
    }

    /**
     * Callbacks for row taps and for swapping an activity; bookings pass no ProgramActivity, and
     * onChangeProgram's type is training or book.
     */
    interface OnProgramScheduleListener {
        fun onBookClickListener(bookId: Int, view: View, isFinished: Boolean)
        fun onChangeProgram(oldId: Int, day: String, name: String, type: String, position: Int)
        fun onTrainingClickListener(trainingId: Int, view: View, isFinished: Boolean, currentActivity: ProgramActivity)
        fun onEpisodeClickListener(episodeId: Int, view: View, isFinished: Boolean, currentActivity: ProgramActivity)
    }
}
