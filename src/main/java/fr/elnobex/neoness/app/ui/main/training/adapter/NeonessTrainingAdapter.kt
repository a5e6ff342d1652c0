/*
 * Feeds a vertical RecyclerView from one NeonessTraining value. The list holds an optional
 * suggested block (a title and a horizontal, snapping carousel) and then a popular section, where
 * each of five category headers (goals, sports, body zone, duration, place) comes before its
 * ProfilingItem cards. Setting data recomputes FIXED_POSITION_OFFSET, the adapter position of the
 * first category header, and refreshes every row. getItemCount, getItemViewType, getItemAt and
 * getCategory all derive rows from that offset and the per-category counts, so they must agree.
 * Four nested holder types build the row views, Decoration spaces the popular cards, and clicks
 * and favourite taps go out through OnItemClickListener and the favourite lambda.
 */
package fr.elnobex.neoness.app.ui.main.training.adapter

import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.exercise.adapter.SuggestedTrainingAdapter
import fr.elnobex.neoness.app.view.PagerIndicatorDecoration
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.NeonessTraining
import fr.elnobex.neoness.data.model.PopularTraining
import fr.elnobex.neoness.data.model.ProfilingItem

import java.util.Locale

/**
 * Position 0 is always a title row, and rows 1 and 2 depend on whether suggestions exist. Every
 * position from 3 on is resolved through getItemAt. favoriteTrainingListener is only forwarded to
 * the inner SuggestedTrainingAdapter created when the carousel row is bound.
 */
class NeonessTrainingAdapter(
    private val onItemClickListener: OnItemClickListener,
    private val favoriteTrainingListener: (MinimalTraining, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replacing the model rebuilds the whole list, and a null value gives zero rows.
     */
    var data: NeonessTraining? = null
        set(value) {
            field = value

            // True when the suggested list is null or empty.
            val isSuggestedEmpty = value?.suggestedTraining.isNullOrEmpty()
            // The offset is the position of the goals header. Without suggestions only the popular
            // title (position 0) comes before it. With suggestions, the suggested title, the
            // carousel and the popular title come before it.
            FIXED_POSITION_OFFSET = if (isSuggestedEmpty) 1 else 3

            // Runs after the offset update because the relayout it triggers calls getItemViewType
            // and getItemAt, which both read the offset.
            notifyDataSetChanged()
        }

    var userStatus: String? = null

    /**
     * Adapter position of the goals header, which is index 0 in getItemAt. It is kept in step with
     * data only through the setter above.
     */
    var FIXED_POSITION_OFFSET = 3

    /**
     * Keyed by the adapter position of a carousel row. It holds the first fully visible suggestion
     * index, so a rebound carousel scrolls back to where the user left it.
     */
    private val positionList = SparseIntArray()

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> TitleViewHolder.TITLE_VIEW_TYPE
            position == 1 -> {
                // With suggestions, position 1 is the carousel. Without them it is the goals
                // header, because the offset is 1.
                if ((data?.suggestedTraining?.size ?: 0) > 0)
                    SuggestedTrainingViewHolder.SUGGESTED_TRAINING_VIEW_TYPE
                else
                    SubTitleViewHolder.SUB_TITLE_VIEW_TYPE
            }
            position == 2 -> {
                // With suggestions, position 2 is the popular title. Without them it is the first
                // goal card, typed as a card without consulting getItemAt.
                if ((data?.suggestedTraining?.size ?: 0) > 0)
                    TitleViewHolder.TITLE_VIEW_TYPE
                else
                    PopularTrainingViewHolder.POPULAR_TRAINING_VIEW_TYPE
            }
            // A resolved row is a card only when getItemAt returns a ProfilingItem. Header string
            // ids and the Any() fallback both become subtitle rows.
            getItemAt(position) is ProfilingItem ->
                PopularTrainingViewHolder.POPULAR_TRAINING_VIEW_TYPE
            else ->
                SubTitleViewHolder.SUB_TITLE_VIEW_TYPE
        }
    }


    /**
     * Here position indexes the suggested list, not the adapter. By default the stored flag
     * becomes the negation of training.isFavorite (e.g. false gives true). When isFromDetail is
     * true the passed value is copied unchanged.
     */
    fun onTrainingFavoriteUpdated(
        training: MinimalTraining,
        position: Int,
        isFromDetail: Boolean = false
    ) {
        data?.suggestedTraining?.get(position)?.isFavorite =
            if (!isFromDetail)
                !training.isFavorite
            else
                training.isFavorite

        // Rebinds every row, so the carousel row gets a fresh SuggestedTrainingAdapter built from
        // the updated list.
        notifyDataSetChanged()
    }

    /**
     * Maps an adapter position at or after the offset onto the flattened popular section, with
     * index = position - offset. Header slots return an Int string resource, and other slots
     * return the element of the matching list. Example with offset 3, 2 goals and 3 sports: 3 is
     * the goals header, 4-5 are goals[0..1], 6 is the sports header, 7-9 are sports[0..2], and 10
     * is the body zone header. Returns a bare Any() when data is null.
     */
    private fun getItemAt(position: Int): Any {
        return data?.popularTraining?.let { popularTraining ->
            val index =
                position - FIXED_POSITION_OFFSET

            when {
                index == 0 -> R.string.training_filter_title_goals
                // The list index subtracts offset + 1 to skip the goals header, so index 1 reads
                // goals[0].
                index >= 1 && index <= popularTraining.getGoalsCount() -> popularTraining.goals[position - (FIXED_POSITION_OFFSET + 1)]
                index == popularTraining.getGoalsCount() + 1 -> R.string.training_filter_title_sports
                // Sports items skip the goals header, all goals and the sports header, hence the
                // +2.
                index > popularTraining.getGoalsCount() + 1 && index <= popularTraining.getGoalsCount() + popularTraining.getSportsCount() + 1 -> popularTraining.sports[position - (FIXED_POSITION_OFFSET + popularTraining.getGoalsCount() + 2)]
                index == popularTraining.getGoalsCount() + popularTraining.getSportsCount() + 2 -> R.string.training_filter_title_body_zone
                // Each later section has one more header to skip, so the body zone list uses +3.
                index > popularTraining.getGoalsCount() + popularTraining.getSportsCount() + 2 && index <= popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + 2 -> popularTraining.bodyZones[position - (FIXED_POSITION_OFFSET + popularTraining.getGoalsCount() + popularTraining.getSportsCount() + 3)]
                index == popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + 3 -> R.string.training_filter_title_duration
                index > popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + 3 && index <= popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + popularTraining.getDurationCount() + 3 -> popularTraining.duration[position - (FIXED_POSITION_OFFSET + popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + 4)]
                // Any index past the place header falls into the place list, offset by all five
                // headers.
                index == popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + popularTraining.getDurationCount() + 4 -> R.string.training_filter_title_place
                else -> popularTraining.place[position - (FIXED_POSITION_OFFSET + popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + popularTraining.getDurationCount() + 5)]
            }
        } ?: Any()
    }

    /**
     * Returns the header string of the section containing a card position, using the same ranges
     * as getItemAt. Header slots have no branch of their own and fall through to place.
     * onBindViewHolder only calls this for card rows. Returns 0 when data is null.
     */
    private fun getCategory(position: Int): Int {
        return (data?.popularTraining?.let { popularTraining ->
            val index =
                position - FIXED_POSITION_OFFSET

            when {
                index >= 1 && index <= popularTraining.getGoalsCount() -> R.string.training_filter_title_goals
                index > popularTraining.getGoalsCount() + 1 && index <= popularTraining.getGoalsCount() + popularTraining.getSportsCount() + 1 -> R.string.training_filter_title_sports
                index > popularTraining.getGoalsCount() + popularTraining.getSportsCount() + 2 && index <= popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + 2 -> R.string.training_filter_title_body_zone
                index > popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + 3 && index <= popularTraining.getGoalsCount() + popularTraining.getSportsCount() + popularTraining.getBodyZonesCount() + popularTraining.getDurationCount() + 3 -> R.string.training_filter_title_duration
                else -> R.string.training_filter_title_place
            }
        }) ?: 0
    }

    /**
     * Builds the holder for one of the four view type constants; any other value throws.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TitleViewHolder.TITLE_VIEW_TYPE -> TitleViewHolder.create(parent)
            SubTitleViewHolder.SUB_TITLE_VIEW_TYPE -> {
                SubTitleViewHolder.create(parent)
            }
            SuggestedTrainingViewHolder.SUGGESTED_TRAINING_VIEW_TYPE -> {
                SuggestedTrainingViewHolder.create(parent)
            }
            PopularTrainingViewHolder.POPULAR_TRAINING_VIEW_TYPE ->
                PopularTrainingViewHolder.create(parent)
            else -> throw IllegalStateException("Not a valid position")
        }
    }

    /**
     * Count = 2 extra rows when suggestions exist (suggested title and carousel) + the popular
     * title + five category headers + getTotalCount() cards. Example with suggestions and 10
     * cards: 2 + 10 + 5 + 1 = 18, so the last position is 17. This total must agree with the
     * section ranges used by getItemAt.
     */
    override fun getItemCount(): Int {
        return data?.let {
            val size = it.suggestedTraining?.size ?: 0

            (size.takeIf { s -> s > 0 }?.let { 2 } ?: 0) +
                    (it.popularTraining.getTotalCount() + POPULAR_TRAINING_SUB_TITLE_COUNT + POPULAR_TRAINING_TITLE_COUNT)
        } ?: 0
    }

    /**
     * Fills each row by its view type. Inside, position is used again to choose the title text,
     * padding, saved carousel scroll and popular item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder) {
            when (itemViewType) {
                TitleViewHolder.TITLE_VIEW_TYPE -> {
                    with(itemView as AppCompatTextView) {
                        val view = this
                        val suggestedCount = data?.suggestedTraining?.size ?: 0
                        val text =
                            when {
                                // Only position 0 with suggestions shows the suggested heading.
                                // Every other title row shows the popular heading: position 0
                                // without suggestions, or position 2 with them.
                                position == 0 && suggestedCount > 0 -> {
                                    // Three appended parts: the black first text, the
                                    // primary-colour second text after a space, then a black " :".
                                    SpannedString(SpannableStringBuilder().apply {
                                        val colorSpan =
                                            ForegroundColorSpan(getCompatColor(android.R.color.black))
                                        append(
                                            context.getString(R.string.main_home_suggested_training_title_text1),
                                            colorSpan,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                        )
                                        val colorSpan1 =
                                            ForegroundColorSpan(getCompatColor(R.color.primaryColor))
                                        append(
                                            " " + context.getString(R.string.main_home_suggested_training_title_text2),
                                            colorSpan1,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                        )
                                        val colorSpan2 =
                                            ForegroundColorSpan(getCompatColor(android.R.color.black))
                                        append(
                                            " :",
                                            colorSpan2,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                        )
                                    })
                                }
                                else -> {
                                    // Popular heading: a black first part, then a primary-colour
                                    // second part after a space.
                                    SpannableStringBuilder()
                                        .append(
                                            context.getString(R.string.neoness_training_populars_title_text1),
                                            ForegroundColorSpan(getCompatColor(android.R.color.black)),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                        .append(
                                            " ${context.getString(R.string.neoness_training_populars_title_text2)}",
                                            ForegroundColorSpan(getCompatColor(R.color.primaryColor)),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                }
                            }

                        setText(text)
                        // Top padding is 24dp for the first row of the list, 16dp for the popular
                        // title that follows the carousel, and 0 otherwise.
                        setPadding(
                            view.dp(16),
                            when (position) {
                                2 -> view.dp(16)
                                0 -> view.dp(24)
                                else -> 0
                            },
                            view.dp(16),
                            0
                        )
                    }
                }
                // Header rows carry a string resource id from getItemAt. The text is upper-cased
                // with French casing rules.
                SubTitleViewHolder.SUB_TITLE_VIEW_TYPE -> {
                    (this as SubTitleViewHolder).setText(
                        itemView.context.getString(getItemAt(position) as Int).toUpperCase(
                            Locale.FRANCE
                        )
                    )
                    holder.itemView.setPadding(
                        itemView.dp(16),
                        itemView.dp(20),
                        itemView.dp(16),
                        itemView.dp(10)
                    )
                }
                // The carousel RecyclerView is reconfigured on every bind, with a new horizontal
                // layout manager and a new inner adapter fed the suggested list.
                SuggestedTrainingViewHolder.SUGGESTED_TRAINING_VIEW_TYPE -> {
                    ((this as SuggestedTrainingViewHolder).itemView as RecyclerView).run {
                        layoutManager =
                            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        with(
                            SuggestedTrainingAdapter(
                                { training, position ->
                                    onItemClickListener.onSuggestedTraining(
                                        training,
                                        position
                                    )
                                },
                                { training, position ->
                                    favoriteTrainingListener.invoke(training, position)
                                })
                        ) {
                            adapter = this
                            data = (this@NeonessTrainingAdapter.data?.suggestedTraining ?: emptyList()) as MutableList<MinimalTraining>

                            val suggestedCount = this@NeonessTrainingAdapter.data?.suggestedTraining?.size ?: 0

                            // The indicator decoration is added only when there is more than one
                            // suggestion and none is attached yet. This keeps repeated binds from
                            // stacking indicators.
                            if (suggestedCount > 1 && this@run.itemDecorationCount == 0)
                                this@run.addItemDecoration(PagerIndicatorDecoration(true))
                        }

                        // A snap helper installs itself as the fling listener and throws when one
                        // is already set. This check keeps a rebind from attaching a second
                        // helper.
                        if (onFlingListener == null) {
                            PagerSnapHelper().attachToRecyclerView(this)
                        }
                        // Whenever the carousel's scroll state changes, saves its first fully
                        // visible suggestion under this row's adapter position.
                        addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(recyclerView, newState)

                                val visiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                                positionList.put(position, visiblePosition)
                            }
                        })
                        val layoutManager: LinearLayoutManager = layoutManager as LinearLayoutManager
                        // Restores the saved suggestion, defaulting to 0. The >= 0 check drops
                        // RecyclerView.NO_POSITION (-1), which
                        // findFirstCompletelyVisibleItemPosition reports when no item is fully
                        // visible.
                        positionList.get(position, 0)
                            .takeIf { it >= 0 }
                            ?.let { layoutManager.scrollToPositionWithOffset(it, 0) }
                    }
                }
                PopularTrainingViewHolder.POPULAR_TRAINING_VIEW_TYPE -> {
                    itemView.run {
                        // For card rows this is a ProfilingItem. It is also the value the click
                        // listener forwards.
                        val data =
                            getItemAt(position)
                        val title =
                            getCategory(position)

                        // Category types 1-5 follow section order: goals, sports, body zone,
                        // duration, then place. Place is also the result for any other value,
                        // including 0 from a null model.
                        val categoryType =
                            when (title) {
                                R.string.training_filter_title_goals -> 1
                                R.string.training_filter_title_sports -> 2
                                R.string.training_filter_title_body_zone -> 3
                                R.string.training_filter_title_duration -> 4
                                else -> 5
                            }

                        when {
                            // The icon loads imageInactive, with one very_light_pink colour
                            // drawable given as both the placeholder and the error image.
                            data is ProfilingItem -> {
                                findViewById<AppCompatTextView>(R.id.popular_name_text_view).text =
                                    data.name

                                GlideApp.with(findViewById<AppCompatImageView>(R.id.popular_icon_image_view))
                                    .load(data.imageInactive)
                                    .also { request ->
                                        val colorDrawable =
                                            ColorDrawable(getCompatColor(R.color.very_light_pink))
                                        request
                                            .error(colorDrawable)
                                            .placeholder(colorDrawable)
                                    }
                                    .into(findViewById<ImageView>(R.id.popular_icon_image_view))
                            }
                        }

                        // The click hands over the item, the resolved category title string, its
                        // type number and the clicked view.
                        setOnClickListener {
                            onItemClickListener.onPopularTraining(
                                data,
                                context.getString(title),
                                categoryType,
                                this
                            )
                        }
                    }
                }
                else -> {
                    Throwable("Invalid view type")
                }
            }
        }
    }

    /**
     * Title rows are plain text views built in code with a bold font, 20sp size and black text.
     * onBindViewHolder sets spanned text and padding directly on the view rather than through
     * setText.
     */
    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * The view type values 0-3 must stay distinct, because getItemViewType,
             * onCreateViewHolder, onBindViewHolder and Decoration all switch on them.
             */
            const val TITLE_VIEW_TYPE = 0

            fun create(parent: ViewGroup): TitleViewHolder {
                val view = AppCompatTextView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    typeface = getCompatFont(R.font.gilroy_bold)
                    textSize = 20f
                    setTextColor(getCompatColor(android.R.color.black))
                }

                return TitleViewHolder(view)
            }
        }

        fun setText(text: String) {
            (itemView as AppCompatTextView).text = text
        }
    }

    /**
     * Section header rows: semi-bold 14sp text in faded_pink, filled through setText with the
     * upper-cased category name.
     */
    class SubTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            const val SUB_TITLE_VIEW_TYPE = 1

            fun create(parent: ViewGroup): SubTitleViewHolder {
                val view = AppCompatTextView(parent.context)
                    .apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        typeface = getCompatFont(R.font.gilroy_semi_bold)
                        textSize = 14f
                        setTextColor(getCompatColor(R.color.faded_pink))
                    }

                return SubTitleViewHolder(view)
            }
        }

        fun setText(text: String) {
            (itemView as AppCompatTextView).text = text
        }
    }

    /**
     * Holds a bare RecyclerView with no layout params set here. Its layout manager, adapter,
     * snapping and indicator are all set in onBindViewHolder.
     */
    class SuggestedTrainingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            const val SUGGESTED_TRAINING_VIEW_TYPE = 2

            fun create(parent: ViewGroup): SuggestedTrainingViewHolder {
                val view = RecyclerView(parent.context)

                return SuggestedTrainingViewHolder(view)
            }
        }
    }

    /**
     * Inflates the popular card layout and gives it a rounded background with a ripple.
     */
    class PopularTrainingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            const val POPULAR_TRAINING_VIEW_TYPE = 3

            fun create(parent: ViewGroup): PopularTrainingViewHolder {
                val layoutInflater: LayoutInflater =
                    LayoutInflater.from(parent.context)

                val view = layoutInflater.inflate(
                    R.layout.holder_training_popular_item,
                    parent,
                    false
                ).apply {
                    // The ripple is primaryColor over a white card with a 1dp powder_pink stroke.
                    // The mask uses the same rounded rect, so the ripple stays inside the card.
                    // Eight 16dp radii round all four corners on both axes, and the null inset
                    // keeps the shape solid.
                    with(
                        RippleDrawable(
                            ColorStateList.valueOf(
                                getCompatColor(R.color.primaryColor)
                            ),
                            ShapeWithStrokeDrawable(
                                RoundRectShape(
                                    FloatArray(8) { dpF(16) },
                                    null,
                                    null
                                ),
                                getCompatColor(android.R.color.white),
                                getCompatColor(R.color.powder_pink),
                                dpF(1)
                            ),
                            ShapeDrawable(
                                RoundRectShape(
                                    FloatArray(8) { dpF(16) },
                                    null,
                                    null
                                )
                            )
                        )
                    ) {
                        background = this
                    }
                }

                return PopularTrainingViewHolder(view)
            }
        }
    }

    /**
     * Spacing for the main list: popular cards get 16dp on each side and 8dp below, and every
     * other row gets none. The view type is looked up on the attached adapter at the child's
     * adapter position.
     */
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            when (parent.adapter?.getItemViewType(position)) {
                PopularTrainingViewHolder.POPULAR_TRAINING_VIEW_TYPE -> {
                    outRect.set(view.dp(16), view.dp(0), view.dp(16), view.dp(8))
                }
                else -> {
                    // Nothing to add
                    outRect.set(0, 0, 0, 0)
                }
            }
        }
    }

    /**
     * Outgoing clicks. Carousel taps carry the suggestion and the position reported by
     * SuggestedTrainingAdapter. Popular taps carry the item as Any, the category title, its type
     * 1-5 and the card view.
     */
    interface OnItemClickListener {
        fun onSuggestedTraining(training: MinimalTraining, position: Int)

        fun onPopularTraining(training: Any, categoryTitle: String, categoryType: Int, view: View)
    }


    companion object {
        /**
         * getItemCount adds this one popular title row and the five category headers below.
         */
        private const val POPULAR_TRAINING_TITLE_COUNT = 1
        private const val POPULAR_TRAINING_SUB_TITLE_COUNT = 5

        /**
         * Rows before the popular title when suggestions exist: the suggested title and the
         * carousel.
         */
        private const val SUGGESTED_TRAINING_COUNT = 2
    }
}
