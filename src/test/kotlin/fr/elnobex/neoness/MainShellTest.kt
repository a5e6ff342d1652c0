/*
 * Robolectric tests that drive MainActivity and its home feed against the in-process API held in
 * `api`, checking navigation, started intents, analytics events and stored state. Each test signs
 * an account in through `api`, builds MainActivity, then polls with idleUntil until a destination,
 * view or stored value reaches the expected state. The helpers scroll and lay out RecyclerViews by
 * hand so that view holders exist before they are clicked. Started screens are read from the
 * activity shadow's queue, one intent per call. State spans the shared preferences file, the
 * database and Batch's recorded events; the API must sign in before an activity starts, and
 * tearDown closes the current `api`.
 */
package fr.elnobex.neoness

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.detail.exercise.adapter.SuggestedTrainingAdapter
import fr.elnobex.neoness.app.ui.detail.groupcourse.CourseDetailActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.favourites.MyTrainingExerciseFavoritesActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.profile.MyNeonessCardActivity
import fr.elnobex.neoness.app.ui.main.today.adapter.HomeGroupCourseAdapter
import fr.elnobex.neoness.app.ui.main.today.adapter.OfferAdapter
import fr.elnobex.neoness.app.ui.main.today.bottomSheet.HomeWebViewBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.today.fragment.OfferBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.today.fragment.TutorialVideoDialogFragment
import fr.elnobex.neoness.app.ui.program.ProgramActivity
import fr.elnobex.neoness.app.ui.program.fragment.ProgramResetBottomSheetFragment
import fr.elnobex.neoness.app.ui.session.MySessionActivity
import fr.elnobex.neoness.app.ui.settings.SettingActivity
import fr.elnobex.neoness.app.ui.video.VideoPlayerActivity
import fr.elnobex.neoness.app.view.NeonessBottomAppTabBar
import fr.elnobex.neoness.data.database.NeonessDatabase
import androidx.core.os.bundleOf
import fr.elnobex.neoness.app.ui.main.today.fragment.DownloadConfirmFragment
import fr.elnobex.neoness.app.ui.main.today.fragment.DownloadProgressFragment
import fr.elnobex.neoness.app.ui.main.today.fragment.TodayFragment
import fr.elnobex.neoness.data.model.AppStoreUpdate
import com.batch.android.Batch
import fr.elnobex.neoness.app.ui.NeonessApplication
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The main shell (tabs, shortcut sheet, deep links) and the home feed with its sheets. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainShellTest {
    /**
     * Replaced in setUp for every test, and once more mid-test in the in-app update test after the
     * old one is closed, so tearDown always closes the last one built.
     */
    private lateinit var api: ApiStandIn
    /**
     * A getter, so every access returns the application Robolectric built for the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Opened again on every access, so values the app wrote since the last read are seen; it is
     * the same file as `preferences`.
     */
    private val prefs get() = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        api = ApiStandIn()
        // Batch keeps its recorded events across tests, so clearing them here means batchEvents
        // only sees events raised by the current test.
        Batch.User.events.clear()
    }

    /**
     * Each recorded event is a pair; its first element is the event name, and the recording order
     * is kept.
     */
    private fun batchEvents() = Batch.User.events.map { it.first }

    @After
    fun tearDown() = api.close()

    // ---------------------------------------------------------------------------------------
    // helpers

    private fun launch(email: String = "customer@example.com", intent: Intent.() -> Unit = {}): MainActivity {
        // The sign-in happens before the activity exists, so MainActivity starts with a member
        // already in place; the email selects which account, the customer by default.
        api.signIn(context, email)
        return start(intent)
    }

    /**
     * The explicit MainActivity component is set first and the caller's lambda runs on top, so
     * tests can add an action, data or extras; setup() runs the activity through create, start and
     * resume before returning it.
     */
    private fun start(intent: Intent.() -> Unit = {}): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java).apply(intent)).setup().get()

    /**
     * The id of the navigation graph destination now shown in main_nav_host, or null when none is
     * current.
     */
    private fun destination(activity: MainActivity) =
        Navigation.findNavController(activity, R.id.main_nav_host).currentDestination?.id

    /**
     * The custom tab bar at the bottom of MainActivity.
     */
    private fun bar(activity: MainActivity) = activity.findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar)

    /**
     * The bar's first child is a LinearLayoutCompat whose children are the tab slots in order; the
     * tests use slot 0 for home, 1 for courses, 3 for training and 4 for profile.
     */
    private fun tab(activity: MainActivity, slot: Int) =
        (bar(activity).getChildAt(0) as LinearLayoutCompat).getChildAt(slot)

    /**
     * The text of the selected tab's label, such as "Accueil" or "Profil", compared as a plain
     * string.
     */
    private fun selectedTab(activity: MainActivity) = bar(activity).getSelectedTabView().label.text.toString()

    /**
     * The fragment at main_nav_host hosts navigation; its child manager's primary navigation
     * fragment is the fragment of the current destination. The !! fails at once if the host is
     * absent.
     */
    private fun currentFragment(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.main_nav_host)!!.childFragmentManager.primaryNavigationFragment

    private fun home(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.home_recycler_view)

    /**
     * scrollToPosition only requests a layout, and RecyclerView creates view holders during
     * layout, so the list is measured and laid out by hand at exactly 720 by 1100 px; without it
     * findViewHolderForAdapterPosition would return null for the scrolled-to row.
     */
    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1100)
    }

    /** The carousel of the home feed whose adapter is of [type], scrolled into view and laid out. */
    private fun carousel(activity: MainActivity, type: Class<*>): RecyclerView {
        val list = home(activity)
        // Set inside the polled lambda and read after it, hence a var outside.
        var found: RecyclerView? = null
        idleUntil {
            // Every row of the home feed is scrolled to and laid out in turn so its holder exists;
            // the row count is read again on each poll because rows keep arriving.
            for (i in 0 until (list.adapter?.itemCount ?: 0)) {
                list.scrollToPosition(i)
                layOut(list)
                val view = list.findViewHolderForAdapterPosition(i)?.itemView
                // A row qualifies only if its item view is itself a RecyclerView with an adapter
                // of the wanted class and at least one item; an empty carousel is skipped until
                // its data has come.
                if (view is RecyclerView && type.isInstance(view.adapter) && view.adapter!!.itemCount > 0) {
                    // The inner carousel is laid out too, so item can fetch its holders.
                    layOut(view)
                    found = view
                    break
                }
            }
            // False makes idleUntil run the whole scan again.
            found != null
        }
        // Reached only once the predicate has returned true, so found is set.
        return found!!
    }

    /** The view [id] inside a row of the home feed, once a row holding it is there. */
    private fun inHome(activity: MainActivity, id: Int): View {
        val list = home(activity)
        var found: View? = null
        idleUntil {
            for (i in 0 until (list.adapter?.itemCount ?: 0)) {
                list.scrollToPosition(i)
                layOut(list)
                // Looks for the view id inside each row's item view; the first row that holds it
                // wins and the loop stops there.
                list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<View>(id)?.let { found = it }
                if (found != null) break
            }
            found != null
        }
        return found!!
    }

    private fun item(carousel: RecyclerView, position: Int): View {
        // The rows may still be on their way from the API.
        idleUntil {
            carousel.scrollToPosition(position)
            layOut(carousel)
            carousel.findViewHolderForAdapterPosition(position) != null
        }
        // Looked up again after the wait; the holder found inside the predicate was not kept.
        return carousel.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private val preferences get() = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)

    /**
     * Logs in afresh on every call and returns the access_token field of the login response.
     */
    private fun token(email: String = "customer@example.com") = api.login(email).get("access_token").asString

    /**
     * Takes the next intent from the shadow's queue of started activities, so each call consumes
     * one; null when the queue is empty.
     */
    private fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    // ---------------------------------------------------------------------------------------
    // main shell

    @Test
    fun theBottomBarOpensEachTabAndTheShortcutsAndSettingsOpenTheirScreens() {
        // Signs in the default customer and lands on the home destination with its tab selected.
        val activity = launch()
        assertEquals(R.id.today_fragment, destination(activity))
        assertEquals("Accueil", selectedTab(activity))
        // The member's contact id becomes the analytics user id.
        idleUntil { NeonessApplication.userId == "7001" }

        // Slots 1, 3 and 4 are clicked in turn; each click is awaited because navigation happens
        // asynchronously.
        tab(activity, 1).performClick()
        idleUntil { destination(activity) == R.id.main_group_courses_fragment }
        assertEquals("Cours", selectedTab(activity))
        tab(activity, 3).performClick()
        idleUntil { destination(activity) == R.id.training_fragment }
        tab(activity, 4).performClick()
        idleUntil { destination(activity) == R.id.my_profile_fragment }
        assertEquals("Profil", selectedTab(activity))
        tab(activity, 0).performClick()
        idleUntil { destination(activity) == R.id.today_fragment }

        // The middle button opens the shortcut sheet; "my pass" closes it and opens the card.
        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottomSheetLayout))
        // The middle button expands the shortcut sheet; the state is polled because the sheet
        // animates between states.
        activity.findViewById<View>(R.id.fab_options).performClick()
        idleUntil { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        activity.findViewById<View>(R.id.layoutMyNeonessPass).performClick()
        idleUntil { sheet.state == BottomSheetBehavior.STATE_HIDDEN }
        // The card screen is checked by the class name of the started intent's component.
        assertEquals(MyNeonessCardActivity::class.java.name, nextStarted(activity)!!.component!!.className)

        // The trainings search shortcut.
        activity.findViewById<View>(R.id.fab_options).performClick()
        // The sheet is opened again and its search row clicked without waiting for it to expand.
        activity.findViewById<View>(R.id.layoutSeekTraining).performClick()
        // The trainings screen is named by string since its class is not imported here.
        assertEquals("fr.elnobex.neoness.app.ui.training.NeonessTrainingActivity", nextStarted(activity)!!.component!!.className)
        // Both shortcut events must have been recorded in this test; their order is not checked.
        assertTrue(batchEvents().containsAll(listOf("shortcuts_nav_pass_neoness", "shortcuts_nav_trainings_search")))

        // The settings item of the toolbar.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        // The toolbar's settings item starts the settings screen.
        assertEquals(SettingActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    /** The sheet's member-only rows: scanning for customers, the duo pass for customers who have it. */
    @Test
    fun theShortcutSheetOffersScanAndDuoPassToCustomersOnly() {
        val customer = launch()
        // The duo pass row turns visible only after the member's data has loaded, so it is awaited
        // before the sheet is used.
        idleUntil { customer.findViewById<View>(R.id.layout_duo_pass).visibility == View.VISIBLE }
        customer.findViewById<View>(R.id.fab_options).performClick()
        customer.findViewById<View>(R.id.layout_duo_pass).performClick()
        assertEquals(MySessionActivity::class.java.name, nextStarted(customer)!!.component!!.className)

        // Scan: the camera is asked for; once granted the scanner opens, marked as from the shortcut.
        customer.findViewById<View>(R.id.fab_options).performClick()
        customer.findViewById<View>(R.id.layoutScanMachine).performClick()
        // The last permission request made through the activity; its request code is handed back
        // below.
        val request = shadowOf(customer).lastRequestedPermission
        assertEquals(1001, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertTrue(batchEvents().contains("shortcuts_nav_scan_machines"))
        // Permissions are granted on the application first so that later checks find them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // The result is delivered by hand with the same request code; IntArray of zeros means
        // every permission granted, since PackageManager.PERMISSION_GRANTED is 0.
        customer.onRequestPermissionsResult(1001, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        idleUntil { destination(customer) == R.id.scan_machine_fragment }
        // The scanner fragment gets a key_from_shortcut argument set to true when opened from the
        // sheet.
        assertEquals(true, currentFragment(customer)!!.arguments!!.getBoolean("key_from_shortcut"))

        // A prospect: no duo pass row, and scanning is refused with a message.
        val prospect = launch("prospect@example.com")
        // Waits until the signed-in user is stored in the database, read through offMain.
        idleUntil { offMain { NeonessDatabase.get(context).getUserDao().getUserEntity() } != null }
        // Runs queued main-thread work so the UI reacts to the stored prospect before its rows are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, prospect.findViewById<View>(R.id.layout_duo_pass).visibility)
        prospect.findViewById<View>(R.id.fab_options).performClick()
        prospect.findViewById<View>(R.id.layoutScanMachine).performClick()
        assertEquals(context.getString(R.string.dialog_you_are_non_customer_text), ShadowToast.getTextOfLatestToast())
        // No permission request at all: the prospect is stopped before the camera is asked for.
        assertNull(shadowOf(prospect).lastRequestedPermission)
        assertEquals(R.id.today_fragment, destination(prospect))
    }

    /** Every neoness:// link, opened as a VIEW intent, lands on its tab and screen. */
    @Test
    fun deepLinksOpenTheirTabAndScreen() {
        // One sign-in serves every activity this test opens.
        api.signIn(context)
        // Each link becomes a VIEW intent with the link as its data, and the main looper is idled
        // once so the link is handled before checks begin.
        fun open(link: String): MainActivity = start {
            action = Intent.ACTION_VIEW
            data = Uri.parse(link)
        }.also { shadowOf(Looper.getMainLooper()).idle() }

        // Each link maps to the destination id it should reach and the tab label that should be
        // selected.
        val routes = mapOf(
            "neoness://home" to (R.id.today_fragment to "Accueil"),
            "neoness://courses" to (R.id.main_group_courses_fragment to "Cours"),
            "neoness://courses/free_trainings" to (R.id.main_group_courses_fragment to "Cours"),
            "neoness://training" to (R.id.training_fragment to "Entraînement"),
            "neoness://training/list" to (R.id.neonessTrainingFragment to "Entraînement"),
            "neoness://training/exercises" to (R.id.individual_exercise_fragment to "Entraînement"),
            "neoness://training/machines" to (R.id.machineManualFragment to "Entraînement"),
            "neoness://training/machines/list" to (R.id.all_machines_fragment to "Entraînement"),
            "neoness://training/episod" to (R.id.episod_bottom_sheet_fragment to "Entraînement"),
            "neoness://live" to (R.id.live_fragment to "Entraînement"),
            "neoness://profile?tab=2" to (R.id.my_profile_fragment to "Profil"),
            // an id that is not a number opens the tab alone
            "neoness://courses?id=abc" to (R.id.main_group_courses_fragment to "Cours"),
            "neoness://training/list?id=abc" to (R.id.neonessTrainingFragment to "Entraînement"),
            "neoness://training/exercises?id=abc" to (R.id.individual_exercise_fragment to "Entraînement"),
            "neoness://training/machines/list?id=abc" to (R.id.all_machines_fragment to "Entraînement"),
        )
        // Mismatches are collected rather than asserted one by one, so one run reports every wrong
        // link.
        val wrong = routes.mapNotNull { (link, expected) ->
            val activity = open(link)
            // runCatching swallows the failure of a wait that times out, letting the mismatch be
            // recorded; 5_000 bounds the wait for each link.
            runCatching { idleUntil(5_000) { destination(activity) == expected.first } }
            val got = destination(activity)?.let { context.resources.getResourceEntryName(it) } to selectedTab(activity)
            val want = context.resources.getResourceEntryName(expected.first) to expected.second
            (if (got != want) "$link: $got, expected $want" else null).also { activity.finish() }
        }
        // The joined mismatch lines are the failure message.
        assertTrue(wrong.joinToString("\n"), wrong.isEmpty())

        // The free-trainings link selects that list in the courses tab.
        val free = open("neoness://courses/free_trainings")
        // The free list's button becomes selected once the courses tab has handled the link; the
        // other list's button must not be selected.
        idleUntil { free.findViewById<AppCompatButton>(R.id.free_group_trainings_tab_button)?.isSelected == true }
        assertFalse(free.findViewById<AppCompatButton>(R.id.group_trainings_tab_button).isSelected)

        // The card, the scanner (camera first) and the favourites open on top of their tab.
        val card = open("neoness://home/card")
        assertEquals(MyNeonessCardActivity::class.java.name, nextStarted(card)!!.component!!.className)
        val scan = open("neoness://training/machines/scan")
        // Only the camera request is awaited; the scanner itself is not opened here.
        idleUntil { shadowOf(scan).lastRequestedPermission?.requestCode == 1001 }
        // Both favourites links start the favourites screen and pass the link unchanged as the
        // argument_deep_link extra.
        for (link in listOf("neoness://favorites", "neoness://favorites/programs")) {
            val favourites = open(link)
            val started = nextStarted(favourites)!!
            assertEquals(MyTrainingExerciseFavoritesActivity::class.java.name, started.component!!.className)
            assertEquals(link, started.getStringExtra("argument_deep_link"))
        }
    }

    /** The extras other screens start the shell with pick its tab. */
    @Test
    fun startExtrasOpenTheirTab() {
        api.signIn(context)
        // Each extra is read when MainActivity starts and picks the tab it opens on.
        val profile = start { putExtra("extra_key_navigate_to_profile", true) }
        idleUntil { destination(profile) == R.id.my_profile_fragment }
        assertEquals("Profil", selectedTab(profile))
        assertTrue(profile.findViewById<View>(R.id.my_profile_tab_button).isSelected)

        val history = start { putExtra("extra_key_navigate_to_profile_history", true) }
        idleUntil { destination(history) == R.id.my_profile_fragment }
        assertEquals("Profil", selectedTab(history))
        // On top of the profile tab, the history extra selects the planning button inside the
        // profile.
        idleUntil { history.findViewById<View>(R.id.my_planning_tab_button)?.isSelected == true }

        val training = start { putExtra("extra_key_navigate_to_main_training", true) }
        idleUntil { destination(training) == R.id.training_fragment }
        assertEquals("Entraînement", selectedTab(training))

        // From the home's training block: the trainings catalogue inside the training tab.
        val homeTraining = start { putExtra(MainActivity.ARGUMENT_HOME_TRAINING, true) }
        idleUntil { destination(homeTraining) == R.id.neonessTrainingFragment }
        assertEquals("Entraînement", selectedTab(homeTraining))
    }

    // ---------------------------------------------------------------------------------------
    // home feed

    @Test
    fun theHomeFeedShowsTheMembersRowsAndOpensTheirDetails() {
        val activity = launch()
        // Re-reads the feed's texts on every call, since rows keep arriving.
        val texts = { home(activity).texts() }
        idleUntil { texts().containsAll(listOf("Les actus Neoness", "Ton prochain cours collectif", "Ton programme du jour")) }
        // Offers from v1/news, the customer's own next booking from v1/books/home.
        assertTrue(texts().containsAll(listOf("Parrainez un ami", "Nouveaux cours de boxe", "Pilates Core")))

        // The group course carousel; its first item is the next booking.
        val course = carousel(activity, HomeGroupCourseAdapter::class.java)
        item(course, 0).performClick()
        val courseIntent = nextStarted(activity)!!
        assertEquals(CourseDetailActivity::class.java.name, courseIntent.component!!.className)
        // The booking's id is passed as extra_key_id; 0 is the default when the extra is missing.
        assertEquals(103, courseIntent.getIntExtra("extra_key_id", 0))
        assertTrue(batchEvents().contains("daily_group_training_home"))

        // Suggested trainings from v1/users/me/training; a row opens its training.
        val (_, body) = api.call("GET", "v1/users/me/training", token = token())
        val first = body!!.getAsJsonArray("data")[0].asJsonObject
        val suggested = carousel(activity, SuggestedTrainingAdapter::class.java)
        // The first suggested row shows the name of its training's sport.
        assertTrue(item(suggested, 0).texts().any { it.contains(first.getAsJsonObject("sport").get("name").asString) })
        item(suggested, 0).findViewById<View>(R.id.cl_suggested_training).performClick()
        val trainingIntent = nextStarted(activity)!!
        assertEquals(TrainingDetailsActivity::class.java.name, trainingIntent.component!!.className)
        assertEquals(first.get("id").asInt, trainingIntent.getIntExtra("extra_key_training_id", 0))
        assertTrue(trainingIntent.getBooleanExtra("key_from_today_suggested", false))
        // Both flags must be set on the intent; the false default makes a missing extra fail.
        assertTrue(trainingIntent.getBooleanExtra("arg_network", false))
        assertTrue(batchEvents().contains("suggested_training_from_home"))
        // Offline download is off for this member: no download block.
        assertFalse(home(activity).texts().contains(context.getString(R.string.my_profile_tab_my_sync_content_title)))
    }

    /** With offline use on, the home's download block asks for storage, confirms, and SyncWorker downloads the catalogue. */
    @Test
    fun withOfflineUseOnTheHomeDownloadsTheCatalogue() {
        // Sync is turned on on the server before launch, so the home shows the download block.
        assertEquals(200, api.call("POST", "v1/users/me/enable_sync", "{}", token()).first)
        // Storage is granted up front, so the click goes straight to the confirmation instead of a
        // permission request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch()
        val download = inHome(activity, R.id.holder_sync_download)
        assertTrue(home(activity).texts().contains(context.getString(R.string.my_profile_tab_my_sync_content_title)))
        download.performClick()

        // The TodayFragment is found among the child fragments of the activity's fragments, that
        // is, inside the navigation host.
        val today = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<TodayFragment>().first()
        var confirm: DownloadConfirmFragment? = null
        // The confirmation is a child of TodayFragment under that tag; waited on until its view
        // exists.
        idleUntil { confirm = today.childFragmentManager.findFragmentByTag("DownloadConfirmFragment") as DownloadConfirmFragment?; confirm?.view != null }
        // The size reads with one decimal.
        assertTrue(confirm!!.requireView().texts().toString(), confirm!!.requireView().texts().any { Regex("""\d+[.,]\d Mo nécessaires""").containsMatchIn(it) })
        confirm!!.requireView().findViewById<View>(R.id.download_confirm_card_view).performClick()

        // SyncWorker runs; once it has succeeded the sync date is kept and the store holds the catalogue.
        idleUntil(60_000) { preferences.getString("arg_last_sync_at", "").isNullOrEmpty().not() }
        // arg_work_id must be stored as an empty string, not removed: a missing key would return
        // null here.
        assertEquals("", preferences.getString("arg_work_id", null))
        // The expected count is the catalogue total from the pagination metadata of the sync
        // endpoint.
        val trainings = api.call("GET", "v1/sync/trainings").second!!.getAsJsonObject("meta").getAsJsonObject("pagination").get("total").asInt
        // The offline_training table is counted with raw SQL through offMain and must equal that
        // total.
        assertEquals(trainings, offMain { NeonessDatabase.get(context).openHelper.readableDatabase.query("SELECT COUNT(*) FROM offline_training").use { it.moveToFirst(); it.getInt(0) } })
        // Each sport's two pictures are queued with DownloadManager.
        val manager = shadowOf(context.getSystemService(DownloadManager::class.java))
        // Requests are numbered from 0 up to requestCount, and each one's URI is read as text.
        val queued = (0L until manager.requestCount).map { shadowOf(manager.getRequest(it)).uri.toString() }
        val sports = api.call("GET", "v1/sync/sports").second!!.getAsJsonArray("data").map { it.asJsonObject }
        // Every sport contributes two URIs, its active and inactive images, and all must be among
        // the queued requests.
        assertTrue(queued.containsAll(sports.flatMap { listOf(it.get("image_active").asString, it.get("image_inactive").asString) }))
    }

    /** The worker can report again before the progress sheet the home has just shown has made its view. */
    @Test
    fun aProgressReportBeforeTheSheetIsMadeIsSkipped() {
        // The current destination's fragment right after launch is the home's TodayFragment.
        val today = currentFragment(launch()) as TodayFragment
        val sheet = DownloadProgressFragment().apply { arguments = bundleOf("progress" to 10) }
        // DialogFragment.show commits its transaction asynchronously, so the sheet has no view yet
        // on the next line.
        sheet.show(today.childFragmentManager, "DownloadProgressFragment")
        // This report reaches the sheet before its view is made; the test passes only if that call
        // does not throw and the dialog still shows.
        sheet.updateProgress(40)
        idleUntil { sheet.dialog?.isShowing == true }
    }

    /**
     * A prospect's home has no group course; following no program, it invites to pick one; the heart
     * of a suggested training is kept by the API.
     */
    @Test
    fun aProspectsHomeHasNoGroupCourseAndItsFavouriteToggleIsStored() {
        val activity = launch("prospect@example.com")
        // Waiting for the suggested carousel first means the feed has loaded, so the missing group
        // course title below is a real absence.
        val suggested = carousel(activity, SuggestedTrainingAdapter::class.java)
        assertFalse(home(activity).texts().contains("Ton prochain cours collectif"))
        // With no program followed, the home's button starts the program screen.
        inHome(activity, R.id.home_no_program_button).performClick()
        assertEquals(ProgramActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        // No restart button exists, because there is no current program.
        assertNull(activity.findViewById<View>(R.id.home_current_program_restart_button))

        val (_, body) = api.call("GET", "v1/users/me/training", token = token("prospect@example.com"))
        val first = body!!.getAsJsonArray("data")[0].asJsonObject
        // The training starts as not favourite, so reading true later proves the toggle was sent.
        assertFalse(first.get("is_favorite").asBoolean)
        item(suggested, 0).findViewById<View>(R.id.main_favorite_icon).performClick()
        // The API is polled until it reports the training as favourite.
        idleUntil {
            api.call("GET", "v1/trainings/${first.get("id").asInt}", token = token("prospect@example.com"))
                .second!!.getAsJsonObject("data").get("is_favorite").asBoolean
        }
    }

    // ---------------------------------------------------------------------------------------
    // offer detail

    @Test
    fun anOfferOpensItsDetailWhoseButtonFollowsItsLinkOrDeepLink() {
        val activity = launch()
        val offers = carousel(activity, OfferAdapter::class.java)

        // Clicks an offer and returns its detail sheet once the sheet has a view; the sheet is
        // looked up by its TAG on the activity's manager.
        fun openOffer(position: Int): OfferBottomSheetFragment {
            item(offers, position).performClick()
            idleUntil { activity.supportFragmentManager.findFragmentByTag(OfferBottomSheetFragment.TAG)?.view != null }
            return activity.supportFragmentManager.findFragmentByTag(OfferBottomSheetFragment.TAG) as OfferBottomSheetFragment
        }

        // A web link opens in the browser.
        val web = openOffer(0)
        assertTrue(web.requireView().texts().containsAll(listOf("Parrainez un ami", "Un mois offert pour vous et votre ami.")))
        web.requireView().findViewById<MaterialButton>(R.id.dialog_offer_button).performClick()
        val browser = nextStarted(activity)!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.com/parrainage", browser.dataString)
        // The sheet is dismissed and the looper idled so it is gone before the next one is opened
        // under the same TAG; otherwise the lookup could return this old sheet.
        web.dismiss()
        shadowOf(Looper.getMainLooper()).idle()

        // A neoness:// deep link closes the sheet and opens its tab.
        val deep = openOffer(1)
        deep.requireView().findViewById<MaterialButton>(R.id.dialog_offer_button).performClick()
        idleUntil { destination(activity) == R.id.main_group_courses_fragment }
        assertEquals("Cours", selectedTab(activity))
        // Following the deep link removes the sheet.
        assertNull(activity.supportFragmentManager.findFragmentByTag(OfferBottomSheetFragment.TAG))
    }

    // ---------------------------------------------------------------------------------------
    // club-transition page

    @Test
    fun aMainClubInTransitionShowsTheClubPageWhoseButtonLogsOut() {
        // The prospect picks the Lille club (should_transition 1), which becomes the main club.
        assertEquals(200, api.call("PUT", "v1/users/me/profiling", """{"clubs":[5]}""", token("prospect@example.com")).first)
        // After the profiling change the prospect is launched with that club as main club.
        val activity = launch("prospect@example.com")
        var page: HomeWebViewBottomSheetFragment? = null
        // The club page is a child fragment of the current destination and is awaited until its
        // view exists.
        idleUntil {
            page = currentFragment(activity)!!.childFragmentManager.fragments
                .filterIsInstance<HomeWebViewBottomSheetFragment>().firstOrNull()
            page?.view != null
        }
        val webView = page!!.requireView().findViewById<android.webkit.WebView>(R.id.subscribe_webView)
        assertEquals("https://fitclub.example/coach_new_look", shadowOf(webView).lastLoadedUrl)
        // The page cannot be dismissed by the member.
        assertFalse(shadowOf(page!!.dialog).isCancelable)

        // The toolbar's button logs out: tokens gone, back to the start screen with a fresh task.
        val toolbar = page!!.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.web_view_tool_bar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it is android.widget.ImageButton }.performClick()
        // Logging out finishes MainActivity.
        idleUntil { activity.isFinishing }
        val auth = nextStarted(activity)!!
        assertEquals(AuthenticationActivity::class.java.name, auth.component!!.className)
        // The start screen is opened with FLAG_ACTIVITY_CLEAR_TASK set, so the old task is
        // cleared.
        assertTrue(auth.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The tokens table is emptied, checked through offMain.
        idleUntil { offMain { NeonessDatabase.get(context).getOAuthTokenDao().isEmpty() } }
        // Default true, so false proves the flag was written as logged out.
        assertFalse(prefs.getBoolean("is_user_logged_in", true))

        // Members whose main club is not in transition never see it.
        val customer = launch()
        // The feed must have rows first, so the missing page is not just a matter of loading.
        home(customer).let { list -> idleUntil { (list.adapter?.itemCount ?: 0) > 0 } }
        assertTrue(currentFragment(customer)!!.childFragmentManager.fragments.none { it is HomeWebViewBottomSheetFragment })
    }

    // ---------------------------------------------------------------------------------------
    // tutorial video

    @Test
    fun afterTheFirstLogInTheTutorialPopUpOpensTheVideoPlayer() {
        // The extra marks the start as coming from a log-in, which makes the home show the
        // tutorial pop-up.
        val activity = launch { putExtra(MainActivity.ARGUMENT_FROM_LOGIN_OR_PROFILING, MainActivity.ARGUMENT_FROM_LOGIN) }
        var dialog: TutorialVideoDialogFragment? = null
        idleUntil {
            // Found by tag on the activity's manager and waited on until its view exists.
            dialog = activity.supportFragmentManager.findFragmentByTag("TutorialVideoDialogFragment") as TutorialVideoDialogFragment?
            dialog?.view != null
        }
        // The customer's video of v1/tutorial_videos; the pop-up counts as seen, the first log-in as past.
        assertTrue(dialog!!.requireView().texts().contains("Bienvenue dans l'application"))
        assertTrue(prefs.getBoolean("is_tutorial_video_pop_up_seen", false))
        // Default true, so false proves the first log-in flag was written.
        assertFalse(prefs.getBoolean("is_login_first_time", true))

        dialog!!.requireView().findViewById<View>(R.id.open_video_button).performClick()
        val player = nextStarted(activity)!!
        assertEquals(VideoPlayerActivity::class.java.name, player.component!!.className)
        // The player gets the video URL, ending in the customer's tutorial file, and a flag
        // marking it as the tutorial.
        assertTrue(player.getStringExtra("extras_video_url")!!.endsWith("tutorial_customer.mp4"))
        assertTrue(player.getBooleanExtra("extras_tutorial_video", false))
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, the pop-up is either being removed or no longer added.
        assertTrue(dialog!!.isRemoving || !dialog!!.isAdded)

        // The player marks the video as seen as soon as it opens (playback itself is ExoPlayer's).
        val video = Robolectric.buildActivity(VideoPlayerActivity::class.java, player).setup().get()
        assertTrue(prefs.getBoolean("is_tutorial_video_seen", false))
        video.finish()
    }

    /** Closing the pop-up instead leaves a tutorial card at the head of the group course block, for a prospect too. */
    @Test
    fun closingTheTutorialPopUpPutsTheVideoCardOnTheHome() {
        // The prospect gets the same log-in extra as the customer above.
        val activity = launch("prospect@example.com") { putExtra(MainActivity.ARGUMENT_FROM_LOGIN_OR_PROFILING, MainActivity.ARGUMENT_FROM_LOGIN) }
        var dialog: DialogFragment? = null
        idleUntil {
            dialog = activity.supportFragmentManager.findFragmentByTag("TutorialVideoDialogFragment") as DialogFragment?
            dialog?.view != null
        }
        dialog!!.requireView().findViewById<View>(R.id.close_icon_image_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the pop-up removes the log-in extra from the activity's intent.
        assertFalse(activity.intent.hasExtra(MainActivity.ARGUMENT_FROM_LOGIN_OR_PROFILING))
        val block = carousel(activity, HomeGroupCourseAdapter::class.java)
        // The tutorial card is item 0 of the group course block.
        val card = item(block, 0)
        assertTrue(card.texts().contains("Découvrir l'application"))

        // The card's play button opens the player; its close icon removes the card for good.
        card.findViewById<View>(R.id.open_video_button).performClick()
        assertEquals(VideoPlayerActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        card.findViewById<View>(R.id.close_icon_image_view).performClick()
        assertTrue(prefs.getBoolean("is_tutorial_video_seen", false))
        // Closing the card leaves the block with no items for this prospect.
        assertEquals(0, block.adapter!!.itemCount)
    }

    // ---------------------------------------------------------------------------------------
    // restart the current program

    @Test
    fun restartingTheCurrentProgramFromTheHomeStartsItAgainOnTheServer() {
        // The member follows program 1 and has swapped day 1's training (activity 1 -> 2).
        val token = token()
        // The member starts program 1 on the server before launch.
        assertEquals(200, api.call("POST", "v1/programs/1/start", "{}", token).first)
        // Day 1's activity is swapped from 1 to 2 through the change endpoint.
        assertEquals(200, api.call("POST", "v1/users/me/programs/1/program_days/change",
            """{"old_program_day_id":1,"new_program_day_id":2}""", token).first)
        // Reads week 1 of program 1, takes the entry whose day is 1 and returns its activity
        // flagged is_current; right after the swap that is activity 2.
        fun currentOfDay1() = api.call("GET", "v1/programs/1/week?order=1", token = token).second!!
            .getAsJsonArray("data").map { it.asJsonObject }.first { it.get("day").asInt == 1 }
            .getAsJsonArray("activities").map { it.asJsonObject }.first { it.get("is_current").asBoolean }
        assertEquals(2, currentOfDay1().get("id").asInt)

        val activity = launch()
        // The restart button appears once the current program's row is bound.
        val restart = inHome(activity, R.id.home_current_program_restart_button)
        // The week text is formatted with week 1 of 4.
        assertTrue(home(activity).texts().containsAll(listOf("Objectif minceur",
            context.getString(R.string.main_home_current_program_week_text, 1, 4))))

        // The week's chosen activities are listed; the day-1 training opens as a program training.
        // The row is bound again once the week comes: look the list up afresh until it holds the day.
        var first: View? = null
        // The activities list is looked up again on every poll, since the row may be bound anew
        // after the week arrives.
        idleUntil {
            val activities = inHome(activity, R.id.home_current_program_activities_recycler_view) as RecyclerView
            activities.scrollToPosition(0)
            layOut(activities)
            first = activities.findViewHolderForAdapterPosition(0)?.itemView
            first != null
        }
        first!!.performClick()
        val training = nextStarted(activity)!!
        assertEquals(TrainingDetailsActivity::class.java.name, training.component!!.className)
        // The started training's id is the value id of day 1's current activity, read from the API
        // again.
        assertEquals(currentOfDay1().getAsJsonObject("value").get("id").asInt, training.getIntExtra("extra_key_training_id", 0))
        assertTrue(training.getBooleanExtra("key_program_type_training", false))

        restart.performClick()
        var sheet: ProgramResetBottomSheetFragment? = null
        idleUntil {
            sheet = activity.supportFragmentManager.findFragmentByTag("ProgramResetBottomSheetFragment") as ProgramResetBottomSheetFragment?
            sheet?.view != null
        }
        // Confirming the sheet sends the restart.
        sheet!!.requireView().findViewById<View>(R.id.dialog_program_reset_positive_button).performClick()
        // POST v1/programs/1/start again: the program starts over with its own day plan.
        idleUntil { currentOfDay1().get("id").asInt == 1 }
    }

    // ---------------------------------------------------------------------------------------
    // in-app update

    /**
     * Only a store version above the app's own (3135) asks Play for the update. Play is not on this
     * host, so each ask ends at once in Play Core's "onError(-9)" (API not available) log: that log
     * is what is counted, nothing of Play is faked.
     */
    @Test
    fun onlyAStoreVersionAboveTheAppsAsksPlayForTheUpdate() {
        val activity = launch()
        // Idles the main looper so any pending update check runs, then counts PlayCore log lines
        // with onError(-9); each line is one ask to Play.
        fun playAsks(): Int {
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowLog.getLogsForTag("PlayCore").count { it.msg.contains("onError(-9)") }
        }
        // A baseline, since launching may already have asked.
        val before = playAsks()
        // 3135 equals the app's version, so no ask: the count stays at the baseline.
        activity.appStoreUpdate(AppStoreUpdate(12, 3135, "android", "2024-01-10", false))
        assertEquals(before, playAsks())
        // 3136 is one above, so exactly one more ask is logged.
        activity.appStoreUpdate(AppStoreUpdate(12, 3136, "android", "2024-01-10", true))
        assertEquals(before + 1, playAsks())

        // Joined: the home asks the API for the store version, here one above the app's.
        api.close()
        // The seed is read from stubs/api_data.json relative to the working directory.
        val seed = JsonParser.parseString(File("stubs/api_data.json").readText()).asJsonObject
        // The store version in the seed is raised to 3136.
        seed.getAsJsonObject("store_update").addProperty("number", 3136)
        // The edited seed goes to a temporary file deleted when the JVM exits, and a new API is
        // built from it.
        api = ApiStandIn(File.createTempFile("api_data", ".json").apply { deleteOnExit(); writeText(seed.toString()) })
        launch()
        // (the first screen, still up, may ask again too once the member is stored anew)
        idleUntil { playAsks() > before + 1 }
    }

    // ---------------------------------------------------------------------------------------
    // no-network screen

    @Test
    fun losingTheConnectionOpensTheNoNetworkScreenThatClosesWhenItReturns() {
        val activity = launch()
        tab(activity, 1).performClick()
        idleUntil { destination(activity) == R.id.main_group_courses_fragment }

        // Dropping the connection swaps the shown destination for the no-network one.
        connectivity(context, false)
        idleUntil { destination(activity) == R.id.no_network_fragment }
        assertEquals(context.getString(R.string.no_connection_title), activity.supportActionBar!!.title)
        // The settings item is hidden while offline and visible again once the connection returns.
        shadowOf(activity).optionsMenu.let { menu -> assertFalse(menu.findItem(R.id.action_settings).isVisible) }

        connectivity(context, true)
        // The connection's return goes back to the courses tab that was shown before the drop.
        idleUntil { destination(activity) == R.id.main_group_courses_fragment }
        assertTrue(shadowOf(activity).optionsMenu.findItem(R.id.action_settings).isVisible)

        // The stand-alone page other screens open: it stays while offline and closes when online.
        connectivity(context, false)
        // Built while offline, the page stays open rather than finishing at once.
        val page = Robolectric.buildActivity(NoNetworkActivity::class.java).setup().get()
        assertFalse(page.isFinishing)
        assertEquals(context.getString(R.string.no_connection_title), page.supportActionBar!!.title)
        connectivity(context, true)
        // Once online again the page finishes on its own.
        idleUntil { page.isFinishing }
    }

    /** A screen that came back from the background twice still opens one no-network page when the connection drops. */
    @Test
    fun aScreenBackFromTheBackgroundTwiceOpensOneNoNetworkPage() {
        // The authentication screen serves as the screen sent to the background.
        val launcher = Robolectric.buildActivity(fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity::class.java).setup()
        // Each round runs pause, stop, start and resume, twice in all.
        repeat(2) { launcher.pause().stop().start().resume() }
        connectivity(context, false)
        // Drains every started intent until the queue returns null.
        val started = generateSequence { shadowOf(launcher.get()).nextStartedActivity }.toList()
        // Exactly one no-network page, however many times the screen came back.
        assertEquals(1, started.count { it.component?.className == NoNetworkActivity::class.java.name })
    }
}
