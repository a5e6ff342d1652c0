/*
 * Drives the member's profile screens under Robolectric: the profile tabs, avatar upload, badge
 * detail, booking cancellation, course rating, member card and duo pass sessions. Each test signs
 * a member in on an ApiStandIn, launches MainActivity or another activity, and reads its expected
 * values back from the same API through get(), so assertions follow the seed data rather than
 * fixed strings where it can. reseed swaps the API for one built from an edited copy of the seed,
 * so it has to run before any screen is built. View lookups go through layOut, all and inList,
 * which re-measure the profile RecyclerView at a fixed size on every check so rows below the fold
 * are bound before they are searched.
 */
package fr.elnobex.neoness

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.profile.MyNeonessCardActivity
import fr.elnobex.neoness.app.ui.main.profile.adapter.MyProfileTabAdapter
import fr.elnobex.neoness.app.ui.main.profile.fragment.AddRatingBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.profile.fragment.BadgeDetailsBottomSheetDialogFragment
import fr.elnobex.neoness.app.ui.main.profile.fragment.ImagePickerBottomSheetDialogFragment
import fr.elnobex.neoness.app.ui.main.profile.fragment.MyFormulaOptionsPopupBSFragment
import fr.elnobex.neoness.app.ui.main.profile.fragment.MyProfileFragment
import fr.elnobex.neoness.app.ui.main.profile.fragment.MyUpcomingPlanningBottomSheetFragment
import fr.elnobex.neoness.app.ui.session.MySessionActivity
import fr.elnobex.neoness.app.ui.session.NewSessionActivity
import fr.elnobex.neoness.app.ui.session.fragment.AddNewFriendFragment
import fr.elnobex.neoness.app.ui.session.fragment.RemoveSessionFragment
import fr.elnobex.neoness.app.ui.session.fragment.SessionFailureFragment
import fr.elnobex.neoness.app.ui.session.fragment.SessionSuccessFragment
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Book
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** My profile and its tabs, avatar, badge, planning, rating, member card, duo pass. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileTest {
    /**
     * Replaced by reseed and closed in tearDown; whatever instance is current when a screen starts
     * is the one that screen talks to.
     */
    private lateinit var api: ApiStandIn
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric built
     * for the current test.
     */
    private val context: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        // The profile tabs keep their data in process-wide objects: each test starts them empty.
        MyProfileTabAdapter.MyProfileTabChoice.values.forEach { it.data.clear() }
        // Set after the clear, so every test starts with this one entry of the formula tab's data
        // present and true.
        MyProfileTabAdapter.MyProfileTabChoice.MyFormula.data[3] = true
    }

    /**
     * Closes whichever ApiStandIn is current, including one created by reseed during the test.
     */
    @After
    fun tearDown() = api.close()

    // ---------------------------------------------------------------------------------------
    // helpers

    private fun reseed(edit: (JsonObject) -> Unit) {
        // Parses the shared seed file and hands the object to edit before anything is written, so
        // edits such as member(seed).addProperty("last_name", "") change the data the new API
        // serves.
        val seed = JsonParser.parseString(File("stubs/api_data.json").readText()).asJsonObject.also(edit)
        // Each reseed gets its own temp file, deleted when the JVM exits, so edits never reach the
        // shared seed file.
        val file = File.createTempFile("api_data", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        // The old API is closed before the new one is built, so only one instance runs at a time.
        api.close()
        api = ApiStandIn(file)
    }

    /**
     * Picks the first member whose email matches; first throws NoSuchElementException if the seed
     * has no such member.
     */
    private fun member(seed: JsonObject, email: String = "customer@example.com") =
        seed.getAsJsonArray("members").map { it.asJsonObject }.first { it.get("email").asString == email }

    /**
     * Logs in anew on every call, so each request carries a token for that member's current
     * session.
     */
    private fun token(email: String = "customer@example.com") = api.login(email).get("access_token").asString

    /**
     * second is the parsed body of the call's result; the !! makes a request without a body fail
     * the test at once.
     */
    private fun get(path: String, email: String = "customer@example.com") = api.call("GET", path, token = token(email)).second!!

    /** MainActivity on its profile tab, from the tab extra or from the deep link neoness://profile?tab=[tab]. */
    private fun profile(tab: String? = null): MainActivity {
        // The member is signed in before the activity exists, so MainActivity starts already
        // authenticated.
        api.signIn(context, "customer@example.com")
        val intent = Intent(context, MainActivity::class.java).apply {
            if (tab == null) putExtra("extra_key_navigate_to_profile", true)
            else { action = Intent.ACTION_VIEW; data = Uri.parse("neoness://profile?tab=$tab") }
        }
        // setup() takes the activity through create, start and resume before the wait below.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The profile is ready only once the navigation host has reached my_profile_fragment.
        idleUntil { Navigation.findNavController(activity, R.id.main_nav_host).currentDestination?.id == R.id.my_profile_fragment }
        return activity
    }

    /**
     * Looked up afresh on each call, since rebinding can replace the views but this id stays the
     * same.
     */
    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.profile_data_recycler_view)

    /**
     * 720 px is the screen width: w360dp at xhdpi (2 px per dp) gives 360 × 2 = 720; the 9000 px
     * default height is tall enough that the RecyclerView binds rows far below the visible screen.
     */
    private fun layOut(view: View, height: Int = 9000) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, height)
    }

    /**
     * Pre-order walk: a view comes before its children, so firstOrNull finds outer matches first.
     */
    private fun all(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(all(root.getChildAt(i)))
    }

    /** The first view of the profile list that matches, once the list shows it. */
    private fun inList(activity: Activity, match: (View) -> Boolean): View {
        var found: View? = null
        // The list is laid out again on every check because rows arrive as the API answers; found
        // keeps the match for the return below.
        idleUntil { layOut(list(activity)); found = all(list(activity)).firstOrNull(match); found != null }
        return found!!
    }

    /**
     * isShown skips views that are hidden or inside a hidden parent, and contains lets a row show
     * more than the searched text.
     */
    private fun text(activity: Activity, text: String) = inList(activity) { it is TextView && it.isShown && it.text.toString().contains(text) }

    /**
     * Lays the list out first so texts() reads the rows as they are bound now.
     */
    private fun listTexts(activity: Activity): List<String> { layOut(list(activity)); return list(activity).texts() }

    /**
     * Returns performClick's Boolean; the idleUntil with an always-true condition runs right after
     * the click.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick().also { idleUntil { true } }

    /**
     * reified lets filterIsInstance pick T at run time, which is why the helper is inline.
     */
    private inline fun <reified T : Fragment> shown(activity: FragmentActivity): T {
        var found: T? = null
        idleUntil {
            // Searches three levels of fragment managers: the activity's, each top fragment's
            // children, and the children of those children, so sheets opened from fragments inside
            // the navigation host are reached too.
            val managers = listOf(activity.supportFragmentManager) + activity.supportFragmentManager.fragments.map { it.childFragmentManager } +
                activity.supportFragmentManager.fragments.flatMap { f -> f.childFragmentManager.fragments.map { it.childFragmentManager } }
            // A fragment counts only when it has a view and is resumed, so callers can use
            // requireView or requireDialog straight away.
            found = managers.flatMap { it.fragments }.filterIsInstance<T>().firstOrNull { it.view != null && it.isResumed }
            found != null
        }
        return found!!
    }

    // ---------------------------------------------------------------------------------------
    // my profile

    @Test
    fun profileTabsShowStatisticsPlanningFormulaAndTheSyncSwitchIsKeptByTheApi() {
        // Read before the screen starts, so the expected entry count is whatever the seed returns.
        val stats = get("v1/users/me/stats").getAsJsonObject("data")
        val activity = profile()
        // Profile tab: statistics, badges, favourites, sync switch.
        text(activity, context.getString(R.string.my_profile_tab_my_statistics_header))
        text(activity, stats.get("nb_entries").asString)
        text(activity, get("v1/users/me/badges").getAsJsonArray("data")[0].asJsonObject.get("name").asString)
        text(activity, context.getString(R.string.my_profile_tab_favorite_training_header))
        // The first SwitchCompat in the list is the sync switch; the seed starts it unchecked.
        val switch = inList(activity) { it is SwitchCompat } as SwitchCompat
        assertFalse(switch.isChecked)
        switch.performClick()
        // The API must record the change first, then the app's database must hold 1 for it, so the
        // switch's effect is checked in both places.
        idleUntil { get("v1/users/me").getAsJsonObject("data").get("is_sync_enabled").asBoolean }
        // The database read goes through offMain, off the main thread.
        idleUntil { offMain { NeonessDatabase.get(context).getUserDao().getUserEntity()?.isSyncEnabled } == 1 }

        // Planning tab: upcoming course 103 and slot 201, then past events.
        click(activity, R.id.my_planning_tab_button)
        // The first future booking, whose course name the planning tab must list.
        val upcoming = get("v1/users/me/books/future").getAsJsonArray("data")[0].asJsonObject
        text(activity, upcoming.getAsJsonObject("group_course").get("name").asString)
        text(activity, context.getString(R.string.my_profile_tab_my_upcoming_slots_header))
        text(activity, context.getString(R.string.my_profile_tab_my_completed_books_header))

        // Formula tab: subscription and its options, then the help actions.
        click(activity, R.id.my_formula_tab_button)
        // These two texts are fixed strings, so they must match the seed's formula and the
        // screen's price format exactly, comma decimal included.
        text(activity, "Formule Premium")
        text(activity, "29,9€ / mois")
        text(activity, context.getString(R.string.my_profile_tab_options_header))
        // The first subscription option named in the API's user data must appear under the options
        // header.
        val options = get("v1/users/me").getAsJsonObject("data").getAsJsonObject("subscription").getAsJsonArray("subscription_options")
        text(activity, options[0].asJsonObject.get("name").asString)
        text(activity, context.getString(R.string.my_formula_tab_more_information_header))
    }

    /** Without badges or favourite trainings, each profile row still follows its header: the exercises, then the sync switch. */
    @Test
    fun withoutBadgesOrFavouriteTrainingsTheExercisesAndTheSyncSwitchStillShow() {
        // Empty arrays replace the badges and the member's favourite trainings, so those sections
        // have nothing to show.
        reseed { seed ->
            seed.add("badges", com.google.gson.JsonArray())
            member(seed).add("favorite_trainings", com.google.gson.JsonArray())
        }
        val activity = profile()
        text(activity, context.getString(R.string.my_profile_tab_favorite_exercise_header))
        inList(activity) { it is SwitchCompat }
    }

    /** A member whose last name is empty is shown by the first name alone. */
    @Test
    fun aMemberWithAnEmptyLastNameIsShownByTheFirstName() {
        // Only the last name is emptied; every other field keeps its seed value.
        reseed { seed -> member(seed).addProperty("last_name", "") }
        val activity = profile()
        // Equality rather than contains: the name view must read exactly the first name, with
        // nothing joined after it.
        idleUntil { activity.findViewById<TextView>(R.id.user_name_text_view)?.text?.toString() == "Camille" }
    }

    /** neoness://profile?tab=2 opens the planning; its past events load page 2 through links.next when the list is scrolled to its end. */
    @Test
    fun pastEventsPageThroughLinksNext() {
        // Page 1's pagination links give the absolute URL of page 2.
        val page1 = get("v1/users/me/events?page=1")
        val next = page1.getAsJsonObject("meta").getAsJsonObject("pagination").getAsJsonObject("links").get("next").asString
        // Everything after "/api/" becomes the relative path api.call takes, so the test reads
        // page 2 exactly as the screen will.
        val page2 = api.call("GET", next.substringAfter("/api/"), token = token()).second!!
        // All five kinds of past entry on page 2 are counted, since the screen's list grows by all
        // of them together.
        val lastOfPage2 = page2.getAsJsonObject("data").let { d ->
            listOf("books", "slots", "trainings", "episodes", "entries").flatMap { d.getAsJsonArray(it).map { e -> it to e.asJsonObject } } }
        assertTrue(lastOfPage2.isNotEmpty())
        val activity = profile("2")
        assertTrue(activity.findViewById<View>(R.id.my_planning_tab_button).isSelected)
        text(activity, context.getString(R.string.my_profile_tab_my_completed_books_header))
        // Entry 5 of the planning tab's shared data holds the past list whose size the test
        // follows.
        fun pastCount() = (MyProfileTabAdapter.MyProfileTabChoice.MyPlanning.data[5] as List<*>).size
        // The profile fragment is the primary navigation fragment of the host's child manager,
        // which gives access to nextUrlPlanningPast.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_nav_host)!!.childFragmentManager.primaryNavigationFragment as MyProfileFragment
        // The first page is shown and page 2's link kept.
        idleUntil { fragment.nextUrlPlanningPast == next }
        val first = pastCount()
        // Scroll the page to its end once: reaching the end fires the screen's listener, which asks
        // for page 2. The screen's other loads also clear its guard, so the test scrolls no more.
        val scroll = activity.findViewById<androidx.core.widget.NestedScrollView>(R.id.my_profile_nested_scroll_view)
        var asked = false
        idleUntil {
            if (!asked) {
                // The largest scrollY: content height minus viewport height, e.g. 3000 px of
                // content in a 1280 px view gives 1720.
                val end = scroll.getChildAt(0).measuredHeight - fragment.requireView().measuredHeight
                val before = scroll.scrollY
                scroll.scrollTo(0, end)
                // The scroll counts only when it moved the view to the end; if the view was
                // already there, nothing fired and the next pass scrolls again.
                asked = scroll.scrollY == end && scroll.scrollY != before
            }
            pastCount() > first
        }
        // Page 2 adds exactly its own entries: no duplicates of page 1 and nothing dropped.
        assertEquals(first + lastOfPage2.size, pastCount())
    }

    // ---------------------------------------------------------------------------------------
    // avatar

    @Test
    fun aPictureFromTheGalleryIsCompressedUploadedShownAndStored() {
        val activity = profile()
        // Granted before the picker opens, so the gallery row can start its intent.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(activity, R.id.modifier_button)
        val sheet = shown<ImagePickerBottomSheetDialogFragment>(activity)
        val rows = sheet.requireView() as RecyclerView
        layOut(rows, 800)
        // Row 1 is checked to be the gallery row by its text before it is clicked.
        assertEquals(context.getString(R.string.bs_image_picker_gallery), rows.findViewHolderForAdapterPosition(1)!!.itemView.texts().first())
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { true }
        // The picker starts a chooser for a result; the real request is the GET_CONTENT intent
        // wrapped in EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val pick = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)

        val png = File(context.cacheDir, "picked.png")
        // A 64 × 64 red PNG written to the cache stands in the place of the picked file.
        FileOutputStream(png).use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result goes back to the chooser request with a file Uri, as a gallery would return
        // it.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        idleUntil { !get("v1/users/me").getAsJsonObject("data").get("avatar").isJsonNull }
        val avatar = get("v1/users/me").getAsJsonObject("data").get("avatar").asString
        // The database must end with the same avatar value the API returned.
        idleUntil { offMain { NeonessDatabase.get(context).getUserDao().getUserEntity()?.avatar } == avatar }
        assertNotNull(activity.findViewById<AppCompatImageView>(R.id.profile_user_image_view).drawable)
    }

    @Test
    fun aPhotoFromTheCameraIsWrittenThroughTheProviderUploadedAndStored() {
        val activity = profile()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        // Registers a handler for ACTION_IMAGE_CAPTURE so the capture intent resolves in the
        // test's package manager.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        click(activity, R.id.modifier_button)
        val rows = shown<ImagePickerBottomSheetDialogFragment>(activity).requireView() as RecyclerView
        layOut(rows, 800)
        // Row 2 is the camera row; unlike the gallery test, its text is not checked.
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idleUntil { true }
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output Uri must come from the app's provider, whose authority is the package name
        // followed by ".provider".
        assertEquals("${context.packageName}.provider", output.authority)

        // The camera writes its photo where the provider points.
        context.contentResolver.openOutputStream(output)!!.use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result carries no data: the photo is already at the EXTRA_OUTPUT Uri written above.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        idleUntil { !get("v1/users/me").getAsJsonObject("data").get("avatar").isJsonNull }
        val avatar = get("v1/users/me").getAsJsonObject("data").get("avatar").asString
        idleUntil { offMain { NeonessDatabase.get(context).getUserDao().getUserEntity()?.avatar } == avatar }
    }

    // ---------------------------------------------------------------------------------------
    // badge detail

    @Test
    fun aBadgeOpensItsDetail() {
        val badge = get("v1/users/me/badges").getAsJsonArray("data")[0].asJsonObject
        val activity = profile()
        val row = text(activity, badge.get("name").asString)
        var card: View = row
        // Climbs from the name text to the nearest ancestor with a click listener; a parent that
        // is not a View would throw ClassCastException.
        while (!card.hasOnClickListeners()) card = card.parent as View
        card.performClick()
        val detail = shown<BadgeDetailsBottomSheetDialogFragment>(activity)
        // The sheet's title must repeat the badge's name from the API.
        assertEquals(badge.get("name").asString, detail.requireDialog().findViewById<TextView>(R.id.dialog_batch_title).text.toString())
    }

    // ---------------------------------------------------------------------------------------
    // cancel an upcoming booking

    @Test
    fun anUpcomingCourseIsCancelledFromThePlanning() {
        // The planning tab opens through the deep link with tab=2.
        val activity = profile("2")
        val name = get("v1/users/me/books/future").getAsJsonArray("data")[0].asJsonObject.getAsJsonObject("group_course").get("name").asString
        text(activity, name)
        // The first visible cancel icon in the list is used.
        inList(activity) { it.id == R.id.cancel_planning_image_view && it.isShown }.performClick()
        val sheet = shown<MyUpcomingPlanningBottomSheetFragment>(activity)
        assertTrue(sheet.requireView().texts().any { it.contains(name) })
        sheet.requireView().findViewById<View>(R.id.dialog_upcoming_planning_positive_button).performClick()
        // Cancelling must empty the future books on the API and then drop the course from the
        // list.
        idleUntil { get("v1/users/me/books/future").getAsJsonArray("data").size() == 0 }
        idleUntil { !listTexts(activity).contains(name) }
        // The slot is left booked.
        assertEquals(1, get("v1/users/me/slots/future").getAsJsonArray("data").size())
        // The course's calendar event is removed once the member grants the calendar.
        val fragment = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
        // The calendar permission is the only one requested after the cancellation.
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        // The grant is delivered straight to the fragment with the same request code the test
        // passes.
        fragment.onRequestPermissionsResult(1002, arrayOf(Manifest.permission.WRITE_CALENDAR), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Passes when some delete on the calendar events table has the course name as its first
        // selection argument.
        assertTrue(shadowOf(activity.contentResolver).deleteStatements.any { it.uri == CalendarContract.Events.CONTENT_URI && it.selectionArgs?.firstOrNull() == name })
    }

    // ---------------------------------------------------------------------------------------
    // rate a past group course

    /** The rate control of a past group course row of the planning opens the sheet on MainActivity, its listener. */
    private fun openRating(activity: MainActivity): AddRatingBottomSheetFragment {
        // Uses the first visible rate control in the list.
        inList(activity) { it.id == R.id.past_group_course_rate_button && it.isShown }.performClick()
        return shown(activity)
    }

    private fun rate(activity: MainActivity, mark: Int, comment: String): Book {
        val sheet = openRating(activity)
        // The sheet's argument tells which booking is being rated, so the check below can find the
        // same booking on the API.
        val book = sheet.requireArguments().get("key_book") as Book
        val dialog = sheet.requireDialog()
        // The mark goes in as the bar's progress and the comment as the edit text, then the
        // confirm button sends both.
        dialog.findViewById<RatingBar>(R.id.dialog_add_ranking_rating_bar).progress = mark
        dialog.findViewById<EditText>(R.id.comment_edit_text).setText(comment)
        dialog.findViewById<View>(R.id.dialog_confirm_button).performClick()
        return book
    }

    /**
     * Finds the rated booking by id among page 1's past books; feedback comes back null when it is
     * missing or not a JSON object.
     */
    private fun feedbackOf(book: Book) = get("v1/users/me/events?page=1").getAsJsonObject("data").getAsJsonArray("books")
        .map { it.asJsonObject }.first { it.get("id").asInt == book.id }
        .getAsJsonObject("group_course").get("feedback")?.takeIf { it.isJsonObject }?.asJsonObject

    @Test
    fun aPastGroupCourseIsRatedFromItsPlanningRow() {
        val activity = profile("2")
        val book = rate(activity, 4, "Très bon cours")
        // The comment is checked first because it is the last field the test waits on; the mark is
        // then read from the same feedback.
        idleUntil { feedbackOf(book)?.get("comment")?.asString == "Très bon cours" }
        assertEquals(4, feedbackOf(book)!!.get("mark").asInt)
        // Its row offers the rating no more.
        inList(activity) { view ->
            if (view !is TextView || !view.isShown || view.text.toString() != book.groupCourse.name) return@inList false
            var row: View = view
            // Climbs to the RecyclerView's direct child, which is the whole row holding the rate
            // control.
            while (row.parent !is RecyclerView) row = row.parent as View
            // The row counts only when its rate control is GONE.
            row.findViewById<View>(R.id.past_group_course_rate_button)?.visibility == View.GONE
        }
    }

    @Test
    fun aRatingWithABlankCommentIsStored() {
        val activity = profile("2")
        val book = rate(activity, 3, "")
        // An empty comment must not stop the mark from being stored.
        idleUntil { feedbackOf(book)?.get("mark")?.asInt == 3 }
    }

    // ---------------------------------------------------------------------------------------
    // member card

    private fun card(email: String = "customer@example.com"): MyNeonessCardActivity {
        api.signIn(context, email)
        // Launching MainActivity is what the test relies on to load the member into the database;
        // the wait below checks that it did.
        Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java)).setup()
        idleUntil { offMain { NeonessDatabase.get(context).getUserDao().getUserEntity() }?.email == email }
        val activity = Robolectric.buildActivity(MyNeonessCardActivity::class.java).setup().get()
        // The prospect account gets the non-customer layout, every other member the customer one.
        val shown = if (email == "prospect@example.com") R.id.non_customer_layout else R.id.customer_layout
        // The customer layout shows from the start: wait for the member's number too.
        idleUntil { activity.findViewById<View>(shown).visibility == View.VISIBLE &&
            (shown == R.id.non_customer_layout || activity.findViewById<TextView>(R.id.membership_id_text_view).text.isNotEmpty()) }
        return activity
    }

    private fun barcodeFormat(activity: Activity): BarcodeFormat? {
        val image = activity.findViewById<AppCompatImageView>(R.id.bar_code_image_view)
        // Waits until the card shows either a barcode or the no-barcode text.
        idleUntil { image.drawable != null || activity.findViewById<View>(R.id.no_bar_code_text_view).isShown }
        if (image.visibility != View.VISIBLE) return null
        // A hidden image or one that is not a bitmap reads as no barcode.
        val bitmap = (image.drawable as? BitmapDrawable)?.bitmap ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The bitmap's pixels are decoded with ZXing; an image it cannot read throws
        // NotFoundException and fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).barcodeFormat
    }

    @Test
    fun theCardShowsTheMemberTheBarcodeAndRaisesTheBrightness() {
        // Granted first, so the card can set the screen brightness checked below.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        val activity = card()
        val texts = activity.findViewById<View>(R.id.customer_layout).texts()
        // These strings come from the seed: the member's number, the formula and its two dates in
        // dd/MM/yy form.
        assertTrue(texts.any { it.contains("123456") })
        assertTrue(texts.any { it.contains("Formule Premium") })
        assertTrue(texts.any { it.contains("01/09/23") })
        assertTrue(texts.any { it.contains("31/08/24") })
        assertEquals(BarcodeFormat.EAN_13, barcodeFormat(activity))
        // Opening the card must set the system brightness to 255, the top value.
        assertEquals(255, Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        assertTrue(activity.findViewById<View>(R.id.options_value_text_view).isShown)
    }

    @Test
    fun aNonCustomerCardOffersTheSubscription() {
        val activity = card("prospect@example.com")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.customer_layout).visibility)
        activity.findViewById<View>(R.id.non_customer_layout).findViewById<View>(R.id.learn_more_button).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Learn more opens the subscription URL from the app's resources in a browser.
        assertEquals(context.getString(R.string.url_subscription_redirection), intent.dataString)
    }

    /** 13 digits: EAN-13; a letter or 12 digits: CODE-128; anything else: no barcode. */
    @Test
    fun theBarcodeFormatFollowsTheNumber() {
        // Cases beyond the seed's default: letters or 12 digits give CODE_128, while 5 digits give
        // no barcode at all.
        for ((number, format) in listOf("AB12345" to BarcodeFormat.CODE_128, "123456789012" to BarcodeFormat.CODE_128, "12345" to null)) {
            reseed { member(it).addProperty("bar_code_number", number) }
            val activity = card()
            // The number is the assertion message, so a failure names the case.
            assertEquals(number, format, barcodeFormat(activity))
            // The no-barcode text is shown only when no barcode is expected.
            assertEquals(number, format == null, activity.findViewById<View>(R.id.no_bar_code_text_view).isShown)
        }
    }

    // ---------------------------------------------------------------------------------------
    // option details

    @Test
    fun aSubscriptionOptionOpensItsDetails() {
        val option = get("v1/users/me").getAsJsonObject("data").getAsJsonObject("subscription").getAsJsonArray("subscription_options")[0].asJsonObject
        val activity = profile("3")
        val name = text(activity, option.get("name").asString)
        var item: View = name
        // Climbs until the ancestor holds the option's subscribe control.
        while (item.findViewById<View>(R.id.subscribe_text_view) == null) item = item.parent as View
        item.findViewById<View>(R.id.subscribe_text_view).performClick()
        val popup = shown<MyFormulaOptionsPopupBSFragment>(activity)
        assertTrue(popup.requireView().texts().contains(option.get("name").asString))
    }

    // ---------------------------------------------------------------------------------------
    // duo pass

    private fun sessions() = get("v1/users/me/duopass").getAsJsonArray("data").map { it.asJsonObject }

    private fun sessionList(): MySessionActivity {
        api.signIn(context, "customer@example.com")
        val activity = Robolectric.buildActivity(MySessionActivity::class.java).setup().get()
        // The session list is ready once its adapter count matches the API's count.
        idleUntil { activity.findViewById<RecyclerView>(R.id.session_recycler_view).adapter!!.itemCount == sessions().size }
        return activity
    }

    private fun newSession(): NewSessionActivity {
        val activity = Robolectric.buildActivity(NewSessionActivity::class.java).setup().get()
        val friends = activity.findViewById<RecyclerView>(R.id.new_session_choose_friend_root_view)
        // The new-session screen is ready once its friend list holds two items.
        idleUntil { friends.adapter!!.itemCount == 2 }
        return activity
    }

    private fun chooseFriend(activity: NewSessionActivity, name: String) {
        val friends = activity.findViewById<RecyclerView>(R.id.new_session_choose_friend_root_view)
        layOut(friends, 1200)
        // Clicks the first friend row whose texts contain the name, then waits for the date
        // confirm button.
        all(friends).first { it.id == R.id.view_holder_session_friends_main_layout && it.texts().any { t -> t.contains(name) } }.performClick()
        idleUntil { activity.findViewById<View>(R.id.session_date_confirm_button) != null }
    }

    @Test
    fun aDuoPassSessionIsCreatedWithAFriend() {
        val list = sessionList()
        // Lucas, a friend with an existing session, must be listed before anything is added.
        assertTrue(list.findViewById<View>(R.id.session_recycler_view).also { layOut(it, 1200) }.texts().any { it.contains("Lucas") })
        list.findViewById<View>(R.id.session_next_button).performClick()
        // The next button only starts NewSessionActivity for a result; the test builds that
        // activity itself below.
        assertEquals(NewSessionActivity::class.java.name, shadowOf(list).nextStartedActivityForResult.intent.component!!.className)

        val activity = newSession()
        activity.findViewById<View>(R.id.new_friend_button).performClick()
        // Confirms the add-friend dialog before Emma is chosen.
        shown<AddNewFriendFragment>(activity).requireView().findViewById<View>(R.id.dialog_add_new_friend_confirm_button).performClick()
        chooseFriend(activity, "Emma")
        activity.findViewById<View>(R.id.session_date_confirm_button).performClick()
        val success = shown<SessionSuccessFragment>(activity)
        // Today's date as yyyy-MM-dd in Locale.US, the form the API stores.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        assertTrue(sessions().any { it.get("first_name").asString == "Emma" && it.get("date").asString == today })
        success.requireView().findViewById<View>(R.id.dialog_session_success_confirm_button).performClick()
        // Confirming the success dialog finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSessionTheApiRefusesShowsTheFailure() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // A session for today is created straight on the API before the screen tries to add one,
        // and must answer 201.
        assertEquals(201, api.call("POST", "v1/duopass", """{"friend_id":"F-1001","date":"$today"}""", token()).first)
        api.signIn(context, "customer@example.com")
        val before = sessions().size
        val activity = newSession()
        chooseFriend(activity, "Lucas")
        activity.findViewById<View>(R.id.session_date_confirm_button).performClick()
        shown<SessionFailureFragment>(activity)
        // The screen's refused request must leave the number of sessions unchanged.
        assertEquals(before, sessions().size)
    }

    @Test
    fun aSessionIsRemoved() {
        val activity = sessionList()
        val recycler = activity.findViewById<RecyclerView>(R.id.session_recycler_view)
        layOut(recycler, 1200)
        val first = sessions().first()
        // The first visible delete icon in the laid-out list is clicked.
        all(recycler).first { it.id == R.id.view_holder_session_delete_image_view && it.isShown }.performClick()
        val sheet = shown<RemoveSessionFragment>(activity)
        sheet.requireView().findViewById<View>(R.id.dialog_remove_session_confirm_button).performClick()
        idleUntil { sessions().none { it.get("id").asInt == first.get("id").asInt } }
        // The list must drop to a single item once the API no longer has the removed session.
        idleUntil { recycler.adapter!!.itemCount == 1 }
    }
}
