/*
 * Feeds the home screen RecyclerView from data pushed in by the owning fragment. Every setter
 * stores its value and calls updateRows, which rebuilds the ordered Row list and redraws
 * everything. onCreateViewHolder and onBindViewHolder then turn each Row into a header, a
 * carousel, a program card, a no-program card or the sync block. The group course and suggested
 * training adapters live as long as this adapter, while the offers adapter is recreated on each
 * bind. Carousels share one holder type, whose scroll listener writes the first visible item into
 * positionList under the row's id.
 */
package fr.elnobex.neoness.app.ui.main.today.adapter

import android.content.Intent
import android.graphics.Rect
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.exercise.adapter.SuggestedTrainingAdapter
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.today.fragment.OfferBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.today.fragment.TodayFragment
import fr.elnobex.neoness.app.ui.program.ProgramActivity
import fr.elnobex.neoness.app.ui.program.ProgramDetailActivity
import fr.elnobex.neoness.app.ui.program.adapter.ProgramActivityAdapter
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.viewholder.SyncHomeViewHolder
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.Offer
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.model.ProgramActivity as ProgramScheduleActivity
import fr.elnobex.neoness.data.model.TutorialVideoResponse
import fr.elnobex.neoness.data.model.UserStatus

/**
 * View types returned by getItemViewType. Every value not matched explicitly in onCreateViewHolder
 * (offers, group course, suggested trainings) gets a carousel holder.
 */
private const val HEADER = 0
private const val OFFERS_TYPE = 1
private const val GROUP_COURSE_TYPE = 2
private const val SUGGESTED_TRAINING_TYPE = 3

/**
 * Row ids name a section independently of its view type. A header and its content row share one
 * id, which picks the header title and keys the saved scroll position. The *_TYPE values below
 * reuse the same numbers but are view types.
 */
private const val ROW_OFFER = 1
private const val ROW_GROUP_COURSE = 2
private const val ROW_SUGGESTED_TRAINING = 3
private const val ROW_SYNC = 4
private const val ROW_CURRENT_PROGRAM = 5
private const val ROW_NO_CURRENT_PROGRAM = 6
private const val SYNC_TYPE = 4
private const val CURRENT_PROGRAM_TYPE = 5
private const val NO_CURRENT_PROGRAM_TYPE = 6

/**
 * The home feed. Each section is a header row followed by one content row: the offers carousel,
 * the next group course (customers only) behind the tutorial card while it is shown (any member),
 * today's activities of the current program (or an invitation to pick one), the suggested
 * trainings carousel and the offline download block. A section without data is left out; every
 * update rebuilds the row list.
 *
 * Carousel scroll positions are kept in positionList, keyed by row id, so they survive rebinds
 * and new adapters made for the same fragment.
 */
class HomeAdapter(
    private val clickTraining: (MinimalTraining, Int) -> Unit,
    private val clickFavorite: (MinimalTraining, Int) -> Unit,
    private val clickCourse: (Book) -> Unit,
    private val listener: TodayFragment,
    private val positionList: SparseIntArray,
    private var showTutorialBlock: Boolean = false,
    private val showDialog: () -> Unit,
    private val openOfferWebView: (isWebView: Boolean, isStore: Boolean) -> Unit,
    private val isNetworkAvailable: Boolean,
    private val activity: FragmentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType picks the holder; rowId picks the header text and the positionList key.
     */
    private class Row(val viewType: Int, val rowId: Int)

    private var rows: List<Row> = emptyList()

    private var offers: List<Offer> = emptyList()
    /**
     * course is only checked for presence in updateRows; the carousel reads its book from
     * groupCourseAdapter.
     */
    private var course: Book? = null
    private var suggestedTrainings: List<MinimalTraining> = emptyList()
    private var currentProgram: Program? = null
    private var programSchedules: List<ProgramScheduleActivity> = emptyList()
    private var tutorialVideoResponse: TutorialVideoResponse? = null
    private var userStatus: String? = null
    /**
     * These three feed the sync block; isDownloading only changes its button text.
     */
    private var needUpdate = false
    private var isFirstDownload = false
    private var isDownloading = false

    /** Kept so favourite updates reach the carousel that is on screen. */
    private val suggestedTrainingAdapter = SuggestedTrainingAdapter(clickTraining, clickFavorite)

    /**
     * Built with the tutorial flag given at construction; later changes reach it through
     * showVideoBlock.
     */
    private val groupCourseAdapter = HomeGroupCourseAdapter(false, clickCourse, listener, showTutorialBlock)

    init {
        updateRows()
    }

    /**
     * In updateRows the status is compared with UserStatus.Customer.status. Any other value hides
     * the group course row unless the tutorial is shown.
     */
    fun setUserStatus(status: String) {
        userStatus = status
        updateRows()
    }

    fun updateOffers(offers: List<Offer>) {
        this.offers = offers
        updateRows()
    }

    /**
     * Only the one book given is shown; each call replaces it.
     */
    fun updateCourses(book: Book) {
        course = book
        groupCourseAdapter.data = listOf(book)
        updateRows()
    }

    fun updateSuggestedTrainings(trainings: List<MinimalTraining>) {
        suggestedTrainings = trainings
        suggestedTrainingAdapter.submitList(trainings)
        updateRows()
    }

    /**
     * With needToRemove the row takes training's own flag (the caller has set it, as when coming
     * back from the training details); otherwise the row's flag is flipped.
     */
    fun onTrainingFavoriteUpdated(training: MinimalTraining, position: Int, needToRemove: Boolean = false) {
        // A position outside the carousel's current list is dropped rather than forwarded.
        if (position in suggestedTrainingAdapter.data.indices) {
            suggestedTrainingAdapter.onTrainingFavoriteUpdated(training, position, needToRemove)
        }
    }

    fun showTutorialVideoBlock(show: Boolean, tutorialVideoResponse: TutorialVideoResponse?) {
        showTutorialBlock = show
        this.tutorialVideoResponse = tutorialVideoResponse
        groupCourseAdapter.showVideoBlock(show, tutorialVideoResponse)
        updateRows()
    }

    fun getCurrentProgram(): Program? = currentProgram

    fun setCurrentProgram(program: Program) {
        currentProgram = program
        updateRows()
    }

    fun setProgramSchedules(activities: List<ProgramScheduleActivity>) {
        programSchedules = activities
        updateRows()
    }

    /**
     * needUpdate: some offline content changed since the last download; isFirstDownload: nothing
     * was downloaded yet. The block is shown when either holds.
     */
    fun setSync(needUpdate: Boolean, isFirstDownload: Boolean) {
        this.needUpdate = needUpdate
        this.isFirstDownload = isFirstDownload
        updateRows()
    }

    /**
     * Does not rebuild rows; it only rebinds so the sync block shows the new button text. It has
     * no visible effect while that block is absent.
     */
    fun updateDownloadButtonText(isDownloading: Boolean) {
        this.isDownloading = isDownloading
        notifyDataSetChanged()
    }

    /**
     * The order is fixed: offers, group course, program, suggested trainings, sync. For example,
     * offers present, no course or tutorial, a program with id 5, no suggestions and needUpdate
     * true give five rows: header, offers, header, program, sync.
     */
    private fun updateRows() {
        val list = ArrayList<Row>()
        if (offers.isNotEmpty()) {
            list.add(Row(HEADER, ROW_OFFER))
            list.add(Row(OFFERS_TYPE, ROW_OFFER))
        }
        // The tutorial block alone is enough. Otherwise a course is needed, and the status must be
        // unknown (null) or the customer status.
        if (showTutorialBlock || ((userStatus == null || userStatus == UserStatus.Customer.status) && course != null)) {
            list.add(Row(HEADER, ROW_GROUP_COURSE))
            list.add(Row(GROUP_COURSE_TYPE, ROW_GROUP_COURSE))
        }
        // A program with an id of 0 or less is the placeholder for no current program.
        if ((currentProgram?.id ?: 0) > 0) {
            // Without such a program, the no-program invitation also needs the network, so offline
            // with no program shows neither section.
            list.add(Row(HEADER, ROW_CURRENT_PROGRAM))
            list.add(Row(CURRENT_PROGRAM_TYPE, ROW_CURRENT_PROGRAM))
        } else if (isNetworkAvailable) {
            list.add(Row(HEADER, ROW_NO_CURRENT_PROGRAM))
            list.add(Row(NO_CURRENT_PROGRAM_TYPE, ROW_NO_CURRENT_PROGRAM))
        }
        if (suggestedTrainings.isNotEmpty()) {
            list.add(Row(HEADER, ROW_SUGGESTED_TRAINING))
            list.add(Row(SUGGESTED_TRAINING_TYPE, ROW_SUGGESTED_TRAINING))
        }
        // The sync block has no header row.
        if (needUpdate || isFirstDownload) {
            list.add(Row(SYNC_TYPE, ROW_SYNC))
        }
        rows = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            HEADER -> HeaderViewHolder.create(parent)
            SYNC_TYPE -> SyncHomeViewHolder.create(parent)
            CURRENT_PROGRAM_TYPE -> CurrentProgramViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.holder_home_current_program, parent, false)
            )
            NO_CURRENT_PROGRAM_TYPE -> NoCurrentProgramViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.holder_home_no_program, parent, false)
            )
            else -> CarouselViewHolder.create(parent)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        when (row.viewType) {
            HEADER -> (holder as HeaderViewHolder).bind(
                when (row.rowId) {
                    ROW_OFFER -> R.string.main_home_offers_header
                    ROW_GROUP_COURSE -> R.string.main_home_group_course_header
                    ROW_SUGGESTED_TRAINING -> R.string.main_home_suggested_training_header
                    else -> R.string.main_home_current_program_header
                }
            )
            // Both callbacks run on each tap. openOfferWebView gets whether the offer has a link
            // and whether that link points at the Play Store, then the offer details sheet is
            // shown. A fresh adapter is built per bind, so it always holds the latest offers.
            OFFERS_TYPE -> (holder as CarouselViewHolder).bind(
                OfferAdapter { offer, _ ->
                    openOfferWebView(
                        !offer.link.isNullOrEmpty(),
                        offer.link?.contains("play.google.com") == true
                    )
                    OfferBottomSheetFragment.newInstance(offer)
                        .show(activity.supportFragmentManager, OfferBottomSheetFragment.TAG)
                }.apply { data = offers },
                OfferItemDecoration(),
                LinearLayoutManager.HORIZONTAL,
                row.rowId
            )
            GROUP_COURSE_TYPE -> (holder as CarouselViewHolder).bind(
                groupCourseAdapter,
                HomeGroupCourseAdapter.Decoration(false),
                LinearLayoutManager.VERTICAL,
                row.rowId
            )
            SUGGESTED_TRAINING_TYPE -> (holder as CarouselViewHolder).bind(
                suggestedTrainingAdapter,
                SuggestedTrainingAdapter.Decoration(),
                LinearLayoutManager.HORIZONTAL,
                row.rowId
            )
            // The first callback argument is ignored; only the first-download flag is passed to
            // the fragment.
            SYNC_TYPE -> (holder as SyncHomeViewHolder).bind(needUpdate, isFirstDownload, isDownloading) { _, isFirst ->
                listener.onSyncClicked(isFirst)
            }
            // This row exists only when currentProgram has an id above 0, so the let runs in
            // practice; a null program would bind nothing.
            CURRENT_PROGRAM_TYPE -> currentProgram?.let { program ->
                (holder as CurrentProgramViewHolder).bind(program, programSchedules)
            }
            // The click does nothing when the activity is not a MainActivity.
            NO_CURRENT_PROGRAM_TYPE -> holder.itemView.findViewById<MaterialButton>(R.id.home_no_program_button)
                .setOnClickListener {
                    (activity as? MainActivity)?.launchIntent(Intent(activity, ProgramActivity::class.java).apply {
                        putExtra("arg_network", isNetworkAvailable)
                    })
                }
        }
    }

    /**
     * Holders are recycled between carousels, so the layout manager, adapter and listener are
     * reapplied on each bind.
     */
    private fun CarouselViewHolder.bind(
        adapter: RecyclerView.Adapter<*>,
        decoration: RecyclerView.ItemDecoration,
        orientation: Int,
        rowId: Int
    ) {
        (itemView as RecyclerView).run {
            // Removing old listeners stops a recycled holder from writing positions under the id
            // of the row it showed before.
            clearOnScrollListeners()
            layoutManager = LinearLayoutManager(context, orientation, false)
            this.adapter = adapter
            // Added only once, so rebinds do not stack extra offsets.
            if (itemDecorationCount == 0) addItemDecoration(decoration)
            // Only horizontal carousels restore and save scrolling; the vertical group course list
            // is not tracked. Restoring starts at the saved first item, or 0 when nothing is saved
            // yet for this row.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(positionList.get(rowId, 0), 0)
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        // Saved whenever the scroll state changes, and NO_POSITION (-1), as with
                        // an empty carousel, is skipped. For example, stopping with item 3 first
                        // in offers stores 3 under ROW_OFFER, and the next bind starts there.
                        if (first >= 0) positionList.put(rowId, first)
                    }
                })
            }
        }
    }

    /**
     * Inner so it can reach the adapter's activity, listener, showDialog and network flag.
     */
    private inner class CurrentProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(program: Program, activities: List<ProgramScheduleActivity>) {
            with(itemView) {
                findViewById<AppCompatTextView>(R.id.home_current_program_name_text_view).text = program.name
                // Missing week values show as 1, for example "week 1 of 1".
                findViewById<AppCompatTextView>(R.id.home_current_program_week_text_view).text =
                    context.getString(
                        R.string.main_home_current_program_week_text,
                        program.currentWeek ?: 1,
                        program.numberOfWeek ?: 1
                    )
                findViewById<View>(R.id.home_current_program_layout).setOnClickListener {
                    (activity as? MainActivity)?.launchIntent(Intent(activity, ProgramDetailActivity::class.java).apply {
                        putExtra("arg_program", program)
                        putExtra("arg_network", isNetworkAvailable)
                    })
                }
                findViewById<AppCompatTextView>(R.id.home_current_program_no_activity_text_view).isVisible =
                    activities.isEmpty()
                findViewById<RecyclerView>(R.id.home_current_program_activities_recycler_view).run {
                    layoutManager = LinearLayoutManager(context)
                    // A missing currentWeek becomes 0 for both arguments here.
                    adapter = ProgramActivityAdapter(listener, program.currentWeek ?: 0, program.currentWeek ?: 0).apply {
                        isCurrent = true
                        data = activities
                    }
                }
                // Restarting is left to the caller's dialog.
                findViewById<MaterialButton>(R.id.home_current_program_restart_button).setOnClickListener {
                    showDialog()
                }
            }
        }
    }

    /**
     * Has no bind step of its own; the button listener is set in onBindViewHolder.
     */
    private class NoCurrentProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class CarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup) = CarouselViewHolder(
                RecyclerView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The carousel does not dispatch nested scrolling to the outer feed.
                    isNestedScrollingEnabled = false
                }
            )
        }
    }

    /**
     * The item view is a bare text view styled as a title; bind sets its text from a string
     * resource.
     */
    private class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(@StringRes res: Int) {
            (itemView as AppCompatTextView).setText(res)
        }

        companion object {
            fun create(parent: ViewGroup) = HeaderViewHolder(
                AppCompatTextView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setTextAppearanceCompat(R.style.Neoness_Main_Machine_Manual_TextAppearance_Title)
                }
            )
        }
    }

    /**
     * Headers get 16dp on the sides and 24dp above (8dp above the first one); content rows are
     * flush, their own decorations space the cards. The last row gets 72dp below so the bottom
     * bar and its button do not hide it.
     */
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // False when the adapter is missing. With five rows, only position 4 gets the 72dp
            // bottom gap.
            val isLast = parent.adapter?.itemCount?.let { position == it - 1 } == true
            val bottom = if (isLast) view.dp(72) else 0
            // A view with no adapter position, such as one being removed, gets only the bottom
            // gap.
            if (position != RecyclerView.NO_POSITION && parent.adapter?.getItemViewType(position) == HEADER) {
                outRect.set(view.dp(16), if (position == 0) view.dp(8) else view.dp(24), view.dp(16), bottom)
            } else {
                outRect.set(0, 0, 0, bottom)
            }
        }
    }
}
