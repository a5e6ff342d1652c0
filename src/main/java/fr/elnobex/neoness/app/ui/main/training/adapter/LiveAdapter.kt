/*
 * Shows one LiveResponse in a RecyclerView. Position 0 holds the current live or a placeholder,
 * position 1 a header, and each later position an upcoming live shifted by two. getItemViewType
 * picks the row kind by position, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills it from the shared _data field, which submitData replaces before
 * redrawing everything. Clicks on the current live row's date text go to the
 * LiveAdapterItemListener. LiveItemDecoration adds spacing by position and draws a divider under
 * the first row.
 */
package fr.elnobex.neoness.app.ui.main.training.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getTimeInUTC
import fr.elnobex.neoness.app.view.extension.getWeekDay
import fr.elnobex.neoness.data.model.Live
import fr.elnobex.neoness.data.model.LiveResponse

import java.util.Locale

/**
 * The four row kinds must stay distinct, because getItemViewType, onCreateViewHolder and
 * LiveItemDecoration all compare against these values.
 */
private const val TYPE_CURRENT_LIVE = 1

private const val TYPE_CURRENT_LIVE_PLACE_HOLDER = 2

private const val TYPE_UPCOMING_LIVE_HEADER = 3

private const val TYPE_UPCOMING_LIVE = 4

/**
 * The listener is held for the adapter's whole life and passed to holders as a method reference on
 * each bind.
 */
class LiveAdapter(
    private val onClickListener: LiveAdapterItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null value gives zero rows; every read goes through safe calls, so rows follow the latest
     * submitData.
     */
    var _data: LiveResponse? = null

    /**
     * The kind is chosen by position alone: row 0 depends on whether a current live exists, and
     * row 1 is always the header. Row 1 only exists when getItemCount is at least 2, which needs a
     * non-empty upcoming list.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> if (_data?.currentLive != null) {
                TYPE_CURRENT_LIVE
            } else {
                TYPE_CURRENT_LIVE_PLACE_HOLDER
            }
            1 -> TYPE_UPCOMING_LIVE_HEADER
            else -> TYPE_UPCOMING_LIVE
        }
    }

    /**
     * Each kind gets its own holder class, and onBindViewHolder dispatches on that class rather
     * than on the position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_CURRENT_LIVE -> CurrentLiveViewHolder.newInstance(parent)
        TYPE_CURRENT_LIVE_PLACE_HOLDER -> CurrentLivePlaceHolderViewHolder.newInstance(parent)
        TYPE_UPCOMING_LIVE -> UpComingViewHolder.newInstance(parent)
        TYPE_UPCOMING_LIVE_HEADER -> HeaderViewHolder.newInstance(parent)
        else -> throw IllegalStateException("Not a viewType a position")
    }

    /**
     * The count is one for the first row, plus a header and every upcoming live when the list is
     * non-empty. With three upcoming lives this gives 1 + 1 + 3 = 5 rows, and with an empty list
     * it gives 1 with no header.
     */
    override fun getItemCount(): Int {
        var finalCount = 0
        if (_data == null) return finalCount

        // Both branches add one because the placeholder takes row 0 when there is no current live.
        finalCount += if (_data?.currentLive != null) 1 else 1

        // The header is counted inside this branch, so it appears only when there is at least one
        // upcoming live.
        val upComingLiveCount = if (!_data?.upcomingLives.isNullOrEmpty()) {
            finalCount += 1
            _data?.upcomingLives?.size ?: 0
        } else {
            0
        }
        finalCount += upComingLiveCount

        return finalCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CurrentLiveViewHolder -> holder.bind(_data?.currentLive, onClickListener::onCurrentLiveClicked)
            is CurrentLivePlaceHolderViewHolder -> Unit
            is HeaderViewHolder -> holder.bind(
                res = R.string.live_feature_upcoming_live_label
            )
            is UpComingViewHolder -> {
                // remove current live position (0) and header position (1)
                val upComingPost = position - 2
                // With five rows, positions 2, 3 and 4 map to list indices 0, 1 and 2.
                val upComingLive = _data?.upcomingLives?.get(upComingPost)
                holder.bind(upComingLive, onClickListener::onCurrentLiveClicked)
            }
            else -> throw IllegalStateException("Not a valid viewType a position")
        }
    }

    /**
     * The whole object is swapped and every row is rebound, since no per-item change is worked
     * out.
     */
    fun submitData(data: LiveResponse) {
        _data = data
        notifyDataSetChanged()
    }

    class CurrentLiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A null live still binds, leaving the title and description empty and the thumbnail on
         * its grey placeholder.
         */
        fun bind(data: Live?, block: ((view: View, item: Live) -> Unit)?) {
            with(itemView) {
                // The grey drawable shows while loading and on failure. The image is
                // centre-cropped before its corners are rounded by 16dp, so the rounding applies
                // to the cropped shape.
                Glide.with(this).load(data?.thumbnail)
                    .error(R.drawable.ph_rect_grey)
                    .placeholder(R.drawable.ph_rect_grey)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(itemView.context.dp(16))
                    ).into(findViewById<AppCompatImageView>(R.id.holder_current_live_thumbnail))

                findViewById<AppCompatTextView>(R.id.holder_current_live_title).text = data?.title
                // A recycled holder gets a fresh listener on each bind, so clicks always use the
                // latest data.
                findViewById<AppCompatTextView>(R.id.holder_current_live_date_text_view)
                    .setOnClickListener {
                        // A click does nothing without both a live and a callback.
                        if (data == null || block == null) return@setOnClickListener
                        block(it, data)
                    }
                findViewById<AppCompatTextView>(R.id.holder_current_live_description).text = data?.description?.trim()
            }
        }

        companion object {
            fun newInstance(parent: ViewGroup) = CurrentLiveViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_current_live,
                    parent,
                    false
                )
            )
        }
    }

    class CurrentLivePlaceHolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            fun newInstance(parent: ViewGroup) = CurrentLivePlaceHolderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_current_live_place_holder,
                    parent,
                    false
                )
            )
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(@StringRes res: Int, @StyleRes style: Int = R.style.Neoness_Main_Machine_Manual_TextAppearance_Title) {
            // The cast holds because newInstance builds the item view as a plain
            // AppCompatTextView.
            with(itemView as AppCompatTextView) {
                setText(res)
                // The single-argument setTextAppearance needs API 23, so older devices use the
                // overload that takes a Context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.setTextAppearance(style)
                } else {
                    setTextAppearance(context, style)
                }
            }
        }

        companion object {
            /**
             * No layout is inflated. The text view fills the width and wraps its height.
             */
            fun newInstance(parent: ViewGroup) = HeaderViewHolder(
                AppCompatTextView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            )
        }
    }

    class UpComingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: Live?, block: ((view: View, item: Live) -> Unit)?) {
            with(itemView) {
                findViewById<AppCompatTextView>(R.id.holder_upcoming_live_title).text = data?.title
                // The coach name goes into a format string and the result is upper-cased with the
                // device locale; a missing coach passes null as the argument.
                findViewById<AppCompatTextView>(R.id.holder_upcoming_live_place).text = context.getString(
                    R.string.live_feature_coach_name_label,
                    data?.coach?.name
                ).uppercase(Locale.getDefault())
                // The format gets the start weekday, the start time and the end time, and each is
                // null when its date is missing.
                findViewById<AppCompatTextView>(R.id.holder_upcoming_live_time).text =
                    context.getString(
                        R.string.live_feature_upcoming_day_label,
                        data?.start?.let { start ->
                            start.getWeekDay()
                        },
                        data?.start?.let { start ->
                            start.getTimeInUTC()
                        },
                        data?.end?.let { end ->
                            end.getTimeInUTC()
                        }
                    )
                data?.start?.getTimeInUTC()
                data?.end?.getTimeInUTC()
            }
        }

        companion object {
            fun newInstance(parent: ViewGroup) = UpComingViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_upcoming_lives,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Spacing and the divider are keyed to adapter positions and view types, so they follow the
     * row layout set up in getItemViewType.
     */
    class LiveItemDecoration(val context: Context) : RecyclerView.ItemDecoration() {

        val paint = Paint().apply {
            isAntiAlias = true
        }

        // Draws a 1dp divider under the current live item (or its placeholder)
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // The colour is read on every draw, so it follows the current theme resources.
            paint.color = parent.getCompatColor(R.color.very_light_pink)
            val width = parent.width
            val right = width - parent.paddingRight

            val childCount = parent.childCount
            (0 until childCount).forEach {
                val parentChildView = parent.getChildAt(it)
                // Only the first row has a divider. It sits right under its bottom margin, is 1dp
                // tall, and is inset 16dp from the left edge and from the right padding edge.
                if (parent.getChildViewHolder(parentChildView).itemViewType == TYPE_CURRENT_LIVE ||
                    parent.getChildViewHolder(parentChildView).itemViewType == TYPE_CURRENT_LIVE_PLACE_HOLDER
                ) {
                    val layoutParams = parentChildView.layoutParams as RecyclerView.LayoutParams
                    val top = parentChildView.bottom + layoutParams.bottomMargin
                    val bottom = top + parentChildView.dp(1)
                    val rect = Rect(
                        parentChildView.dp(16),
                        top,
                        right - parentChildView.dp(16),
                        bottom
                    )

                    c.save()
                    c.drawRect(
                        rect,
                        paint
                    )
                    c.restore()
                }
            }
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The when branches are checked in order. With a single row, position 0 matches the
            // first branch even though it is also the last row.
            val position = parent.getChildViewHolder(view).adapterPosition
            val context = view.context

            when (position) {
                0 -> outRect.set(
                    context.dp(16),
                    context.dp(16),
                    context.dp(16),
                    context.dp(0)
                )
                1 -> outRect.set(
                    context.dp(16),
                    context.dp(16),
                    context.dp(16),
                    context.dp(8)
                )
                // This compares with itemCount minus one and is null when no adapter is set, so it
                // never matches then. The last upcoming row gets 16dp below it instead of 8dp.
                parent.adapter?.itemCount?.minus(1) -> outRect.set(
                    context.dp(16),
                    context.dp(8),
                    context.dp(16),
                    context.dp(16)
                )
                else -> {
                    // Inner upcoming rows get 8dp above and below, so two neighbours sit 16dp
                    // apart.
                    outRect.set(
                        context.dp(16),
                        context.dp(8),
                        context.dp(16),
                        context.dp(8)
                    )

                }
            }
        }
    }

    /**
     * Implemented by the screen hosting the list, and given the clicked view along with the live
     * it shows.
     */
    interface LiveAdapterItemListener {

        fun onCurrentLiveClicked(view: View, data: Live)
    }
}
