/*
 * Lays out one profile tab as alternating header and content rows built from a map whose integer
 * keys name sections. getItemCount gives two positions per key, and getItemViewType picks the
 * section for each position by checking which keys are present in a fixed priority order.
 * onBindViewHolder repeats those same checks to choose header text and padding, so the two must
 * change together. Most content rows are nested RecyclerViews that get a new child adapter on
 * every bind, and the sync header also reflects the stored last sync date read in
 * onCreateViewHolder.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.util.SparseIntArray
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.exercise.adapter.SuggestedTrainingAdapter
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.main.groupcourses.adapter.MainFreeGroupCourseAdapter
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import fr.elnobex.neoness.app.view.PagerIndicatorDecoration
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.app.view.viewholder.SyncViewHolder
import fr.elnobex.neoness.data.model.Badge
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.Statistics
import fr.elnobex.neoness.data.model.Subscription
import fr.elnobex.neoness.data.model.SubscriptionOption

private const val ROW_NON_CUSTOMER = 8
private const val ROW_FAVORITE_EXERCISE = 11
private const val ROW_FAVORITE_TRAINING = 10
private const val ROW_TEXT = 9
private const val ROW_SYNC = 12
private const val ROW_UPCOMING_SLOTS = 13
private const val ROW_MEDALS = 7
private const val ROW_PAST_BOOKS = 6
private const val ROW_UPCOMING_BOOKS = 5
private const val ROW_HELP_ACTION = 4
private const val ROW_SUBSCRIPTION_OPTION = 3
private const val ROW_SUBSCRIPTION = 2
private const val ROW_STATISTICS = 1
private const val HEADER = 0


private const val NON_CUSTOMER_MY_FORMULA_ITEM_COUNT = 2

/**
 * isCustomer and tabType are fixed for the adapter's life; MyProfileTabAdapter creates a new
 * instance on each of its binds.
 */
class MyProfileTabChoiceAdapter(
    val isCustomer: Boolean,
    private val tabType: ProfileTab,
    private val pastPlanningClickListener: (Book, Int) -> Unit,
    private val upComingPlanningCancelListener: (Book, Boolean) -> Unit,
    private val nonCustomerLearnMoreClickListener: () -> Unit,
    private val trainingClickListener: (MinimalTraining, position: Int) -> Unit,
    private val episodeClickListener: (Int, Int) -> Unit,
    private val trainingFavoriteListener: (MinimalTraining, position: Int) -> Unit,
    private val exerciseListener: IndividualExerciseAdapter.ExerciseListener,
    private val onSeeAllFavoritesClickListener: (Int) -> Unit,
    private val trainingPositionList: SparseIntArray,
    private val exercisePositionList: SparseIntArray,
    private val syncSwitchListener: (Boolean) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids. The bind code also uses bare numbers that line up with these: 7 for badges,
     * 10 for favorite trainings and 11 for favorite exercises, next to 12 for sync and 13 for
     * upcoming free courses.
     */
    companion object {
        private const val HEADER_VIEW_TYPE = 0
        private const val ROW_VIEW_TYPE = 1
        private const val MY_FORMULA_OFFER_IN_PROGRESS_VIEW_TYPE = 2
        private const val MY_FORMULA_OPTIONS_VIEW_TYPE = 3
        private const val MY_FORMULA_MORE_INFO_VIEW_TYPE = 4
        private const val MY_UPCOMING_PLANNING_VIEW_TYPE = 5
        private const val MY_PAST_PLANNING_VIEW_TYPE = 6
        private const val NON_CUSTOMER_VIEW_TYPE = 8
        private const val ROW_TEXT_VIEW_TYPE = 9
        private const val ROW_FREE_COURSE_UPCOMING = 13

        private const val SYNCED_VIEW_TYPE = 12

        /**
         * Only three types get a dedicated holder class. Every other type, including the bare 7,
         * 10 and 11, gets a RowViewHolder wrapping an empty RecyclerView that its bind branch
         * fills.
         */
        fun createHolder(parent: ViewGroup, itemViewType: Int): RecyclerView.ViewHolder {
            return when (itemViewType) {
                HEADER_VIEW_TYPE -> HeaderViewHolder.create(parent)
                ROW_TEXT_VIEW_TYPE -> RowTextViewHolder.create(parent)
                SYNCED_VIEW_TYPE -> SyncViewHolder.create(parent)
                else -> RowViewHolder.create(parent)
            }
        }
    }

    /** Map Key:
     *
     * MY PROFILE
     * 0 -> stats - ROW_VIEW_TYPE/ROW_TEXT_VIEW_TYPE
     * 6 -> badges
     * 7 -> favorite trainings
     * 8 -> favorite exercises
     *
     * 11 -> sync switch state - SYNCED_VIEW_TYPE
     *
     * MY PLANNING
     * 4 -> my upcoming plannings - MY_UPCOMING_PLANNING_VIEW_TYPE
     * 10 -> my upcoming group courses - ROW_FREE_COURSE_UPCOMING
     * 5 -> my past plannings - MY_PAST_PLANNING_VIEW_TYPE/ROW_TEXT_VIEW_TYPE
     *
     * MY FORMULA
     * 1 -> my offer in progress - MY_FORMULA_OFFER_IN_PROGRESS_VIEW_TYPE/NON_CUSTOMER_VIEW_TYPE
     * 2 -> options which can be bought - MY_FORMULA_OPTIONS_VIEW_TYPE/MY_FORMULA_MORE_INFO_VIEW_TYPE
     */
    var data: Map<Int, Any?> = mutableMapOf()
        set(value) {
            // Replacing the map rebinds every row; this class only reads the map and never
            // modifies it.
            field = value
            notifyDataSetChanged()
        }

    // Refreshed from the stored last sync date whenever a holder is created
    private var isDataNotSynced: Boolean = true

    /**
     * The stored date is read before the holder is created. RecyclerView binds a holder only after
     * creating it, so headers bound afterwards see the value from the latest creation. An absent
     * or empty date counts as not synced.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val sharedPref =
            parent.context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)
        val lastSyncDate = sharedPref.getString("arg_last_sync_at", "")
        isDataNotSynced = lastSyncDate.isNullOrEmpty()

        return createHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        // A non-customer on the formula tab always gets exactly two positions: a header and the
        // non-customer row. Every other case gets a header and a content row per map key; for
        // example, the profile map {0, 7, 11} gives 6.
        return if (!isCustomer && tabType == ProfileTab.MyFormula) 2 else data.size * 2
    }

    override fun getItemViewType(position: Int): Int {
        /*
                   0  header 0
            0  1 ---- row  0 ----- header 1
            2  3 ---- row  1 ----- header 2
            4  5 ---- row  2 ----- header 3
         */
        return when (position) {
            // Positions are matched against constants plus offsets, but only the resulting numbers
            // matter. Positions 0, 2, 4, 6 and 8 are headers, 1, 3, 5 and 7 are resolved per tab,
            // 9 is always the sync row, and any other position throws.
            HEADER_VIEW_TYPE.plus(0), HEADER_VIEW_TYPE.plus(2), HEADER_VIEW_TYPE.plus(4), HEADER_VIEW_TYPE.plus(
                6
            ), HEADER_VIEW_TYPE.plus(8) -> HEADER_VIEW_TYPE
            ROW_VIEW_TYPE -> when(tabType) {
                // Position 1 shows the highest-priority section present. Profile order is key 0
                // (statistics, or a text row when key 0 holds anything but Statistics), then 6
                // medals, 7 trainings, 8 exercises, then sync. Planning order is 4, then 10, then
                // past events, which become a text row when key 5 holds an Int.
                ProfileTab.MyProfile -> if (data.containsKey(0)) (if (data[0] is Statistics) ROW_VIEW_TYPE else ROW_TEXT_VIEW_TYPE) else if (data.containsKey(
                        6
                    )
                ) 7 else if (data.containsKey(7)) 10 else if (data.containsKey(8)) 11 else 12
                ProfileTab.MyPlanning -> if (data.containsKey(4)) MY_UPCOMING_PLANNING_VIEW_TYPE else if (data.containsKey(
                        10
                    )
                ) ROW_FREE_COURSE_UPCOMING else if (data[5] is Int) ROW_TEXT_VIEW_TYPE else MY_PAST_PLANNING_VIEW_TYPE
                // For customers the formula order is 1 offer, 2 options, then more info.
                // Non-customers only ever reach positions 0 and 1.
                ProfileTab.MyFormula -> if (isCustomer) {
                    if (data.containsKey(1)) MY_FORMULA_OFFER_IN_PROGRESS_VIEW_TYPE else if (data.containsKey(
                            2
                        )
                    ) MY_FORMULA_OPTIONS_VIEW_TYPE else MY_FORMULA_MORE_INFO_VIEW_TYPE
                } else {
                    NON_CUSTOMER_VIEW_TYPE
                }
            }
            ROW_VIEW_TYPE.plus(2) -> when(tabType) {
                // Position 3 shows the second section present. With profile keys {0, 7, 11}, keys
                // 0 and 6 are not both present, but 0 and 7 are, so this gives favorite trainings
                // (10). At position 5, two of 0, 6 and 7 are present but 8 is not, so it falls
                // through to sync (12).
                ProfileTab.MyProfile -> if(data.containsKey(0) && data.containsKey(6)) 7 else if((data.containsKey(0) || data.containsKey(6)) && data.containsKey(7)) 10 else if((data.containsKey(0) || data.containsKey(6) || data.containsKey(7)) && data.containsKey(8)) 11 else 12
                // In planning, position 3 shows upcoming slots only when both 4 and 10 exist;
                // otherwise it shows past events.
                ProfileTab.MyPlanning -> if(data.containsKey(4) && data.containsKey(10)) 13 else MY_PAST_PLANNING_VIEW_TYPE
                ProfileTab.MyFormula -> if (isCustomer) {
                    if(data.containsKey(2)) MY_FORMULA_OPTIONS_VIEW_TYPE else MY_FORMULA_MORE_INFO_VIEW_TYPE
                } else {
                    NON_CUSTOMER_VIEW_TYPE
                }
            }
            ROW_VIEW_TYPE.plus(4) -> when(tabType) {
                // At position 5, planning always shows past events and formula always shows more
                // info. Profile needs all of 0, 6 and 7 for trainings, or exactly two of them plus
                // 8 for exercises.
                ProfileTab.MyProfile -> if(data.containsKey(0) && data.containsKey(6) && data.containsKey(7)) 10 else if(listOf(0, 6, 7).count { data.containsKey(it) } == 2 && data.containsKey(8)) 11 else 12
                ProfileTab.MyPlanning -> MY_PAST_PLANNING_VIEW_TYPE
                else -> MY_FORMULA_MORE_INFO_VIEW_TYPE
            }
            // Position 7 has no tab check and exists only when the map has at least four keys. It
            // shows favorite exercises when 0, 6, 7 and 8 are all present, otherwise sync.
            ROW_VIEW_TYPE.plus(6) -> if(data.containsKey(0) && data.containsKey(6) && data.containsKey(7) && data.containsKey(8)) 11 else 12
            // ROW_TEXT_VIEW_TYPE equals 9, so this matches position 9, the last row of a five-key
            // map, which always shows sync.
            ROW_TEXT_VIEW_TYPE.plus(0) -> SYNCED_VIEW_TYPE
            else -> throw IllegalStateException("Not a valid type $position")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            HEADER_VIEW_TYPE -> {
                // Header text follows the same presence checks as getItemViewType uses for the row
                // below it. Changing one set of conditions without the other puts a header above
                // the wrong section.
                val headerHolder = (holder as HeaderViewHolder)
                when (position) {
                    HEADER_VIEW_TYPE.plus(0) -> when (tabType) {
                        // Favorite headers use the two-argument setText, which makes them
                        // clickable. The sync header colors its annotated span and picks its
                        // wording from isDataNotSynced.
                        ProfileTab.MyProfile -> if (data.containsKey(0)) headerHolder.setText(R.string.my_profile_tab_my_statistics_header) else if (data.containsKey(
                                6
                            )
                        ) headerHolder.setText(R.string.my_profile_tab_my_medals_header) else if (data.containsKey(
                                7
                            )
                        ) headerHolder.setText(
                            R.string.my_profile_tab_favorite_training_header,
                            onSeeAllFavoritesClickListener
                        ) else if (data.containsKey(
                                8
                            )
                        ) headerHolder.setText(
                            R.string.my_profile_tab_favorite_exercise_header,
                            onSeeAllFavoritesClickListener
                        ) else headerHolder.setTextWithAnnotationColorSpan(
                            if (isDataNotSynced) R.string.my_profile_tab_my_sync_header else R.string.my_profile_tab_my_sync_update_header
                        )
                        ProfileTab.MyPlanning -> if (data.containsKey(4)) headerHolder.setText(
                            R.string.my_profile_tab_my_upcoming_books_header
                        ) else if (data.containsKey(
                                10
                            )
                        ) headerHolder.setText(R.string.my_profile_tab_my_upcoming_slots_header) else headerHolder.setText(
                            R.string.my_profile_tab_my_completed_books_header
                        )
                        ProfileTab.MyFormula -> if (isCustomer) {
                            if (data.containsKey(1)) {
                                headerHolder.setText(R.string.my_profile_tab_offer_in_progress_header)
                            } else if (data.containsKey(2)) {
                                headerHolder.setText(R.string.my_profile_tab_options_header)
                            } else {
                                headerHolder.setText(
                                    R.string.my_formula_tab_more_information_header
                                )
                            }
                        } else {
                            // Non-customers see the offer-in-progress header above the
                            // non-customer row.
                            headerHolder.setText(R.string.my_profile_tab_offer_in_progress_header)
                        }
                    }
                    HEADER_VIEW_TYPE.plus(2) -> when (tabType) {
                        ProfileTab.MyProfile -> if (data.containsKey(0) && data.containsKey(6))
                            headerHolder.setText(R.string.my_profile_tab_my_medals_header)
                        else if ((data.containsKey(0) || data.containsKey(6)) && data.containsKey(7))
                            headerHolder.setText(
                                R.string.my_profile_tab_favorite_training_header,
                                onSeeAllFavoritesClickListener
                            )
                        else if ((data.containsKey(0) || data.containsKey(6) || data.containsKey(7)) && data.containsKey(8))
                            headerHolder.setText(
                                R.string.my_profile_tab_favorite_exercise_header,
                                onSeeAllFavoritesClickListener
                            )
                        else
                            headerHolder.setTextWithAnnotationColorSpan(
                                if (isDataNotSynced) R.string.my_profile_tab_my_sync_header else R.string.my_profile_tab_my_sync_update_header
                            )
                        ProfileTab.MyPlanning -> if (data.containsKey(4) && data.containsKey(10))
                            headerHolder.setText(R.string.my_profile_tab_my_upcoming_slots_header)
                        else
                            headerHolder.setText(R.string.my_profile_tab_my_completed_books_header)
                        ProfileTab.MyFormula -> if (isCustomer) {
                            headerHolder.setText(
                                if (data.containsKey(2)) R.string.my_profile_tab_options_header
                                else R.string.my_formula_tab_more_information_header
                            )
                        } else {
                            // Non-customers never reach this, since their formula tab has only
                            // positions 0 and 1.
                            headerHolder.setText(R.string.my_profile_tab_options_header)
                        }
                    }
                    HEADER_VIEW_TYPE.plus(4) -> when (tabType) {
                        ProfileTab.MyProfile -> if (data.containsKey(0) && data.containsKey(6) && data.containsKey(
                                7
                            )
                        )
                            headerHolder.setText(
                                R.string.my_profile_tab_favorite_training_header,
                                onSeeAllFavoritesClickListener
                            )
                        else if (listOf(0, 6, 7).count { data.containsKey(it) } == 2 && data.containsKey(
                                8
                            )
                        )
                            headerHolder.setText(
                                R.string.my_profile_tab_favorite_exercise_header,
                                onSeeAllFavoritesClickListener
                            )
                        else
                            headerHolder.setTextWithAnnotationColorSpan(
                                if (isDataNotSynced) R.string.my_profile_tab_my_sync_header else R.string.my_profile_tab_my_sync_update_header
                            )
                        ProfileTab.MyPlanning -> headerHolder.setText(R.string.my_profile_tab_my_completed_books_header)
                        else -> headerHolder.setText(R.string.my_formula_tab_more_information_header)
                    }
                    HEADER_VIEW_TYPE.plus(6) -> if (data.containsKey(0) && data.containsKey(6) && data.containsKey(7) && data.containsKey(
                            8
                        )
                    )
                        headerHolder.setText(
                            R.string.my_profile_tab_favorite_exercise_header,
                            onSeeAllFavoritesClickListener
                        )
                    else
                        headerHolder.setTextWithAnnotationColorSpan(
                            if (isDataNotSynced) R.string.my_profile_tab_my_sync_header else R.string.my_profile_tab_my_sync_update_header
                        )
                    HEADER_VIEW_TYPE.plus(8) -> headerHolder.setTextWithAnnotationColorSpan(
                        if (isDataNotSynced) R.string.my_profile_tab_my_sync_header else R.string.my_profile_tab_my_sync_update_header
                    )
                    else -> throw IllegalArgumentException("Not a valid header")
                }

                // For customers, the first header gets 32 dp of top space. On the profile tab, the
                // second header gets 24 dp sides when medals exist and 16/8 dp otherwise. Later
                // headers use fixed paddings per tab.
                if (isCustomer) {
                    when (position) {
                        HEADER_VIEW_TYPE.plus(0) -> holder.itemView.setPadding(
                            holder.itemView.dp(24),
                            holder.itemView.dp(32),
                            holder.itemView.dp(24),
                            0
                        )
                        HEADER_VIEW_TYPE.plus(2) -> when (tabType) {
                            ProfileTab.MyProfile -> {
                                if (data.containsKey(6)) holder.itemView.setPadding(
                                    holder.itemView.dp(24),
                                    0,
                                    holder.itemView.dp(24),
                                    holder.itemView.dp(0)
                                )
                                else holder.itemView.setPadding(
                                    holder.itemView.dp(16),
                                    0,
                                    holder.itemView.dp(8),
                                    holder.itemView.dp(0)
                                )
                            }
                            ProfileTab.MyPlanning, ProfileTab.MyFormula -> holder.itemView.setPadding(
                                holder.itemView.dp(24),
                                holder.itemView.dp(24),
                                holder.itemView.dp(24),
                                holder.itemView.dp(8)
                            )
                        }
                        HEADER_VIEW_TYPE.plus(4) -> when(tabType) {
                            ProfileTab.MyProfile -> holder.itemView.setPadding(
                                holder.itemView.dp(24),
                                0,
                                holder.itemView.dp(8),
                                0
                            )
                            else -> holder.itemView.setPadding(
                                holder.itemView.dp(24),
                                holder.itemView.dp(32),
                                holder.itemView.dp(24),
                                0
                            )
                        }
                    }
                } else {
                    // Non-customers use padding tables per tab, keyed by header position; on the
                    // formula tab, positions 0 and 4 get 32 dp of top space.
                    when (tabType) {
                        ProfileTab.MyPlanning -> {
                            when (position) {
                                HEADER_VIEW_TYPE.plus(0) -> holder.itemView.setPadding(
                                    holder.itemView.dp(24),
                                    holder.itemView.dp(32),
                                    holder.itemView.dp(24),
                                    0
                                )
                                HEADER_VIEW_TYPE.plus(2) -> holder.itemView.setPadding(
                                    holder.itemView.dp(24),
                                    0,
                                    holder.itemView.dp(24),
                                    holder.itemView.dp(8)
                                )
                                else -> holder.itemView.setPadding(
                                    holder.itemView.dp(24),
                                    holder.itemView.dp(32),
                                    holder.itemView.dp(24),
                                    0
                                )
                            }
                        }
                        ProfileTab.MyFormula -> {
                            when (position) {
                                HEADER_VIEW_TYPE.plus(0), HEADER_VIEW_TYPE.plus(4) -> holder.itemView.setPadding(
                                    holder.itemView.dp(16),
                                    holder.itemView.dp(32),
                                    holder.itemView.dp(16),
                                    0
                                )
                                else -> holder.itemView.setPadding(
                                    holder.itemView.dp(16),
                                    holder.itemView.dp(0),
                                    holder.itemView.dp(16),
                                    0
                                )
                            }
                        }
                        else -> {
                            when (position) {
                                HEADER_VIEW_TYPE.plus(0) -> holder.itemView.setPadding(
                                    holder.itemView.dp(16),
                                    holder.itemView.dp(32),
                                    holder.itemView.dp(16),
                                    0
                                )
                                HEADER_VIEW_TYPE.plus(2) -> holder.itemView.setPadding(
                                    holder.itemView.dp(16),
                                    0,
                                    holder.itemView.dp(24),
                                    holder.itemView.dp(0)
                                )
                                else -> holder.itemView.setPadding(
                                    holder.itemView.dp(16),
                                    holder.itemView.dp(0),
                                    holder.itemView.dp(16),
                                    0
                                )
                            }
                        }
                    }
                }
            }
            // Statistics row: a horizontal nested list whose adapter receives the value under key
            // 0. The safe cast yields null if key 0 holds a resource id instead.
            ROW_VIEW_TYPE -> {
                val rowHolder = (holder as RowViewHolder)
                val statisticsRecyclerView = rowHolder.itemView as RecyclerView
                statisticsRecyclerView.layoutManager =
                    LinearLayoutManager(statisticsRecyclerView.context, RecyclerView.HORIZONTAL, false)
                val adapter = MyStatisticsAdapter()
                statisticsRecyclerView.adapter = adapter
                adapter.statistics = data[0] as? Statistics
                // Decorations are added only when none exist yet, because this RecyclerView is
                // reused across binds and each extra decoration would stack its offsets; the
                // branches below follow the same rule.
                if (statisticsRecyclerView.itemDecorationCount == 0)
                    statisticsRecyclerView.addItemDecoration(MyStatisticsAdapter.MyStatisticsItemDecoration())
            }
            MY_FORMULA_OFFER_IN_PROGRESS_VIEW_TYPE -> {
                val rowHolder = (holder as RowViewHolder)
                val offerRecyclerView = rowHolder.itemView as RecyclerView
                offerRecyclerView.layoutManager =
                    LinearLayoutManager(offerRecyclerView.context, LinearLayoutManager.VERTICAL, false)
                val adapter = SubscriptionAdapter()
                offerRecyclerView.adapter = adapter
                // Key 1 holds the one-element list that MyProfileTabAdapter.updateSubscription
                // builds; a missing key gives an empty list.
                adapter.data = data[1] as? List<Subscription> ?: listOf()
                if (offerRecyclerView.itemDecorationCount == 0)
                    offerRecyclerView.addItemDecoration(SubscriptionItemDecoration())
            }
            MY_FORMULA_OPTIONS_VIEW_TYPE -> {
                val rowHolder = (holder as RowViewHolder)
                val optionsRecyclerView = rowHolder.itemView as RecyclerView
                optionsRecyclerView.layoutManager = GridLayoutManager(optionsRecyclerView.context, 2)
                val adapter = SubscriptionOptionAdapter()
                optionsRecyclerView.adapter = adapter
                adapter.data = data[2] as? List<SubscriptionOption> ?: listOf()
                if (optionsRecyclerView.itemDecorationCount == 0)
                    optionsRecyclerView.addItemDecoration(SubscriptionOptionItemDecoration())
                // Choosing an option sends the same event name to both tracking calls, then
                // navigates to the options bottom sheet with the chosen option in the bundle.
                adapter.attachItemListener { subscriptionOption ->
                    NeonessApplication.trackingBatchEvent("profile_option_to_buy")
                    NeonessApplication.analyticsFirebaseEvent("profile_option_to_buy", mutableListOf())
                    optionsRecyclerView.findNavController().navigate(
                        R.id.my_formula_options_popup_bs_fragment,
                        bundleOf("key_subscription_type" to subscriptionOption)
                    )
                }
            }
            MY_FORMULA_MORE_INFO_VIEW_TYPE -> {
                val rowHolder = (holder as RowViewHolder)
                val helpRecyclerView = rowHolder.itemView as RecyclerView
                helpRecyclerView.layoutManager =
                    LinearLayoutManager(helpRecyclerView.context, LinearLayoutManager.VERTICAL, false)
                // No map value is passed to the help adapter.
                val adapter = HelpActionAdapter()
                helpRecyclerView.adapter = adapter
                if (helpRecyclerView.itemDecorationCount == 0)
                    helpRecyclerView.addItemDecoration(HelpActionItemDecoration())
            }
            MY_UPCOMING_PLANNING_VIEW_TYPE -> {
                val rowHolder = (holder as RowViewHolder)
                val upcomingPlanningRecyclerView = rowHolder.itemView as RecyclerView
                upcomingPlanningRecyclerView.layoutManager =
                    LinearLayoutManager(
                        upcomingPlanningRecyclerView.context,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                // Tapping an upcoming booking opens the course detail destination with the booking
                // id; cancellation goes straight to the outer listener.
                val adapter = MyUpcomingPlanningAdapter(
                    { book, _ ->
                        upcomingPlanningRecyclerView.findNavController().navigate(
                            R.id.course_detail_activity,
                            bundleOf("extra_key_id" to book.id)
                        )
                    },
                    upComingPlanningCancelListener
                )
                upcomingPlanningRecyclerView.adapter = adapter
                if (upcomingPlanningRecyclerView.itemDecorationCount == 0)
                    upcomingPlanningRecyclerView.addItemDecoration(MyUpcomingPlanningAdapter.Decoration())
                adapter.data = (data[4] as? List<Book>) ?: listOf()
            }
            ROW_FREE_COURSE_UPCOMING -> {
                val rowHolder = (holder as RowViewHolder)
                val freeCourseRecyclerView = rowHolder.itemView as RecyclerView
                freeCourseRecyclerView.layoutManager =
                    LinearLayoutManager(freeCourseRecyclerView.context, LinearLayoutManager.VERTICAL, false)
                // Free courses open the same course detail destination, but the bundle also
                // carries the free-training flag set to true.
                val adapter = MainFreeGroupCourseAdapter(
                    { book, _ ->
                        freeCourseRecyclerView.findNavController().navigate(
                            R.id.course_detail_activity,
                            bundleOf("extra_key_id" to book.id, "extras_is_free_training" to true)
                        )
                    },
                    upComingPlanningCancelListener
                )
                freeCourseRecyclerView.adapter = adapter
                if (freeCourseRecyclerView.itemDecorationCount == 0)
                    freeCourseRecyclerView.addItemDecoration(MainFreeGroupCourseAdapter.Decoration())
                adapter.data = (data[10] as? MutableList<Book>) ?: mutableListOf()
            }
            MY_PAST_PLANNING_VIEW_TYPE -> {
                val rowHolder = (holder as RowViewHolder)
                val pastPlanningRecyclerView = rowHolder.itemView as RecyclerView
                pastPlanningRecyclerView.layoutManager =
                    LinearLayoutManager(
                        pastPlanningRecyclerView.context,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                // A new MyPastPlanningAdapter is made on every bind. Its data setter appends, so
                // reusing one adapter would repeat the events each time this row rebinds. Training
                // taps start TrainingDetailsActivity directly with the training id, while course
                // and episode taps go to the outer listeners.
                val pastPlanningAdapter = MyPastPlanningAdapter(
                    { training: MinimalTraining, _: Int ->
                        val intent = Intent(pastPlanningRecyclerView.context, TrainingDetailsActivity::class.java)
                        intent.putExtra("extra_key_training_id", training.id)
                        pastPlanningRecyclerView.context.startActivity(intent)
                    },
                    pastPlanningClickListener,
                    episodeClickListener
                )
                pastPlanningRecyclerView.adapter = pastPlanningAdapter
                if (pastPlanningRecyclerView.itemDecorationCount == 0)
                    pastPlanningRecyclerView.addItemDecoration(MyUpcomingPlanningAdapter.Decoration())
                // Key 5 holds mixed items. The generic cast checks only that the value is a list,
                // so Books, trainings, entries and episodes all reach the past-planning adapter.
                pastPlanningAdapter.data = (data[5] as? MutableList<Book>) ?: mutableListOf()
            }
            NON_CUSTOMER_VIEW_TYPE -> {
                val rowHolder = (holder as RowViewHolder)
                val nonCustomerRecyclerView = rowHolder.itemView as RecyclerView
                nonCustomerRecyclerView.layoutManager =
                    LinearLayoutManager(nonCustomerRecyclerView.context, LinearLayoutManager.VERTICAL, false)
                nonCustomerRecyclerView.adapter = NonCustomerAdapter { nonCustomerLearnMoreClickListener() }
                if (nonCustomerRecyclerView.itemDecorationCount == 0)
                    nonCustomerRecyclerView.addItemDecoration(NonCustomerAdapterItemDecoration())
            }
            ROW_TEXT_VIEW_TYPE -> {
                val rowTextHolder = (holder as RowTextViewHolder)
                // On the profile tab, key 0 holds a string resource instead of statistics
                rowTextHolder.setText(when (tabType) {
                    // On the planning tab, key 5 likewise holds a string resource id; other tabs
                    // pass 0.
                    ProfileTab.MyProfile -> data[0] as Int
                    ProfileTab.MyPlanning -> data[5] as Int
                    else -> 0
                })
            }
            7 -> {
                val rowHolder = (holder as RowViewHolder)
                val badgesRecyclerView = rowHolder.itemView as RecyclerView
                badgesRecyclerView.layoutManager =
                    LinearLayoutManager(badgesRecyclerView.context, RecyclerView.HORIZONTAL, false)
                // Tapping a badge opens its detail bottom sheet with the badge in the bundle.
                val adapter = MyBadgesAdapter { badge: Badge ->
                    badgesRecyclerView.findNavController().navigate(
                        R.id.batch_detail_bottom_sheet_fragment,
                        bundleOf("key_badge" to badge)
                    )
                }
                badgesRecyclerView.adapter = adapter
                adapter.data = data[6] as? List<Badge> ?: listOf()
                if (badgesRecyclerView.itemDecorationCount == 0)
                    badgesRecyclerView.addItemDecoration(PagerIndicatorDecoration(false, 0, 2))
            }
            7+3 -> {
                val rowHolder = (holder as RowViewHolder)
                val trainingRecyclerView = rowHolder.itemView as RecyclerView
                trainingRecyclerView.layoutManager =
                    LinearLayoutManager(trainingRecyclerView.context, RecyclerView.HORIZONTAL, false)

                val adapter = SuggestedTrainingAdapter(trainingClickListener, trainingFavoriteListener)
                trainingRecyclerView.adapter = adapter
                adapter.data = data[7] as? MutableList<MinimalTraining> ?: mutableListOf()

                if (trainingRecyclerView.itemDecorationCount == 0)
                    trainingRecyclerView.addItemDecoration(PagerIndicatorDecoration(true))
                // attachToRecyclerView throws if a fling listener is already set, so the snap
                // helper is attached only on the first bind of this view.
                if (trainingRecyclerView.onFlingListener == null)
                    PagerSnapHelper().attachToRecyclerView(trainingRecyclerView)
                // On each scroll state change, the first fully visible index is stored under this
                // row's outer position. The stored value is -1 when no item is fully visible.
                trainingRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val firstVisibleItemPosition =
                            (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                        trainingPositionList.put(position, firstVisibleItemPosition)
                    }
                })
                (trainingRecyclerView.layoutManager as LinearLayoutManager).run {
                    val offset = 0
                    // Restores the saved index. A missing entry defaults to 0, and a stored -1
                    // fails takeIf, so no scroll is requested. For example, a saved 3 scrolls item
                    // 3 flush to the start.
                    trainingPositionList.get(position, offset).takeIf { it >= 0 }?.run {
                        scrollToPositionWithOffset(this, offset)
                    }
                }
            }
            8+3 -> {
                val rowHolder = (holder as RowViewHolder)
                val exerciseRecyclerView = rowHolder.itemView as RecyclerView
                exerciseRecyclerView.layoutManager =
                    LinearLayoutManager(exerciseRecyclerView.context, RecyclerView.HORIZONTAL, false)

                // The exercise row mirrors the training row, saving and restoring its scroll index
                // in exercisePositionList.
                val adapter = MinimalExerciseAdapter(exerciseListener)
                exerciseRecyclerView.adapter = adapter
                adapter.data = data[8] as? MutableList<MinimalExercise> ?: mutableListOf()
                if (exerciseRecyclerView.itemDecorationCount == 0)
                    exerciseRecyclerView.addItemDecoration(PagerIndicatorDecoration(true))
                if (exerciseRecyclerView.onFlingListener == null)
                    PagerSnapHelper().attachToRecyclerView(exerciseRecyclerView)
                exerciseRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val firstVisibleItemPosition =
                            (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                        exercisePositionList.put(position, firstVisibleItemPosition)
                    }
                })
                (exerciseRecyclerView.layoutManager as LinearLayoutManager).run {
                    val offset = 0
                    exercisePositionList.get(position, offset).takeIf { it >= 0 }?.run {
                        scrollToPositionWithOffset(this, offset)
                    }
                }
            }
            SYNCED_VIEW_TYPE -> {
                val syncHolder = (holder as SyncViewHolder)
                // Key 11 must hold a Boolean whenever this row is bound, or the cast throws. The
                // switch callback and isDataNotSynced are handed to the holder as well.
                syncHolder.bind(data[11] as Boolean, syncSwitchListener, isDataNotSynced)
            }
        }
    }

    /**
     * The header is a full-width text view built in code, bold at 20 sp with 24 dp side padding;
     * onBindViewHolder may replace that padding.
     */
    class HeaderViewHolder(itemView: AppCompatTextView) :
        RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): HeaderViewHolder {
                val textView = AppCompatTextView(parent.context)
                textView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                return HeaderViewHolder(textView)
            }
        }

        init {
            itemView.run {
                typeface = getCompatFont(R.font.gilroy_bold)
                setTextColor(getCompatColor(android.R.color.black))
                textSize = 20f
                isAllCaps = false
                setPadding(dp(24),  0, dp(24), 0)
            }
        }

        /**
         * Clears the click listener and end chevron first, since a recycled header may have been a
         * favorites header.
         */
        fun setText(@StringRes resource: Int) {
            val txt = (itemView as AppCompatTextView)
            txt.setOnClickListener(null)
            txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            txt.setText(resource)
        }

        /**
         * Only the two favorites headers become clickable and get a chevron. The callback receives
         * 2 for trainings and 1 for exercises. For any other resource this overload only sets the
         * text.
         */
        fun setText(@StringRes resource: Int, onSeeAllFavoritesClickListener: (Int) -> Unit) {
            val txt = (itemView as AppCompatTextView)
            if (resource == R.string.my_profile_tab_favorite_exercise_header || resource == R.string.my_profile_tab_favorite_training_header) {
                txt.setOnClickListener {
                    onSeeAllFavoritesClickListener(if (resource == R.string.my_profile_tab_favorite_training_header) 2 else 1)
                }
                txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_grey, 0)
            }
            txt.setText(resource)
        }

        /**
         * Colors the part of the string marked by an annotation. getText returns a SpannedString
         * only for styled resources, and the first Annotation span is taken. When its key is color
         * and its value is primaryColor, that range is painted with the primary color. A plain
         * string fails the cast and a string without annotations fails the index, and both cases
         * fall back to plain setText.
         */
        fun setTextWithAnnotationColorSpan(@StringRes resource: Int) {
            (itemView as AppCompatTextView).setOnClickListener(null)
            (itemView as AppCompatTextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            try {
                val resText = itemView.context.getText(resource) as SpannedString
                val annotations = resText.getSpans(0, resText.length, android.text.Annotation::class.java)[0]
                val spannableString = SpannableString(resText)

                if (annotations.key == "color" && annotations.value == "primaryColor") {
                    val primaryColor = itemView.getCompatColor(R.color.primaryColor)
                    spannableString.setSpan(
                        ForegroundColorSpan(primaryColor),
                        resText.getSpanStart(annotations),
                        resText.getSpanEnd(annotations),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                (itemView as TextView).text = spannableString
            } catch (e: java.lang.Exception) {
                setText(resource)
            }
        }
    }

    class RowTextViewHolder(itemView: TextView) :
        RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): RowTextViewHolder {
                return RowTextViewHolder(TextView(parent.context))
            }
        }

        /**
         * Plain message row: semi-bold 16 sp text, vertically centered, with 24 dp padding on
         * every side.
         */
        init {
            itemView.run {
                typeface = getCompatFont(R.font.gilroy_semi_bold)
                setTextColor(getCompatColor(android.R.color.black))
                textSize = 16f
                isAllCaps = false
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(24), dp(24), dp(24), dp(24))
            }
        }

        fun setText(@StringRes resource: Int) {
            (itemView as TextView).setText(resource)
        }
    }

    /**
     * Generic content row: an empty full-width, wrap-content RecyclerView whose layout manager,
     * adapter and decorations are set by each bind branch.
     */
    class RowViewHolder(itemView: RecyclerView) :
        RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): RowViewHolder {
                val recyclerView = RecyclerView(parent.context)
                recyclerView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                return RowViewHolder(recyclerView)
            }
        }
    }
}
