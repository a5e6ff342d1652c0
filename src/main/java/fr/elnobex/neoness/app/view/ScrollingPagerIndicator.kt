package fr.elnobex.neoness.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.neoness.app.view.extension.dpF

/**
 * A row of page dots for a horizontal RecyclerView, which it turns into a pager (one page per
 * fling). At most [MAX_VISIBLE_DOTS] dots are shown; with more pages the row scrolls so that the
 * current page's dot stays visible.
 */
class ScrollingPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val MAX_VISIBLE_DOTS = 5
    }

    private val colorActive = Color.parseColor("#e10528")
    private val colorInactive = Color.parseColor("#ddb6c3")
    private val dotSize = dpF(6)
    private val dotSpacing = dpF(8)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private var recyclerView: RecyclerView? = null
    private var currentPageOffset = 0
    private var pageCount = 0
    private var currentPage = 0

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateState()
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateState()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            updateState()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            updateState()
        }
    }

    /**
     * The list must have no OnFlingListener yet: a PagerSnapHelper is attached to it. The current
     * page is the one whose centre is nearest the list's centre moved by [currentPageOffset] px.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView, currentPageOffset: Int) {
        detachFromRecyclerView()
        this.recyclerView = recyclerView
        this.currentPageOffset = currentPageOffset
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.adapter?.registerAdapterDataObserver(dataObserver)
        updateState()
    }

    private fun detachFromRecyclerView() {
        recyclerView?.let {
            it.removeOnScrollListener(scrollListener)
            it.adapter?.unregisterAdapterDataObserver(dataObserver)
        }
        recyclerView = null
    }

    private fun updateState() {
        val list = recyclerView ?: return
        val count = list.adapter?.itemCount ?: 0
        if (count != pageCount) {
            pageCount = count
            requestLayout()
        }

        val target = list.width / 2f + currentPageOffset
        var nearest: View? = null
        var nearestDistance = Float.MAX_VALUE
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            val distance = Math.abs((child.left + child.right) / 2f - target)
            if (distance < nearestDistance) {
                nearestDistance = distance
                nearest = child
            }
        }
        nearest?.let {
            val position = list.getChildAdapterPosition(it)
            if (position != RecyclerView.NO_POSITION) currentPage = position
        }
        // With one page or none there is nothing to page through.
        visibility = if (pageCount > 1) VISIBLE else GONE
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val visibleDots = minOf(pageCount, MAX_VISIBLE_DOTS)
        val width = (visibleDots * dotSize + maxOf(0, visibleDots - 1) * dotSpacing).toInt() +
            paddingLeft + paddingRight
        val height = dotSize.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val visibleDots = minOf(pageCount, MAX_VISIBLE_DOTS)
        if (visibleDots == 0) return

        // First page shown: keeps the current page in the middle of the window when possible.
        val firstDot = (currentPage - visibleDots / 2).coerceIn(0, pageCount - visibleDots)
        val rowWidth = visibleDots * dotSize + (visibleDots - 1) * dotSpacing
        var x = (width - rowWidth) / 2f + dotSize / 2
        val y = height / 2f
        for (page in firstDot until firstDot + visibleDots) {
            paint.color = if (page == currentPage) colorActive else colorInactive
            // Dots at a scrolled edge are drawn smaller to show that more pages follow.
            val edge = (page == firstDot && firstDot > 0) ||
                (page == firstDot + visibleDots - 1 && firstDot + visibleDots < pageCount)
            canvas.drawCircle(x, y, if (edge) dotSize / 3 else dotSize / 2, paint)
            x += dotSize + dotSpacing
        }
    }
}
