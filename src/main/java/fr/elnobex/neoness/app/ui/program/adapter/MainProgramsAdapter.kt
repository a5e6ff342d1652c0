/*
 * Builds the programs screen as one vertical list of sections, whose view types getItemCount
 * rebuilds into sectionList on every call. The sections are a current-program header and card,
 * then a goals header, a horizontal goal chip row and a programs list, then an OMG header and
 * list. The nested rows are RecyclerViews whose adapters live here and get their data when the row
 * binds. Setting currentProgram or programSchedules, or calling the submit methods, triggers
 * notifyDataSetChanged, so sections appear or vanish with the data. The current-program card
 * builds its week pager once per holder, tracked through isScheduleDone and scheduledHolder, and
 * the goals row keeps its scroll position in goalsPositionList.
 */
package fr.elnobex.neoness.app.ui.program.adapter

import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.favourites.adapter.ProgramsFavoriteAdapter
import fr.elnobex.neoness.app.ui.program.ProgramDetailActivity
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.makeIndicator
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.model.ProgramActivity
import kotlinx.coroutines.launch

class MainProgramsAdapter(
    val onGoalSelectionListener: (selectedGoals: List<ProfilingItem>) -> Unit,
    val programClickListener: (Program, position: Int) -> Unit,
    val programResetListener: () -> Unit,
    private val goalsPositionList: SparseIntArray,
    val listener: ProgramActivityAdapter.OnProgramScheduleListener?,
    val isNetworkAvailable: Boolean,
    private val fragmentActivity: FragmentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A non-null value adds the current-program section, and a fresh value clears isScheduleDone
     * so the next bind builds the week pager again.
     */
    var currentProgram: Program? = null
        set(value) {
            field = value
            isScheduleDone = false
            notifyDataSetChanged()
        }
    /**
     * True once a card with schedules has been bound on scheduledHolder; together they decide
     * whether a rebind may skip the pager setup.
     */
    private var isScheduleDone: Boolean = false
    private var scheduledHolder: RecyclerView.ViewHolder? = null

    /**
     * Replacing the schedules also forces the pager to be rebuilt on the next bind.
     */
    var programSchedules: List<ProgramActivity> = listOf()
        set(value) {
            field = value
            isScheduleDone = false
            notifyDataSetChanged()
        }

    /**
     * Kept for the adapter's lifetime, so the goal selection survives rebinds of the goals row.
     */
    val goalsPagedAdapter = GoalsPagedAdapter(onGoalSelectionListener)
    private val programsAdapter = ProgramsFavoriteAdapter(programClickListener)
    /**
     * Separate instances keep the paging states of the two program lists apart, while both report
     * clicks to the same listener.
     */
    private val omgProgramAdapter = ProgramsFavoriteAdapter(programClickListener)

    /**
     * A non-null value adds the goals header, the goal chips and the programs list; writing it
     * directly skips the notify that submitPrograms does.
     */
    var programs: PagingData<Program>? = null
    private var omgPrograms: PagingData<Program>? = null

    /**
     * These constants serve as view types and as the entries of sectionList, and Decoration picks
     * its spacing by them.
     */
    companion object {
        private const val TYPE_HEADER_MY_CURRENT_PROGRAM = 1
        private const val TYPE_VIEW_MY_CURRENT_NO_PROGRAM = 2
        private const val TYPE_VIEW_MY_CURRENT_PROGRAM = 3
        private const val TYPE_HEADER_MY_GOALS = 4
        private const val TYPE_VIEW_MY_GOALS = 5
        private const val TYPE_VIEW_MY_PROGRAMS = 6
        private const val TYPE_HEADER_OMG_PROGRAMS = 7
        private const val TYPE_VIEW_OMG_PROGRAMS = 8
    }

    /**
     * Only valid after getItemCount has filled it, which RecyclerView does before asking for view
     * types.
     */
    private var sectionList: MutableList<Int> = mutableListOf()

    /**
     * Reads the list built by getItemCount; a position past its end throws
     * IndexOutOfBoundsException.
     */
    override fun getItemViewType(position: Int): Int {
        return sectionList[position]
    }

    /**
     * The three headers share one holder class and the three rows share RowViewHolder; an unknown
     * type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER_MY_CURRENT_PROGRAM -> HeaderViewHolder.newInstance(parent)
            TYPE_VIEW_MY_CURRENT_NO_PROGRAM -> NoCurrentProgramViewHolder.newInstance(parent)
            TYPE_VIEW_MY_CURRENT_PROGRAM -> CurrentProgramViewHolder.newInstance(parent)
            TYPE_HEADER_MY_GOALS -> HeaderViewHolder.newInstance(parent)
            TYPE_VIEW_MY_GOALS -> RowViewHolder.newInstance(parent)
            TYPE_VIEW_MY_PROGRAMS -> RowViewHolder.newInstance(parent)
            TYPE_HEADER_OMG_PROGRAMS -> HeaderViewHolder.newInstance(parent)
            TYPE_VIEW_OMG_PROGRAMS -> RowViewHolder.newInstance(parent)
            else -> throw IllegalStateException("Not a viewType a position")
        }
    }

    override fun getItemCount(): Int {
        // Rebuilt from scratch on each call. For example, a current program with id 5, programs
        // set and omgPrograms null gives [1, 3, 4, 5, 6] and a count of 5.
        sectionList = mutableListOf()

        if (currentProgram != null) {
            sectionList.add(TYPE_HEADER_MY_CURRENT_PROGRAM)
            // The elvis binds tighter than >, so a null id counts as 0 and, like any id up to 0,
            // shows the no-program card.
            if (currentProgram?.id ?: 0 > 0) {
                sectionList.add(TYPE_VIEW_MY_CURRENT_PROGRAM)
            } else {
                sectionList.add(TYPE_VIEW_MY_CURRENT_NO_PROGRAM)
            }
        }

        if (programs != null) {
            sectionList.add(TYPE_HEADER_MY_GOALS)
            sectionList.add(TYPE_VIEW_MY_GOALS)
            sectionList.add(TYPE_VIEW_MY_PROGRAMS)
        }
        if (omgPrograms != null) {
            sectionList.add(TYPE_HEADER_OMG_PROGRAMS)
            sectionList.add(TYPE_VIEW_OMG_PROGRAMS)
        }
        return sectionList.size
    }

    /**
     * Hands the data to programsAdapter at once under the given lifecycle; binding the programs
     * row later submits the same data again under the activity's lifecycle.
     */
    fun submitPrograms(list: PagingData<Program>?, lifecycle: Lifecycle) {
        programs = list
        programs?.let {
            programsAdapter.submitData(lifecycle, it)
        }
        notifyDataSetChanged()
    }

    /**
     * Only stores the data; omgProgramAdapter receives it when the OMG row is bound.
     */
    fun submitOMGPrograms(list: PagingData<Program>?) {
        omgPrograms = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_HEADER_MY_CURRENT_PROGRAM -> {
                (holder as HeaderViewHolder).bind(R.string.my_current_program_text)
            }
            TYPE_VIEW_MY_CURRENT_NO_PROGRAM -> {
            }
            TYPE_VIEW_MY_CURRENT_PROGRAM -> {
                // Once a program with schedules has been bound, later rebinds of the same holder
                // skip the schedule pager setup. This keeps the ViewPager, its adapter and its page
                // callback from being re-created and registered again on every scroll.
                run {
                    // True only for the same holder that already built the pager; any other holder
                    // bound to this row builds its own.
                    val pagerDone = isScheduleDone && scheduledHolder === holder
                    (holder as CurrentProgramViewHolder).bind(
                        currentProgram, programSchedules, programResetListener, pagerDone,
                        isNetworkAvailable, fragmentActivity)

                    // Marked only when there is a program and at least one schedule, which matches
                    // the branch in bind that builds the pager.
                    if (currentProgram?.let { programSchedules.isNotEmpty() } == true){
                        isScheduleDone = true
                        scheduledHolder = holder
                    }
                }
            }
            TYPE_HEADER_MY_GOALS -> {
                (holder as HeaderViewHolder).bind(R.string.neoness_programs_title)
            }
            TYPE_VIEW_MY_GOALS -> {
                ((holder as RowViewHolder).itemView as RecyclerView).apply {
                    // A new layout manager on each bind resets scrolling, so the saved position is
                    // restored below.
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    adapter = goalsPagedAdapter
                    // Checked so rebinding does not stack spacing on the same RecyclerView.
                    if (itemDecorationCount == 0) {
                        addItemDecoration(GoalsPagedAdapter.Decoration())
                    }

                    // On every scroll state change, the first fully visible chip is saved under
                    // this row's adapter position.
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)

                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                            // Returns RecyclerView.NO_POSITION (-1) when no chip is fully visible;
                            // the restore below skips negative values.
                            val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                            goalsPositionList.put(position, firstVisibleItemPosition)
                        }
                    })

                    val layoutManager = this.layoutManager as LinearLayoutManager
                    // The position inside get is still the bind parameter, since the new local is
                    // not in scope in its own initializer; with nothing saved, the row restores to
                    // chip 0.
                    val position = goalsPositionList.get(position, 0)
                    if (position >= 0) {
                        // For example, a saved value of 3 puts chip 3 flush with the row's start
                        // edge.
                        layoutManager.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
            TYPE_VIEW_MY_PROGRAMS -> {
                ((holder as RowViewHolder).itemView as RecyclerView).apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    adapter = programsAdapter
                    if (itemDecorationCount == 0) {
                        addItemDecoration(ProgramsAdapter.Decoration())
                    }

                    // Resubmits the current programs each time this row binds, under the
                    // activity's lifecycle.
                    programs?.let {
                        programsAdapter.submitData(fragmentActivity.lifecycle, it)
                    }
                }
            }
            TYPE_HEADER_OMG_PROGRAMS -> {
                (holder as HeaderViewHolder).bind(R.string.neoness_omg_programs_title)
            }
            TYPE_VIEW_OMG_PROGRAMS -> {
                ((holder as RowViewHolder).itemView as RecyclerView).apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    adapter = omgProgramAdapter
                    if (itemDecorationCount == 0) {
                        addItemDecoration(ProgramsAdapter.Decoration())
                    }

                    // The suspending submitData runs in the activity's lifecycleScope and is
                    // cancelled together with it.
                    fragmentActivity.lifecycleScope.launch{
                        omgPrograms?.let {
                            omgProgramAdapter.submitData(it)
                        }
                    }
                }
            }
            else -> throw IllegalStateException("Not a valid viewType a position")
        }
    }

    /**
     * A plain AppCompatTextView made in code serves all three header types; bind sets the title
     * text and its style.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            fun newInstance(parent: ViewGroup): HeaderViewHolder {
                val view = AppCompatTextView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                return HeaderViewHolder(view)
            }
        }

        fun bind(
            res: Int,
            style: Int = R.style.Neoness_Main_Machine_Manual_TextAppearance_Title
        ) {
            val view = itemView as AppCompatTextView
            view.setText(res)
            // The context-free setTextAppearance exists from API 23; older versions take the
            // variant with a context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setTextAppearance(style)
            } else {
                view.setTextAppearance(view.context, style)
            }
        }
    }

    /**
     * A static card inflated from holder_no_program; onBindViewHolder sets nothing on it.
     */
    class NoCurrentProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            fun newInstance(parent: ViewGroup): NoCurrentProgramViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_no_program, parent, false)

                return NoCurrentProgramViewHolder(view)
            }
        }
    }

    class CurrentProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            fun newInstance(parent: ViewGroup): CurrentProgramViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_current_program, parent, false)

                return CurrentProgramViewHolder(view)
            }
        }

        /**
         * Fills the card from currentProgram; with a null program, only the detail click is set.
         * When schedules exist, it shows the week section with indicators and a reset link, and,
         * unless isScheduleDone is true, a fresh ViewPager2 adapter and page callback. Otherwise
         * it hides the week section.
         */
        fun bind(currentProgram: Program?,
                 programSchedules: List<ProgramActivity>,
                 programResetListener: () -> Unit,
                 isScheduleDone: Boolean = false,
                 isNetworkAvailable: Boolean = false,
                 fragmentActivity: FragmentActivity) {
            with(itemView) {

                currentProgram?.let {
                    findViewById<AppCompatTextView>(R.id.program_title_text_view).text = it.name
                    // currentDay falls back to 1 in the formatted week-and-day text.
                    findViewById<AppCompatTextView>(R.id.program_week_day_text_view).text = context.getString(
                        R.string.program_week_and_day_text,
                        it.currentWeek,
                        it.numberOfWeek,
                        it.currentDay ?: 1
                    )

                    //
                    // Image
                    //
                    GlideApp.with(findViewById<AppCompatImageView>(R.id.program_image_view))
                        .load(it.listPicture)
                        .into(findViewById(R.id.program_image_view))

                    //
                    // Goals/levels tag chips
                    //
                    val chipGroup = findViewById<ChipGroup>(R.id.tags_chip_group)

                    // Cleared first because the holder is reused and chips would otherwise pile
                    // up.
                    chipGroup.removeAllViews()
                    val list = mutableListOf<String?>()
                    // Shows at most two goal names, then a level chip: goals A, B and C at level 2
                    // give chips A, B and the level text.
                    it.goals?.take(2)?.let {
                        list += it.map { it.name }
                    }
                    list += chipGroup.context.getString(R.string.program_level_text, it.level)

                    list.forEach {
                        val chip = Chip(chipGroup.context).apply {
                            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                dp(40))
                            setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_current_program_tag))
                            setTextAppearanceCompat(R.style.Neoness_Main_MyProfile_TagChip)
                            text = it
                        }

                        chipGroup.addView(chip)
                    }

                    if (programSchedules.isNotEmpty()) {

                        findViewById<AppCompatImageView>(R.id.arrow_icon_image_view).setImageResource(R.drawable.ic_chevron_down)
                        // With schedules present, the week section opens expanded with the down
                        // arrow.
                        findViewById<LinearLayoutCompat>(R.id.current_week_activity_layout).visibility = View.VISIBLE

                        findViewById<AppCompatTextView>(R.id.current_week_text_view).text = context.getString(R.string.current_week_label, it.currentWeek, it.numberOfWeek)

                        //
                        // Indicators
                        //
                        val linearLayout = findViewById<LinearLayout>(R.id.week_program_indicator_view)
                        // One indicator per week, none when numberOfWeek is null; currentWeekIndex
                        // is 0-based and defaults to week 1.
                        val views = linearLayout.makeIndicator(it.numberOfWeek ?: 0, false)
                        val currentWeekIndex = (it.currentWeek ?: 1) - 1
                        // Colours by week: for week 3 of 6, indices 0 and 1 show completed, index
                        // 2 is green and indices 3 to 5 are default. Tapping an indicator moves
                        // the pager to that week.
                        for (i in views.indices){
                            views[i]?.setOnClickListener {
                                val viewPager: ViewPager2 = findViewById(R.id.viewPager)
                                viewPager.currentItem = i
                            }
                            if (i < currentWeekIndex){
                                views[i]?.setImageResource(R.drawable.dash_completed)
                            } else if (i == currentWeekIndex){
                                views[i]?.setImageResource(R.drawable.dash_selected_green)
                            } else {
                                views[i]?.setImageResource(R.drawable.dash_default)
                            }
                        }

                        //
                        // Reset program
                        //
                        findViewById<AppCompatTextView>(R.id.reset_text_view).also {
                            val spannableString = SpannableString(it.context.getString(R.string.reset_label))
                            // Underlines the whole label by spanning from 0 to its length.
                            spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
                            it.text = spannableString

                            it.setOnClickListener {
                                programResetListener.invoke()
                            }
                        }

                        //
                        // Nested ViewPager
                        //
                        if (!isScheduleDone) {
                            // Any exception while building the pager is printed, and the rest of
                            // the card keeps what was already bound.
                            try {
                                val viewPager: ViewPager2 = findViewById(R.id.viewPager)
                                // The page count is numberOfWeek, or 0 when null; currentWeek ?: 0
                                // goes to the pager adapter, while the indicator index above uses
                                // ?: 1.
                                viewPager.adapter =
                                    SchedulePagerAdapter(fragmentActivity, it.numberOfWeek ?: 0, it.id, it.isCurrent, false, it.currentWeek ?: 0, isNetworkAvailable)
                                // Opens on the current week's page.
                                viewPager.currentItem = currentWeekIndex

                                viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                                    override fun onPageSelected(position: Int) {
                                        super.onPageSelected(position)


                                        // Resets the indicators first: weeks up to and including
                                        // the current one show completed, and later weeks show
                                        // default.
                                        for (i in views.indices) {
                                            if (i <= currentWeekIndex) {
                                                views[i]?.setImageResource(R.drawable.dash_completed)
                                            } else {
                                                views[i]?.setImageResource(R.drawable.dash_default)
                                            }
                                        }

                                        // Then highlights the chosen page: a later week gets
                                        // dash_selected, the current week gets green, and an
                                        // earlier week keeps its completed mark. For example,
                                        // current index 2 and page 4 give 0 to 2 completed, 4
                                        // selected, and 3 and 5 default.
                                        if (position > currentWeekIndex) {
                                            views[position]?.setImageResource(R.drawable.dash_selected)
                                        } else if (position == currentWeekIndex) {
                                            views[position]?.setImageResource(R.drawable.dash_selected_green)
                                        }

                                        // Labels the shown page as week position + 1 of
                                        // numberOfWeek, with 1 as the fallback total.
                                        findViewById<AppCompatTextView>(R.id.current_week_text_view).text = resources.getString(R.string.program_schedule_week_label, position + 1, it.numberOfWeek ?: 1)

                                        // Update ViewPager height
                                        val viewPager: ViewPager2 = findViewById<ViewPager2>(R.id.viewPager)
                                        val adapter = viewPager.adapter as SchedulePagerAdapter
                                        // Uses the view of whatever the pager adapter's getItem
                                        // returns for the page; nothing is resized when that is
                                        // null.
                                        val pageView = adapter.getItem(position)?.view
                                        // Posted so the page has been laid out and has a width. It
                                        // is measured at that exact width with free height, and
                                        // the pager's height changes only when the result differs,
                                        // so the pager follows the page's content.
                                        pageView?.post {
                                            pageView.measure(
                                                View.MeasureSpec.makeMeasureSpec(pageView.width, View.MeasureSpec.EXACTLY),
                                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                            )
                                            val pagePager = viewPager
                                            if (pagePager.layoutParams.height != pageView.measuredHeight) {
                                                pagePager.layoutParams = (pagePager.layoutParams).also { layoutParams ->
                                                    layoutParams.height = pageView.measuredHeight
                                                }
                                            }
                                            pageView.requestLayout()
                                        }
                                    }
                                })

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    } else {
                        // Without schedules, the section is hidden and the arrow points right.
                        findViewById<AppCompatImageView>(R.id.arrow_icon_image_view).setImageResource(R.drawable.ic_chevron_right)
                        findViewById<LinearLayoutCompat>(R.id.current_week_activity_layout).visibility = View.GONE
                    }

                    //
                    // Current Program expand/collapse
                    //
                    findViewById<AppCompatImageView>(R.id.arrow_icon_image_view).setOnClickListener {
                        // Animates the section's visibility change, and the arrow swaps between
                        // down when shown and right when hidden.
                        TransitionManager.beginDelayedTransition(findViewById<LinearLayoutCompat>(R.id.current_week_activity_layout))
                        if (findViewById<LinearLayoutCompat>(R.id.current_week_activity_layout).visibility == View.VISIBLE) {
                            findViewById<AppCompatImageView>(R.id.arrow_icon_image_view).setImageResource(R.drawable.ic_chevron_right)
                            findViewById<LinearLayoutCompat>(R.id.current_week_activity_layout).visibility = View.GONE
                        } else {
                            findViewById<AppCompatImageView>(R.id.arrow_icon_image_view).setImageResource(R.drawable.ic_chevron_down)
                            findViewById<LinearLayoutCompat>(R.id.current_week_activity_layout).visibility = View.VISIBLE
                        }
                    }
                }

                //
                // Program details
                //
                findViewById<ConstraintLayout>(R.id.current_program_layout).setOnClickListener {
                    // The detail screen gets the whole program and the network flag as extras
                    // under arg_program and arg_network.
                    val intent: Intent = Intent(it.context, ProgramDetailActivity::class.java)
                    intent.putExtra("arg_program", currentProgram)
                    intent.putExtra("arg_network", isNetworkAvailable)
                    it.context.startActivity(intent)
                }
            }
        }
    }

    /**
     * A bare RecyclerView wrapper shared by the goals row and both program rows; onBindViewHolder
     * gives it a layout manager and an adapter for each view type.
     */
    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            fun newInstance(parent: ViewGroup): RowViewHolder {
                val view = RecyclerView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                return RowViewHolder(view)
            }
        }
    }

    /**
     * Spacing for this outer list by view type. The indexed assignment outRect[l, t, r] = b calls
     * Rect.set(left, top, right, bottom), so the current-program header gets 16dp sides, 24dp top
     * and 8dp bottom.
     */
    class Decoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val viewType = parent.getChildViewHolder(view).itemViewType
            val context = view.context
            when (viewType) {
                TYPE_HEADER_MY_CURRENT_PROGRAM -> outRect[context.dp(16), context.dp(24), context.dp(16)] = context.dp(8)
                TYPE_VIEW_MY_CURRENT_NO_PROGRAM,
                TYPE_VIEW_MY_CURRENT_PROGRAM -> outRect[context.dp(16), context.dp(8), context.dp(16)] = context.dp(0)
                TYPE_HEADER_MY_GOALS -> outRect[context.dp(16), context.dp(16), context.dp(16)] = context.dp(8)
                // The goals row gets no side inset; the chips' own Decoration adds 16dp at each
                // end.
                TYPE_VIEW_MY_GOALS -> outRect[context.dp(0), context.dp(16), context.dp(0)] = context.dp(8)
                TYPE_HEADER_OMG_PROGRAMS -> outRect[context.dp(16), context.dp(16), context.dp(16)] = context.dp(8)
                else -> outRect[context.dp(0), context.dp(8), context.dp(0)] = context.dp(16)
            }
        }
    }
}
