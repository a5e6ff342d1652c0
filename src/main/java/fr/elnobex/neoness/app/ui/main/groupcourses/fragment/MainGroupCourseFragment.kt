/*
 * Shows two paged lists of courses, group trainings and free trainings, in one nested scroll view
 * and switches between them with two tab buttons. A fetch for a tab first reads the saved filter
 * from FilterViewModel and turns it into a Gson JSON body. It then observes the page LiveData from
 * GroupCourseViewModel, replaces or appends that tab's adapter data, and shows either the list or
 * the empty text. Reaching the bottom of the scroll view loads the next page for the current tab,
 * and swipe-to-refresh restarts it at page 1. Per-tab page counters, loading flags and "API
 * called" flags decide whether a tab switch fetches again or only redisplays what the adapter
 * already holds. Lifecycle callbacks wire the filter button, the toolbar and a connectivity
 * watcher; losing the connection resets paging and navigates to the no-network screen.
 */
package fr.elnobex.neoness.app.ui.main.groupcourses.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.groupcourse.CourseDetailActivity
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.groupcourses.adapter.MainFreeGroupCourseAdapter
import fr.elnobex.neoness.app.ui.main.groupcourses.adapter.MainGroupCourseAdapter
import fr.elnobex.neoness.app.view.extension.getClubsArray
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.app.view.extension.getLevelsArray
import fr.elnobex.neoness.app.view.extension.getProfilingItemIdArray
import fr.elnobex.neoness.app.viewmodel.AuthenticationViewModel
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.app.viewmodel.FilterViewModel
import fr.elnobex.neoness.app.viewmodel.GroupCourseViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.toClubEntity
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

import java.util.ArrayList

class MainGroupCourseFragment : Fragment(), LifecycleObserver {

    /**
     * Scoped to the host activity through ViewModelProvider, so other fragments of the same
     * activity get the same instance; first access before the fragment is attached throws
     * IllegalStateException.
     */
    private val viewModel: GroupCourseViewModel by lazy {
        activity?.let {
            ViewModelProvider(it,
                GroupCourseViewModel.Factory(it)
            ).get(GroupCourseViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    private val userViewModel: UserViewModel by lazy {
        activity?.let {
            ViewModelProvider(it, UserViewModel.Factory(it)).get(UserViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    private val filterViewModel: FilterViewModel by lazy {
        activity?.let {
            ViewModelProvider(it, FilterViewModel.Factory(it)).get(FilterViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    /**
     * Not built by a provider but taken from MainActivity; any other host activity, or none,
     * throws IllegalArgumentException on first access.
     */
    private val authenticationViewModel: AuthenticationViewModel by lazy {
        val mainActivity = activity as? MainActivity
        return@lazy mainActivity?.authenticationViewModel
            ?: throw IllegalArgumentException("Activity is not attached")
    }

    /**
     * Both adapters are assigned in onViewCreated; the result-view handlers and onActivityResult
     * read them and depend on that having run.
     */
    private lateinit var mainGroupCourseAdapter: MainGroupCourseAdapter
    private lateinit var freeGroupCourseAdapter: MainFreeGroupCourseAdapter

    /**
     * Makes addScrollListener register the one shared listener at most once per view;
     * onDestroyView resets it so a recreated view registers again.
     */
    var isScrollListenerAdded = false
    /**
     * True while a next page of group trainings is being requested; the scroll listener sets it
     * and the page observer clears it, so repeated scroll callbacks at the bottom do not ask for
     * the same page twice.
     */
    private var loading: Boolean = false
    /**
     * Filled from the user LiveData only for customers; it is cleared only when observation
     * starts, so request bodies pass it through distinct() before sending it as "clubs".
     */
    var userClubs: ArrayList<ProfilingClub> = arrayListOf()
    var isCustomer: Boolean = false
    /**
     * True once a page for that tab has arrived; while false, selecting the tab fetches again,
     * otherwise it only redisplays the adapter. Filter emissions and resetAll set both flags back
     * to false.
     */
    var isGroupTrainingApiCalled: Boolean = false
    var isFreeTrainingApiCalled: Boolean = false
    private var isFreeTrainingLoading: Boolean = false

    /**
     * Taken from the first value of each page result; paging stops when it is 0 or when the
     * current page has reached it, for example totalPages 3 and currentPage 3 request nothing
     * more.
     */
    private var totalPages: Int = 1
    private var currentPage: Int = 1

    private var freeTrainingTotalPages: Int = 1
    private var freeTrainingCurrentPage: Int = 1

    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    /**
     * The last body sent for each tab, reused when scrolling loads later pages so every page is
     * requested with the same filter.
     */
    var filterBody: JsonObject? = null
    var freeTrainingFilterBody: JsonObject? = null

    /**
     * Every fetch and every result-view update checks this, so a response that arrives after the
     * user switched tabs does not change the visible list.
     */
    var currentTab: Int = GROUP_TRAINING_TAB
    /**
     * Adapter position of the free training last opened; onActivityResult writes the returned item
     * there, and -1 means none has been opened.
     */
    var freeTrainingPosition: Int = -1

    companion object {

        const val TAG = "MainGroupCourseFragment"

        const val GROUP_TRAINING_TAB = 1
        const val FREE_GROUP_TRAINING_TAB = 2

        /**
         * Used both as the fragment argument key that opens the free tab and as the Boolean extra
         * sent to the detail activity.
         */
        const val EXTRAS_IS_FREE_TRAINING = "extras_is_free_training"
        fun newInstance() = MainGroupCourseFragment()
    }

    /**
     * diff is the bottom of the scroll view's last child minus the view height minus scrollY, so
     * it is 0 exactly when the view is scrolled to its end; for example 2400 - 800 - 1600 = 0
     * triggers the next page. The listener calls requireView(), so it must be removed before the
     * view goes away.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        val diff = ((requireView().findViewById<NestedScrollView>(R.id.main_group_training_nested_scroll_view)
            ?.getChildAt(
                (requireView().findViewById<NestedScrollView>(R.id.main_group_training_nested_scroll_view))
                    ?.childCount
                    ?.minus(1) ?: 0)?.bottom ?: 0) -
                ((requireView().findViewById<NestedScrollView>(R.id.main_group_training_nested_scroll_view))?.height
                    ?: 0) -
                ((requireView().findViewById<NestedScrollView>(R.id.main_group_training_nested_scroll_view))?.scrollY
                    ?: 0))

        if (diff == 0) {
            if (currentTab == GROUP_TRAINING_TAB) {
                // The counter is raised before the request, and the page number passed is the new
                // value, for example page 2 after page 1 was shown; the result is appended rather
                // than replacing the list.
                if (!loading && totalPages != 0 && currentPage < totalPages) {
                    loading = true
                    currentPage++
                    subscribeGroupCoursesApi(currentPage, true, filterBody)
                }
            } else if (currentTab == FREE_GROUP_TRAINING_TAB) {
                // Same bottom-of-list rule as the group tab, with the free-training counters and
                // flag, and the free filter body so later pages keep the same filter.
                if (!isFreeTrainingLoading
                    && freeTrainingTotalPages != 0
                    && freeTrainingCurrentPage < freeTrainingTotalPages
                ) {
                    isFreeTrainingLoading = true
                    freeTrainingCurrentPage++
                    subscribeFreeGroupCoursesApi(
                        freeTrainingCurrentPage,
                        true,
                        freeTrainingFilterBody
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        // The listener was added to the scroll view's tree observer. The view is already detached
        // here, so the listener sits in the window's tree observer.
        activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        // Lets the next onViewCreated register the listener on the new scroll view.
        isScrollListenerAdded = false
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the annotated ON_START and ON_STOP methods of this class run; without it the
        // filter button, toolbar and connectivity watcher are never set up.
        lifecycle.addObserver(this)
        setHasOptionsMenu(true)
        // Reports the screen to the application's tracking helpers once per fragment creation,
        // plus a screen_view event with the category bundle below.
        NeonessApplication.trackingBatchEvent("coursco")
        val bundle = Bundle().apply {
            putString("categorie", "Activités")
            putString("sous_categorie", "Group Trainings")
        }
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_group_courses, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Starts observing the user so isCustomer and userClubs, which the filter body builders
        // read, get their values.
        addUserClubs()

        // Closing the live card records the choice in the authentication view model as well as
        // hiding the card.
        requireView().findViewById<AppCompatImageView>(R.id.close_image_view).setOnClickListener {
            authenticationViewModel.setIsGroupTrainingLivePopUpClosed()
            requireView().findViewById<CardView>(R.id.live_card_view)?.isGone = true
        }

        with(view.findViewById<RecyclerView>(R.id.main_group_course_recycler_view)) {

            // Selecting a group training opens its detail; the position is not kept because only
            // free-training results are written back.
            mainGroupCourseAdapter = MainGroupCourseAdapter { book, position ->
                navigateToGroupTrainingDetail(book.id, false)
            }
            adapter = mainGroupCourseAdapter

            // Adds the decoration only when none is present, so the RecyclerView never ends up
            // with two.
            if (itemDecorationCount == 0) {
                addItemDecoration(MainGroupCourseAdapter.Decoration())
            }
            // Both RecyclerView blocks call the fragment's addScrollListener; the listener goes on
            // the shared nested scroll view and the second call does nothing because of
            // isScrollListenerAdded.
            addScrollListener()
        }

        with(view.findViewById<RecyclerView>(R.id.main_free_group_course_recycler_view)) {

            // Keeps the tapped position so a booking returned from the detail screen can replace
            // that row.
            freeGroupCourseAdapter = MainFreeGroupCourseAdapter({ book, position ->
                freeTrainingPosition = position
                navigateToGroupTrainingDetail(book.id, true)
            })
            adapter = freeGroupCourseAdapter

            if (itemDecorationCount == 0) {
                addItemDecoration(MainGroupCourseAdapter.Decoration())
            }
            addScrollListener()
        }


        // Picks the starting tab: a deep link argument chooses the free tab when its text contains
        // the free-trainings path, and an id query parameter on the activity intent also opens
        // that training's detail. Without a deep link, the EXTRAS_IS_FREE_TRAINING key chooses the
        // free tab, and the group tab is the default.
        var isFreeTraining = false
        if (arguments != null && isAdded()) {
            if (arguments?.containsKey("argument_deep_link") == true) {
                isFreeTraining = arguments?.getString("argument_deep_link")
                    ?.contains("neoness://courses/free_trainings") ?: false
                val uri = activity?.intent?.data
                val trainingId = uri?.getQueryParameter("id")
                if (!trainingId.isNullOrEmpty()) {
                    if (isFreeTraining) {
                        onFreeGroupTrainingButtonClicked()
                    } else {
                        onGroupTrainingButtonClicked()
                    }
                    // A non-numeric id gives null from toIntOrNull, so the tab is still selected
                    // but no detail screen opens.
                    trainingId.toIntOrNull()?.let { navigateToGroupTrainingDetail(it, isFreeTraining) }
                } else {
                    if (isFreeTraining) {
                        onFreeGroupTrainingButtonClicked()
                    } else {
                        onGroupTrainingButtonClicked()
                    }
                }
            } else {
                if (arguments?.containsKey(EXTRAS_IS_FREE_TRAINING) == true) {
                    currentTab = FREE_GROUP_TRAINING_TAB
                    onFreeGroupTrainingButtonClicked()
                } else {
                    onGroupTrainingButtonClicked()
                }
            }
            // Clearing the arguments stops a later onViewCreated on this fragment from applying
            // the deep link again or reopening the detail screen.
            arguments = null
        } else {
            onGroupTrainingButtonClicked()
        }

        // Starts mapping network events from the course view model to the refresh spinner, the
        // progress bar and toasts.
        subscribeNetworkState()

        initSwipeToRefresh()

        //set click listener to buttons for tab navigation
        requireView().findViewById<MaterialButton>(R.id.group_trainings_tab_button)
            .setOnClickListener {
                onGroupTrainingButtonClicked()
            }

        requireView().findViewById<MaterialButton>(R.id.free_group_trainings_tab_button)
            .setOnClickListener {
                onFreeGroupTrainingButtonClicked()
            }

    }

    /**
     * Registers the shared scroll listener on the nested scroll view once per view, guarded by
     * isScrollListenerAdded.
     */
    private fun addScrollListener() {
        if (!isScrollListenerAdded) {
            requireView().findViewById<NestedScrollView>(R.id.main_group_training_nested_scroll_view)
                ?.viewTreeObserver
                ?.addOnScrollChangedListener(scrollListener)
            isScrollListenerAdded = true
        }
    }

    override fun onResume() {
        super.onResume()
        NeonessApplication.analyticsFirebaseScreenTracking("group_trainings")
    }


    /**
     * Pulling down refetches the current tab from page 1; the spinner stops when networkStates
     * reports Success, Error or ApiMessage.
     */
    private fun initSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            callGroupCourseApi(true)
        }
    }

    /**
     * On the first visit this fetches page 1 and hides the other list and the empty text until
     * results arrive; on later visits it only shows the list or the empty text from the adapter's
     * current items.
     */
    private fun onGroupTrainingButtonClicked() {
        if (authenticationViewModel.isGroupTrainingLivePopUpClosed()) {
            requireView().findViewById<CardView>(R.id.live_card_view)?.isGone = true

        } else {
            requireView().findViewById<CardView>(R.id.live_card_view)?.isGone = true
        }

        currentTab = GROUP_TRAINING_TAB
        updateButtonState(
            requireView().findViewById(R.id.group_trainings_tab_button),
            requireView().findViewById(R.id.free_group_trainings_tab_button)
        )
        if (!isGroupTrainingApiCalled) {
            callGroupCourseApi()
            requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view)?.isGone = true
            requireView().findViewById<RecyclerView>(R.id.main_free_group_course_recycler_view).isGone =
                true
        } else {
            handleGroupTrainingResultView()
        }
    }

    /**
     * Free-tab counterpart of the group tab handler: it fetches on the first visit and otherwise
     * only redisplays from freeGroupCourseAdapter.
     */
    private fun onFreeGroupTrainingButtonClicked() {
        requireView().findViewById<CardView>(R.id.live_card_view)?.isGone = true
        currentTab = FREE_GROUP_TRAINING_TAB
        updateButtonState(
            requireView().findViewById(R.id.free_group_trainings_tab_button),
            requireView().findViewById(R.id.group_trainings_tab_button),
        )
        if (!isFreeTrainingApiCalled) {
            callGroupCourseApi()
            requireView().findViewById<RecyclerView>(R.id.main_group_course_recycler_view).isGone =
                true
            requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view)?.isGone = true
        } else {
            handleFreeGroupTrainingResultView()

        }
    }

    /**
     * Resets the page on refresh, reads the saved filter and sends a replacing request. The filter
     * observer calls back on every emission of the filter LiveData, so a changed filter also
     * triggers a fresh page-1 request that replaces the adapter data.
     */
    private fun callGroupCourseApi(isSwipeToRefresh: Boolean = false) {
        if (currentTab == GROUP_TRAINING_TAB) {
            if (isSwipeToRefresh) {
                currentPage = 1
            }
            doGroupTrainingRequestWithFilter { filterMap ->
                filterBody = filterMap
                subscribeGroupCoursesApi(currentPage, false, filterBody)
            }
        } else {
            if (isSwipeToRefresh) {
                freeTrainingCurrentPage = 1
            }
            doFreeGroupTrainingRequestWithFilter { filterMap ->
                freeTrainingFilterBody = filterMap
                subscribeFreeGroupCoursesApi(freeTrainingCurrentPage, false, freeTrainingFilterBody)
            }
        }
    }

    /**
     * Clears paging and the fetched flags, so the next time a tab is selected on a new view it
     * fetches page 1 again instead of reusing adapter data.
     */
    private fun resetAll() {
        currentPage = 1
        freeTrainingCurrentPage = 1
        isFreeTrainingApiCalled = false
        isGroupTrainingApiCalled = false
    }

    /**
     * Marks one tab selected and the other not, and gives the selected tab the bold font.
     */
    private fun updateButtonState(activeButton: AppCompatButton, inActiveButton: AppCompatButton) {
        activeButton.isSelected = true
        inActiveButton.isSelected = false
        updateButtonTextAppearance(activeButton, R.font.gilroy_bold)
        updateButtonTextAppearance(inActiveButton, R.font.gilroy_semi_bold)
    }

    private fun updateButtonTextAppearance(button: AppCompatButton, fontId: Int) {
        button.typeface = button.context?.getCompatFont(fontId)
    }

    /**
     * The two request codes keep the tabs apart in onActivityResult, where only the free-training
     * code updates a row.
     */
    private fun navigateToGroupTrainingDetail(groupTrainingId: Int, isFreeTraining: Boolean) {
        val intent = Intent(context, CourseDetailActivity::class.java)
        intent
            .putExtra("extra_key_id", groupTrainingId)
            .putExtra(
                EXTRAS_IS_FREE_TRAINING,
                isFreeTraining
            )
        if (isFreeTraining) {
            startActivityForResult(intent, CourseDetailActivity.FREE_TRAINING_REQUEST_CODE)
        } else {
            startActivityForResult(intent, CourseDetailActivity.GROUP_TRAINING_REQUEST_CODE)
        }
    }

    /**
     * Opens the filter screen with the filter type of the current tab and the customer's clubs;
     * onActivityResult does not act on request code 100.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun initFilterButton() {
        requireView().findViewById<MaterialButton>(R.id.filter_button).setOnClickListener {
            val intent = Intent(it.context, FilterActivity::class.java)
            intent
                .putExtra(
                    "filter_type",
                    if (currentTab == GROUP_TRAINING_TAB) FilterType.GroupCourse.filterType else FilterType.FreeGroupCourse.filterType
                )
                .putParcelableArrayListExtra("extra_key_user_club", userClubs)

            startActivityForResult(intent, 100)

        }
    }

    /**
     * Observation is tied to the view lifecycle and is skipped when there is no view. Customers
     * get their clubs appended to userClubs, and both tab buttons are shown only when the user has
     * free training, otherwise both are hidden.
     */
    private fun addUserClubs() {
        userClubs.clear()
        with(view) {
            this?.let {
                userViewModel.user.observe(viewLifecycleOwner, Observer {
                    // A missing user or user field counts as not a customer.
                    this@MainGroupCourseFragment.isCustomer = it.user?.isCustomer ?: false
                    if (it.user?.isCustomer == true) {
                        it.clubs?.toClubEntity()?.forEach { clubEntity ->
                            userClubs.add(
                                ProfilingClub(
                                    id = clubEntity.id,
                                    address = clubEntity.address,
                                    city = clubEntity.city,
                                    name = clubEntity.name,
                                    zipCode = clubEntity.zipCode
                                )
                            )
                        }
                    }

                    if (it.user?.hasFreeTraining == true) {
                        requireView().findViewById<MaterialButton>(R.id.group_trainings_tab_button).visibility =
                            View.VISIBLE
                        requireView().findViewById<MaterialButton>(R.id.free_group_trainings_tab_button).visibility =
                            View.VISIBLE

                    } else {
                        requireView().findViewById<MaterialButton>(R.id.group_trainings_tab_button).visibility =
                            View.GONE
                        requireView().findViewById<MaterialButton>(R.id.free_group_trainings_tab_button).visibility =
                            View.GONE
                    }
                })
            }
        }
    }

    /**
     * Each call observes a new LiveData from the view model with the view lifecycle. The first
     * value of the result is the total page count and the second is the page items, replaced when
     * pagination is false and appended when true. Nothing is requested unless the group tab is
     * current and a view exists.
     */
    private fun subscribeGroupCoursesApi(page: Int, pagination: Boolean, body: JsonObject?) {
        filterBody = body
        if (currentTab == GROUP_TRAINING_TAB) {
            view?.let {
                viewModel.getAllGroupCourses(page, filterBody)
                    .observe(viewLifecycleOwner, Observer {
                        isGroupTrainingApiCalled = true
                        totalPages = it.first
                        if (!pagination) {
                            mainGroupCourseAdapter.submitData(it.second)
                        } else {
                            mainGroupCourseAdapter.appendData(it.second)
                        }
                        loading = false
                        if (currentTab == GROUP_TRAINING_TAB) {
                            handleGroupTrainingResultView()
                        }
                    })
            }
        }

    }

    /**
     * Free-tab counterpart of subscribeGroupCoursesApi, using getAllFreeTrainings,
     * freeGroupCourseAdapter and the free-training page count and loading flag.
     */
    private fun subscribeFreeGroupCoursesApi(page: Int, pagination: Boolean, body: JsonObject?) {
        if (currentTab == FREE_GROUP_TRAINING_TAB) {
            view?.let {
                viewModel.getAllFreeTrainings(page, body)
                    .observe(viewLifecycleOwner, Observer {
                        isFreeTrainingApiCalled = true
                        freeTrainingTotalPages = it.first
                        if (!pagination) {
                            freeGroupCourseAdapter.submitData(it.second)
                        } else {
                            freeGroupCourseAdapter.appendData(it.second)
                        }
                        isFreeTrainingLoading = false
                        if (currentTab == FREE_GROUP_TRAINING_TAB) {
                            handleFreeGroupTrainingResultView()
                        }
                    })
            }
        }
    }

    /**
     * Builds the group-training request body from the saved filter. "clubs" holds the filter's
     * distinct clubs if it has any, else the customer's clubs, else null. "activities" and "goals"
     * are added only when non-empty, "time_entries" only when schedule is above 0, and "levels"
     * only when level is above 0. For example clubs null, no activities, schedule 0 and level 2
     * for a customer gives clubs and levels only.
     */
    private fun doGroupTrainingRequestWithFilter(callback: (JsonObject?) -> Unit) {
        filterViewModel.fetchFilterFromDatabaseLiveData(FilterType.GroupCourse.filterType) {
            if (view != null) {
                it.observe(viewLifecycleOwner, Observer { filter ->
                    isGroupTrainingApiCalled = false
                    // A new filter lists its results from their first page.
                    currentPage = 1
                    if (filter != null) {
                        callback.invoke(JsonObject().apply {
                            add(
                                "clubs",
                                filter.clubs?.distinct()
                                    ?.getClubsArray() ?: (if (isCustomer) userClubs.distinct()
                                    .getClubsArray() else null)
                            )
                            if (filter.activities?.isNotEmpty() == true) add(
                                "activities",
                                filter.activities?.getProfilingItemIdArray()
                            )
                            if (filter.goals?.isNotEmpty() == true) add(
                                "goals",
                                filter.goals?.getProfilingItemIdArray()
                            )
                            // A null schedule counts as 0, so the key is left out.
                            if ((filter.schedule
                                    ?: 0L) > 0L
                            ) addProperty("time_entries", filter.schedule)
                            if ((filter.level ?: 0) > 0) add(
                                "levels",
                                filter.level?.getLevelsArray()
                            )
                        })
                    } else {
                        // Without a saved filter, only customers restrict the search to their clubs
                        callback.invoke(if (isCustomer) JsonObject().apply {
                            add(
                                "clubs",
                                userClubs.distinct().getClubsArray()
                            )
                        } else null)
                    }
                })
            }
        }
    }

    /**
     * Free-training body builder: from the saved filter it sends only "clubs", with the same
     * fallback to the customer's clubs, and "time_entries" when schedule is above 0.
     */
    private fun doFreeGroupTrainingRequestWithFilter(callback: (JsonObject?) -> Unit) {
        filterViewModel.fetchFilterFromDatabaseLiveData(FilterType.GroupCourse.filterType) {
            if (view != null) {
                it.observe(viewLifecycleOwner, Observer { filter ->
                    isFreeTrainingApiCalled = false
                    // Each filter emission restarts the free list at its first page.
                    freeTrainingCurrentPage = 1
                    if (filter != null) {
                        callback.invoke(JsonObject().apply {
                            add(
                                "clubs",
                                filter.clubs?.distinct()
                                    ?.getClubsArray() ?: (if (isCustomer) userClubs.distinct()
                                    .getClubsArray() else null)
                            )
                            if ((filter.schedule
                                    ?: 0L) > 0L
                            ) addProperty("time_entries", filter.schedule)
                        })
                    } else {
                        callback.invoke(if (isCustomer) JsonObject().apply {
                            add("clubs", userClubs.distinct().getClubsArray())
                        } else null)
                    }
                })
            }
        }
    }

    /**
     * Hard cast: a host that is not MainActivity throws ClassCastException at ON_START.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun initToolBar() {
        (activity as MainActivity).setToolBarAttributes(TAG)
    }

    /**
     * Looks views up through the activity, whose hierarchy contains this fragment's view. Success,
     * Error and ApiMessage stop both indicators, and Loading shows the progress bar. Error toasts
     * only resources other than the three generic messages, and only while the fragment is added;
     * ApiMessage always toasts its text.
     */
    private fun subscribeNetworkState() {
        view?.let {
            viewModel.networkStates.observe(viewLifecycleOwner, Observer { event ->

                activity?.apply {
                    if (event is NetworkEvent.Success) {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing =
                            false
                        findViewById<ProgressBar>(R.id.main_group_courses_progress_bar)?.isGone =
                            true
                    } else if (event is NetworkEvent.Loading) {
                        findViewById<ProgressBar>(R.id.main_group_courses_progress_bar)?.isGone =
                            false
                    } else if (event is NetworkEvent.Error) {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing =
                            false
                        findViewById<ProgressBar>(R.id.main_group_courses_progress_bar)?.isGone =
                            true
                        if (event.res != R.string.api_error_data_empty_generic_message && event.res != R.string.api_error_generic_message && event.res != R.string.network_error_message && activity != null && this@MainGroupCourseFragment.isAdded) {
                            Toast.makeText(requireContext(), event.res, Toast.LENGTH_SHORT).show()
                        }
                    } else if (event is NetworkEvent.ApiMessage) {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing =
                            false
                        findViewById<ProgressBar>(R.id.main_group_courses_progress_bar)?.isGone =
                            true
                        Toast.makeText(requireContext(), event.message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun subscribeNetworkConnectivity() {
        // Observed with the fragment as owner and created again on every ON_START; the observer
        // is removed again at ON_STOP.
        val liveData = NetworkCapabilityLiveData(
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager),
            context
        )
        networkCapabilityLiveData = liveData
        // The owner is the fragment, not the view lifecycle, so this observer is removed only at
        // ON_STOP.
        liveData.observe(this, Observer {
            when (it) {
                // On NoConnection, paging state is reset and the no-network screen opens with
                // slide animations; every other event is ignored.
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    resetAll()
                    findNavController().navigate(
                        R.id.no_network_fragment,
                        null,
                        navOptions {
                            anim {
                                enter = R.anim.enter_from_right
                                exit = R.anim.exit_to_left
                                popEnter = R.anim.enter_from_left
                                popExit = R.anim.exit_to_right
                            }
                        })
                }
                else -> {
                }
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun unsubscribeNetworkConnectivity() {
        // The next ON_START creates and observes a new instance, so the reference is dropped here.
        networkCapabilityLiveData?.removeObservers(this)
        networkCapabilityLiveData = null
    }

    /**
     * Posts to the UI thread and checks isAdded, because the post can run after the fragment has
     * left. The free list is always hidden; the group list shows when its adapter has items, and
     * otherwise the empty text shows.
     */
    private fun handleGroupTrainingResultView() {
        activity?.runOnUiThread {
            if (isAdded) {
                requireView().findViewById<RecyclerView>(R.id.main_free_group_course_recycler_view)
                    ?.isGone = true
                if (mainGroupCourseAdapter.itemCount > 0) {
                    requireView().findViewById<RecyclerView>(R.id.main_group_course_recycler_view)
                        ?.isVisible = true
                    requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view)?.isGone =
                        true
                } else {
                    requireView().findViewById<RecyclerView>(R.id.main_group_course_recycler_view)
                        ?.isGone = true
                    requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view)?.isVisible =
                        true
                }
            }
        }
    }

    /**
     * Mirror of the group handler: the group list is always hidden, and the free list or the empty
     * text shows depending on freeGroupCourseAdapter's item count.
     */
    private fun handleFreeGroupTrainingResultView() {
        activity?.runOnUiThread {
            if (isAdded) {
                requireView().findViewById<RecyclerView>(R.id.main_group_course_recycler_view)
                    ?.isGone = true
                if (freeGroupCourseAdapter.itemCount > 0) {
                    requireView().findViewById<RecyclerView>(R.id.main_free_group_course_recycler_view)
                        ?.isVisible = true
                    requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view)?.isGone =
                        true
                } else {
                    requireView().findViewById<RecyclerView>(R.id.main_free_group_course_recycler_view)
                        ?.isGone = true
                    requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view)?.isVisible =
                        true
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK free-training detail result with data goes further; group detail results and
        // the filter screen's code 100 pass straight to super.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == CourseDetailActivity.FREE_TRAINING_REQUEST_CODE) {
            if (data.hasExtra("extras_book")) {
                if (freeTrainingPosition >= 0) {
                    if (freeGroupCourseAdapter.data.isNullOrEmpty().not()) {
                        // Puts the returned booking at the remembered row and redraws the whole
                        // list.
                        freeGroupCourseAdapter.data.set(
                            freeTrainingPosition,
                            data.getParcelableExtra("extras_book")!!
                        )
                        freeGroupCourseAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
