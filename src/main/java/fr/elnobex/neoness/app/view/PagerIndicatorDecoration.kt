/*
 * Draws a row of page dots under a horizontally paged RecyclerView and sets per-item margins. The
 * margins always leave a 32dp strip at the bottom for the dots. onDrawOver works out the dot count
 * and centers the row in that strip. It draws every dot in the inactive color, then asks the
 * LinearLayoutManager for the first visible position and repaints that dot in the active color.
 * One shared Paint serves both passes, and each pass sets its color before drawing.
 */
package fr.elnobex.neoness.app.view

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.neoness.app.view.extension.dp

/**
 * viewType takes one of the codes in PagerIndicatorDecorationKt.kt, allSpacing only matters for
 * TrainingViewType, and horizontalSpacing is in dp and is only used for TrainingViewType when
 * allSpacing is false.
 */
class PagerIndicatorDecoration(private val allSpacing: Boolean = false,
                               private val horizontalSpacing: Int = 8,
                               private val viewType: Int = TrainingViewType
) : RecyclerView.ItemDecoration() {
    companion object {
        /**
         * Density comes from the system display metrics, so at density 2.0 the 32dp indicator
         * height becomes 64 px.
         */
        private val DP = Resources.getSystem().displayMetrics.density
    }

    private val colorActive = Color.parseColor("#e10528")
    private val colorInactive = Color.parseColor("#ddb6c3")
    /**
     * Matches the 32dp bottom inset set in getItemOffsets, so half of it puts the dots in the
     * middle of that reserved strip.
     */
    private val mIndicatorHeight = (32 * DP).toInt()
    private val mIndicatorStrokeWidth = 2 * DP
    /**
     * With a 4dp padding, dot centers sit 12dp apart, which is 24 px at density 2.0.
     */
    private val mIndicatorItemLength = 8 * DP
    private val mIndicatorItemPadding = 4 * DP
    private val mInterpolator = AccelerateDecelerateInterpolator()
    private val mPaint = Paint()

    init {
        mPaint.apply {
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 0F
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // Badge lists show at most five dots, and this branch throws a NullPointerException when
        // no adapter is set, while the other types fall back to zero dots.
        val itemCount = if (viewType == BadgeViewType) {
            if (parent.adapter!!.itemCount > 5) {
                5
            } else {
                parent.adapter?.itemCount ?: 0
            }
        } else {
            parent.adapter?.itemCount ?: 0
        }

        // center horizontally, calculate width and subtract half from center
        val totalLength = mIndicatorItemLength * itemCount
        // max keeps the gap count at zero for an empty adapter. For 3 items at density 2.0 the row
        // is 48 + 16 = 64 px, so in a 1080 px wide parent it starts at x = 508.
        val paddingBetweenItems = kotlin.math.max(0, itemCount - 1) * mIndicatorItemPadding
        val indicatorTotalWidth = totalLength + paddingBetweenItems
        val indicatorStartX = (parent.width - indicatorTotalWidth) / 2F

        // center vertically in the allotted space
        val indicatorPosY = parent.height - mIndicatorHeight / 2F

        // Inactive dots go first so the highlight is painted on top of the matching dot.
        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount)

        // find active page (which should be highlighted)
        val layoutManager = parent.layoutManager as LinearLayoutManager?
        val activePosition = layoutManager!!.findFirstVisibleItemPosition()
        // If nothing is visible, only the inactive row is shown. The cast above requires a
        // LinearLayoutManager or one of its subclasses.
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }

        // find offset of active page (if the user is scrolling)
        val activeChild = layoutManager.findViewByPosition(activePosition)
        val left = activeChild!!.left
        // On a swipe, a child at left = -270 with width 1080 gives a raw progress of 0.25, which
        // is then eased by the interpolator.
        val width = activeChild.width

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        val progress = mInterpolator.getInterpolation(left * -1 / width.toFloat())

        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress)
    }

    /**
     * The dot at index i is centered at indicatorStartX + i * 12dp and has a fixed radius of 8 px,
     * which is not scaled by density.
     */
    private fun drawInactiveIndicators(c: Canvas, indicatorStartX: Float, indicatorPosY: Float,
                                       itemCount: Int) {
        mPaint.color = colorInactive

        // width of item indicator including padding
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding
        var start = indicatorStartX
        for (i in 0 until itemCount) {
            // draw a dot for every item
            c.drawCircle(start, indicatorPosY, 8F, mPaint)
            start += itemWidth
        }
    }

    private fun drawHighlights(c: Canvas, indicatorStartX: Float, indicatorPosY: Float,
                               highlightPosition: Int, progress: Float) {
        if (viewType == BadgeViewType) {
            // Clamps to index 4 so that a badge list scrolled past its fifth item keeps the last
            // of the five dots lit.
            val badgeHighlightPosition = if (highlightPosition > 4) {
                4
            } else {
                highlightPosition
            }
            mPaint.color = colorActive

            // width of item indicator including padding
            val itemWidth = mIndicatorItemLength + mIndicatorItemPadding
            if (progress == 0F) {
                c.drawCircle(indicatorStartX + badgeHighlightPosition * itemWidth, indicatorPosY, 8F,
                        mPaint)
            } else {
                c.drawCircle(indicatorStartX + badgeHighlightPosition * itemWidth, indicatorPosY, 8F,
                        mPaint)
            }
        } else {
            mPaint.color = colorActive

            // width of item indicator including padding
            val itemWidth = mIndicatorItemLength + mIndicatorItemPadding
            if (progress == 0F) {
                c.drawCircle(indicatorStartX + highlightPosition * itemWidth, indicatorPosY, 8F,
                        mPaint)
            } else {
                c.drawCircle(indicatorStartX + highlightPosition * itemWidth, indicatorPosY, 8F,
                        mPaint)
            }
        }
    }

    /**
     * Each branch reserves 32dp at the bottom for the dots. A viewType outside the four codes
     * keeps whatever the superclass call put into outRect.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        when (viewType) {
            TrainingViewType -> {
                if (allSpacing) {
                    outRect.set(view.dp(16), view.dp(16),
                            view.dp(16), view.dp(32))
                } else {
                    outRect.set(view.dp(horizontalSpacing), 0,
                            view.dp(horizontalSpacing), view.dp(32))
                }
            }
            // The first item gets 24dp on its left and the last item 24dp on its right. Inner
            // edges get 5dp each, so neighbors end up 10dp apart.
            BadgeViewType, StatisticsViewType -> {
                val position = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    outRect.set(view.dp(24), view.dp(24),
                            view.dp(5), view.dp(32))
                } else {
                    val itemCount = parent.adapter?.itemCount

                    // A one-item list only ever reaches the first-item branch, so its right side
                    // gets 5dp and not 24dp.
                    if (itemCount != null && position == itemCount - 1) {
                        outRect.set(view.dp(5), view.dp(24),
                                view.dp(24), view.dp(32))
                    } else {
                        outRect.set(view.dp(5), view.dp(24),
                                view.dp(5), view.dp(32))
                    }
                }
            }
            // Same pattern as badges, with 16dp outer edges, 8dp inner edges and a 16dp top.
            EpisodeViewType -> {
                val position = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    outRect.set(view.dp(16), view.dp(16),
                            view.dp(8), view.dp(32))
                } else {
                    val itemCount = parent.adapter?.itemCount

                    if (itemCount != null && position == itemCount - 1) {
                        outRect.set(view.dp(8), view.dp(16),
                                view.dp(16), view.dp(32))
                    } else {
                        outRect.set(view.dp(8), view.dp(16),
                                view.dp(8), view.dp(32))
                    }
                }
            }
        }
    }
}
