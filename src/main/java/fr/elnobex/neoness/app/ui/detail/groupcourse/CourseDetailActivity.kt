/*
 * Shows one group course or free-training slot, loaded by the id in the launching intent, and lets
 * the user book or cancel it and mirror that booking in the device calendar. onCreate wires the
 * user observer, network events, app bar and buttons; onStart loads the course once through
 * GroupCourseViewModel and fills the page. handleBookingReservation then picks which of the four
 * booking buttons show from the loaded Book, and sets the flags that the app-bar scroll listener
 * reads to fade them. The two bottom sheets call back into onBooking or onCancelBooking, which
 * update the server, refresh the buttons, sync the calendar and may prompt for an app rating.
 * Going back returns the current Book to the caller as the result.
 */
package fr.elnobex.neoness.app.ui.detail.groupcourse

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.google.android.play.core.tasks.Task

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.detail.machine.adapter.MachineClubAdapter
import fr.elnobex.neoness.app.ui.main.groupcourses.fragment.AddToCalendarBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.groupcourses.fragment.CancelBookingBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.groupcourses.fragment.CovidInformationDialogFragment
import fr.elnobex.neoness.app.ui.main.groupcourses.fragment.GroupTrainingNoAccessBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.groupcourses.fragment.NonCustomerBookGroupCourseDialogFragment
import fr.elnobex.neoness.app.ui.main.today.adapter.HomeGroupCourseAdapter
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.CoursePagerIndicatorDecoration
import fr.elnobex.neoness.app.view.IntensityIndicator
import fr.elnobex.neoness.app.view.extension.*
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.GroupCourseViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.repository.TrackView

import java.time.Duration
import java.util.Locale
import java.util.TimeZone

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Acts as its own lifecycle observer and as the listener for both booking bottom sheets, so
 * confirming or cancelling in those sheets calls onBooking or onCancelBooking on this activity.
 */
class CourseDetailActivity : AppCompatActivity(), LifecycleObserver, AddToCalendarBottomSheetFragment.OnConfirmBookingListener, CancelBookingBottomSheetFragment.OnCancelBookingListener {
    /**
     * Built on first access and scoped to this activity; loads the course and its linked and
     * similar lists, posts or cancels bookings, and publishes the network events watched in
     * subscribeAppEvent.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            GroupCourseViewModel.Factory(this)
        )[GroupCourseViewModel::class.java]
    }
    /**
     * Supplies the current user, whose flags decide which dialog a booking tap opens, and records
     * course views.
     */
    private val userViewModel by lazy {
        ViewModelProvider(
            this,
            UserViewModel.Factory(this)
        )[UserViewModel::class.java]
    }
    /**
     * Holds the rating-prompt state (rated, postponed, version and date checks) that
     * handleSatisfaction consults after a booking change.
     */
    private val satisfactionViewModel by lazy {
        ViewModelProvider(
            this,
            AppSatisfactionViewModel.Factory(
                this
            )
        )[AppSatisfactionViewModel::class.java]
    }

    /**
     * Assigned in initClubsRecyclerView during onCreate; the course callback started in onStart
     * writes into it, so that setup has to run first.
     */
    private lateinit var clubAdapter: MachineClubAdapter

    /**
     * Null until the course arrives; subscribeGroupCourse only loads while it is null, so there is
     * one load per activity instance. Booking calls later replace or change it, and onBackPressed
     * hands it back to the caller.
     */
    internal var book: Book? = null

    /**
     * Written by the user observer: always true on the free-training path, otherwise the user's
     * own flag, with false when the user or flag is absent.
     */
    private var canBookGroupCourses: Boolean = false

    /**
     * Both stay false until the user observer first emits, so a tap before that takes the
     * non-customer branch of openAddToCalendarDialog.
     */
    var isCustomer: Boolean = false
    var isCovid19: Boolean = false
    /**
     * Read once from the intent in onCreate; switches almost every method between the
     * free-training and group-course behaviour.
     */
    private var isFreeTraining: Boolean = false

    // Using for add events
    private var needReservation: Boolean = false

    /**
     * Which bottom button the fully collapsed app bar may fade in; written only by the three
     * show/hide helpers and read by the offset listener in initAppbar.
     */
    private var isShowCancelBottomButton = false
    private var isShowAddToCalendarBottomButton = false

    /**
     * Kept so that the connectivity observer is attached once even though onStart runs on every
     * return to the screen.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    /**
     * True only when every permission in requiredCalendarPermission is granted; the loop returns
     * false at the first one that is not.
     */
    private val calendarPermissionGranted: Boolean
        get() {
            for (permission in requiredCalendarPermission) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) return false
            }

            return true
        }

    /**
     * Screen tracking runs on every resume, so returning from a dialog-launched screen or another
     * activity counts as a new view.
     */
    override fun onResume() {
        super.onResume()
        // firebase & batch tracking
        val firebasePram = Bundle()
        firebasePram.putString("categorie", "Activités")
        firebasePram.putString("sous_categorie", "Group Trainings")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", firebasePram)
        NeonessApplication.analyticsFirebaseScreenTracking("grouptraining")
        NeonessApplication.trackingBatchEvent("grouptraining")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        // A missing intent or a missing extra both give false, so the screen defaults to
        // group-course behaviour.
        isFreeTraining = intent?.getBooleanExtra("extras_is_free_training", false) ?: false
        lifecycle.addObserver(this@CourseDetailActivity)

        // The observer only stores flags read later by taps; it changes no views. On the
        // free-training path booking is allowed whatever the user's own flag says.
        userViewModel.user.observe(this) {
            canBookGroupCourses =
                if (!isFreeTraining) it.user?.canBookGroupCourses ?: false else true
            isCustomer = it.user?.isCustomer ?: false
            isCovid19 = it.user?.isCovid19 ?: false
        }

        // The free-training booking notice is shown only on that path.
        if (isFreeTraining) {
            findViewById<AppCompatTextView>(R.id.free_training_booking_text).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.free_training_booking_text).visibility = View.GONE
        }

        // Subscribed once per creation, so the progress bar and toasts follow every request the
        // view model makes, including the load started in onStart.
        subscribeAppEvent()
        // batch tracking only
        NeonessApplication.trackingBatchEvent("grouptraining")
        // Order matters: initClubsRecyclerView creates clubAdapter, which the course callback
        // later fills.
        initAppbar()
        initClubsRecyclerView()
        initButton()
    }

    /**
     * On the free-training path both add buttons become 84dp tall with a 42dp corner radius, half
     * the height, which gives fully rounded ends. The layout params object is changed in place
     * rather than reassigned.
     */
    private fun initButton() {
        if (isFreeTraining) {
            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).apply {
                val params = layoutParams
                params.height = dp(84)

                cornerRadius = dp(42)
            }

            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).apply {
                val params = layoutParams
                params.height = dp(84)

                cornerRadius = dp(42)
            }
        }

        // Copy 1 and copy 2 of each button run the same action; the offset listener fades copy 1
        // while the bar is not fully collapsed and copy 2 only when it is.
        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).setOnClickListener {
            openAddToCalendarDialog()
        }

        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).setOnClickListener {
            openAddToCalendarDialog()
        }

        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button1).setOnClickListener {
            openCancelBookingDialog()
        }

        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).setOnClickListener {
            openCancelBookingDialog()
        }
    }

    /**
     * distanceScrolled is captured and rewritten by the listener; it only holds the latest total
     * scroll range.
     */
    private fun initAppbar() {
        var distanceScrolled: Int = 0
        setSupportActionBar(findViewById(R.id.course_detail_tool_bar))
        findViewById<MaterialToolbar>(R.id.course_detail_tool_bar).setNavigationOnClickListener {
            onBackPressed()
        }
        // Clears the activity title so the action bar does not show one; the collapsing layout
        // sets its own when collapsed.
        title = null

        // Runs on every offset change; verticalOffset is 0 when fully expanded and
        // -totalScrollRange when fully collapsed.
        findViewById<AppBarLayout>(R.id.course_detail_app_bar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            appBarLayout.findViewById<MaterialToolbar>(R.id.course_detail_tool_bar).navigationIcon?.let { navigationIcon ->
                val factor = (Math.abs(verticalOffset.toFloat()) / appBarLayout.totalScrollRange) * 255
                navigationIcon.setTint(Color.argb(255, (255 - factor.roundToInt()), (255 - factor.roundToInt()), (255 - factor.roundToInt())))

                // AppBarLayout.OnOffsetChangedListener has no listener for state change,
                // So, Implemented this way
                distanceScrolled = appBarLayout.totalScrollRange
                // Only exact full collapse (range + offset == 0) shows the course name; any other
                // offset clears it. Before the course loads the name is null.
                if (distanceScrolled + verticalOffset == 0) {
                    findViewById<CollapsingToolbarLayout>(R.id.course_detail_collapsing_toolbar).title =
                        book?.groupCourse?.name
                } else {
                    findViewById<CollapsingToolbarLayout>(R.id.course_detail_collapsing_toolbar).title =
                        ""
                }

                // Fraction of the collapse from 0 to 1; with range 400 and offset -100 it is 0.25.
                val percentage = (abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange)
                // At full collapse percentage is 1, so whichever copy 2 matches the current flag
                // becomes opaque and both copy 1s go transparent. Otherwise copy 1 fades as 1 -
                // percentage (0.75 in the example above) and both copy 2s stay transparent. Alpha
                // only fades; whether a button is laid out at all is set by visibility in the
                // helpers.
                if (abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                    if (!isShowAddToCalendarBottomButton && !isShowCancelBottomButton) {
                        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).alpha =
                            0f
                        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).alpha =
                            0f
                    } else if (isShowAddToCalendarBottomButton) {

                        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).alpha =
                            0f
                        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).alpha =
                            percentage
                    } else if (isShowCancelBottomButton) {

                        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).alpha =
                            percentage
                        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).alpha =
                            0f
                    }
                    findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).alpha = 0f
                    findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button1).alpha = 0f
                } else {
                    findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).alpha = (1 - percentage)
                    findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button1).alpha = (1 - percentage)
                    findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).alpha = 0f
                    findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).alpha = 0f
                }
            }
        })
    }

    /**
     * The adapter starts empty; the course callback assigns its data later.
     */
    private fun initClubsRecyclerView() {
        findViewById<RecyclerView>(R.id.course_detail_club_recycler_view).run {
            clubAdapter = MachineClubAdapter()
            adapter = clubAdapter

            // Adds the decoration only when none exists, so running the setup again does not stack
            // spacing.
            if (itemDecorationCount == 0) {
                addItemDecoration(MachineClubAdapter.ItemDecoration())
            }
        }
    }

    /**
     * Both calls are guarded, so coming back to the screen neither re-registers the network
     * observer nor reloads the course.
     */
    override fun onStart() {
        super.onStart()
        subscribeNetworkConnectivity()
        subscribeGroupCourse()
    }

    private fun subscribeGroupCourse() {
        // The guard makes the load happen once; after that, changes to book come from the booking
        // callbacks.
        if (book == null) {
            // Bundle.getInt returns 0 for an absent key, so a missing id becomes the string "0";
            // the empty-string fallback only applies when the intent or its extras are null.
            viewModel.getGroupCourse(intent?.extras?.getInt(EXTRA_KEY_ID)?.toString() ?: "",
                isFreeTraining, { groupCourse ->
                    book = groupCourse
                    // Analytics data is passed as a list of single-entry maps, the shape
                    // analyticsFirebaseEvent takes here.
                    val data = ArrayList<Map<String, String?>>()
                    data.add(mutableMapOf("id" to groupCourse.groupCourse.id.toString()))
                    data.add(mutableMapOf("name" to groupCourse.groupCourse.name))
                    NeonessApplication.analyticsFirebaseEvent("grouptraining", data)
                    callSendViewApi(groupCourse.groupCourse.id)

                    // Booking buttons are chosen from the freshly loaded Book before the rest of
                    // the page is filled.
                    handleBookingReservation()

                    findViewById<AppCompatImageView>(R.id.course_detail_image_view).run {
                        GlideApp.with(this)
                            .load(groupCourse.groupCourse.picture)
                            .into(this)
                    }

                    findViewById<AppCompatTextView>(R.id.course_detail_name).text = groupCourse.groupCourse.name

                    // Formats the place as "city - club name".
                    findViewById<AppCompatTextView>(R.id.course_detail_city).text = String.format(
                        "%s - %s",
                        groupCourse.club?.city, groupCourse.club?.name
                    )

                    findViewById<MaterialButton>(R.id.course_detail_date).text =
                        groupCourse.startDate.getDay()

                    // Free training shows only the start time; group courses show start and end
                    // through a two-argument string resource.
                    findViewById<MaterialButton>(R.id.course_detail_time).text = if (isFreeTraining) groupCourse.startDate.getTimeInUTC() else resources.getString(R.string.main_group_courses_date_text,
                        groupCourse.startDate.getTimeInUTC(),
                        groupCourse.endDate.getTimeInUTC())

                    findViewById<AppCompatTextView>(R.id.course_detail_description).text = groupCourse.groupCourse.description

                    // The intensity row is made visible only when a level exists; otherwise it
                    // keeps the visibility set in the layout.
                    groupCourse.groupCourse.level?.run {
                        findViewById<LinearLayoutCompat>(R.id.course_detail_intensity_row).visibility = View.VISIBLE
                        findViewById<IntensityIndicator>(R.id.course_detail_intensity_indicator).level = level
                    }

                    // Rows with no content are hidden here; no branch in this callback shows them
                    // again.
                    if (groupCourse.groupCourse.goals.isNullOrEmpty()) {
                        findViewById<LinearLayoutCompat>(R.id.course_detail_objective_row).visibility = View.GONE
                    }

                    findViewById<ChipGroup>(R.id.course_detail_objective_chip_group).run {
                        // Cleared first so that filling the group again never duplicates chips.
                        removeAllViews()
                        groupCourse.groupCourse.goals?.forEach { goal ->
                            val chip = Chip(context)
                            chip.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                dp(40)
                            )
                            // Goal chips and body-zone chips share one chip drawable but use
                            // different text appearances.
                            chip.setChipDrawable(ChipDrawable.createFromResource(chip.context, R.xml.chip_main_exercise_body_zone))
                            chip.setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
                            chip.text = goal.name
                            addView(chip)
                        }
                    }

                    if (groupCourse.groupCourse.bodyZones.isNullOrEmpty()) {
                        findViewById<LinearLayoutCompat>(R.id.course_detail_body_parts_row).visibility = View.GONE
                    }

                    findViewById<ChipGroup>(R.id.course_detail_body_parts_chip_group).run {
                        removeAllViews()

                        groupCourse.groupCourse.bodyZones?.forEach { bodyZone ->
                            val chip = Chip(context)
                            chip.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                dp(40)
                            )
                            chip.setChipDrawable(ChipDrawable.createFromResource(chip.context, R.xml.chip_main_exercise_body_zone))
                            chip.setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                            chip.text = bodyZone.name
                            addView(chip)
                        }
                    }

                    // duration is in seconds; zero or negative hides the row, though the chip text
                    // below is still set.
                    if (groupCourse.groupCourse.duration <= 0) {
                        findViewById<LinearLayoutCompat>(R.id.course_detail_duration_row).visibility = View.GONE
                    }

                    // Both branches turn seconds into whole minutes, rounding down: 5400 gives 90,
                    // 59 gives 0. The plural resource then picks its form from that count.
                    var minutes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Duration.ofSeconds(groupCourse.groupCourse.duration.toLong()).toMinutes().toInt() else groupCourse.groupCourse.duration / 60
                    findViewById<Chip>(R.id.course_detail_duration_chip).text = resources.getQuantityString(R.plurals.details_duration, minutes, minutes)

                    // Clubs are handed to the adapter only when the list is non-null; otherwise
                    // the adapter keeps its empty start data.
                    groupCourse.groupCourse.clubs?.run {
                        clubAdapter.data = this
                    }

                    if (groupCourse.groupCourse.clubs.isNullOrEmpty()) {
                        findViewById<RecyclerView>(R.id.course_detail_club_recycler_view).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.course_detail_club_count_label).visibility = View.GONE
                    }

                    // A null count becomes an empty string, which leaves the label without a bold
                    // part.
                    setClubCount(groupCourse.groupCourse.clubsCount ?: "")

                    // Free training hides the linked and similar sections instead of loading them.
                    if (!isFreeTraining)
                    subscribeOtherUi() else {
                        findViewById<AppCompatTextView>(R.id.course_detail_linked).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.course_detail_linked_recycler_view).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.course_detail_similar).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.course_detail_similar_recycler_view).visibility = View.GONE
                    }

                    // The nested if belongs to the outer one, so the live image is only changed
                    // for group courses: a live course gets the live drawable, any other value a
                    // 40dp red icon.
                    if (!isFreeTraining)
                    if (groupCourse.groupCourse.isLive == 1) {
                        findViewById<AppCompatImageView>(R.id.course_detail_live_image_view).setImageResource(R.drawable.ic_neoness_live_group_training_detail)
                    } else {
                        findViewById<AppCompatImageView>(R.id.course_detail_live_image_view).run {
                            layoutParams.width = dp(40)
                            layoutParams.height = dp(40)
                            setImageResource(R.drawable.ic_neoness_red)
                        }
                    }
                }
            )
        }
    }

    /**
     * Drives the progress bar and toasts from the view model's network events.
     */
    private fun subscribeAppEvent() {
        viewModel.networkStates.observe(this) { status ->
            if (status.getContentIfNotHandled() != null) {
                if (status is NetworkEvent.Loading) findViewById<ProgressBar>(R.id.course_detail_progress_bar)?.visibility =
                    View.VISIBLE
                else {
                    if (status is NetworkEvent.Success) findViewById<ProgressBar>(R.id.course_detail_progress_bar)?.visibility =
                        View.GONE
                    else if (status is NetworkEvent.Error) {
                        findViewById<ProgressBar>(R.id.course_detail_progress_bar)?.visibility =
                            View.GONE
                        // Three generic messages are not toasted; the progress bar is still hidden
                        // for them.
                        if (status.res != R.string.api_error_data_empty_generic_message
                            && status.res != R.string.api_error_generic_message
                            && status.res != R.string.network_error_message
                        ) {
                            Toast.makeText(
                                this@CourseDetailActivity,
                                status.res,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    } else if (status is NetworkEvent.ApiMessage) {
                        findViewById<ProgressBar>(R.id.course_detail_progress_bar)?.visibility =
                            View.GONE
                        Toast.makeText(
                            this@CourseDetailActivity,
                            status.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Returns early if already subscribed; otherwise builds a connectivity LiveData tied to this
     * activity's lifecycle.
     */
    fun subscribeNetworkConnectivity() {
        if (networkCapabilityLiveData != null) return
        networkCapabilityLiveData = NetworkCapabilityLiveData(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager, this)
        networkCapabilityLiveData?.observe(
            this
        ) {
            // Each NoConnection event opens the no-network screen for a result with its own
            // request code.
            if (it == NetworkCapabilityLiveData.Event.NoConnection) {
                startActivityForResult(Intent(this, NoNetworkActivity::class.java),
                    NoNetworkActivity.REQUEST_CODE_NO_NETWORK
                )
            }
        }
    }

    /**
     * Records a view of this course with the group-course view type.
     */
    private fun callSendViewApi(groupCourseId: Int) {
        userViewModel.sendView(groupCourseId, TrackView.GroupCourse.viewType, 0)
    }

    /**
     * Non-customers always get the non-customer dialog. Customers on the free-training path go
     * straight to the add sheet. Customers on a group course get the Covid information dialog when
     * that flag is set, otherwise the add sheet if they may book, else the no-access sheet.
     */
    private fun openAddToCalendarDialog() {
        if (isCustomer) {
            if (isFreeTraining) {
                AddToCalendarBottomSheetFragment
                    .newInstance(book, needReservation, isFreeTraining)
                    .show(supportFragmentManager, "AddToCalendarBottomSheetFragment")
            } else {
                if (isCovid19) {
                    CovidInformationDialogFragment
                        .newInstance()
                        .show(supportFragmentManager, "CovidInformationDialogFragment")
                } else {
                    if (canBookGroupCourses) {
                        AddToCalendarBottomSheetFragment
                            .newInstance(book, needReservation, isFreeTraining)
                            .show(supportFragmentManager, "AddToCalendarBottomSheetFragment")
                    } else {
                        GroupTrainingNoAccessBottomSheetFragment
                            .newInstance()
                            .show(
                                supportFragmentManager,
                                "GroupTrainingNoAccessBottomSheetFragment"
                            )
                    }
                }
            }
        } else {
            NonCustomerBookGroupCourseDialogFragment
                .newInstance()
                .show(supportFragmentManager, "NonCustomerBookGroupCourseDialogFragment")
        }
    }

    /**
     * Cancelling has no preconditions here; the sheet receives the current book and reservation
     * flags.
     */
    private fun openCancelBookingDialog() {
        CancelBookingBottomSheetFragment
            .newInstance(book, needReservation, isFreeTraining)
            .show(supportFragmentManager, "CancelBookingBottomSheetFragment")
    }

    // UI
    private fun setClubCount(clubCount: String) {
        // The spans assume the count is the last characters of the formatted label. With clubCount
        // "12" and a 20-character label, 0..18 gets the regular font and 18..20 the bold one.
        val clubCountLabel = getString(R.string.group_training_details_club_count, clubCount)
        val spannableString = SpannableStringBuilder(clubCountLabel)
        spannableString.setSpan(getCompatTypefaceSpan(R.font.gilroy_regular), 0, clubCountLabel.length - clubCount.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(getCompatTypefaceSpan(R.font.gilroy_bold), clubCountLabel.length - clubCount.length, clubCountLabel.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        findViewById<AppCompatTextView>(R.id.course_detail_club_count_label).text = spannableString
    }

    /**
     * Linked and similar courses are loaded separately for the same id, and each callback sets up
     * its own list.
     */
    private fun subscribeOtherUi() {
        // Linked
        viewModel.getLinkedBooks(intent?.extras?.getInt(EXTRA_KEY_ID)?.toString() ?: "") { linkedBooks ->
            if (linkedBooks.isEmpty()) {
                findViewById<AppCompatTextView>(R.id.course_detail_linked).visibility = View.GONE
                findViewById<RecyclerView>(R.id.course_detail_linked_recycler_view).visibility = View.GONE
            }

            // Upper-cases the first character of the course name for display; null or empty names
            // are left as they are.
            var name = book?.groupCourse?.name
            if (!name.isNullOrEmpty()) {
                name = name.replaceFirstChar { char ->
                    if (char.isLowerCase()) char.titlecase(
                        Locale.getDefault()
                    )
                    else char.toString()
                }
            }

            // The name is assumed to end the formatted text: the prefix is coloured black and the
            // last name-length characters get the primary colour. With text length 30 and name
            // length 8, black covers 0..22 and primary 22..30.
            val text = resources.getString(R.string.details_course_linked, name)
            val spannableStringBuilder = SpannableStringBuilder(text)
            val blackColor = ForegroundColorSpan(getCompatColor(android.R.color.black))
            spannableStringBuilder.setSpan(
                blackColor,
                0,
                text.length - book?.groupCourse?.name?.length!!,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            val primaryColor = ForegroundColorSpan(getCompatColor(R.color.primaryColor))
            spannableStringBuilder.setSpan(
                primaryColor,
                text.length - book?.groupCourse?.name?.length!!,
                text.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<AppCompatTextView>(R.id.course_detail_linked).text = spannableStringBuilder

            findViewById<RecyclerView>(R.id.course_detail_linked_recycler_view).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // A new adapter is built for each callback; tapping an item opens another detail
                // screen through callDetailView.
                adapter = HomeGroupCourseAdapter(true, this@CourseDetailActivity::callDetailView, null, false)

                if (itemDecorationCount == 0) {
                    addItemDecoration(CoursePagerIndicatorDecoration(true))
                }
            }.also { recyclerView ->
                (recyclerView.adapter as HomeGroupCourseAdapter).run {
                    data = linkedBooks
                    // Attaching a snap helper to a RecyclerView that already has a fling listener
                    // throws, so it is attached only once.
                    if (recyclerView.onFlingListener == null) PagerSnapHelper().attachToRecyclerView(
                        recyclerView
                    )
                }
            }
        }

        // Similar Course
        viewModel.getSimilarBooks(intent?.extras?.getInt(EXTRA_KEY_ID)?.toString() ?: "") { similarBooks ->
            if (similarBooks.isEmpty()) {
                findViewById<AppCompatTextView>(R.id.course_detail_similar).visibility = View.GONE
                findViewById<RecyclerView>(R.id.course_detail_similar_recycler_view).visibility = View.GONE
            }

            findViewById<RecyclerView>(R.id.course_detail_similar_recycler_view).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = HomeGroupCourseAdapter(true, this@CourseDetailActivity::callDetailView, null, false)

                if (itemDecorationCount == 0) {
                    addItemDecoration(CoursePagerIndicatorDecoration(true))
                }
            }.also { recyclerView ->
                (recyclerView.adapter as HomeGroupCourseAdapter).run {
                    data = similarBooks
                    if (recyclerView.onFlingListener == null) PagerSnapHelper().attachToRecyclerView(
                        recyclerView
                    )
                }
            }
        }
    }

    /**
     * Opens a new detail screen for the tapped item; only the id is passed, so the free-training
     * extra defaults to false there.
     */
    fun callDetailView(item: Book) {
        val intent = Intent(this, CourseDetailActivity::class.java)
        intent.putExtra(EXTRA_KEY_ID, item.id)
        startActivity(intent)
    }

    /**
     * Runtime permissions only exist from Android M; below it the calendar sync runs at once, and
     * addToCalendar still checks the permission itself.
     */
    private fun requestCalendarPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(requiredCalendarPermission, CALENDAR_REQUEST_CODE_PERMISSION)
        } else {
            addToCalendar()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only this request code is handled; a refusal simply skips the calendar sync.
        if (requestCode == CALENDAR_REQUEST_CODE_PERMISSION) {
            if (calendarPermissionGranted) addToCalendar()
        }
    }

    // Add to calendar event
    override fun onBooking() {
        // On the free-training path the server returns the updated Book or null; a non-null result
        // replaces book, so counts and booked state come from the server.
        if (isFreeTraining)
            viewModel.postSlotBooking(book?.id ?: 0) {
                if (it != null) {
                    book = it
                    // firebase tracking
                    val data = Bundle()
                    data.putString("reservation_categorie", "Free Training")
                    data.putString("reservation_name", book?.groupCourse?.name)
                    data.putString("club", book?.club?.name)
                    data.putString("reservation_click", "Validation")
                    NeonessApplication.analyticsFirebaseEvent("reservation", data)

                    // Order matters: buttons are refreshed first, then the permission request,
                    // whose granted result runs addToCalendar, which reads isBooked to decide
                    // between insert and delete.
                    handleBookingReservation()
                    requestCalendarPermission()
                    handleSatisfaction(true)
                }
            }
        else
            viewModel.postBooking(book?.id ?: 0) {
                if (it == true) {
                    // firebase tracking
                    val data = Bundle()
                    data.putString("reservation_categorie", "Group Training")
                    data.putString("reservation_name", book?.groupCourse?.name)
                    data.putString("club", book?.club?.name)
                    data.putString("reservation_click", "Validation")
                    NeonessApplication.analyticsFirebaseEvent("reservation", data)

                    // This local flag is what handleBookingReservation and addToCalendar read to
                    // choose the cancel button and the calendar insert.
                    book?.isBooked = true

                    handleBookingReservation()
                    requestCalendarPermission()
                    handleSatisfaction(true)
                }
            }
    }

    /**
     * Cancelling follows the same sequence as booking; since isBooked is now false, the calendar
     * sync deletes the matching event instead of adding one.
     */
    override fun onCancelBooking() {
        viewModel.cancelBook(book?.id ?: 0, isFreeTraining, {
            if (it == true) {
                // firebase tracking
                val data = Bundle()
                data.putString("reservation_categorie", if (isFreeTraining) "Free Training" else "Group Training")
                data.putString("reservation_name", book?.groupCourse?.name)
                data.putString("club", book?.club?.name)
                data.putString("reservation_click", "Annulation")
                NeonessApplication.analyticsFirebaseEvent("reservation", data)

                book?.isBooked = false
                if (isFreeTraining) {
                    // For free training the booking count is lowered by one so the slot count
                    // shown next time grows, for example 9 bookings become 8.
                    book?.totalBooking = book?.totalBooking?.minus(1) ?: 1
                }
                handleBookingReservation()
                requestCalendarPermission()
                handleSatisfaction(false)
            }
        })
    }

    /**
     * The three helpers keep both flags and the four visibilities consistent; each sets the flags
     * read by the offset listener before touching the views.
     */
    private fun showAddToCalendarButton() {
        isShowAddToCalendarBottomButton = true
        isShowCancelBottomButton = false

        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).visibility = View.VISIBLE

        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).visibility = View.GONE
        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button1).visibility = View.GONE
        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).visibility = View.GONE
    }

    private fun hideAddToCalendarButton() {
        isShowAddToCalendarBottomButton = false
        isShowCancelBottomButton = false

        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).visibility = View.GONE
        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).visibility = View.GONE
        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button1).visibility = View.GONE
        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).visibility = View.GONE
    }

    private fun showCancelBookingButton() {
        isShowAddToCalendarBottomButton = false
        isShowCancelBottomButton = true

        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).visibility = View.GONE
        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).visibility = View.GONE
        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button1).visibility = View.VISIBLE

        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).visibility = View.GONE
    }

    /**
     * Inserts or removes the course event in the device calendar depending on whether book is
     * marked booked. Without WRITE_CALENDAR it returns without doing anything.
     */
    private fun addToCalendar() {
        try {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_CALENDAR
                ) != PackageManager.PERMISSION_GRANTED
            ) return

            // Book times are in seconds and the calendar provider wants milliseconds, hence the
            // factor of 1000; a missing book gives 0.
            val startDate: Long = (book?.startDate ?: 0) * 1000
            val endDate: Long = (book?.endDate ?: 0) * 1000
            val isAddToCalendar: Boolean = book?.isBooked ?: false
            val eventName = book?.groupCourse?.name
            // Built the same way for insert and delete, so a later delete can match the inserted
            // event by this exact string.
            val eventLocation = "${book?.club?.address}, ${book?.club?.city} - ${book?.club?.zipCode}"

            if (isAddToCalendar) {
                val event: ContentValues = ContentValues()
                event.put(CalendarContract.Events.TITLE, eventName)
                event.put(CalendarContract.Events.DTSTART, startDate)
                event.put(CalendarContract.Events.DTEND, endDate)
                event.put(CalendarContract.Events.EVENT_LOCATION, eventLocation)
                // The event time zone is fixed rather than taken from the device.
                event.put(
                    CalendarContract.Events.EVENT_TIMEZONE,
                    TimeZone.getTimeZone("Europe/Paris").id
                )
                event.put(CalendarContract.Events.CALENDAR_ID, CALENDAR_ID)

                // The provider returns the new event's URI; its last path segment is the event id
                // the reminder row must point to.
                val uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, event)

                val reminderUri = CalendarContract.Reminders.CONTENT_URI
                val reminderValues = ContentValues()
                reminderValues.put(CalendarContract.Reminders.EVENT_ID, uri?.lastPathSegment?.toLong())
                reminderValues.put(CalendarContract.Reminders.METHOD, METHOD_ALERT)
                // The reminder fires MINUTES minutes before the event starts.
                reminderValues.put(CalendarContract.Reminders.MINUTES, MINUTES)
                contentResolver.insert(reminderUri, reminderValues)
            } else {
                // These are selection arguments, filled into the placeholders in order; only
                // events whose title, start, end and location all equal the values written at
                // insert are deleted, so an event edited in a calendar app no longer matches.
                val projection: Array<String?> = arrayOf(eventName, startDate.toString(), endDate.toString(), eventLocation)
                contentResolver.delete(
                    CalendarContract.Events.CONTENT_URI,
                    "title=?  and dtstart=? and dtend=? and eventLocation=?",
                    projection
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks which booking buttons show, their labels, and how far the scroll view overlaps the app
     * bar, from the current book; nothing happens while book is null.
     */
    private fun handleBookingReservation() {
        book?.let {
            // Requires the scroll view to sit in a CoordinatorLayout with an
            // AppBarLayout.ScrollingViewBehavior, otherwise these casts throw.
            val params = findViewById<NestedScrollView>(R.id.course_detail_scroll_view).layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior as AppBarLayout.ScrollingViewBehavior

            if (!isFreeTraining) {
                // Checked before the future-start branch, so an unbooked course within the hour is
                // handled here even if it also starts in the future. If it needs no reservation
                // the add button shows; if it does, every booking button is hidden.
                if (it.isBooked == false && it.startDate.isWithInAnHour) {
                    if (it.needReservation == false) {
                        needReservation = false
                        behavior.overlayTop = dp(32)
                        showAddToCalendarButton()
                    } else {
                        // Neoness course we dont have any view now
                        needReservation = true
                        behavior.overlayTop = dp(0)
                        hideAddToCalendarButton()
                    }
                } else if (it.isBooked == false && it.startDate.isStartDateInFuture()) {
                    behavior.overlayTop = dp(32)
                    showAddToCalendarButton()

                    if (it.needReservation == false) {
                        needReservation = false
                        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).text =
                            getString(R.string.group_training_detail_add_to_my_schedule_text)

                        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).text =
                            getString(R.string.group_training_detail_add_to_my_schedule_text)
                    } else {
                        needReservation = true
                        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).text =
                            getString(R.string.dialog_group_training_add_to_calendar_confirm_text)

                        findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).text =
                            getString(R.string.dialog_group_training_add_to_calendar_confirm_text)
                    }

                } else if (it.isBooked == true && it.startDate.isStartDateInFuture()) {
                    behavior.overlayTop = dp(32)
                    showCancelBookingButton()

                    if (it.needReservation == false) {
                        needReservation = false
                        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button1).text =
                            getString(R.string.group_training_detail_remove_from_my_schedule_text)

                        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).text =
                            getString(R.string.group_training_detail_remove_from_my_schedule_text)
                    } else {
                        needReservation = true
                        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button1).text =
                            getString(R.string.cancel_text)

                        findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).text =
                            getString(R.string.cancel_text)
                    }
                } else {
                    behavior.overlayTop = 0
                    findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).visibility = View.GONE
                }
            } else {
                // Free Training
                val slotCount = it.capacity - it.totalBooking
                // A missing flag counts as needing a reservation on this path.
                needReservation = it.needReservation ?: true
                // An unbooked slot that is within the hour or still in the future offers booking.
                if (it.isBooked == false && (it.startDate.isWithInAnHour || it.startDate.isStartDateInFuture())) {
                    behavior.overlayTop = dp(32)
                    showAddToCalendarButton()

                    when {
                        slotCount == 0 -> {
                            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).isEnabled =
                                false
                            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).isEnabled =
                                false
                            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).text =
                                getString(R.string.book_free_training_no_slot_available_text)
                            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).text =
                                getString(R.string.book_free_training_no_slot_available_text)
                        }
                        slotCount == 1 -> {
                            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).text =
                                getString(R.string.book_free_training_one_slot_available_text)
                            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).text =
                                getString(R.string.book_free_training_one_slot_available_text)
                        }
                        else -> {
                            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).text =
                                getString(R.string.book_free_training_more_slot_available_text, slotCount)
                            findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).text =
                                getString(R.string.book_free_training_more_slot_available_text, slotCount)
                        }
                    }

                } else if (it.isBooked == true && it.startDate.isStartDateInFuture()) {
                    showCancelBookingButton()
                    findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button1).text =
                        getString(R.string.cancel_text)

                    findViewById<MaterialButton>(R.id.group_detail_cancel_booking_button2).text =
                        getString(R.string.cancel_text)
                } else {
                    behavior.overlayTop = 0
                    findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button2).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Always returns RESULT_OK; the book is attached only when loaded, so the caller can update
     * its list with any booking change made here.
     */
    override fun onBackPressed() {
        val intent = Intent()
        book?.let { intent.putExtra(EXTRA_BOOK, it) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Prompts only if the app is not rated and the version check passes. A user who never
     * postponed is asked at once; one who postponed is asked again only when notYetDifference
     * allows it, and the date is saved again first.
     */
    private fun handleSatisfaction(groupTrainingBook: Boolean) {
        if (!satisfactionViewModel.isAppRated() && satisfactionViewModel.compareVersionCode()) {
            if (!satisfactionViewModel.isRateNotYet()) {
                handleSatisfactionView(groupTrainingBook)
            } else if (satisfactionViewModel.notYetDifference) {
                satisfactionViewModel.saveCurrentDate()
                handleSatisfactionView(groupTrainingBook)
            }
        }
    }

    /**
     * groupTrainingBook tells the tracking whether the prompt followed a booking (true) or a
     * cancellation (false).
     */
    private fun handleSatisfactionView(groupTrainingBook: Boolean) {
        showSatisfactionView(object : UserSatisfactionFragment.OnSubmitListener {
            override fun onPositiveClicked() {
                // A positive answer starts the store review flow; the app is marked rated only
                // once that flow reports success.
                launchReviewFlow()

                if (isFreeTraining) {
                    eventTracking(if (groupTrainingBook) "book_free_training" else "cancel_free_training", "click_store_ranking_satisfied", "store_ranking_satisfied")
                } else {
                    eventTracking(if (groupTrainingBook) "book_group_training" else "cancel_group_training", "click_store_ranking_satisfied", "store_ranking_satisfied")
                }
            }

            override fun onNegativeClicked() {
                // A negative answer stores the current version code, keeps the app unrated and
                // opens the not-satisfied view, whose callbacks do nothing here.
                satisfactionViewModel.setCurrentVersionCode()
                satisfactionViewModel.setAppRated(false)
                openNotSatisfiedView(object : NotSatisfactionFragment.OnNonSatisfactionListener {
                    override fun onSend() {
                    }

                    override fun onCancel() {
                    }

                    override fun onResponse(success: Boolean) {
                    }
                })

                if (isFreeTraining) {
                    eventTracking(if (groupTrainingBook) "book_free_training" else "cancel_free_training", "click_store_ranking_unsatisfied", "store_ranking_unsatisfied")
                } else {
                    eventTracking(if (groupTrainingBook) "book_group_training" else "cancel_group_training", "click_store_ranking_unsatisfied", "store_ranking_unsatisfied")
                }
            }

            override fun onCancelClicked() {
                // Dismissing postpones: the postponed flag and today's date are saved, which
                // handleSatisfaction later checks through notYetDifference.
                satisfactionViewModel.setRateNotYet(true)
                satisfactionViewModel.saveCurrentDate()

                if (isFreeTraining) {
                    eventTracking(if (groupTrainingBook) "book_free_training" else "cancel_free_training", "click_store_ranking_undecided", "store_ranking_undecided")
                } else {
                    eventTracking(if (groupTrainingBook) "book_group_training" else "cancel_group_training", "click_store_ranking_undecided", "store_ranking_undecided")
                }
            }
        })
    }

    /**
     * Wraps the review flow; success marks the app as rated, failure shows the exception message
     * in a toast.
     */
    private fun launchReviewFlow() {
        iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", "" + result.isSuccessful)
                Log.e("result", "" + result.isComplete)

                satisfactionViewModel.setAppRated(true)
            }

            override fun onLaunchFlowFailed(exception: Exception) {
                Toast.makeText(this@CourseDetailActivity, exception.message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Sends the same source value to two trackers: as a Firebase event under firebaseTag and as a
     * tracking event under batchTag.
     */
    private fun eventTracking(source: String, firebaseTag: String, batchTag: String) {
        val firebaseData = ArrayList<Map<String, String?>>()
        firebaseData.add(mutableMapOf("source" to source))
        NeonessApplication.analyticsFirebaseEvent(firebaseTag, firebaseData)

        val batchData = ArrayList<Map<String, String?>>()
        batchData.add(mutableMapOf("source" to source))
        NeonessApplication.trackingBatchEventwithData(batchTag, batchData)
    }

    companion object {
        /**
         * Intent key for the course id, read as an Int; callDetailView also writes it.
         */
        const val EXTRA_KEY_ID = "extra_key_id"
        /**
         * Result key under which onBackPressed returns the Book.
         */
        const val EXTRA_BOOK = "extras_book"

        /**
         * Request code matched in onRequestPermissionsResult for the calendar permission.
         */
        const val CALENDAR_REQUEST_CODE_PERMISSION = 1002

        /**
         * Calendar, reminder method and reminder lead time written by addToCalendar; MINUTES is
         * the number of minutes before the start.
         */
        const val CALENDAR_ID = 2
        const val METHOD_ALERT = 1
        const val MINUTES = 60

        const val FREE_TRAINING_REQUEST_CODE = 1006
        const val GROUP_TRAINING_REQUEST_CODE = 1005

        /**
         * The only permission checked by calendarPermissionGranted and requested by
         * requestCalendarPermission.
         */
        val requiredCalendarPermission = arrayOf(Manifest.permission.WRITE_CALENDAR)
    }
}
