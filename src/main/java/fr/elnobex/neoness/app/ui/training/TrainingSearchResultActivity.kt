/*
 * Shows the trainings that match one profiling item picked in one filter category, in three lists:
 * a paged online list, a paged list of locked trainings for users who are not customers, and an
 * offline list read from the local database. onCreate reads the intent extras and builds the
 * adapters, then waits for the user LiveData; each user emission loads the saved filter entity,
 * and doRequestWithFilter turns it and the intent's item into a JSON body passed to either the
 * network request or the database query. The scroll listener, the connectivity observer and the
 * filter screen's result all rebuild that body through the same method and share the pagination
 * fields (loading, the main and locked page counters, isLockedApiCalledOnce), which resetUi and
 * resetPagination clear. Analytics events are chosen from selectedFilterCategory and the item id,
 * and a satisfaction prompt leads either to a review flow or to a feedback view through
 * AppSatisfactionViewModel.
 */
package fr.elnobex.neoness.app.ui.training

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.ui.training.adapter.SuggestedFilterTrainingAdapter
import fr.elnobex.neoness.app.ui.training.fragment.LockedTrainingDetailBottomSheetFragment
import fr.elnobex.neoness.app.view.extension.getLevelsArray
import fr.elnobex.neoness.app.view.extension.getProfilingItemIdArray
import fr.elnobex.neoness.app.view.extension.getSportsArray
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.app.viewmodel.FilterViewModel
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.database.scheme.TrainingFilterEntity
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.UserStatus
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlinx.android.synthetic.main.activity_training_search_result.*
import java.util.Locale

class TrainingSearchResultActivity : AppCompatActivity(), LifecycleObserver {

    /**
     * Set to true before each page request and back to false in the result observer, so the scroll
     * listener cannot start a second request for a page that is still pending.
     */
    private var loading: Boolean = false
    /**
     * Page count of the main list from the last fetchTrainingFilter result; it starts at 1, so the
     * first page counts as the last one until the server reports more.
     */
    private var totalPages: Int = 1
    private var currentPage: Int = 1
    /**
     * The locked list keeps its own page counters because it is paged separately, and only after
     * the main list has no more pages.
     */
    private var lockedTotalPages: Int = 1
    private var lockedCurrentPage: Int = 1
    /**
     * Read from the user LiveData. While it is null, doRequestWithFilter ignores the saved filter
     * entity and sends only the intent's item, and the locked list is never requested.
     */
    var userStatus: String? = null
    /**
     * Makes sure the first locked request is sent only once per pagination cycle; resetPagination
     * clears it so a reload can request the locked list again.
     */
    private var isLockedApiCalledOnce = false
    /**
     * Both recycler-view setup methods call addScrollListener; this flag keeps the listener
     * registered only once on the view tree observer.
     */
    private var isScrollListenerAdded = false
    /**
     * Starts from the "arg_network" extra; after that the connectivity observer updates it. It
     * decides which adapter, data source and result views are used.
     */
    internal var isNetworkAvailable: Boolean = true
    internal lateinit var mainTrainingAdapter: SuggestedFilterTrainingAdapter
    private lateinit var lockedTrainingAdapter: SuggestedFilterTrainingAdapter
    internal lateinit var offlineTrainingAdapter: SuggestedFilterTrainingAdapter
    /**
     * The saved filter read from the database for the current item and category. When it is null,
     * only the intent's item goes into the request.
     */
    var filterEntity: TrainingFilterEntity? = null
    /**
     * The training and row opened in the detail screen, kept so trainingResult can update the
     * favorite state of that same row when the detail screen returns.
     */
    private var selectedTraining: MinimalTraining? = null
    private var isFromFilter: Boolean = false
    private lateinit var filterItem: ProfilingItem
    /**
     * Stays -1 until a row is clicked.
     */
    private var selectedTrainingPosition: Int = -1
    /**
     * One of the TRAINING_FILTER_TYPE_* values, read from the intent. It decides which request key
     * is forced to the intent's item and which tracking branch runs.
     */
    private var selectedFilterCategory: Int = 0

    /**
     * Created on first use in subscribeNetworkConnectivity and bound to the system
     * ConnectivityManager.
     */
    private val networkEvent: NetworkCapabilityLiveData by lazy {
        NetworkCapabilityLiveData(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager, this@TrainingSearchResultActivity)
    }
    /**
     * Obtained through ViewModelProvider with the activity as owner, so the same instance is
     * returned after the activity is recreated.
     */
    val userViewModel: UserViewModel by lazy { ViewModelProvider(this@TrainingSearchResultActivity, UserViewModel.Factory(this@TrainingSearchResultActivity)).get(UserViewModel::class.java) }
    val viewModel: TrainingViewModel by lazy { ViewModelProvider(this@TrainingSearchResultActivity, TrainingViewModel.Factory(this@TrainingSearchResultActivity)).get(TrainingViewModel::class.java) }
    private val filterViewModel: FilterViewModel by lazy { ViewModelProvider(this@TrainingSearchResultActivity, FilterViewModel.Factory(this@TrainingSearchResultActivity)).get(FilterViewModel::class.java) }
    /**
     * Runs on every scroll change in the tree. diff is the distance between the bottom of the
     * scroll view's last child and the bottom of the visible area, so 0 means the end of the
     * content has been reached. Example: child bottom 2400, view height 800 and scrollY 1600 give
     * diff 0.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        val view: View? = training_nested_scroll_view?.getChildAt(training_nested_scroll_view?.childCount?.minus(1) ?: 0)
        val diff = (view?.bottom ?: 0) - ((training_nested_scroll_view?.height ?: 0) + (training_nested_scroll_view?.scrollY
                ?: 0))
        if (diff == 0) {
            // The main list has pages left, so the next one is requested and appended. Example:
            // currentPage 1 and totalPages 3 request page 2. A total of 0 pages never triggers a
            // request.
            if (currentPage < totalPages && totalPages != 0) {
                if (!loading) {
                    loading = true
                    currentPage += 1
                    // The body is rebuilt from the current filter each time, so every page is sent
                    // with the same criteria and only the page number changes.
                    doRequestWithFilter(userStatus) { subscribeAllFilterTraining(true, it) }
                }
            } else if (isLockedApiCalledOnce && lockedCurrentPage < lockedTotalPages && !loading) {
                // Once the main list is complete, a non-customer pages on through the locked list.
                loading = true
                // The locked counter moves forward only when no main-list page is left, so both
                // lists never load at the same time.
                lockedCurrentPage += 1
                doRequestWithFilter(userStatus) { subscribeLockedTraining(true, it) }
            }
        }
    }

    internal val offlineViewModel: OfflineViewModel by lazy { ViewModelProvider(this@TrainingSearchResultActivity, OfflineViewModel.Factory(this@TrainingSearchResultActivity)).get(OfflineViewModel::class.java) }


    /**
     * The listener is removed from the view tree observer before the views are destroyed, so the
     * observer no longer holds a lambda that refers to this activity.
     */
    override fun onDestroy() {
        training_nested_scroll_view?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        super.onDestroy()

    }

    /**
     * Each time the screen comes back, sends a generic screen view with fixed category parameters,
     * then the screen event specific to the item through tracking.
     */
    override fun onResume() {
        super.onResume()
        //Tracking Firebase Screen
        val params = Bundle()
        params.putString("categorie", "Activités")
        params.putString("sous_categorie", "Trainings")
        NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        tracking(EXTRA_KEY_SCREEN_TRACKING)


    }



    /**
     * The layout must be set before the synthetic view references are used. The caller must pass
     * EXTRA_KEY_FILTER_PROFILING_ITEM, because the non-null cast below throws when it is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_search_result)
        setSupportActionBar(search_tool_bar)
        @Suppress("LeakingThis")
        lifecycle.addObserver(this)
        // A missing "arg_network" extra counts as online.
        isNetworkAvailable = intent.extras?.getBoolean("arg_network") ?: true
        filterItem = intent.extras?.get(EXTRA_KEY_FILTER_PROFILING_ITEM) as ProfilingItem
        // When the category extra is missing the value is 0, which matches no
        // TRAINING_FILTER_TYPE_* constant: no request key is forced and tracking sends nothing.
        selectedFilterCategory = intent.extras?.getInt(EXTRA_KEY_TRAINING_FILTER_CATEGORY) ?: 0

        //setup Toolbar
        search_tool_bar.setNavigationIcon(R.drawable.ic_arrow_back)
        search_tool_bar.setNavigationOnClickListener { onBackPressed() }
        title = null
        // verticalOffset goes from 0 when the bar is fully expanded to minus totalScrollRange when
        // it is fully collapsed. The collapsing toolbar shows the title only in the fully
        // collapsed state.
        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // -1 means the range has not been read yet; it is cached on the first callback, when
            // the layout has been measured.
            var scrollRange = -1
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = app_bar_layout.totalScrollRange
                }
                if (scrollRange + verticalOffset == 0) {
                    training_search_collapsing_toolbar?.title = title
                } else {
                    training_search_collapsing_toolbar?.title = ""
                }
                // The sign test takes the absolute value of the offset, so alpha = 1 - |offset| /
                // range. Example: range 400 and offset -100 give 0.75, and a fully collapsed bar
                // gives 0.
                search_inactive_image_view.alpha = 1 - ((verticalOffset * if (verticalOffset >= 0) 1 else -1).toFloat() / scrollRange.toFloat())
            }
        })


        // The adapters must exist before the user observer calls fetchFilterTrainingEntityFromDb,
        // whose results are submitted to them.
        initFilterRecyclerView()
        initCustomerTrainingRecyclerView()
        // Each user emission stores the status and reloads the filter and the first page. In
        // onCreate this is the only place where the initial load starts.
        userViewModel.user.observe(this@TrainingSearchResultActivity, Observer {
            userStatus = it.user?.userStatus
            fetchFilterTrainingEntityFromDb()
        })

        // Binds the progress bar and error toasts to the ViewModel's network states.
        subscribeUi()
    }

    private fun addScrollListener() {
        if (!isScrollListenerAdded) {
            training_nested_scroll_view?.viewTreeObserver?.addOnScrollChangedListener(scrollListener)
            isScrollListenerAdded = true
        }
    }


    /**
     * Called from onStart, so the click listener is set again on each start. The filter screen
     * gets the current category, item and network flag, plus the duration list copied from this
     * activity's own intent.
     */
    private fun initFilterButton() {
        filter_button.setOnClickListener {
            isFromFilter = true
            filterResult.launch(Intent(this, FilterActivity::class.java).apply {
                putExtra("filter_type", FilterType.Training.filterType)
                putExtra(EXTRA_KEY_TRAINING_FILTER_CATEGORY, selectedFilterCategory)
                putExtra(EXTRA_KEY_FILTER_PROFILING_ITEM, filterItem)
                putExtra("arg_network", isNetworkAvailable)
                putParcelableArrayListExtra(
                    EXTRA_KEY_DURATION_LIST,
                    intent.extras?.getParcelableArrayList(EXTRA_KEY_DURATION_LIST)
                )
            })
        }
    }

    /**
     * Only a RESULT_OK result that carries data triggers a reload: the lists and pagination are
     * cleared, and the filter entity is read again from the database before page 1 is requested.
     * Other results leave the lists as they are.
     */
    private val filterResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK && it.data != null) {
            resetUi()
            fetchFilterTrainingEntityFromDb()
        }
    }

    /**
     * Builds the online and offline adapters with the same pair of handlers, a row click and a
     * favorite toggle; they differ only in the adapter that gets updated.
     */
    private fun initFilterRecyclerView() {
        //init RecyclerView
        training_by_user_type_recycler_view.apply {
            mainTrainingAdapter = SuggestedFilterTrainingAdapter(
                { training: MinimalTraining, position: Int ->
                    selectedTraining = training
                    selectedTrainingPosition = position
                    // The training, category and item are passed to the detail screen; its result
                    // comes back in trainingResult, which uses selectedTraining and
                    // selectedTrainingPosition set just above.
                    trainingResult.launch(Intent(this@TrainingSearchResultActivity, TrainingDetailsActivity::class.java).apply {
                        putExtra("extra_key_training_id", training.id)
                        putExtra("key_training_filter_category_type", selectedFilterCategory)
                        putExtra("key_training_filter_item_type", filterItem)
                        putExtra("arg_network", isNetworkAvailable)
                    })
                    // Any type other than EXTRA_KEY_SCREEN_TRACKING makes tracking send the click
                    // event with this training's fields.
                    tracking(EXTRA_KEY_EVENT_TRACKING, training)
                },
                { training: MinimalTraining, position: Int ->
                    if (isNetworkAvailable) {
                        // Online, the row is updated only when the add/remove call reports
                        // success, so a failed call leaves the heart icon unchanged.
                        viewModel.addOrRemoveFavoriteTraining(training) { isSuccess ->
                            if (isSuccess) mainTrainingAdapter.onTrainingFavoriteUpdated(training, position)
                        }
                    } else {
                        // Offline, the favorite is looked up in the local database. Only an
                        // existing favorite is deleted and its row updated; when none is found
                        // nothing changes.
                        offlineViewModel.fetchFavoriteFromDatabase(training.id, 2) { favorite ->
                            if (favorite != null) {
                                offlineViewModel.deleteFavoriteFromDatabase(favorite) {
                                    mainTrainingAdapter.onTrainingFavoriteUpdated(training, position)
                                }
                            }
                        }
                    }
                })
            adapter = mainTrainingAdapter
            // The count check stops a second decoration from being added if this setup runs again
            // on the same view, which would double the spacing.
            if (itemDecorationCount == 0) {
                addItemDecoration(SuggestedFilterTrainingAdapter.Decoration())
            }
        }
        // Registers the pagination listener; the flag inside makes later calls do nothing.
        addScrollListener()

        // Offline list: same handlers as the main list, but they update offlineTrainingAdapter,
        // which is filled from the database by subscribeTrainingsDB.
        offline_training_by_user_type_recycler_view.apply {
            offlineTrainingAdapter =
                    SuggestedFilterTrainingAdapter(
                            { training: MinimalTraining, position: Int ->
                                selectedTraining = training
                                selectedTrainingPosition = position
                                trainingResult.launch(Intent(this@TrainingSearchResultActivity, TrainingDetailsActivity::class.java).apply {
                                    putExtra("extra_key_training_id", training.id)
                                    putExtra("key_training_filter_category_type", selectedFilterCategory)
                                    putExtra("key_training_filter_item_type", filterItem)
                                    putExtra("arg_network", isNetworkAvailable)
                                })
                                tracking(EXTRA_KEY_EVENT_TRACKING, training)
                            },
                            { training: MinimalTraining, position: Int ->
                                if (isNetworkAvailable) {
                                    viewModel.addOrRemoveFavoriteTraining(training) { isSuccess ->
                                        if (isSuccess) offlineTrainingAdapter.onTrainingFavoriteUpdated(training, position)
                                    }
                                } else {
                                    offlineViewModel.fetchFavoriteFromDatabase(training.id, 2) { favorite ->
                                        if (favorite != null) {
                                            offlineViewModel.deleteFavoriteFromDatabase(favorite) {
                                                offlineTrainingAdapter.onTrainingFavoriteUpdated(training, position)
                                            }
                                        }
                                    }
                                }
                            })
            adapter = offlineTrainingAdapter
            if (itemDecorationCount == 0) {
                addItemDecoration(SuggestedFilterTrainingAdapter.Decoration())
            }
        }
    }

    /**
     * The locked adapter is created with isLocked = true. A click shows a bottom sheet for the
     * training instead of the detail screen, and favorites do nothing.
     */
    private fun initCustomerTrainingRecyclerView() {
        locked_training_recycler_view.apply {
            lockedTrainingAdapter = SuggestedFilterTrainingAdapter(
                { training: MinimalTraining, _: Int ->
                    LockedTrainingDetailBottomSheetFragment.newInstance().apply {
                        setTraining(training)
                    }.also {
                        it.show(supportFragmentManager, "LockedTrainingDetailBottomSheetFragment")
                    }
                },
                // no favorite action on locked trainings
                { _: MinimalTraining, _: Int -> },
                isLocked = true
            )
            adapter = lockedTrainingAdapter
            if (itemDecorationCount == 0) {
                addItemDecoration(SuggestedFilterTrainingAdapter.Decoration())
            }
        }
        // The scroll listener is already registered by initFilterRecyclerView at this point, so
        // this call does nothing.
        addScrollListener()
    }

    /**
     * Called from onStart. The isInitialized check guards the lateinit filterItem. The item's name
     * is also set as the activity title, which the offset listener copies into the collapsing
     * toolbar when it is fully collapsed.
     */
    fun initUi() {
        if (::filterItem.isInitialized) {
            GlideApp.with(search_inactive_image_view).load(filterItem.imageActive).into(search_inactive_image_view)
            search_title_text_view.text = filterItem.name
            title = filterItem.name
            // The filter type extra is lowercased with the French locale before it is inserted
            // into the subtitle string.
            search_sub_title_text_view.text = getString(R.string.neoness_training_search_result_sub_title_text, intent.extras?.getString(EXTRA_KEY_FILTER_TYPE)?.toLowerCase(Locale.FRANCE))
        }
    }

    /**
     * Reads the saved filter for the item id and category, stores it in filterEntity, then builds
     * the body. isNetworkAvailable is read when the callback runs: online loads page 1 into the
     * main list, offline queries the database.
     */
    private fun fetchFilterTrainingEntityFromDb() {
        filterViewModel.fetchTrainingFilterFromDatabase(filterItem.id, selectedFilterCategory) { filter ->
            filterEntity = filter
            doRequestWithFilter(userStatus) {
                if (isNetworkAvailable) {
                    subscribeAllFilterTraining(false, it)
                } else {
                    subscribeTrainingsDB(it)
                }
            }
        }
    }

    /**
     * Builds the JSON request body and passes it to requestBlock right away. With a saved filter
     * and a known user status, each list from the filter is copied, but the key of the current
     * category is always replaced by the intent's single item. Example: with category
     * TRAINING_FILTER_TYPE_GOAL, body zones [a, b] and goals [c] in the filter give "body_zones"
     * [a, b] and "goals" [filterItem].
     */
    private fun doRequestWithFilter(userType: String?, requestBlock: (JsonObject) -> Unit) {
        val filter = filterEntity
        if (filter != null && userType != null) {
            val filterJson = JsonObject()
            if (selectedFilterCategory != TRAINING_FILTER_TYPE_BODY_ZONE) {
                // Null or empty lists leave the key out of the body instead of sending an empty
                // array; the same rule holds for each key below.
                if (filter.bodyZones != null && filter.bodyZones!!.isNotEmpty()) {
                    filterJson.add("body_zones", filter.bodyZones.getProfilingItemIdArray())
                }
            } else {
                filterJson.add("body_zones", listOf(filterItem).getProfilingItemIdArray())
            }

            if (selectedFilterCategory != TRAINING_FILTER_TYPE_GOAL) {
                if (filter.goals != null && filter.goals!!.isNotEmpty()) {
                    filterJson.add("goals", filter.goals.getProfilingItemIdArray())
                }
            } else {
                filterJson.add("goals", listOf(filterItem).getProfilingItemIdArray())
            }

            if (selectedFilterCategory != TRAINING_FILTER_TYPE_SPORT) {
                if (filter.sports != null && filter.sports!!.isNotEmpty()) {
                    // Sports go through getSportsArray with the filter's specialities; in the
                    // forced case the intent's item also gets those specialities.
                    filterJson.add("sports", filter.sports.getSportsArray(filter.specialities))
                }
            } else {
                filterJson.add("sports", listOf(filterItem).getSportsArray(filter.specialities))
            }

            // A level is sent only when it is above 0; null and 0 leave "levels" out.
            if ((filter.level ?: 0) > 0) {
                filterJson.add("levels", filter.level?.let { it.getLevelsArray() })
            }

            if (selectedFilterCategory != TRAINING_FILTER_TYPE_PLACES) {
                if (filter.places != null && filter.places!!.isNotEmpty()) {
                    filterJson.add("places", filter.places.getProfilingItemIdArray())
                }
            } else {
                filterJson.add("places", listOf(filterItem).getProfilingItemIdArray())
            }

            if (selectedFilterCategory != TRAINING_FILTER_TYPE_DURATION) {
                if (filter.durations != null && filter.durations!!.isNotEmpty()) {
                    filterJson.add("durations", filter.durations.getProfilingItemIdArray())
                }
            } else {
                filterJson.add("durations", listOf(filterItem).getProfilingItemIdArray())
            }
            // Each call creates a new JsonObject, so callers that add fields to it (such as
            // "is_locked") never change the body of another request.
            requestBlock(filterJson)
        } else {
            // Used when there is no saved filter or the user status is not known yet: the body
            // holds only the intent's item under the key of its category, and any other category
            // value gives an empty body.
            val filterJson = JsonObject()
            when (selectedFilterCategory) {
                TRAINING_FILTER_TYPE_PLACES -> filterJson.add("places", listOf(filterItem).getProfilingItemIdArray())
                TRAINING_FILTER_TYPE_DURATION -> filterJson.add("durations", listOf(filterItem).getProfilingItemIdArray())
                TRAINING_FILTER_TYPE_BODY_ZONE -> filterJson.add("body_zones", listOf(filterItem).getProfilingItemIdArray())
                TRAINING_FILTER_TYPE_GOAL -> filterJson.add("goals", listOf(filterItem).getProfilingItemIdArray())
                // No specialities are available without a saved filter, so an empty list is
                // passed.
                TRAINING_FILTER_TYPE_SPORT -> filterJson.add("sports", listOf(filterItem).getSportsArray(listOf()))
            }
            requestBlock(filterJson)
        }
    }

    private fun resetUi() {
        // A null adapter data list counts as empty, so the reset branch runs only when one of the
        // two lists actually shows rows.
        val exist = mainTrainingAdapter.data?.isNotEmpty() ?: false || lockedTrainingAdapter.data?.isNotEmpty() ?: false
        if (exist) {
            // Both lists are emptied and the locked section hidden, so the next first-page results
            // replace them. Pagination is reset on both branches, so the next request starts at
            // page 1 and the locked list may be requested again.
            mainTrainingAdapter.submitList(emptyList())
            lockedTrainingAdapter.submitList(emptyList())
            non_customer_layout.visibility = View.GONE
            training_nested_scroll_view.scrollTo(0, 0)
        } else {
            resetPagination()
        }


        resetPagination()
    }

    /**
     * Observes the result for currentPage: the first page replaces the main list, later pages are
     * appended, and totalPages takes the reported count. For a non-customer, the first locked page
     * is then chained. Example: with totalPages 2, page 1 loads, scrolling loads page 2, and since
     * 2 >= 2 locked page 1 is requested; with totalPages 1 the locked request follows the first
     * page right away.
     */
    internal fun subscribeAllFilterTraining(append: Boolean, requestBlock: JsonObject) {
        viewModel.fetchTrainingFilter(requestBlock, currentPage).observe(this, Observer {
            // Cleared before the locked check below, which may set it again for the chained
            // request.
            loading = false
            totalPages = it.first as Int
            if (!append) {
                mainTrainingAdapter.submitList(it.second as MutableList<MinimalTraining>)
            } else {
                mainTrainingAdapter.appendList(it.second as MutableList<MinimalTraining>)
            }
            // Visibility is recomputed after every change to the main list.
            handleResultsView()
            // A non-customer gets the trainings of the same filter that need a subscription, as
            // locked rows below the main list, once the main list has no more pages.
            if (currentPage >= totalPages && !isLockedApiCalledOnce && userStatus != null && userStatus != UserStatus.Customer.status) {
                isLockedApiCalledOnce = true
                // Set before the chained call so the scroll listener waits until the first locked
                // page has arrived.
                loading = true
                doRequestWithFilter(userStatus) { subscribeLockedTraining(false, it) }
            }
        })
    }

    /**
     * Same request as the main list with "is_locked" set, paged with the locked counters.
     */
    private fun subscribeLockedTraining(append: Boolean, requestBlock: JsonObject) {
        // Adds the locked flag to the body just built by doRequestWithFilter; otherwise the
        // request is the same as the main list's.
        requestBlock.addProperty("is_locked", true)
        viewModel.fetchTrainingFilter(requestBlock, lockedCurrentPage).observe(this, Observer {
            loading = false
            // The locked page count is stored separately, so the scroll listener can keep paging
            // this list after the main list is done.
            lockedTotalPages = it.first
            if (!append) {
                lockedTrainingAdapter.submitList(it.second)
            } else {
                lockedTrainingAdapter.appendList(it.second)
            }
            // The locked section is visible only when it has at least one row.
            non_customer_layout.visibility = if (lockedTrainingAdapter.itemCount > 0) View.VISIBLE else View.GONE
        })
    }

    /**
     * Brings both lists back to page 1 out of 1, clears the loading flag and allows a new locked
     * request.
     */
    private fun resetPagination() {
        currentPage = 1
        totalPages = 1
        lockedCurrentPage = 1
        lockedTotalPages = 1
        loading = false
        isLockedApiCalledOnce = false
    }

    /**
     * Offline results are not paged: the whole query result replaces the offline list, then the
     * visible views are updated.
     */
    internal fun subscribeTrainingsDB(requestBlock: JsonObject) {
        viewModel.getAllTrainingsFromDB(requestBlock) { trainings: List<MinimalTraining> ->
            offlineTrainingAdapter.submitList(trainings)
            handleResultsView()
        }
    }

    /**
     * Runs on each start: header, filter button, then the connectivity observer, which removes its
     * previous observers first.
     */
    override fun onStart() {
        super.onStart()
        initUi()
        initFilterButton()
        subscribeNetworkConnectivity()
    }

    /**
     * On RESULT_OK with data, the "extra_key_is_favorite" value (false when missing) is copied
     * into selectedTraining, and its row is refreshed in whichever adapter matches the current
     * network mode.
     */
    private val trainingResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.let { intent ->
                selectedTraining?.isFavorite = intent.getBooleanExtra("extra_key_is_favorite", false)
                if (isNetworkAvailable) {
                    selectedTraining?.let { training ->
                        mainTrainingAdapter.onTrainingFavoriteUpdated(training, selectedTrainingPosition, true)
                    }
                } else {
                    selectedTraining?.let { training ->
                        offlineTrainingAdapter.onTrainingFavoriteUpdated(training, selectedTrainingPosition, true)
                    }
                }
            }
        }
    }

    fun subscribeNetworkConnectivity() {
        // Earlier observers are removed before adding a new one, so repeated onStart calls leave
        // exactly one observer.
        networkEvent.removeObservers(this)
        // Only a change of state reloads. The comparison uses the flag's old value, which is
        // updated after the reload starts, so repeated events of the same kind only set the flag.
        // Example: a ConnectionActive event while offline clears the lists and requests page 1
        // from the network.
        networkEvent.observe(this, Observer { event ->
            when (event) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    if (isNetworkAvailable) {
                        resetUi()
                        // Going offline clears the online lists and pagination, then fills the
                        // offline list from the database with the same filter body.
                        doRequestWithFilter(userStatus) { subscribeTrainingsDB(it) }

                    }
                    isNetworkAvailable = false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    if (!isNetworkAvailable) {
                        resetUi()
                        doRequestWithFilter(userStatus) { subscribeAllFilterTraining(false, it) }
                    }
                    isNetworkAvailable = true
                }
            }
        })
    }

    /**
     * Shows the progress bar while loading and hides it on success or error. An error shows a
     * toast with its message resource, except for the three generic resources listed below, which
     * stay silent.
     */
    private fun subscribeUi() {
        viewModel.networkStates.observe(this@TrainingSearchResultActivity, Observer { event ->
            when (event) {
                is NetworkEvent.Loading -> {
                    training_filter_progress_bar.visibility = View.VISIBLE
                }
                is NetworkEvent.Success -> {
                    training_filter_progress_bar.visibility = View.GONE
                }
                is NetworkEvent.Error -> {
                    training_filter_progress_bar.visibility = View.GONE
                    if (event.res != R.string.api_error_data_empty_generic_message
                            && event.res != R.string.api_error_generic_message
                            && event.res != R.string.network_error_message) {
                        Toast.makeText(this@TrainingSearchResultActivity, event.res, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * type EXTRA_KEY_SCREEN_TRACKING sends a screen event to both analyticsFirebaseScreenTracking
     * and trackingBatchEvent; any other type sends trackData with the training. The key depends on
     * selectedFilterCategory and then filterItem.id, and ids that are not listed send nothing.
     * Example: category TRAINING_FILTER_TYPE_DURATION with id 3 gives "trainings_time_30_60mins"
     * for the screen and "training_time_30_60mins" for a click.
     */
    fun tracking(type: String, training: MinimalTraining? = null) {

        when (selectedFilterCategory) {
            // tracking Health & Objectif
            TRAINING_FILTER_TYPE_GOAL -> {
                // Goal items are matched by filterItem.id; only the ids listed below send events.
                when (filterItem.id) {
                    1 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_goal_loose_weight")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_goal_loose_weight")
                        } else {
                            trackData("training_goal_loose_weight", training)
                        }
                    }
                    2 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_goal_sculpt_body")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_goal_sculpt_body")
                        } else {
                            trackData("training_goal_sculpt_body", training)
                        }
                    }

                    // Ids 3 and 4 share one event name.
                    3, 4 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_goal_opti_prep")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_goal_opti_prep")
                        } else {
                            trackData("training_goal_opti_prep", training)
                        }
                    }

                    5 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_goal_keep_fit")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_goal_keep_fit")
                        } else {
                            trackData("training_goal_keep_fit", training)
                        }
                    }

                }
            }
            // tracking SPORTS
            TRAINING_FILTER_TYPE_SPORT -> {
                // Sport ids are not contiguous; any id that is not listed sends nothing.
                when (filterItem.id) {
                    16 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_sport_musculation")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_sport_musculation")
                        } else {
                            trackData("training_sport_musculation", training)
                        }
                    }
                    17 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_sport_caf")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_sport_caf")
                        } else {
                            trackData("training_sport_caf", training)
                        }
                    }
                    18 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            // In this branch, the screen, batch and click keys differ in more than
                            // the "trainings"/"training" prefix, so each string has to be changed
                            // on its own.
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_sport_funct_training")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("training_sport_funct_training")
                        } else {
                            trackData("training_sport_functional_training", training)
                        }
                    }
                    19 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_sport_hiit")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_sport_hiit")
                        } else {
                            trackData("training_sport_hiit", training)
                        }
                    }
                    20 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_sport_running")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_sport_running")
                        } else {
                            trackData("training_sport_running", training)
                        }
                    }
                    22 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_sport_cycling")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_sport_cycling")
                        } else {
                            trackData("training_sport_cycling", training)
                        }
                    }
                    25 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_sport_yoga")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_sport_yoga")
                        } else {
                            trackData("training_sport_yoga", training)
                        }
                    }
                }
            }
            //tracking BODY ZONES
            TRAINING_FILTER_TYPE_BODY_ZONE -> {
                // Body-zone screen events are sent to Firebase under "bodyzone" names and to
                // trackingBatchEvent under "bz" names. Ids 5, 6 and 13 send nothing.
                when (filterItem.id) {
                    1 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_full_body")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_full_body")
                        } else {
                            trackData("training_bz_full_body", training)
                        }
                    }
                    2 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_up_body")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_up_body")
                        } else {
                            trackData("training_bz_up_body", training)
                        }
                    }

                    3 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_bottom_body")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_bottom_body")
                        } else {
                            trackData("training_bz_bottom_body", training)
                        }
                    }

                    4 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_abdos")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_abdos")
                        } else {
                            trackData("training_bz_abdos", training)
                        }
                    }

                    7 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_biceps")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_biceps")
                        } else {
                            trackData("training_bz_biceps", training)
                        }
                    }

                    8 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_dos")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_dos")
                        } else {
                            trackData("training_bz_dos", training)
                        }
                    }

                    9 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_epaules")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_epaules")
                        } else {
                            trackData("training_bz_epaules", training)
                        }
                    }

                    10 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            // Unlike the other body-zone branches, this one uses the "bodyzone"
                            // form for the batch key and the click key too.
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_fessiers")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bodyzone_fessiers")
                        } else {
                            trackData("training_bodyzone_fessiers", training)
                        }
                    }

                    11 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_ischios")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_ischios")
                        } else {
                            trackData("training_bz_ischios", training)
                        }
                    }

                    12 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_lombaires")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_lombaires")
                        } else {
                            trackData("training_bz_lombaires", training)
                        }
                    }

                    14 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_pectoraux")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_pectoraux")
                        } else {
                            trackData("training_bz_pectoraux", training)
                        }
                    }

                    15 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_quadriceps")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_quadriceps")
                        } else {
                            trackData("training_bz_quadriceps", training)
                        }
                    }

                    16 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_bodyzone_triceps")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_bz_triceps")
                        } else {
                            trackData("training_bz_triceps", training)
                        }
                    }
                }
            }
            // tracking Duration

            TRAINING_FILTER_TYPE_DURATION -> {
                // Duration items 1 to 4; other ids send nothing.
                when (filterItem.id) {
                    1 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_time_less_15mins")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_time_less_15mins")
                        } else {
                            trackData("training_time_less_15mins", training)
                        }
                    }
                    2 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_time_15_30mins")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_time_15_30mins")
                        } else {
                            trackData("training_time_15_30mins", training)
                        }
                    }
                    3 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_time_30_60mins")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_time_30_60mins")
                        } else {
                            trackData("training_time_30_60mins", training)
                        }
                    }
                    4 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_time_up_60mins")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_time_up_60mins")
                        } else {
                            trackData("training_time_up_60mins", training)
                        }
                    }
                }
            }
            // tracking places
            TRAINING_FILTER_TYPE_PLACES -> {

                // Place items 1 to 3; other ids send nothing.
                when (filterItem.id) {
                    1 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_at_home")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_at_home")
                        } else {
                            trackData("training_at_home", training)
                        }
                    }
                    2 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_outdoor")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_outdoor")
                        } else {
                            trackData("training_outdoor", training)
                        }
                    }
                    3 -> {
                        if (type == EXTRA_KEY_SCREEN_TRACKING) {
                            NeonessApplication.analyticsFirebaseScreenTracking("trainings_in_club")
                            // Batch.
                            NeonessApplication.trackingBatchEvent("trainings_in_club")
                        } else {
                            trackData("training_in_club", training)
                        }
                    }
                }
            }
        }

    }


    /**
     * Sends the same list of single-entry maps to the Firebase event and to
     * trackingBatchEventwithData. Each value is turned into text with toString, so a null training
     * or field appears as the text "null".
     */
    private fun trackData(
        key: String,
        training: MinimalTraining?
    ) {
        // Firebase.
        val params: ArrayList<Map<String, String>> = ArrayList()
        params.add(mutableMapOf("id" to training?.id.toString()))
        params.add(mutableMapOf("name" to training?.name.toString()))
        params.add(mutableMapOf("sport" to training?.sport?.name.toString()))
        params.add(mutableMapOf("duration" to training?.duration.toString()))
        params.add(mutableMapOf("level" to training?.level.toString()))
        NeonessApplication.analyticsFirebaseEvent(key, params)
        // Batch.
        NeonessApplication.trackingBatchEventwithData(key, params)
    }

    /**
     * Extra keys shared with the screens this activity launches and is launched by. The
     * TRAINING_FILTER_TYPE_* values are the ones compared with selectedFilterCategory.
     */
    companion object {
        const val EXTRA_KEY_SCREEN_TRACKING = "Screen_Tracking"
        const val EXTRA_KEY_DURATION_LIST = "extra_key_duration_list"
        const val EXTRA_KEY_EVENT_TRACKING = "Event_Tracking"
        const val EXTRA_KEY_FILTER_PROFILING_ITEM = "extra_key_filter"
        const val EXTRA_KEY_FILTER_TYPE = "extra_key_filter_type"
        const val EXTRA_KEY_TRAINING_FILTER_CATEGORY: String = "extra_key_training_filter_category_type"
        const val TRAINING_FILTER_TYPE_BODY_ZONE: Int = 3
        const val TRAINING_FILTER_TYPE_GOAL: Int = 1
        const val TRAINING_FILTER_TYPE_SPORT: Int = 2
        const val TRAINING_FILTER_TYPE_DURATION: Int = 4
        const val TRAINING_FILTER_TYPE_PLACES: Int = 5
    }

    /**
     * Online: the main list or the no-result text is shown depending on its row count, the offline
     * list is hidden and the scroll view shown. Offline: the scroll view is hidden, the offline
     * list shown, and the no-result text follows the offline row count.
     */
    private fun handleResultsView() {
        if (isNetworkAvailable) {
            when {
                mainTrainingAdapter.itemCount > 0 -> {
                    training_by_user_type_recycler_view.visibility = View.VISIBLE
                    no_result_text_view.visibility = View.GONE
                }
                else -> {
                    training_by_user_type_recycler_view.visibility = View.GONE
                    no_result_text_view.visibility = View.VISIBLE

                }
            }
            offline_training_by_user_type_recycler_view.visibility = View.GONE
            training_nested_scroll_view.visibility = View.VISIBLE

        } else {
            offline_training_by_user_type_recycler_view.visibility = View.VISIBLE
            training_nested_scroll_view.visibility = View.GONE
            when {
                offlineTrainingAdapter.itemCount > 0 -> {
                    no_result_text_view.visibility = View.GONE
                }
                else -> {
                    no_result_text_view.visibility = View.VISIBLE
                }
            }
        }
    }

    // Satisfaction Handle

    private val satisfactionViewModel: AppSatisfactionViewModel by lazy {
        // Created on first use, the first time the satisfaction flow runs.
        ViewModelProvider(this, AppSatisfactionViewModel.Factory(this)).get(
            AppSatisfactionViewModel::class.java
        )
    }

    /**
     * The prompt is shown only when the app has not been rated and compareVersionCode returns
     * true. If the user answered "not yet" before, it is shown only once getNotYetDifference
     * returns true, and the current date is saved again so the next wait starts from now.
     */
    internal fun handleSatisfaction(source: String) {
        if (!satisfactionViewModel.isAppRated &&
            satisfactionViewModel.compareVersionCode()
        ) {
            if (!satisfactionViewModel.isRateNotYet) {
                handleSatisfactionView(source)
            } else if (satisfactionViewModel.getNotYetDifference()) {
                satisfactionViewModel.saveCurrentDate()
                handleSatisfactionView(source)
            }
        }
    }

    /**
     * Shows the satisfaction view. Each of its three answers updates the rating state and sends an
     * event tagged with source.
     */
    private fun handleSatisfactionView(source: String) {
        showSatisfactionView(
            object : UserSatisfactionFragment.OnSubmitListener {
                // A satisfied user is sent to the review flow; isAppRated is set only when that
                // flow reports success.
                override fun onPositiveClicked() {
                    launchReviewFlow()
                    eventTracking(
                        source,
                        "click_store_ranking_satisfied",
                        "store_ranking_satisfied"
                    )
                }

                // Saves the current version code and marks the app as not rated, then opens the
                // feedback view.
                override fun onNegativeClicked() {
                    satisfactionViewModel.setCurrentVersionCode()
                    satisfactionViewModel.isAppRated = false
                    openNotSatisfiedView(
                        object : NotSatisfactionFragment.OnNonSatisfactionListener {
                            // nothing to do once the feedback view is handled
                            override fun onSubmitClicked() {
                            }
                        }
                    )
                    eventTracking(
                        source,
                        "click_store_ranking_unsatisfied",
                        "store_ranking_unsatisfied"
                    )
                }

                // Marks the answer as "not yet" and saves the date, so handleSatisfaction waits
                // until getNotYetDifference returns true before asking again.
                override fun onCancelClicked() {
                    satisfactionViewModel.isRateNotYet = true
                    satisfactionViewModel.saveCurrentDate()
                    eventTracking(
                        source,
                        "click_store_ranking_undecided",
                        "store_ranking_undecided"
                    )
                }
            }
        )
    }

    /**
     * A success callback marks the app as rated whatever result.isSuccessful and result.isComplete
     * contain; both are only logged. A failure shows the exception message as a toast and leaves
     * isAppRated unchanged.
     */
    private fun launchReviewFlow() {
        iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", "" + result.isSuccessful)
                Log.e("result", "" + result.isComplete)
                satisfactionViewModel.isAppRated = true

            }

            override fun onLaunchFlowFailed(exception: Exception) {
                Toast.makeText(
                    this@TrainingSearchResultActivity,
                    exception.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Sends one event with the same "source" parameter to Firebase under firebaseTag and to
     * trackingBatchEventwithData under batchTag.
     */
    private fun eventTracking(source: String, firebaseTag: String, batchTag: String) {
        // Firebase.
        NeonessApplication.analyticsFirebaseEvent(
            firebaseTag,
            arrayListOf(mutableMapOf("source" to source))
        )
        // Batch.
        NeonessApplication.trackingBatchEventwithData(
            batchTag,
            arrayListOf(mutableMapOf("source" to source))
        )
    }

}
