/*
 * Shows paged goal items as a horizontal row of toggle chips and keeps a multi-selection in
 * selectedGoals, which starts with a local 'All' item of id 0. A tap on a chip updates that list
 * by the rules in onBindViewHolder. callProgramApiBasedOnFilter then sorts the list, rebinds every
 * chip so its colours match, and sends the selected goals without 'All' to the constructor's
 * listener. Each tap also reports an analytics screen name and a batch event name picked from the
 * goal's name. The companion doubles as the DiffUtil callback, and Decoration spaces the chips.
 */
package fr.elnobex.neoness.app.ui.program.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.data.model.ProfilingItem
import kotlinx.android.synthetic.main.holder_programs_goals_item.view.*

class GoalsPagedAdapter(private val onGoalSelectionListener: (List<ProfilingItem>) -> Unit) :
    PagingDataAdapter<ProfilingItem, GoalsPagedAdapter.GoalsItemViewHolder>(GoalsPagedAdapter) {

    // Local 'All' entry with id 0: it stands for no filter and is dropped by id before the
    // listener is called.
    private val allGoal = ProfilingItem(0, "Tous", null, null)

    // A deselect never leaves this empty, because removing the last goal puts 'All' back.
    var selectedGoals = mutableListOf(allGoal)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GoalsItemViewHolder.create(parent)

    override fun onBindViewHolder(holder: GoalsItemViewHolder, position: Int) {
        // A null item, which Paging returns for a placeholder, raises IllegalArgumentException
        // here.
        val item = getItem(position) ?: throw IllegalArgumentException("item must not be null")
        holder.itemView.holder_goals_text_view.text = item.name

        updateUiOnGoalSelection(item, holder)
        
        // The listener captures this bind's item. Trace from [All]: tapping goal 3 gives [3],
        // tapping goal 1 gives [1, 3] after sorting, tapping 3 again gives [1], and tapping 1
        // gives [All], so the listener receives an empty list.
        holder.itemView.setOnClickListener {

            if (selectedGoals.contains(item)) {
                // Tapping 'All' while it is selected changes nothing and calls no API, though the
                // tracking below still runs.
                if (item != allGoal) {
                    selectedGoals.remove(item)
                    if (selectedGoals.isEmpty()) selectedGoals.add(allGoal)

                    callProgramApiBasedOnFilter()
                }
            } else {
                //selecting a real goal removes 'All' from the selection
                if (item.id > 0 && selectedGoals.contains(allGoal)) {
                    selectedGoals.remove(allGoal)
                    //selecting 'All' clears the other goals
                } else if (item == allGoal) {
                    selectedGoals.clear()
                }
                selectedGoals.add(item)

                callProgramApiBasedOnFilter()
            }

            //tracking of the clicked filter
            NeonessApplication.analyticsFirebaseScreenTracking(
                when (item.name) {
                    "Perdre du poids" -> "screen_programs_filters_perdre_du_poids"
                    "Me sculpter" -> "screen_programs_filters_me_sculpter"
                    "Optimiser ma préparation physique" -> "screen_programs_filters_optimiser_prepa"
                    "Me ressourcer" -> "screen_programs_filters_me_ressourcer"
                    "Entretenir ma forme et ma santé" -> "screen_programs_filters_entretenir_forme_santé"
                    else -> ""
                }
            )
            // Goal names not listed in either when, 'All' included, fall through to the else
            // branch.
            NeonessApplication.trackingBatchEvent(
                when (item.name) {
                    "Perdre du poids" -> "programs_filter_weight"
                    "Me sculpter" -> "programs_filters_sulpt"
                    "Optimiser ma préparation physique" -> "programs_filters_opt_prepa"
                    "Me ressourcer" -> "programs_filters_ressourcer"
                    "Entretenir ma forme et ma santé" -> "programs_filters_keep_health"
                    else -> ""
                }
            )
        }
    }

    //call program Api based on selected filters
    private fun callProgramApiBasedOnFilter() {

        //sort list before call api
        if (selectedGoals.size > 1) selectedGoals.sortBy { it.id }

        //update all goal selection UI
        notifyDataSetChanged()

        //notify the listener with the selected goals, without 'All'
        onGoalSelectionListener(selectedGoals.filter { it.id != 0 })
    }

    //update goal item UI when selected
    private fun updateUiOnGoalSelection(item: ProfilingItem, holder: GoalsItemViewHolder) {
        // Both branches set the text colour and the background, so a recycled chip never keeps the
        // look of its previous item.
        with(holder.itemView) {
            if (selectedGoals.contains(item)) {
                holder_goals_text_view.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                holder_goals_text_view.setBackgroundResource(R.drawable.bg_program_goals_checked)
            } else {
                holder_goals_text_view.setTextColor(ContextCompat.getColor(context, R.color.brownish_grey))
                holder_goals_text_view.setBackgroundResource(R.drawable.bg_program_goals_unchecked)
            }
        }
    }


    // The holder only keeps the inflated chip view, and binding reaches its text view through the
    // synthetic view accessor.
    class GoalsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): GoalsItemViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_programs_goals_item, parent, false)
                return GoalsItemViewHolder(view)
            }
        }
    }

    // Outer edges get 16dp and each side between chips gets 5dp, so two neighbours sit 10dp apart;
    // a single chip matches position 0 and gets 16dp left and 5dp right.
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)

            // half the spacing between 2 children, in dp
            val interval = 5
            // Without an adapter, the last-item branch compares against null and never matches, so
            // those views get the middle spacing.
            when (position) {
                // This is the first item
                0 -> outRect.set(view.dp(16), view.dp(0), view.dp(interval), view.dp(0))
                // This is the last item
                parent.adapter?.itemCount?.minus(1) -> outRect.set(view.dp(interval), view.dp(0), view.dp(16), view.dp(0))
                // This is one of the middle items.
                else -> outRect.set(view.dp(interval), view.dp(0), view.dp(interval), view.dp(0))
            }
        }
    }

    // areItemsTheSame compares references, so equal goals from a fresh load count as different
    // items, while areContentsTheSame uses equals.
    companion object : DiffUtil.ItemCallback<ProfilingItem>() {
        override fun areItemsTheSame(oldItem: ProfilingItem, newItem: ProfilingItem): Boolean =
            oldItem === newItem

        override fun areContentsTheSame(oldItem: ProfilingItem, newItem: ProfilingItem): Boolean =
            oldItem == newItem
    }
}
