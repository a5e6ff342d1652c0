/*
 * Shows the levels 1 to 4 as checkable rows and keeps at most one of them checked. The same
 * filterType check picks the row view class in both onCreateViewHolder and onBindViewHolder. When
 * the user checks a row, the row remembered in selectedView is quietly unchecked, selectedView
 * moves to the new row and the callback gets the view, the check state and the level.
 * selectedLevel only sets the checked state while binding; the adapter never writes it, so the
 * caller must keep it current. Decoration adds the outer and between-row spacing.
 */
package fr.elnobex.neoness.app.ui.filter.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.view.FilterCheckableCourseLevelItemView
import fr.elnobex.neoness.app.view.FilterCheckableLevelItemView
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.onCheckChange
import fr.elnobex.neoness.app.viewmodel.FilterType

class FilterLevelAdapter(
    private val filterType: String,
    private val onFilterLevelCheckListener: (
        view: View,
        isChecked: Boolean,
        level: Int
    ) -> Unit
) :
    RecyclerView.Adapter<FilterLevelAdapter.ItemViewHolder>() {
    /**
     * getItemCount reads this list, so there are four rows; assigning a new list redraws every row
     * through notifyDataSetChanged.
     */
    private var intensityList = arrayListOf(1,2,3,4)
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Levels start at 1, so the default 0 leaves every row unchecked.
     */
    var selectedLevel: Int = 0
    /**
     * Typed Any? because it holds whichever row class filterType selected; null when no row is
     * remembered as checked.
     */
    private var selectedView: Any? = null

    override fun getItemCount(): Int {
        return intensityList.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // onBindViewHolder casts itemView with the same comparison, so both methods must test the
        // same value.
        return if (filterType == FilterType.GroupCourse.filterType) {
            ItemViewHolder(FilterCheckableCourseLevelItemView(parent.context))
        } else {
            ItemViewHolder(FilterCheckableLevelItemView(parent.context))
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Set while the check state is changed programmatically, so the listener ignores it
        var checkListener = false
        val item = intensityList[position]
        if (filterType == FilterType.GroupCourse.filterType) {
            val itemView = holder.itemView as FilterCheckableCourseLevelItemView
            itemView.item = item
            itemView.onCheckChange { view, checked ->
                if (!checkListener) {
                    (selectedView as FilterCheckableCourseLevelItemView?)?.run {
                        checkListener = true
                        setChecked(false)
                        checkListener = false
                    }
                    // Example: with level 1 checked, checking level 3 unchecks row 1 silently,
                    // remembers row 3 and calls back with (view, true, 3).
                    selectedView = if (checked) itemView else null
                    onFilterLevelCheckListener(view, checked, item)
                }
            }
            // Recycled views keep their old listener, so without the flag this state sync would
            // look like a user tap and fire the callback.
            checkListener = true
            itemView.setChecked(isSelected(item))
            checkListener = false
            // Records the view again after recycling, so the next user check can uncheck it.
            if (isSelected(item)) selectedView = itemView
        } else {
            val itemView = holder.itemView as FilterCheckableLevelItemView
            itemView.item = item
            itemView.onCheckChange { view, checked ->
                if (!checkListener) {
                    (selectedView as FilterCheckableLevelItemView?)?.run {
                        checkListener = true
                        setChecked(false)
                        checkListener = false
                    }
                    selectedView = if (checked) itemView else null
                    onFilterLevelCheckListener(view, checked, item)
                }
            }
            checkListener = true
            itemView.setChecked(isSelected(item))
            checkListener = false
            if (isSelected(item)) selectedView = itemView
        }
    }

    private fun isSelected(level: Int) = selectedLevel == level

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            val regularSpacing = 16
            val smallSpacing = 5
            val start = view.dp(regularSpacing)
            // The first row gets 16dp above it; every other row gets 5dp.
            val top = if (position == 0) view.dp(regularSpacing) else view.dp(smallSpacing)
            val end = view.dp(regularSpacing)
            // With 4 items, position 3 gets 16dp below it. With no adapter the last index is taken
            // as 0.
            val bottom = if (position == (parent.adapter?.let { it.itemCount - 1 } ?: 0)) {
                view.dp(regularSpacing)
            } else view.dp(smallSpacing)
            outRect.set(start, top, end, bottom)
        }
    }
}
