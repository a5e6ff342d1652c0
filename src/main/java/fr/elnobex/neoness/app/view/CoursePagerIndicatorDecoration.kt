/*
 * RecyclerView decoration that draws a centred row of page dots near the bottom of the list, fills
 * the dot of the first fully visible item in the active color, and spaces items either as
 * course-detail cards or with equal margins. onDrawOver works out the geometry from the item count
 * and the parent size, draws every inactive dot, then finds the active position and passes it to
 * drawHighlights. Both drawing steps share one Paint, and each sets its color first. It needs a
 * LinearLayoutManager and an attached adapter.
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

class CoursePagerIndicatorDecoration(
    private val isCourseDetail: Boolean
) : RecyclerView.ItemDecoration() {

    private val colorActive = Color.parseColor("#e10528")
    private val colorInactive = Color.parseColor("#ddb6c3")

    private val mIndicatorHeight: Int
    private val mIndicatorStrokeWidth: Float
    private val mIndicatorItemLength: Float
    private val mIndicatorItemPadding: Float

    private val mInterpolator: AccelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()

    private val mPaint: Paint

    init {
        // Sizes are in pixels from the system density; at density 2.0 the height is 64, the item
        // length 16 and the padding 8.
        mIndicatorHeight = (DP * 32).toInt()
        mIndicatorStrokeWidth = DP * 2
        mIndicatorItemLength = DP * 8
        mIndicatorItemPadding = DP * 4

        // Zero stroke with FILL style makes each circle a solid dot.
        mPaint = Paint().apply {
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 0f
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    override fun onDrawOver(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.onDrawOver(c, parent, state)


        // The cast throws if the layout manager is not a LinearLayoutManager, and the !! throws if
        // no adapter is set.
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val itemCount = parent.adapter!!.itemCount
        // With 3 items at density 2: length 48 plus 2 × 8 padding gives 64 px, so the row starts
        // at (width − 64) / 2.
        val totalLength = mIndicatorItemLength * itemCount
        val paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding
        val indicatorTotalWidth = totalLength + paddingBetweenItems
        val indicatorStartX = (parent.width - indicatorTotalWidth) / 2f
        // Dots sit one eighth of the indicator height above the parent's bottom, for example 64 /
        // 8 = 8 px at density 2.
        val indicatorPosY = parent.height - mIndicatorHeight / 8f

        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount)

        // find active page (which should be highlighted)
        val activePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        // With no fully visible item, only the inactive dots are drawn.
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }

        // find offset of active page (if the user is scrolling)
        val activeChild = layoutManager.findViewByPosition(activePosition)
        val left = activeChild!!.left
        val width = activeChild.width


        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        val progress = mInterpolator.getInterpolation(left * -1 / width.toFloat())

        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress)
    }

    private fun drawInactiveIndicators(
        canvas: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        itemCount: Int
    ) {
        mPaint.color = colorInactive

        // width of item indicator including padding
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding
        // Each dot is centred at start + i × (length + padding), with a fixed 8 px radius whatever
        // the density.
        var start = indicatorStartX
        for (i in 0 until itemCount) {
            // draw the dot for every item
            canvas.drawCircle(
                start,
                indicatorPosY,
                8f,
                mPaint
            )
            start += itemWidth
        }
    }

    private fun drawHighlights(
        canvas: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        highlightPosition: Int,
        progress: Float
    ) {
        // Drawn after the inactive dots with the same radius, so the active dot covers the one at
        // its index; at density 2, position 2 lies 2 × 24 = 48 px right of the row start.
        mPaint.color = colorActive

        // width of item indicator including padding
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding
        if (progress == 0f) {
            // no swipe, draw a normal indicator
            val highlightStart = indicatorStartX + itemWidth * highlightPosition
            canvas.drawCircle(
                highlightStart,
                indicatorPosY,
                8f,
                mPaint
            )
        } else {
            val highlightStart = indicatorStartX + itemWidth * highlightPosition
            canvas.drawCircle(
                highlightStart,
                indicatorPosY,
                8f,
                mPaint
            )
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        // For course detail, the first item gets 16 dp on its left and 4 on its right, the last
        // the reverse, and the middle items 4 on both sides, so neighbouring cards are 8 dp apart;
        // the bottom reserves mIndicatorHeight pixels for the dots.
        if (isCourseDetail) {
            val childPosition = parent.getChildAdapterPosition(view)

            if (childPosition == 0) {
                outRect.set(
                    view.dp(16),
                    view.dp(16),
                    view.dp(4),
                    mIndicatorHeight
                )
            } else {
                // A null adapter makes this comparison false, so the view gets middle spacing.
                val isLast = childPosition == parent.adapter?.itemCount?.minus(1)
                if (isLast) {
                    outRect.set(
                        view.dp(4),
                        view.dp(16),
                        view.dp(16),
                        mIndicatorHeight
                    )
                } else {
                    outRect.set(
                        view.dp(4),
                        view.dp(16),
                        view.context.dp(4),
                        mIndicatorHeight
                    )
                }
            }
        } else {
            // Every other list gets 16 dp on each side and 32 dp at the bottom for the dots.
            outRect.set(
                view.dp(16),
                view.dp(16),
                view.dp(16),
                /* bottom = */ view.dp(32)
            )
        }
    }

    companion object {
        /**
         * Read once from the system resources, not from the view's context.
         */
        private val DP = Resources.getSystem().displayMetrics.density
    }
}
