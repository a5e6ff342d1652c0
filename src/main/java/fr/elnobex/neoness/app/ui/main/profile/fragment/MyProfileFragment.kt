/*
 * Shows the signed-in user's profile screen as three tabs (profile, planning, formula) drawn by a
 * single MyProfileTabAdapter in one RecyclerView. onViewCreated builds the adapter with its click
 * callbacks, applies any deep-link arguments and calls subscribeUi, which fetches the user and
 * then starts separate loaders for statistics, badges, bookings, past events and favourites; each
 * loader's callback feeds its result into the adapter. Methods marked @OnLifecycleEvent(ON_START)
 * wire the tab, avatar and card buttons once the view exists. An avatar change goes from the
 * picker's position in UserViewModel, through a permission check, to the gallery or camera and
 * then to onActivityResult, which compresses and uploads the image. The fields isLoading,
 * isUpdatingAvatar and nextUrlPlanningPast are shared between these flows to control paging and to
 * skip one user reload.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.MediaStore
import android.util.Log
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.detail.groupcourse.CourseDetailActivity
import fr.elnobex.neoness.app.ui.favourites.MyAllFavoritesActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.episode.EpisodeDetailActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.profile.adapter.MyProfileTabAdapter
import fr.elnobex.neoness.app.ui.main.profile.adapter.ProfileTab
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.extension.createTempFile
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompressedFile
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.extension.updateButtonState
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.ExerciseViewModel
import fr.elnobex.neoness.app.viewmodel.GroupCourseViewModel
import fr.elnobex.neoness.app.viewmodel.ProgramViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.database.scheme.UserSubscriptionOptionEntity
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.Feedback
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.ScheduleDay
import fr.elnobex.neoness.data.model.Subscription
import fr.elnobex.neoness.data.model.convertToSubscription
import fr.elnobex.neoness.data.model.formatName
import fr.elnobex.neoness.data.model.toSubscriptionOptions
import fr.elnobex.neoness.data.model.toUserSubscriptionOptionEntity
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

import java.util.TimeZone

import kotlinx.coroutines.launch

class MyProfileFragment : Fragment(), LifecycleObserver,
    IndividualExerciseAdapter.ExerciseListener {
    /**
     * Guards paging of past events. It is set to true when the next page is requested from the
     * scroll listener, and only the Success, Error and ApiMessage branches of
     * subscribeUiNetworkState set it back to false. Until then, further scrolls to the bottom
     * start no second request.
     */
    private var isLoading = false
    /**
     * URL of the next page of past events. Null or empty means there are no more pages. Both
     * places that store it turn the literal string "null" from the server into a real null.
     */
    internal var nextUrlPlanningPast: String? = null
    /**
     * Remembered when the exercise detail screen is opened with request code 1000, so that
     * onActivityResult knows which exercise to remove if it is no longer a favourite.
     */
    private var selectedExercise: MinimalExercise? = null
    /**
     * Same role as selectedExercise, for trainings opened with request code 1001.
     */
    private var selectedTraining: MinimalTraining? = null
    /**
     * This position map and the next one are created here and handed to the adapter; the fragment
     * never reads them itself.
     */
    private val trainingPositionList = SparseIntArray()
    private val exercisePositionList = SparseIntArray()

    /**
     * Assigned in onViewCreated. Any code path that reaches it earlier, such as a result callback
     * arriving before the view exists, throws UninitializedPropertyAccessException.
     */
    internal lateinit var tabAdapter: MyProfileTabAdapter
    /**
     * Whether the planning tab shows the list or the "no activities" placeholder. It is computed
     * only when the first page of past events loads, so opening the planning tab before that shows
     * the placeholder.
     */
    private var isShowPlanningData: Boolean = false
    /**
     * Set when the gallery or camera is launched. While it is true, subscribeUi skips its user
     * fetch once and resets the flag. onActivityResult also clears it for the two picker request
     * codes.
     */
    private var isUpdatingAvatar: Boolean = false

    /**
     * Scoped to the host activity through ViewModelProvider(owner), so the same instance is
     * returned to anything else that asks the same activity for it, and it outlives this
     * fragment's view. Accessing it before the fragment is attached throws IllegalStateException.
     */
    val viewModel by lazy {
        val owner = activity ?: throw IllegalStateException("Fragment is not attached")
        val factory = UserViewModel.Factory(owner)
        ViewModelProvider(owner, factory)[UserViewModel::class.java]
    }

    /**
     * Same activity-scoped lazy pattern as viewModel. It is used for cancelling bookings and for
     * the group-course network states.
     */
    private val courseViewModel by lazy {
        val owner = activity ?: throw IllegalStateException("Fragment is not attached")
        val factory = GroupCourseViewModel.Factory(owner)
        ViewModelProvider(owner, factory)[GroupCourseViewModel::class.java]
    }

    val trainingViewModel by lazy {
        val owner = activity ?: throw IllegalStateException("Fragment is not attached")
        val factory = TrainingViewModel.Factory(owner)
        ViewModelProvider(owner, factory)[TrainingViewModel::class.java]
    }
    private val exerciseViewModel by lazy {
        val owner = activity ?: throw IllegalStateException("Fragment is not attached")
        val factory = ExerciseViewModel.Factory(owner)
        ViewModelProvider(owner, factory)[ExerciseViewModel::class.java]
    }
    private val programViewModel by lazy {
        val owner = activity ?: throw IllegalStateException("Fragment is not attached")
        val factory = ProgramViewModel.Factory(owner)
        ViewModelProvider(owner, factory)[ProgramViewModel::class.java]
    }

    /**
     * Activity-scoped like the others. It holds the rating state that handleSatisfaction checks
     * before showing the satisfaction prompt.
     */
    private val satisfactionViewModel: AppSatisfactionViewModel by lazy {
        val owner = activity ?: throw IllegalStateException("Fragment is not attached")
        val factory = AppSatisfactionViewModel.Factory(owner)
        ViewModelProvider(owner, factory)[AppSatisfactionViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        setHasOptionsMenu(true)
    }

    /**
     * Logs a screen view on every resume, not only on the first creation, using the category
     * bundle plus the "profile_general" screen name.
     */
    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString("categorie", "Mon compte")
        bundle.putString("sous_categorie", "Mon profil")
        NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        screenTracking("profile_general")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_profile, container, false)
    }

    /**
     * The adapter must be built before the deep-link handling below, because
     * onMyPlanningButtonClicked and onMyFormulaButtonClicked call tabAdapter.onSwitchTab.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = (requireView().findViewById(R.id.profile_data_recycler_view) as RecyclerView)
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        // The constructor arguments are positional: book tap, upcoming-book cancel action,
        // subscription link, training tap, episode tap, training unfavourite, exercise listener,
        // favourites action, the two position maps, then the sync toggle.
        tabAdapter = MyProfileTabAdapter(
            { book: Book, _: Int ->
                val intent = Intent(recycler.context, CourseDetailActivity::class.java)
                // The detail screen reads the booking id and whether it is a free training from
                // these extras.
                intent.putExtra("extra_key_id", book.id)
                intent.putExtra("extras_is_free_training", book.isFreeTraining)
                // The request code depends on the booking type. Neither code matches a branch in
                // this fragment's onActivityResult, so the result goes to super.onActivityResult.
                startActivityForResult(
                    intent,
                    if (book.isFreeTraining) CourseDetailActivity.FREE_TRAINING_REQUEST_CODE else CourseDetailActivity.GROUP_TRAINING_REQUEST_CODE
                )
            },
            UpcomingBookCancelAction(recycler),
            {
                // If no app can open the subscription URL, ActivityNotFoundException shows its
                // message in a toast. Any other exception is only printed.
                try {
                    NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_subscription_redirection))
                    val url: Intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(getString(R.string.url_subscription_redirection))
                    }
                    startActivity(url)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            { training: MinimalTraining, _: Int ->
                selectedTraining = training
                val intent = Intent(recycler.context, TrainingDetailsActivity::class.java)
                intent.putExtra("extra_key_training_id", training.id)
                intent.putExtra("key_from_profile", true)
                // Request code 1001 is the one the training branch of onActivityResult checks.
                startActivityForResult(intent, 1001)

            },
            { episodeId: Int, _: Int ->
                val intent = Intent(recycler.context, EpisodeDetailActivity::class.java)
                intent.putExtra("arg_episode_id", episodeId)
                startActivity(intent)
            },
            { training: MinimalTraining, _: Int ->
                trainingViewModel.addOrRemoveFavoriteTraining(training) { isSuccess: Boolean ->
                    if (isSuccess)
                        tabAdapter.deleteTraining(training)
                }
            },
            this,
            OpenFavoritesAction(recycler, this),
            trainingPositionList, exercisePositionList,
            { toggleState ->
                // The call answers with the server's message; the new state is the toggle's.
                viewModel.enableOrDisableSync(toggleState) {
                    subscribeSyncsUi(toggleState)
                }
            }
        )
        recycler.adapter = tabAdapter
        (requireView().findViewById(R.id.my_profile_tab_button) as MaterialButton).isSelected = true
        // Sends the batch event only after a user is fetched; a null user sends nothing.
        batchEventDataTracking("profile_general")
        // Deep link "2" opens planning and "3" opens formula. A missing value defaults to "1" and,
        // like any other value, leaves the profile tab selected. Setting arguments to null
        // afterwards keeps a later recreation of the view from applying the switch again.
        if (arguments != null && isAdded) {
            if (arguments?.containsKey("argument_deep_link") == true) {
                val deepLinkViewIndex: String? =
                    arguments?.getString("argument_deep_link") ?: "1"
                if (deepLinkViewIndex == "2") {
                    onMyPlanningButtonClicked()
                }
                if (deepLinkViewIndex == "3") {
                    onMyFormulaButtonClicked()
                }
                arguments = null
            } else if (arguments?.containsKey("extra_key_navigate_to_profile_history") == true) {
                onMyPlanningButtonClicked()
                arguments = null
            }
        }
        (requireView().findViewById(R.id.my_profile_nested_scroll_view) as NestedScrollView).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY == v.getChildAt(0).measuredHeight - view.measuredHeight) {
                // here you can load new page
                if (!nextUrlPlanningPast.isNullOrEmpty() && !isLoading) {
                    // Paging triggers only when the scroll is exactly at the bottom, for example
                    // scrollY 1200 with content 3000 high and a view 1800 high, and only on the
                    // planning tab with a next URL and no load in progress.
                    if (tabAdapter.tabType == ProfileTab.MyPlanning) {
                        // Set before the request so that further scroll events ignore the bottom
                        // until a network event clears the flag.
                        isLoading = true
                        // Passing the stored URL asks for the following page. The callback does
                        // not clear isLoading; the network-event observer does that.
                        viewModel.getPastEvents(nextUrlPlanningPast) { pastEvents ->
                            pastEvents?.let {
                                nextUrlPlanningPast = if (it.second == "null") null else it.second
                                // The true flag adds the page to the existing past events, whereas
                                // subscribePastEventsUi passes false for the first page.
                                tabAdapter.updatePastEvents(it.first, true)
                            }
                        }
                    }

                }

            }
        }
        // The network-state observers are registered before subscribeUi starts the fetches that
        // report through them.
        subscribeUiNetworkState()
        subscribeUi()
        subscribeGroupCourseUiNetworkState()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner requires the view to exist, which it does by
        // onActivityCreated.
        subscribeImagePicker()
    }

    private fun subscribeImagePicker() {
        // Position 1 means gallery and 2 means camera; any other value, including null, does
        // nothing. The value is reset to null at the end so that it counts as used once.
        viewModel.imagePickerPosition.observe(viewLifecycleOwner) { position ->
            when (position) {
                1 -> {
                    // If permission is already granted, the gallery opens directly. Otherwise the
                    // permission result comes back through onRequestPermissionsResult with
                    // MY_PROFILE_GALLERY_REQUEST_CODE, and that method opens the gallery.
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // When the system advises explaining the request, a dialog with the reason
                        // is shown first and the permission is requested only after OK. Otherwise
                        // it is requested at once.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            lifecycleScope.launch {
                                AlertDialog.Builder(requireContext())
                                    .setMessage(R.string.permission_gallery_access_dialog_description_user)
                                    .setPositiveButton(android.R.string.ok) { _, _ ->
                                        askPermission(
                                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                            MY_PROFILE_GALLERY_REQUEST_CODE
                                        )
                                    }
                                    .show()
                            }
                        } else {
                            askPermission(
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                MY_PROFILE_GALLERY_REQUEST_CODE
                            )
                        }
                    } else {
                        openGallery()
                    }
                }
                2 -> {
                    // Same permission flow as the gallery branch, with CAMERA and
                    // MY_PROFILE_CAMERA_REQUEST_CODE.
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            lifecycleScope.launch {
                                AlertDialog.Builder(requireContext())
                                    .setMessage(R.string.permission_camera_access_dialog_description_user)
                                    .setPositiveButton(android.R.string.ok) { _, _ ->
                                        askPermission(
                                            arrayOf(Manifest.permission.CAMERA),
                                            MY_PROFILE_CAMERA_REQUEST_CODE
                                        )
                                    }
                                    .show()
                            }
                        } else {
                            askPermission(
                                arrayOf(Manifest.permission.CAMERA),
                                MY_PROFILE_CAMERA_REQUEST_CODE
                            )
                        }
                    } else {
                        // The temp-file Uri is stored in profileImageUri before the camera starts,
                        // because onPicturePickedFromCamera reads the image from that Uri rather
                        // than from the result intent.
                        openCamera { uri ->
                            profileImageUri = uri
                        }
                    }
                }
            }
            // Resetting the value means the same picker choice is not acted on a second time.
            viewModel.updateImagePickerPosition(null)
        }
    }

    private fun subscribeUiNetworkState() {
        // Drives the progress bar found in the host activity's layout, so the bar is not part of
        // this fragment's view. Success, Error and ApiMessage all hide it and clear isLoading;
        // Loading shows it.
        viewModel.networkEvents.observe(viewLifecycleOwner) { event ->
            activity?.let { activity ->
                if (event == NetworkEvent.Success) {
                    isLoading = false
                    activity.findViewById<ProgressBar?>(R.id.main_profile_progress_bar)?.visibility =
                        View.GONE
                } else if (event == NetworkEvent.Loading) {
                    activity.findViewById<ProgressBar?>(R.id.main_profile_progress_bar)?.visibility =
                        View.VISIBLE
                } else if (event is NetworkEvent.Error) {
                    isLoading = false
                    activity.findViewById<ProgressBar?>(R.id.main_profile_progress_bar)?.visibility =
                        View.GONE
                    // The empty-data, generic API and network error messages are shown in no
                    // toast. Any other error string resource is shown as a short toast.
                    if (event.res != R.string.api_error_data_empty_generic_message &&
                        event.res != R.string.api_error_generic_message &&
                        event.res != R.string.network_error_message
                    ) {
                        if (activity != null && isAdded)
                            Toast.makeText(requireContext(), event.res, Toast.LENGTH_SHORT).show()
                    }
                } else if (event is NetworkEvent.ApiMessage) {
                    isLoading = false
                    activity.findViewById<ProgressBar?>(R.id.main_profile_progress_bar)?.visibility =
                        View.GONE
                    // A server message is shown only when it is not null and the fragment is still
                    // added.
                    if (event.message != null && isAdded)
                        Toast.makeText(requireContext(), event.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun subscribeGroupCourseUiNetworkState() {
        // Shares the same progress bar with subscribeUiNetworkState but never changes isLoading.
        // It goes further only when contentIfNotHandled returns a value.
        courseViewModel.networkStates.observe(viewLifecycleOwner, { event ->
            val networkState = event.contentIfNotHandled
            if (networkState != null) {
                activity?.let { activity ->
                    if (event == NetworkEvent.Success)
                        activity.findViewById<ProgressBar?>(R.id.main_profile_progress_bar)?.visibility =
                            View.GONE
                    else if (event == NetworkEvent.Loading) {
                        activity.findViewById<ProgressBar?>(R.id.main_profile_progress_bar)?.visibility =
                            View.VISIBLE
                    } else if (event is NetworkEvent.Error) {
                        activity.findViewById<ProgressBar?>(R.id.main_profile_progress_bar)?.visibility =
                            View.GONE
                        // Uses the same three error messages as subscribeUiNetworkState to decide
                        // that no toast is shown.
                        if (event.res != R.string.api_error_data_empty_generic_message &&
                            event.res != R.string.api_error_generic_message &&
                            event.res != R.string.network_error_message
                        ) {
                            if (activity != null && isAdded)
                                Toast.makeText(requireContext(), event.res, Toast.LENGTH_SHORT)
                                    .show()
                        }
                    }
                }
            }
        })
    }

    /**
     * Fetches the user only to check that one exists. The batch event is sent for a non-null user,
     * and nothing is sent otherwise.
     */
    private fun batchEventDataTracking(type: String) {
        viewModel.fetchUser { user ->
            if (user != null)
                NeonessApplication.trackingBatchEvent(type)
        }
    }

    /**
     * Sends a Firebase event with an empty data list. The three-argument overload further down
     * attaches a source instead.
     */
    private fun eventTracking(type: String) {
        val dataList: MutableList<Map<String, String>> = mutableListOf()
        NeonessApplication.analyticsFirebaseEvent(type, dataList)
    }

    private fun screenTracking(type: String) {
        NeonessApplication.analyticsFirebaseScreenTracking(type)
    }

    private fun subscribeSyncsUi(event: Boolean) {
        tabAdapter.updateSyncStatus(event)
    }

    /**
     * Statistics are passed to the adapter even when null, whereas the badge, booking and slot
     * loaders below skip null results and keep the adapter's current data. All of them check
     * isAdded only when the request starts.
     */
    private fun subscribeStatisticsUi() {
        if (isAdded)
            viewModel.fetchStatistics { statistics ->
                tabAdapter.updateStatistics(statistics)
            }
    }

    private fun subscribeBadgesUi() {
        if (isAdded)
            viewModel.fetchUserBadges {
                it?.let { tabAdapter.updateMedals(it) }
            }
    }

    private fun subscribeUpcomingCoursesUi() {
        if (isAdded)
            viewModel.getUpcomingCourses {
                it?.let { tabAdapter.updateUpcomingBooks(it) }
            }
    }

    private fun subscribeUpcomingSlotsUi() {
        if (isAdded)
            viewModel.getUpcomingSlots {
                it?.let { tabAdapter.updateUpcomingSlots(it) }
            }
    }

    /**
     * Loads the first page by passing a null URL. The false flag makes this page take the place of
     * the past events instead of being added to them.
     */
    private fun subscribePastEventsUi() {
        if (isAdded)
            viewModel.getPastEvents(null, { pastEvents ->
                pastEvents?.let {
                    val nextData: String? = pastEvents.second
                    // The server's string "null" means there is no next page. Storing a real null
                    // turns off scroll paging.
                    nextUrlPlanningPast = if (nextData == "null")
                        null
                    else
                        nextData
                    tabAdapter.updatePastEvents(pastEvents.first, false)
                    // Whether the planning tab shows content depends on the adapter's MyPlanning
                    // data map holding key 5 after the update. The placeholder text is set in case
                    // that key is absent.
                    isShowPlanningData =
                        MyProfileTabAdapter.MyProfileTabChoice.MyPlanning.data.containsKey(5)
                    showContent(
                        isShowPlanningData,
                        getString(R.string.error_no_activities_text)
                    )

                }
            })
    }

    fun callDeletePlanningApi(book: Book?, isSlot: Boolean) {
        // A null booking does nothing. A successful cancel removes the booking from the list and
        // from the calendar (DeletePlanningApiCallback), then reloads the matching list.
        book?.let {
            courseViewModel.cancelBook(
                book.id,
                isSlot,
                { isSuccess ->
                    if (isSuccess == true && isAdded) {
                        // Runs only when the cancel reports exactly true and the fragment is still
                        // added; a null or false result leaves the lists alone. isSlot decides
                        // whether slots or courses are reloaded.
                        DeletePlanningApiCallback(book, this, isSlot, book)(true)
                        if (isSlot) subscribeUpcomingSlotsUi() else subscribeUpcomingCoursesUi()
                    }
                }, true
            )
        }
    }

    /**
     * Builds the rating body with rating, comment and book_id. With a null book nothing is sent,
     * because the request sits inside book?.let.
     */
    fun callPostRatingApi(book: Book?, feedback: Feedback) {
        val commentJsonObject = JsonObject().apply {
            addProperty("rating", feedback.mark)
            addProperty("comment", feedback.comment)
            addProperty("book_id", book?.id)
        }
        book?.let {
            viewModel.postRatingForPastBook(
                book.groupCourse.id,
                commentJsonObject
            ) { isSuccess ->
                if (isSuccess && isAdded) {
                    // On success the feedback is written onto the booking's groupCourse object,
                    // and the adapter refreshes that item without fetching the list again.
                    book.groupCourse.feedback = feedback
                    tabAdapter.updateFeedbackOnPastBook(book)
                }
            }
        }

    }

    /**
     * The central refresh. It fetches the user once and then starts each section loader, and their
     * callbacks can finish in any order. isCustomer is set on the adapter before the loaders
     * start. The chips, name, avatar and subscription are filled straight from the same user.
     * While isUpdatingAvatar is true, the whole refresh is skipped once and the flag is cleared
     * instead.
     */
    fun subscribeUi() {
        if (!isUpdatingAvatar)
            viewModel.fetchUser { user ->
                if (user != null) {
                    if (isAdded) {
                        // A null isCustomer counts as not a customer.
                        tabAdapter.isCustomer = user.isCustomer ?: false
                        subscribeSyncsUi(user.isSyncEnabled)
                        subscribeStatisticsUi()
                        subscribeBadgesUi()
                        subscribeUpcomingCoursesUi()
                        subscribeUpcomingSlotsUi()

                        subscribePastEventsUi()

                        subscribeFavoriteTrainings()
                        subscribeFavoriteExercises()
                        // Each count tag uses a plurals resource when the count is above zero and
                        // a separate zero string otherwise. A null list counts as zero. For
                        // example, 3 goals calls getQuantityString(plurals, 3, 3), and 0 goals
                        // formats the zero string with 0.
                        val userTags: MutableList<CharSequence?> = mutableListOf()
                        val numberOfGoal = user.goals?.size ?: 0
                        val tagGoals = if (numberOfGoal > 0) {
                            resources.getQuantityString(
                                R.plurals.profile_tag_profiling_goals_text,
                                numberOfGoal,
                                numberOfGoal
                            )
                        } else {
                            getString(
                                R.string.profile_tag_profiling_goals_text_zero,
                                0
                            )
                        }
                        userTags.add(tagGoals)
                        val numberOfMotivations = user.motivations?.size ?: 0
                        val tagmotivations = if (numberOfMotivations > 0) {
                            resources.getQuantityString(
                                R.plurals.profile_tag_motivation_text,
                                numberOfMotivations,
                                numberOfMotivations
                            )
                        } else {
                            getString(R.string.profile_tag_motivation_text_zero, 0)
                        }
                        userTags.add(tagmotivations)
                        val numberOfTrainings = user.trainingPlaces?.size ?: 0
                        val tagTrainingPlaces = if (numberOfTrainings > 0) {
                            resources.getQuantityString(
                                R.plurals.profile_tag_number_of_trainings_text,
                                numberOfTrainings,
                                numberOfTrainings
                            )
                        } else {
                            getString(R.string.profile_tag_number_of_trainings_text_zero, 0)
                        }
                        userTags.add(tagTrainingPlaces)
                        // The level tag uses no plural form. A missing level is shown as 0.
                        val tagLevel = getString(R.string.profile_tag_level_text, user.level?.level ?: 0)
                        userTags.add(tagLevel)
                        val numberOfSports = user.sports?.size ?: 0
                        val tagSport = if (numberOfSports > 0) {
                            resources.getQuantityString(
                                R.plurals.profile_tag_sports_text,
                                numberOfSports,
                                numberOfSports
                            )
                        } else {
                            getString(R.string.profile_tag_sports_text_zero, 0)
                        }
                        userTags.add(tagSport)
                        // The schedule is stored as a Long, and a null schedule becomes 0L before
                        // ScheduleDay decodes it and counts the set periods.
                        val numberOfSchedule =
                            ScheduleDay.totalCountOfOnePeriodSet(
                                ScheduleDay.deserialize(user.schedule ?: 0L)
                            )
                        val tagSchedule = if (numberOfSchedule > 0) {
                            resources.getQuantityString(
                                R.plurals.profile_tag_schedule_text,
                                numberOfSchedule,
                                numberOfSchedule
                            )
                        } else {
                            getString(R.string.profile_tag_schedule_text_zero, 0)
                        }
                        userTags.add(tagSchedule)
                        // The favourite-club tag is added only when isCustomer is exactly true, so
                        // customers get one more chip than other users.
                        if (user.isCustomer == true) {
                            val numberOfClubs = user.clubs.size
                            val tagClub = if (numberOfClubs > 0) {
                                resources.getQuantityString(
                                    R.plurals.profile_tag_club_favoris_text,
                                    numberOfClubs,
                                    numberOfClubs
                                )
                            } else {
                                getString(R.string.profile_tag_club_favoris_text_zero, 0)
                            }
                            userTags.add(tagClub)

                        }
                        (requireView().findViewById(R.id.tags_chip_group) as ChipGroup).apply {
                            // Removing the old chips first means repeated calls to subscribeUi
                            // replace the tags instead of adding to them.
                            removeAllViews()
                            for (chip in userTags) {
                                addView(Chip(context).apply {
                                    // Each chip is 48 dp tall, converted with the dp extension,
                                    // and wraps its text width.
                                    layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        dp(48)
                                    )
                                    setChipDrawable(ChipDrawable.createFromResource(
                                        context,
                                        R.xml.chip_tag
                                    ))
                                    setTextAppearanceCompat(R.style.Neoness_Main_MyProfile_TagChip)
                                    text = chip
                                })
                            }
                        }
                        (requireView().findViewById(R.id.user_name_text_view) as AppCompatTextView).text =
                            user.formatName()
                        with(
                            requireView().findViewById(R.id.profile_user_image_view) as AppCompatImageView
                        ) {
                            // loadProfileImage ignores a null avatar, so the current image or the
                            // placeholder stays in place.
                            loadProfileImage(user.avatar)
                        }


                        // The subscription is converted and given the user's customer number
                        // before it goes to the adapter. Its options are linked to the user id,
                        // and hidden options are dropped.
                        user.subscription?.let {
                            initCurrentSubscriptionUi(
                                it.convertToSubscription(),
                                user.customerNumber
                            )
                            it.subscriptionOptions?.let { subscriptionOptions ->
                                val options =
                                    subscriptionOptions.toUserSubscriptionOptionEntity(user.id).filterNot { item ->
                                        item.subscriptionOption.isHidden
                                    }
                                initSubscriptionOptionsUi(options)
                            }
                        }

                    }

                }

            }
        else
            isUpdatingAvatar = false
    }

    /**
     * The true argument is passed through to the view model as given. A null result keeps the
     * adapter's current favourite trainings.
     */
    private fun subscribeFavoriteTrainings() {

        trainingViewModel.fetchFavoriteTrainings(true) {
            it?.let {
                tabAdapter.updateMyFavoriteTrainings(it.toList())
            }
        }
    }

    /**
     * Called only from the favourites-list result in onActivityResult, not from subscribeUi.
     */
    private fun subscribeFavoritePrograms() {
        programViewModel.fetchFavoriteProgram(true) {
            it?.let {
                tabAdapter.updateMyFavoritePrograms(it.toList())
            }
        }
    }

    private fun subscribeFavoriteExercises() {
        exerciseViewModel.fetchFavoriteExercises(true) {
            it?.let {
                tabAdapter.updateMyFavoriteExercises(it.toList())
            }
        }
    }

    /**
     * An empty list, for example when every option is hidden, leaves the adapter's options as they
     * were.
     */
    private fun initSubscriptionOptionsUi(
        subscriptionOptions: List<UserSubscriptionOptionEntity>
    ) {
        if (subscriptionOptions.isNotEmpty())
            tabAdapter.updateSubscriptionOptions(subscriptionOptions.toSubscriptionOptions())
    }

    /**
     * Writes the customer number onto the converted Subscription before handing it to the adapter.
     * A null subscription changes nothing.
     */
    private fun initCurrentSubscriptionUi(currentSubscription: Subscription?, customerNo: Int?) {
        currentSubscription?.apply {
            customerNumber = customerNo
            tabAdapter.updateSubscription(this)
        }
    }

    /**
     * The cast means this fragment works only when hosted by MainActivity; any other host throws
     * ClassCastException at ON_START.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun initToolBar() {
        (activity as MainActivity).setToolBarAttributes(TAG)
    }

    /**
     * Runs on every ON_START, but setOnClickListener replaces the earlier listener, so the taps
     * never stack. Tapping the image or the button opens the picker, but only the button sends
     * tracking events.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun initUpdateAvatarButton() {
        with(requireView().findViewById(R.id.profile_user_image_view) as AppCompatImageView) {
            setOnClickListener {
                navigateToImagePicker()
            }
        }
        with(requireView().findViewById(R.id.modifier_button) as MaterialButton) {
            setOnClickListener {
                navigateToImagePicker()
                eventTracking("profile_photo_modify")
                NeonessApplication.trackingBatchEvent("profile_photo_modify")
            }
        }
    }

    /**
     * Navigates only while this fragment is the current destination. If a quick second tap happens
     * after the bottom sheet is already showing, the action is skipped, because navigating by an
     * action that the current destination lacks throws IllegalArgumentException.
     */
    private fun navigateToImagePicker() {
        findNavController().currentDestination?.let {
            if (it.id == R.id.my_profile_fragment)
                findNavController()
                    .navigate(R.id.action_my_profile_fragment_to_image_picker_bottom_sheet_fragment)
        }
    }

    /**
     * updateButtonState takes the selected button first and the other two after it, the same order
     * used by the planning and formula handlers. The profile tab always shows the list.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun initMyProfileButton() {
        (requireView().findViewById(R.id.my_profile_tab_button) as MaterialButton).setOnClickListener {
            val myProfileButton =
                (requireView().findViewById(R.id.my_profile_tab_button) as MaterialButton)
            val myPlanningButton =
                (requireView().findViewById(R.id.my_planning_tab_button) as MaterialButton)
            val myFormulaButton =
                (requireView().findViewById(R.id.my_formula_tab_button) as MaterialButton)
            updateButtonState(myProfileButton, myPlanningButton, myFormulaButton)
            tabAdapter.onSwitchTab(ProfileTab.MyProfile)
            showContent(true)
        }

    }

    /**
     * Does the same tab switch as a deep link to planning, and adds screen and batch tracking with
     * its own category bundle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun initMyPlanningButton() {

        (requireView().findViewById(R.id.my_planning_tab_button) as MaterialButton).setOnClickListener {
            onMyPlanningButtonClicked()
            screenTracking("profile_planning")
            NeonessApplication.trackingBatchEvent("profile_planning")
            val bundle = Bundle()
            bundle.putString("categorie", "Mon compte")
            bundle.putString("sous_categorie", "Mon compte - Planning")
            NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        }
    }

    /**
     * The formula tab switch, with its own tracking and its own category bundle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun initMyFormulaButton() {

        (requireView().findViewById(R.id.my_formula_tab_button) as MaterialButton).setOnClickListener {
            onMyFormulaButtonClicked()
            screenTracking("profile_formule")
            NeonessApplication.trackingBatchEvent("profile_formule")
            val bundle = Bundle()
            bundle.putString("categorie", "Mon compte")
            bundle.putString("sous_categorie", "Mon compte - Formule")
            NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        }
    }

    /**
     * True shows the list and hides the placeholder. False hides the list and shows the
     * placeholder with the given text; a null text clears it. The nullable casts mean a missing
     * view is skipped rather than failing.
     */
    private fun showContent(isShow: Boolean, text: String? = null) {
        if (isShow) {
            (requireView().findViewById(R.id.place_holder_text_view) as AppCompatTextView?)?.visibility =
                View.GONE
            (requireView().findViewById(R.id.profile_data_recycler_view) as RecyclerView?)?.visibility =
                View.VISIBLE
        } else {
            (requireView().findViewById(R.id.place_holder_text_view) as AppCompatTextView?)?.visibility =
                View.VISIBLE
            (requireView().findViewById(R.id.place_holder_text_view) as AppCompatTextView?)?.text = text
            (requireView().findViewById(R.id.profile_data_recycler_view) as RecyclerView?)?.visibility =
                View.GONE
        }
    }

    /**
     * Uses the isShowPlanningData value from the last past-events load. Switching to this tab
     * triggers no new request.
     */
    private fun onMyPlanningButtonClicked() {
        val myPlanningButton =
            (requireView().findViewById(R.id.my_planning_tab_button) as MaterialButton)
        val myProfileButton =
            (requireView().findViewById(R.id.my_profile_tab_button) as MaterialButton)
        val myFormulaButton =
            (requireView().findViewById(R.id.my_formula_tab_button) as MaterialButton)
        updateButtonState(myPlanningButton, myProfileButton, myFormulaButton)
        tabAdapter.onSwitchTab(ProfileTab.MyPlanning)
        showContent(
            isShowPlanningData,
            getString(R.string.error_no_activities_text)
        )


    }

    /**
     * The formula tab always shows the list; it has no placeholder case.
     */
    private fun onMyFormulaButtonClicked() {
        val myFormulaButton =
            (requireView().findViewById(R.id.my_formula_tab_button) as MaterialButton)
        val myProfileButton =
            (requireView().findViewById(R.id.my_profile_tab_button) as MaterialButton)
        val myPlanningButton =
            (requireView().findViewById(R.id.my_planning_tab_button) as MaterialButton)

        updateButtonState(myFormulaButton, myProfileButton, myPlanningButton)
        tabAdapter.onSwitchTab(ProfileTab.MyFormula)
        showContent(true)
    }

    /**
     * Uses the same check as navigateToImagePicker, so a second tap while the card screen is
     * opening does not navigate again from the wrong destination.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun initNeonessCardButton() {
        (requireView().findViewById(R.id.pass_card_fab) as FloatingActionButton).setOnClickListener {
            eventTracking("profile_pass_neoness")
            NeonessApplication.trackingBatchEvent("profile_pass_neoness")
            findNavController().currentDestination?.let {
                if (it.id == R.id.my_profile_fragment)
                    findNavController().navigate(R.id.action_my_profile_fragment_to_my_neoness_card_activity)
            }
        }

    }

    private fun openGallery() {
        // Set before launching so that subscribeUi can tell an avatar change is in progress.
        // onActivityResult clears it again for this request code.
        isUpdatingAvatar = true
        val intent = Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
        }
        // The chooser lets the user pick any app that can return an image.
        // MY_PROFILE_GALLERY_REQUEST_CODE sends the result to onPicturePickedFromGallery.
        startActivityForResult(
            Intent.createChooser(
                intent,
                getString(R.string.title_profile)
            ), MY_PROFILE_GALLERY_REQUEST_CODE
        )
    }

    /**
     * Takes the picked image's Uri as a string, compresses it into a file and shows that file at
     * once before uploading it. The upload callback is left empty, so the shown avatar does not
     * wait for the server.
     */
    private fun onPicturePickedFromGallery(data: Intent?) {
        val imageUri: String? = data?.dataString
        val imageFile = activity?.getCompressedFile(imageUri)
        with(requireView().findViewById(R.id.profile_user_image_view) as AppCompatImageView) {
            loadProfileImage(imageFile)
            viewModel.updateAvatar(imageFile) { }
        }
    }

    /**
     * Does something only if an app can handle ACTION_IMAGE_CAPTURE; otherwise nothing launches
     * and isUpdatingAvatar stays set. The callback receives the output Uri before the camera
     * starts.
     */
    fun openCamera(cameraCapture: (Uri?) -> Unit) {
        isUpdatingAvatar = true
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.resolveActivity(requireActivity().packageManager)?.let {
            val photoUri: Uri? = context?.createTempFile()
            cameraCapture.invoke(photoUri)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            // Asks for a size limit of 2 * 1024 * 1024 = 2,097,152 bytes.
            takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2 * 1024 * 1024)
            startActivityForResult(takePictureIntent, MY_PROFILE_CAMERA_REQUEST_CODE)
        }
    }

    /**
     * With EXTRA_OUTPUT set, the camera writes to profileImageUri instead of returning the image
     * in the result intent. That is why this method needs no data argument.
     */
    private fun onPicturePickedFromCamera() {
        val imageFile = activity?.getCompressedFile(profileImageUri?.toString())
        with(requireView().findViewById(R.id.profile_user_image_view) as AppCompatImageView) {
            loadProfileImage(imageFile)
            viewModel.updateAvatar(imageFile) { }
        }
    }

    /**
     * Takes Any? so that both a URL string and a compressed File can be loaded. A null value is
     * ignored. Otherwise the image is cropped to a circle and cached on disk, with the placeholder
     * shown while loading and on error.
     */
    private fun loadProfileImage(imageUrl: Any?) {
        if (imageUrl != null) {
            val profileImageOptions = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .placeholder(R.drawable.bg_profile_placeholder)
                .error(R.drawable.bg_profile_placeholder)
            (requireView().findViewById(R.id.profile_user_image_view) as AppCompatImageView?)?.apply {
                Glide
                    .with(context)
                    .load(imageUrl)
                    .apply(profileImageOptions)
                    .into(this)
            }
        }
    }

    /**
     * Only the first result is checked, and every request made here asks for one permission. A
     * denial does nothing. Code 1002 is the one requestCalendarPermission uses.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                MY_PROFILE_CAMERA_REQUEST_CODE -> openCamera { uri ->
                    profileImageUri = uri
                }
                MY_PROFILE_GALLERY_REQUEST_CODE -> openGallery()
                // calendar permission
                1002 -> addToCalendar()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    internal fun askPermission(permission: Array<String>, requestCode: Int) {
        requestPermissions(permission, requestCode)
    }

    /**
     * A general form of the gallery permission check: it runs block when permission is already
     * held, otherwise it requests with the caller's message and request code.
     */
    private fun requestGalleryPermission(description: Int, requestCode: Int, block: () -> Unit) {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                lifecycleScope.launch {
                    AlertDialog.Builder(requireContext())
                        .setMessage(description)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            askPermission(
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                requestCode
                            )
                        }
                        .show()
                }
            } else {
                askPermission(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    requestCode
                )
            }
        } else {
            block()
        }
    }

    /**
     * The camera form of requestGalleryPermission, with the same flow.
     */
    private fun requestCameraPermission(description: Int, requestCode: Int, block: () -> Unit) {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                lifecycleScope.launch {
                    AlertDialog.Builder(requireContext())
                        .setMessage(description)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            askPermission(
                                arrayOf(Manifest.permission.CAMERA),
                                requestCode
                            )
                        }
                        .show()
                }
            } else {
                askPermission(
                    arrayOf(Manifest.permission.CAMERA),
                    requestCode
                )
            }
        } else {
            block()
        }
    }

    /**
     * Holds the last connectivity LiveData so that its observers can be removed before a new one
     * is created on the next ON_START. Without this, each ON_START would add one more observer.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    /**
     * Navigates to the no-network screen whenever the connection is lost. launchSingleTop keeps
     * repeated NoConnection events from stacking copies of that screen. Every other event is
     * ignored.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun subscribeNetworkConnectivity() {
        networkCapabilityLiveData?.removeObservers(viewLifecycleOwner)
        val connectionLifeData =
            NetworkCapabilityLiveData(
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                context
            ).also { networkCapabilityLiveData = it }
        connectionLifeData.observe(viewLifecycleOwner) { event ->
            when (event) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    findNavController().navigate(
                        R.id.no_network_fragment,
                        null,
                        navOptions { launchSingleTop = true }
                    )
                }
                else -> {
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cleared for the picker codes whatever the result code, so a cancelled pick does not make
        // subscribeUi skip its next refresh.
        if (requestCode == MY_PROFILE_GALLERY_REQUEST_CODE || requestCode == MY_PROFILE_CAMERA_REQUEST_CODE)
            isUpdatingAvatar = false
        when (resultCode) {
            // Only RESULT_OK is handled here; every other result code goes to super.
            Activity.RESULT_OK -> when (requestCode) {
                MY_PROFILE_GALLERY_REQUEST_CODE -> onPicturePickedFromGallery(data)
                MY_PROFILE_CAMERA_REQUEST_CODE -> onPicturePickedFromCamera()
                // exercise detail
                1000 -> {
                    // When data is present, a missing extra reads as false. The selected
                    // exercise's own isFavorite is used only when data is null. The exercise is
                    // removed from the adapter when the result is not a favourite.
                    if (selectedExercise != null) {
                        val isFav: Boolean =
                            data?.getBooleanExtra(
                                "extra_key_is_favorite",
                                false
                            )
                                ?: selectedExercise?.isFavorite ?: false
                        if (!isFav) {
                            tabAdapter.deleteExercise(selectedExercise!!)

                        }
                    }

                }
                // training detail
                1001 -> {
                    // Same rule as the exercise branch, applied to selectedTraining and
                    // deleteTraining.
                    if (selectedTraining != null) {
                        val isFav: Boolean =
                            data?.getBooleanExtra(
                                "extra_key_is_favorite",
                                false
                            )
                                ?: selectedTraining?.isFavorite ?: false
                        if (!isFav) {
                            tabAdapter.deleteTraining(selectedTraining!!)
                        }
                    }
                }
                // favorites list
                MyAllFavoritesActivity.REQUEST_CODE_SEE_ALL_FAVORITES -> {
                    // Reloads only when the favourites screen reports a change. Position 1 reloads
                    // exercises, 2 reloads trainings and 3 reloads programs; the default -1
                    // matches no branch.
                    val isUpdatedTheList: Boolean =
                        data?.getBooleanExtra(
                            "extra_key_favorite_updated_in_list",
                            false
                        )
                            ?: false
                    val scrollToTabPosition: Int =
                        data?.getIntExtra("key_favorites", -1) ?: -1
                    if (isUpdatedTheList) {
                        when (scrollToTabPosition) {
                            2 -> {
                                subscribeFavoriteTrainings()
                            }
                            1 -> {
                                subscribeFavoriteExercises()
                            }
                            3 -> {
                                subscribeFavoritePrograms()
                            }
                        }
                    }
                }
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Does nothing without WRITE_CALENDAR. It works on the book field: a booked book adds a
     * calendar event with a reminder, and any other book deletes the matching event. Every
     * exception is caught and printed.
     */
    private fun addToCalendar() {
        try {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_CALENDAR
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }

            val cr = activity?.contentResolver
            if (book?.isBooked == true) {
                val values = ContentValues().apply {
                    put(CalendarContract.Events.TITLE, book?.groupCourse?.name)
                    // Book times are in seconds and the calendar expects milliseconds. For
                    // example, a startDate of 3600 is stored as 3600000, and a missing date
                    // becomes 0.
                    put(CalendarContract.Events.DTSTART, (book?.startDate ?: 0) * 1000)
                    put(
                        CalendarContract.Events.DTEND,
                        (book?.endDate ?: 0) * 1000
                    ) //change to milliSecond
                    // The location string is built in exactly the same way in the delete branch,
                    // so that the two strings match.
                    put(
                        CalendarContract.Events.EVENT_LOCATION,
                        "${book?.club?.address}, ${book?.club?.city} - ${book?.club?.zipCode}"
                    )
                    // The time zone id is set explicitly rather than taken from the device.
                    put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone(
                        "Europe/Paris").id)
                    put(
                        CalendarContract.Events.CALENDAR_ID,
                        2
                    )
                }
                // The new event's id is the last path segment of the returned Uri. If the insert
                // returns null, the reminder's EVENT_ID is null as well.
                val uri = cr?.insert(CalendarContract.Events.CONTENT_URI, values)
                val reminderUri = CalendarContract.Reminders.CONTENT_URI
                val reminderValues = ContentValues().apply {
                    put(CalendarContract.Reminders.EVENT_ID, uri?.lastPathSegment?.toLong())
                    put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                    // The alert is set 60 minutes before the event starts.
                    put(CalendarContract.Reminders.MINUTES, 60)
                }
                cr?.insert(reminderUri, reminderValues)
            } else {
                // The selection arguments repeat the title, millisecond times and location
                // formatting of the insert, so only an event written by the insert branch for the
                // same booking matches.
                cr?.delete(
                    CalendarContract.Events.CONTENT_URI,
                    "title=?  and dtstart=? and dtend=? and eventLocation=?",
                    arrayOf(
                        book?.groupCourse?.name,
                        "${(book?.startDate ?: 0) * 1000}",
                        "${(book?.endDate ?: 0) * 1000}",
                        "${book?.club?.address}, ${book?.club?.city} - ${book?.club?.zipCode}",
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runtime permission checks apply only from API 23 (M); below that the permission is granted
     * at install, so the event is written at once. A granted request continues in
     * onRequestPermissionsResult under code 1002. The book field must be set before this is
     * called.
     */
    internal fun requestCalendarPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_CALENDAR
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                askPermission(
                    requiredCalendarPermission,
                    1002
                )
            } else {
                addToCalendar()
            }
        } else {
            addToCalendar()
        }
    }

    override fun onExerciseClicked(
        minimalExercise: MinimalExercise,
        index: Int,
        isLocked: Boolean
    ) {
        // Remembered so that the 1000 branch of onActivityResult can act on it; request code 1000
        // sends the result to that branch.
        selectedExercise = minimalExercise
        val intent = Intent(requireContext(), ExerciseDetailsActivity::class.java).apply {
            putExtra(
                "extra_key_exercise_id",
                minimalExercise.id
            )
        }
        startActivityForResult(
            intent,
            1000
        )
    }

    override fun onExerciseFavoriteClicked(
        minimalExercise: MinimalExercise,
        index: Int,
        isLocked: Boolean
    ) {
        // On success, the exercise is removed from the favourites list and the satisfaction prompt
        // may be shown, with the source "add_exercise_favorite".
        exerciseViewModel.addOrRemoveFavoriteExercise(minimalExercise) {
            if (it){
                tabAdapter.deleteExercise(minimalExercise)
                handleSatisfaction("add_exercise_favorite")
            }
        }
    }

    /**
     * The prompt appears only when the app is not yet rated and compareVersionCode returns true.
     * If the user has never postponed, it shows at once. If they postponed, it shows only when
     * getNotYetDifference allows it, and the current date is saved first so the wait starts again.
     */
    internal fun handleSatisfaction(key: String) {
        if (!satisfactionViewModel.isAppRated()) {
            val isCompare = satisfactionViewModel.compareVersionCode()
            if (isCompare) {
                val rateYet: Boolean = satisfactionViewModel.isRateNotYet()
                if (!rateYet) {
                    handleSatisfactionView(key)
                } else {
                    val canShowAfterDay = satisfactionViewModel.getNotYetDifference()
                    if (canShowAfterDay) {
                        satisfactionViewModel.saveCurrentDate()
                        handleSatisfactionView(key)
                    }
                }

            }
        }
    }

    /**
     * The three answers record different state. Positive starts the store review flow. Negative
     * stores the version code, marks the app as not rated and opens the not-satisfied view. Cancel
     * marks the prompt as postponed and saves the date. Each answer sends the source key to both
     * trackers.
     */
    private fun handleSatisfactionView(key: String) {
        showSatisfactionView(
            object : UserSatisfactionFragment.OnSubmitListener {
                override fun onPositiveClicked() {
                    launchReviewFlow()
                    eventTracking(
                        key,
                        "click_store_ranking_satisfied",
                        "store_ranking_satisfied"
                    )
                }

                override fun onNegativeClicked() {
                    satisfactionViewModel.setCurrentVersionCode()
                    satisfactionViewModel.setAppRated(false)
                    this@MyProfileFragment.openNotSatisfiedView(
                        object : NotSatisfactionFragment.OnNonSatisfactionListener {}
                    )
                    eventTracking(
                        key,
                        "click_store_ranking_unsatisfied",
                        "store_ranking_unsatisfied"
                    )
                }

                override fun onCancelClicked() {
                    satisfactionViewModel.setRateNotYet(true)
                    satisfactionViewModel.saveCurrentDate()
                    eventTracking(
                        key,
                        "click_store_ranking_undecided",
                        "store_ranking_undecided"
                    )
                }
            })
    }

    /**
     * A successful launch marks the app as rated whatever the task's isSuccessful and isComplete
     * values, which are only logged. A failure shows the exception message in a toast.
     */
    private fun launchReviewFlow() {
        iniReviewFlow(object :
            OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", "" + result.isSuccessful)
                Log.e("result", "" + result.isComplete)
                satisfactionViewModel.setAppRated(true)
            }

            override fun onLaunchFlowFailed(exception: Exception) {
                Toast.makeText(context, exception.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Sends the same source map to Firebase and to trackingBatchEventwithData, each under its own
     * tag name.
     */
    private fun eventTracking(key: String, tagFirebase: String, tagBatch: String) {
        val data: MutableList<Map<String, String>> = mutableListOf()
        data.add(mutableMapOf("source" to key))
        NeonessApplication.analyticsFirebaseEvent(tagFirebase, data)
        val dataBatch: MutableList<Map<String, Any?>> = mutableListOf()
        dataBatch.add(mutableMapOf("source" to key))
        NeonessApplication.trackingBatchEventwithData(tagBatch, dataBatch)
    }

    companion object {
        const val TAG = "MyProfileFragment"
        /**
         * Each picker code is used both for the permission request and for the activity result, so
         * one code carries a choice from the permission grant through to the picked image.
         */
        private const val MY_PROFILE_GALLERY_REQUEST_CODE: Int = 9001
        private const val MY_PROFILE_CAMERA_REQUEST_CODE: Int = 9002
        /**
         * The calendar permission array passed to askPermission with code 1002.
         */
        val requiredCalendarPermission = arrayOf(Manifest.permission.WRITE_CALENDAR)
        fun newInstance() = MyProfileFragment()
    }


    /**
     * Set when the camera is launched and read in onPicturePickedFromCamera.
     */
    internal var profileImageUri: Uri? = null
    /**
     * The booking that addToCalendar adds to or removes from the calendar; its isBooked value
     * chooses which.
     */
    internal var book: Book? = null

}
