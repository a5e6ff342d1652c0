/*
 * Exercises group courses and free-training slots under Robolectric, from the courses tab through
 * the detail screen to booking, cancelling, calendar writes and the sheets that bar some members
 * from booking. Helpers build MainActivity or CourseDetailActivity directly, find the visible
 * fragment among the nav host's children, and lay RecyclerViews out by hand so that a row's view
 * holder exists before it is tapped. Server-side effects are checked by reading v1/books/{id} or
 * v1/slots/{id} back from ApiStandIn with a fresh token, and calendar effects by reading the
 * insert and delete statements recorded by the shadow content resolver. Reports sent to the API
 * are checked in the ApiStandIn log file, read from the offset taken in setUp, so earlier tests'
 * lines never count.
 */
package fr.elnobex.neoness

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.app.ui.detail.groupcourse.CourseDetailActivity
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.groupcourses.fragment.AddToCalendarBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.today.adapter.HomeGroupCourseAdapter
import fr.elnobex.neoness.app.ui.main.groupcourses.fragment.CancelBookingBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.groupcourses.fragment.MainGroupCourseFragment
import fr.elnobex.neoness.app.ui.main.training.adapter.TrainingChoiceAdapter
import fr.elnobex.neoness.app.ui.main.training.fragment.BookFreeTrainingBottomSheetFragment
import fr.elnobex.neoness.app.view.NeonessBottomAppTabBar
import fr.elnobex.neoness.app.ui.main.groupcourses.adapter.MainGroupCourseAdapter
import fr.elnobex.neoness.app.viewmodel.FilterViewModel
import fr.elnobex.neoness.data.model.ProfilingItem
import androidx.lifecycle.ViewModelProvider
import fr.elnobex.neoness.data.database.NeonessDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Group courses and free-training slots: browse, detail, book, cancel, calendar, gates (issue #8). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GroupCoursesTest {
    private lateinit var api: ApiStandIn
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The log file is shared by every test run; logStart marks where this test's lines begin.
     */
    private val standInLog = File("target/api-stand-in.log")
    private var logStart = 0L

    @Before
    fun setUp() {
        // The length is taken before ApiStandIn is created, so anything it logs for this test lies
        // after the offset.
        logStart = standInLog.length()
        api = ApiStandIn()
    }

    @After
    fun tearDown() = api.close()

    // --- helpers ---

    private fun main(intent: Intent = Intent(context, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * These are the fragments hosted by the main navigation host, the tab screen and any sheet it
     * shows among them.
     */
    private fun MainActivity.navHostFragments(): List<Fragment> =
        supportFragmentManager.findFragmentById(R.id.main_nav_host)!!.childFragmentManager.fragments

    /**
     * The bar's first child holds one view per tab, in order, so position picks the tab.
     */
    private fun MainActivity.tab(position: Int): View =
        (findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar).getChildAt(0) as ViewGroup).getChildAt(position)

    private fun MainActivity.courses(): MainGroupCourseFragment {
        // Waits until the courses fragment exists and has its view, since the tab switch runs
        // asynchronously.
        idleUntil { navHostFragments().any { it is MainGroupCourseFragment && it.view != null } }
        return navHostFragments().filterIsInstance<MainGroupCourseFragment>().first()
    }

    private fun Fragment.list(id: Int): RecyclerView = requireView().findViewById(id)

    /**
     * Scrolling the nested scroll view to its end is what asks for the next page of courses.
     */
    private fun MainGroupCourseFragment.scrollToEnd() =
        requireView().findViewById<NestedScrollView>(R.id.main_group_training_nested_scroll_view).scrollToEnd()

    /** Lays the list out and taps its row [position]. */
    private fun RecyclerView.tapRow(position: Int) {
        // Measures 720 px wide exactly and up to 40000 px high, so every row is laid out and has a
        // holder; without this, findViewHolderForAdapterPosition could return null and the
        // non-null assertion would fail.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 720, measuredHeight)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Each call logs in again, so the token always belongs to the member asked for.
     */
    private fun token(email: String = "customer@example.com") = api.login(email).get("access_token").asString

    /**
     * Returns the data object of an occurrence, used to check is_booked and total_booking after
     * the app's actions.
     */
    private fun occurrence(path: String, email: String = "customer@example.com") =
        api.call("GET", path, token = token(email)).second!!.getAsJsonObject("data")

    private fun detail(id: Int, free: Boolean): CourseDetailActivity {
        val activity = Robolectric.buildActivity(CourseDetailActivity::class.java,
            Intent(context, CourseDetailActivity::class.java).putExtra("extra_key_id", id).putExtra("extras_is_free_training", free))
            .setup().get()
        // book becomes non-null once the detail has loaded from the API.
        idleUntil { activity.book != null }
        // the member as the app stored it (the gates read it from the local database)
        idleUntil { offMain { NeonessDatabase.get(context).getUserDao().getUserEntity() } != null }
        // A short settle after the user row appears lets Room observers deliver it to the screen,
        // since the booking gates read the member from there.
        settle()
        return activity
    }

    /** Runs the main looper for a while, for the Room observers to deliver. */
    private fun settle(ms: Long = 300) {
        // Time-based, so the main looper keeps running for the whole period rather than stopping
        // once idle.
        val end = System.currentTimeMillis() + ms
        idleUntil { System.currentTimeMillis() > end }
    }

    private fun CourseDetailActivity.sheet(tag: String): DialogFragment {
        // Waits until the sheet under that tag is a DialogFragment whose dialog is showing, so its
        // buttons can be found.
        idleUntil { (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /**
     * Looks the button up in the sheet's dialog, not in the activity's layout.
     */
    private fun DialogFragment.click(id: Int) = requireDialog().findViewById<View>(id).performClick()

    /** Grants the calendar permission the app asked for, as the member would. */
    private fun CourseDetailActivity.grantCalendar() {
        // The app must have asked for a permission first; the assertion fails otherwise.
        val asked = shadowOf(this).lastRequestedPermission
        assertNotNull("the calendar permission was asked", asked)
        // The permission is granted on the shadow application first, then the activity's callback
        // is called with every requested permission granted, as the system would after the member
        // accepted.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    /**
     * Only the part of the log written since setUp.
     */
    private fun newStandInLog() = standInLog.readText().substring(logStart.toInt())

    // --- browse ---

    @Test
    fun coursesTabListsPagesOfCoursesAndSlotsAndOpensTheirDetail() {
        // Signed in before the activity is built, so the first screen already sees a member.
        api.signIn(context)
        val activity = main()
        activity.tab(1).performClick()
        val fragment = activity.courses()
        assertEquals(R.id.main_group_courses_fragment, Navigation.findNavController(activity, R.id.main_nav_host).currentDestination?.id)

        val courses = fragment.list(R.id.main_group_course_recycler_view)
        idleUntil { (courses.adapter?.itemCount ?: 0) > 0 }
        // The first page holds 15 courses.
        assertEquals("first page", 15, courses.adapter!!.itemCount)
        fragment.scrollToEnd()
        // A second page is appended after scrolling to the end.
        idleUntil { courses.adapter!!.itemCount > 15 }

        courses.tapRow(0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, started.component?.className)
        // Row 0 is course 100.
        assertEquals(100, started.getIntExtra("extra_key_id", 0))
        // The default is true, so a false answer shows the extra was really set to false.
        assertFalse(started.getBooleanExtra("extras_is_free_training", true))

        // free trainings (has_free_training): PUT v1/slots
        val freeButton = fragment.requireView().findViewById<MaterialButton>(R.id.free_group_trainings_tab_button)
        // The free-training button appears only once the member's data allow it, so the test waits
        // for it.
        idleUntil { freeButton.visibility == View.VISIBLE }
        freeButton.performClick()
        val slots = fragment.list(R.id.main_free_group_course_recycler_view)
        idleUntil { (slots.adapter?.itemCount ?: 0) > 0 && slots.visibility == View.VISIBLE }
        // The slots list also loads 15 per page.
        assertEquals(15, slots.adapter!!.itemCount)
        slots.tapRow(1)
        val slot = shadowOf(activity).nextStartedActivity
        // Row 1 of the slots is slot 201, opened as a free training.
        assertEquals(201, slot.getIntExtra("extra_key_id", 0))
        assertTrue(slot.getBooleanExtra("extras_is_free_training", false))

        // the filter button opens the filter screen for the tab's type
        fragment.requireView().findViewById<View>(R.id.filter_button).performClick()
        val filter = shadowOf(activity).nextStartedActivity
        assertEquals(FilterActivity::class.java.name, filter.component?.className)
        // With the free-training tab selected, the filter opens with that tab's type.
        assertEquals("free_group_course", filter.getStringExtra("filter_type"))
    }

    // --- detail, book, cancel, calendar ---

    @Test
    fun bookingACourseThroughTheSheetStoresItAddsItToTheCalendarAndCancellingUndoesIt() {
        api.signIn(context)
        val activity = detail(100, free = false)
        // The name comes from the loaded course.
        assertEquals("Body Pump", activity.findViewById<android.widget.TextView>(R.id.course_detail_name).text.toString())
        val book = activity.findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1)
        assertEquals(View.VISIBLE, book.visibility)
        // When bookable, the button reads as the add-to-calendar confirm text.
        assertEquals(context.getString(R.string.dialog_group_training_add_to_calendar_confirm_text), book.text.toString())

        book.performClick()
        // Booking goes through the confirm button of the add-to-calendar sheet.
        activity.sheet("AddToCalendarBottomSheetFragment").click(R.id.dialog_add_to_calendar_confirm_button)
        // The cancel button becoming visible is the sign that the booking was taken.
        idleUntil { activity.findViewById<View>(R.id.group_detail_cancel_booking_button1).visibility == View.VISIBLE }
        occurrence("v1/books/100").let {
            assertTrue(it.get("is_booked").asBoolean)
            // The course goes from 10 bookings to 11, the 10 being shown after cancelling below.
            assertEquals(11, it.get("total_booking").asInt)
        }

        // the calendar entry: the provider is absent here, so the app's insert statements are checked
        activity.grantCalendar()
        val inserts = shadowOf(activity.contentResolver).insertStatements
        // The event is the first insert aimed at the events URI.
        val event = inserts.first { it.uri == CalendarContract.Events.CONTENT_URI }.contentValues
        assertEquals("Body Pump", event.getAsString(CalendarContract.Events.TITLE))
        // The API gives start_at in seconds and the event stores milliseconds; a start_at of 1000
        // would give a DTSTART of 1000000.
        assertEquals(occurrence("v1/books/100").get("start_at").asLong * 1000, event.getAsLong(CalendarContract.Events.DTSTART))
        // The event goes into calendar id 2.
        assertEquals(2L, event.getAsLong(CalendarContract.Events.CALENDAR_ID))
        val reminder = inserts.first { it.uri == CalendarContract.Reminders.CONTENT_URI }.contentValues
        // The reminder is set 60 minutes before and is tied to an event id.
        assertEquals(60, reminder.getAsInteger(CalendarContract.Reminders.MINUTES))
        assertNotNull(reminder.getAsLong(CalendarContract.Reminders.EVENT_ID))

        activity.findViewById<View>(R.id.group_detail_cancel_booking_button1).performClick()
        activity.sheet("CancelBookingBottomSheetFragment").click(R.id.dialog_cancel_booking_confirm_button)
        // The add-to-calendar button coming back shows the booking is gone.
        idleUntil { activity.findViewById<View>(R.id.group_detail_add_to_calendar_button1).visibility == View.VISIBLE }
        occurrence("v1/books/100").let {
            assertFalse(it.get("is_booked").asBoolean)
            assertEquals(10, it.get("total_booking").asInt)
        }
        // The permission is granted again for the delete.
        activity.grantCalendar()
        // The delete targets the events URI with the course name as its first selection argument.
        assertTrue(shadowOf(activity.contentResolver).deleteStatements.any { it.uri == CalendarContract.Events.CONTENT_URI && it.selectionArgs?.firstOrNull() == "Body Pump" })

        // the view of the course was reported
        idleUntil { newStandInLog().contains("POST /api/v1/users/me/views") }
    }

    /** The linked courses title ends with the course's name, however long. */
    @Test
    fun aCourseWithALongNameListsItsLinkedCourses() {
        api.signIn(context)
        val activity = detail(104, free = false)
        val linked = activity.findViewById<RecyclerView>(R.id.course_detail_linked_recycler_view)
        // Linked courses load after the detail, so the test waits for the adapter to have data.
        idleUntil { (linked.adapter as? HomeGroupCourseAdapter)?.data?.isNotEmpty() == true }
        assertEquals(listOf(110, 116, 122), (linked.adapter as HomeGroupCourseAdapter).data.map { it.id })
        val title = activity.findViewById<android.widget.TextView>(R.id.course_detail_linked).text.toString()
        // The title is passed as the failure message, so a wrong ending shows the whole title.
        assertTrue(title, title.endsWith(activity.book!!.groupCourse.name))
    }

    @Test
    fun cancellingTheHeldSlotFreesItsPlaceAndBookingItAgainTakesIt() {
        api.signIn(context)
        // slot 201 has one place, which the customer holds
        val activity = detail(201, free = true)
        activity.findViewById<View>(R.id.group_detail_cancel_booking_button1).performClick()
        activity.sheet("CancelBookingBottomSheetFragment").click(R.id.dialog_cancel_booking_confirm_button)
        val book = activity.findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1)
        idleUntil { book.visibility == View.VISIBLE }
        // After cancelling, the only place is free again and the button says so.
        assertEquals(context.getString(R.string.book_free_training_one_slot_available_text), book.text.toString())
        occurrence("v1/slots/201").let {
            assertFalse(it.get("is_booked").asBoolean)
            // Cancelling brings the slot from 1 booking to 0.
            assertEquals(0, it.get("total_booking").asInt)
        }

        book.performClick()
        activity.sheet("AddToCalendarBottomSheetFragment").click(R.id.dialog_add_to_calendar_confirm_button)
        idleUntil { activity.findViewById<View>(R.id.group_detail_cancel_booking_button1).visibility == View.VISIBLE }
        occurrence("v1/slots/201").let {
            assertTrue(it.get("is_booked").asBoolean)
            // Booking again takes the one place back.
            assertEquals(1, it.get("total_booking").asInt)
        }
        // the list gets the booked slot back
        activity.onBackPressed()
        val returned = shadowOf(activity).resultIntent.getParcelableExtra<fr.elnobex.neoness.data.model.Book>("extras_book")!!
        assertEquals(201, returned.id)
        assertEquals(true, returned.isBooked)
    }

    /** A course or a slot that has begun offers neither booking nor cancelling. */
    @Test
    fun aCourseOrSlotThatHasBegunOffersNeitherBookingNorCancelling() {
        api.signIn(context)
        // Course 90 and slot 190 are the ones that have begun.
        for ((id, free) in listOf(90 to false, 190 to true)) {
            val activity = detail(id, free)
            for (button in listOf(R.id.group_detail_add_to_calendar_button1, R.id.group_detail_cancel_booking_button1))
                // Neither button may be visible; the id is the failure message, so it names the
                // item that failed.
                assertFalse("$id", activity.findViewById<View>(button).visibility == View.VISIBLE)
        }
    }

    // --- free-training teaser from the training hub ---

    @Test
    fun freeTrainingTeaserOfTheTrainingHubOpensTheSlotsTab() {
        api.signIn(context)
        // The training hub shows its free-training teaser only after announceConnection.
        announceConnection(context)
        val activity = main()
        // Tab 3 is the training hub.
        activity.tab(3).performClick()
        idleUntil { Navigation.findNavController(activity, R.id.main_nav_host).currentDestination?.id == R.id.training_fragment }
        var choices: RecyclerView? = null
        idleUntil {
            // The choice list is found by its adapter type and its hasFreeTraining flag, and it
            // may not exist yet, so the search is retried until it does.
            choices = activity.window.decorView.recyclers().firstOrNull { it.adapter is TrainingChoiceAdapter && (it.adapter as TrainingChoiceAdapter).hasFreeTraining }
            choices != null
        }
        choices!!.tapRow(0)
        var sheet: BookFreeTrainingBottomSheetFragment? = null
        idleUntil {
            // The sheet is shown among the nav host's children, not in the activity's own fragment
            // manager.
            sheet = activity.navHostFragments().filterIsInstance<BookFreeTrainingBottomSheetFragment>().firstOrNull()
            sheet?.dialog?.isShowing == true
        }
        // The rush button goes to the courses tab with the free-training tab selected.
        sheet!!.click(R.id.dialog_rush_button)

        val fragment = activity.courses()
        assertEquals(MainGroupCourseFragment.FREE_GROUP_TRAINING_TAB, fragment.currentTab)
        val slots = fragment.list(R.id.main_free_group_course_recycler_view)
        idleUntil { (slots.adapter?.itemCount ?: 0) > 0 && slots.visibility == View.VISIBLE }
        // The free-training tab button is the selected one.
        assertTrue(fragment.requireView().findViewById<View>(R.id.free_group_trainings_tab_button).isSelected)
    }

    // --- rules ---

    @Test
    fun aFilterAppliedAfterPagingListsItsResultsFromTheFirstPage() {
        api.signIn(context)
        val activity = main()
        activity.tab(1).performClick()
        val fragment = activity.courses()
        val courses = fragment.list(R.id.main_group_course_recycler_view)
        // isCustomer must be set before paging and filtering, as the filter button acts on it.
        idleUntil { (courses.adapter?.itemCount ?: 0) > 0 && fragment.isCustomer }
        fragment.scrollToEnd()
        // Paging is done first so the test shows that a filter does not keep the pages already
        // loaded.
        idleUntil { courses.adapter!!.itemCount > 15 }

        // the filter screen, opened from the list, saves the activity chosen when it is left
        fragment.requireView().findViewById<View>(R.id.filter_button).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val filter = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        idleUntil { true }
        // what the activities list of the filter screen (FilterListFragment) does on a tap
        ViewModelProvider(filter, FilterViewModel.Factory(filter))[FilterViewModel::class.java].apply {
            isFilterApplied = true
            selectedActivities.add(ProfilingItem(1, "Body Pump", null, null))
        }
        // Back from the categories saves the choice and finishes the filter screen.
        filter.onBackPressed()
        assertTrue(filter.isFinishing)

        // Body Pump is given four times, all in the member's clubs: one page
        idleUntil { (courses.adapter as MainGroupCourseAdapter).data.map { it.groupCourse.name }.let { it.isNotEmpty() && it.all { n -> n == "Body Pump" } } }
        // The four Body Pump courses, starting from 100, show the results restart from the first
        // page.
        assertEquals(listOf(100, 106, 112, 118), (courses.adapter as MainGroupCourseAdapter).data.map { it.id })
        // With results, the "no result" text stays hidden.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.no_result_text_view).visibility)
    }

    @Test
    fun deepLinksOpenTheirTabAndTheCourseTheyName() {
        api.signIn(context)
        // A free_trainings link with an id selects the slots tab and opens that slot's detail.
        val free = main(Intent(context, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("neoness://courses/free_trainings?id=201")))
        val fragment = free.courses()
        assertEquals(MainGroupCourseFragment.FREE_GROUP_TRAINING_TAB, fragment.currentTab)
        val started = shadowOf(free).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, started.component?.className)
        assertEquals(201, started.getIntExtra("extra_key_id", 0))
        assertTrue(started.getBooleanExtra("extras_is_free_training", false))

        // A plain courses link selects the group-course tab and opens no detail.
        val group = main(Intent(context, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("neoness://courses")))
        val list = group.courses()
        assertEquals(MainGroupCourseFragment.GROUP_TRAINING_TAB, list.currentTab)
        idleUntil { (list.list(R.id.main_group_course_recycler_view).adapter?.itemCount ?: 0) > 0 }
        // null here proves no activity was started.
        assertEquals(null, shadowOf(group).nextStartedActivity)
    }

    @Test
    fun aFullCourseAndASecondSlotBookingAreRefusedWithTheirMessage() {
        api.signIn(context)
        // course 102 is full (3/3): the server's refusal is reported, nothing is stored
        val full = detail(102, free = false)
        full.findViewById<View>(R.id.group_detail_add_to_calendar_button1).performClick()
        full.sheet("AddToCalendarBottomSheetFragment").click(R.id.dialog_add_to_calendar_confirm_button)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // The server's refusal appears as the booking error toast.
        assertEquals(context.getString(R.string.error_group_training_booking_api), ShadowToast.getTextOfLatestToast())
        // The add-to-calendar button stays, since nothing was booked.
        assertEquals(View.VISIBLE, full.findViewById<View>(R.id.group_detail_add_to_calendar_button1).visibility)
        occurrence("v1/books/102").let {
            assertFalse(it.get("is_booked").asBoolean)
            // The count stays at 3 and the member is not booked.
            assertEquals(3, it.get("total_booking").asInt)
        }

        // slot 200, booked meanwhile from elsewhere: the API's 422 message is shown
        val slot = detail(200, free = true)
        val book = slot.findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1)
        // Slot 200 first shows ten places available.
        assertEquals(context.getString(R.string.book_free_training_more_slot_available_text, 10), book.text.toString())
        // The slot is booked straight through ApiStandIn, so the app's own request comes second
        // and is refused.
        assertEquals(200, api.call("POST", "v1/slots/200/book", "{}", token()).first)
        book.performClick()
        slot.sheet("AddToCalendarBottomSheetFragment").click(R.id.dialog_add_to_calendar_confirm_button)
        // The toast shows the API's own message from the refused request.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Vous avez déjà réservé ce créneau" }
        // Only the direct booking counted.
        assertEquals(1, occurrence("v1/slots/200").get("total_booking").asInt)
    }

    @Test
    fun nonCustomerCovidAndNoAccessMembersGetTheirSheetInsteadOfBooking() {
        // a prospect: the non-customer sheet, whose button opens the subscription page
        api.signIn(context, "prospect@example.com")
        val prospect = detail(100, free = false)
        prospect.findViewById<View>(R.id.group_detail_add_to_calendar_button1).performClick()
        // A prospect gets the non-customer sheet; its learn-more button opens the subscription
        // page.
        prospect.sheet("NonCustomerBookGroupCourseDialogFragment").click(R.id.learn_more_button)
        val page = shadowOf(prospect).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The page is opened with ACTION_VIEW on the subscription URL string.
        assertEquals(context.getString(R.string.url_subscription_redirection), page.dataString)

        // a customer under the covid rules: the covid notice
        api.signIn(context, "covid@example.com")
        val covid = detail(100, free = false)
        covid.findViewById<View>(R.id.group_detail_add_to_calendar_button1).performClick()
        covid.sheet("CovidInformationDialogFragment")
        // The covid notice replaces the booking sheet: no add-to-calendar sheet exists.
        assertEquals(null, covid.supportFragmentManager.findFragmentByTag("AddToCalendarBottomSheetFragment"))

        // a customer whose subscription has no group courses: the no-access sheet...
        api.signIn(context, "noaccess@example.com")
        val noAccess = detail(100, free = false)
        noAccess.findViewById<View>(R.id.group_detail_add_to_calendar_button1).performClick()
        // A member without group courses in the subscription gets the no-access sheet instead of
        // booking.
        noAccess.sheet("GroupTrainingNoAccessBottomSheetFragment")
        assertEquals(null, noAccess.supportFragmentManager.findFragmentByTag("AddToCalendarBottomSheetFragment"))
        // ...while free trainings stay bookable for that member
        val slot = detail(200, free = true)
        slot.findViewById<View>(R.id.group_detail_add_to_calendar_button1).performClick()
        // Free slots do not check that access, so the booking sheet opens.
        slot.sheet("AddToCalendarBottomSheetFragment")
        // and slot 201, whose one place the customer holds, cannot be booked
        val taken = detail(201, free = true)
        val button = taken.findViewById<MaterialButton>(R.id.group_detail_add_to_calendar_button1)
        // Slot 201's only place is held, so the button is disabled and says no place is left.
        assertFalse(button.isEnabled)
        assertEquals(context.getString(R.string.book_free_training_no_slot_available_text), button.text.toString())

        // None of these members booked course 100, which stays at 10.
        assertEquals(10, occurrence("v1/books/100").get("total_booking").asInt)
    }

    /**
     * Collects RecyclerViews in tree order and does not look inside a RecyclerView for nested
     * ones.
     */
    private fun View.recyclers(): List<RecyclerView> = when (this) {
        is RecyclerView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).recyclers() }
        else -> emptyList()
    }
}
