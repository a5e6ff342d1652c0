/*
 * Drives the member app's machine and exercise screens under Robolectric and checks each against
 * the records kept by the api object, which every test signs in to first. Helpers walk the view
 * tree to find shown texts and tap the nearest clickable ancestor, open the main screen on a
 * training choice, and read views and favourites back from the api with a fresh token. Each test
 * then follows navigation destinations, started-activity intents, adapter data and drawables.
 * Offline tests sync first, switch connectivity off and read what the local database holds.
 * Time-dependent rules are checked by advancing the main looper's clock.
 */
package fr.elnobex.neoness

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.work.WorkInfo
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsBottomSheetActivity
import fr.elnobex.neoness.app.ui.detail.machine.MachineDetailsActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.detail.exercise.adapter.SuggestedTrainingAdapter
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.fragment.LockedExerciseDetailBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.training.fragment.ScanMachineFragment
import fr.elnobex.neoness.app.ui.main.training.fragment.IndividualExerciseFragment
import fr.elnobex.neoness.app.ui.main.training.adapter.AllMachinesAdapter
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.FilterEntity
import fr.elnobex.neoness.app.viewmodel.MachinesViewModel
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.network.common.NetworkEvent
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
import org.robolectric.shadows.ShadowSurfaceView
import java.time.Duration

/** The machines guide, QR scan, machine list and detail, the exercise catalogue and detail. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MachinesExercisesTest {
    /**
     * Built anew in setUp and closed in tearDown, so no test sees another's favourites or views.
     */
    private lateinit var api: ApiStandIn
    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        // Runs after the api exists, before any activity is built.
        announceConnection(context)
    }

    /**
     * Expression body: returns whatever close returns and runs after every test, failed or not.
     */
    @After
    fun tearDown() = api.close()

    // ------------------------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------------------------

    private fun token(email: String = "customer@example.com") = api.login(email).get("access_token").asString

    /**
     * Lists the member's recorded views as (type, id) pairs in the order the data array holds
     * them; every call logs in again to get a token, so it works after the screen's own session
     * has changed.
     */
    private fun views(email: String = "customer@example.com") =
        api.call("GET", "v1/users/me/views", token = token(email)).second!!.getAsJsonArray("data")
            .map { it.asJsonObject.get("type").asString to it.asJsonObject.get("id").asInt }

    /**
     * Reads is_favorite straight from the api, so tests check what the server stored and not only
     * what the screen shows.
     */
    private fun isFavoriteExercise(id: Int, email: String = "customer@example.com") =
        api.call("GET", "v1/exercises/$id", token = token(email)).second!!.getAsJsonObject("data").get("is_favorite").asBoolean

    /**
     * Flattens the tree depth-first, parent before children, so tabs and rows come out in layout
     * order; for example, a group with two leaf children gives three views.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /**
     * Matches the whole text exactly and skips views that are not shown, so a hidden copy of the
     * same label in another layout is never picked.
     */
    private fun View.textView(text: String): TextView? =
        all().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text?.toString() == text }

    /** Taps the row showing [text]: the nearest ancestor that listens to clicks. */
    private fun View.clickRow(text: String) {
        // Fails at once with every visible text when the label is missing, which makes a wrong
        // string obvious.
        var view: View = textView(text) ?: error("no \"$text\" on screen: ${texts()}")
        // Climbs parents until one has a click listener; a row's label is usually a child of the
        // clickable row layout. The cast assumes such an ancestor exists below the window root.
        while (!view.hasOnClickListeners()) view = view.parent as View
        // performClick runs the listener on the test thread; the idle that follows lets any
        // navigation or posted work it queued proceed.
        view.performClick()
        idleUntil(5_000) { true }
    }

    /** idleUntil, telling on a time-out what [screen] shows. */
    private fun await(screen: View, timeoutMs: Long = 15_000, done: () -> Boolean) = try {
        idleUntil(timeoutMs, done)
    } catch (e: IllegalStateException) {
        // The catch turns idleUntil's IllegalStateException on time-out into an AssertionError
        // that lists the screen's texts, so the failure reads as a test failure with context.
        throw AssertionError("timed out; on screen: ${screen.texts()}")
    }

    /**
     * Uses the activity's nav host, so destination checks see the same graph the screen navigates
     * in.
     */
    private fun MainActivity.navController() = Navigation.findNavController(this, R.id.main_nav_host)

    /** The member's main screen, on the training tab, then [choice] tapped there. */
    private fun openTrainingChoice(choice: String): MainActivity {
        // setup() takes the activity through create, start and resume, as a launch would.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil(5_000) { true }
        // Tabs are found by class simple name in layout order; index 2 is the third tab, which the
        // tests treat as the training tab.
        val tabs = activity.findViewById<View>(R.id.bottom_bar).all().filter { it.javaClass.simpleName == "NeonessTabView" }
        tabs[2].performClick()
        // Waits for both the destination and the label, because the destination can be current
        // before the choice row is laid out.
        await(activity.window.decorView) { activity.navController().currentDestination?.id == R.id.training_fragment && activity.window.decorView.textView(choice) != null }
        activity.window.decorView.clickRow(choice)
        return activity
    }

    /**
     * Sets the component on the intent passed in, so an intent recorded from another activity can
     * be replayed as it stands.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent.setClass(context, type)).setup().get()

    /** An NV21 camera frame (luminance plane, then neutral chroma) holding a QR code for [text]. */
    private fun qrFrame(text: String, width: Int, height: Int): ByteArray {
        // BitMatrix is indexed [x, y]; true marks a dark module.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
        // NV21 needs width×height luminance bytes plus half as many chroma bytes: a 640×480
        // preview gives 307200 + 153600 = 460800. Every byte starts at 128, leaving chroma
        // neutral.
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        // Only the luminance plane is rewritten: dark modules become 0 and light ones 255, the
        // highest contrast a decoder can get.
        for (y in 0 until height) for (x in 0 until width) frame[y * width + x] = if (matrix[x, y]) 0 else 255.toByte()
        return frame
    }

    // ------------------------------------------------------------------------------------------
    // One test per screen
    // ------------------------------------------------------------------------------------------

    /** The guide offers the scan and the list; the list opens, the scan asks for the camera. */
    @Test
    fun machinesGuideOffersScanOrList() {
        // The caller's session must exist before the main activity starts, or the training tab
        // would not show the member's choices.
        api.signIn(context)
        val activity = openTrainingChoice(context.getString(R.string.main_training_choice_machine_manual_title))
        idleUntil { activity.navController().currentDestination?.id == R.id.machineManualFragment }
        val screen = activity.window.decorView
        idleUntil { screen.textView(context.getString(R.string.machine_all_selection_title)) != null }
        assertNotNull(screen.textView(context.getString(R.string.machine_manual_scanner_selection_title)))

        screen.clickRow(context.getString(R.string.machine_manual_scanner_selection_title))
        // The scan row asks only for the camera and passes request code 1001, which the next test
        // hands back when it grants it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(1001, shadowOf(activity).lastRequestedPermission.requestCode)

        // The list row stays inside the nav graph; it changes the destination rather than starting
        // an activity.
        screen.clickRow(context.getString(R.string.machine_all_selection_title))
        assertEquals(R.id.all_machines_fragment, activity.navController().currentDestination?.id)
    }

    /**
     * Camera allowed, the scan screen opens the camera; a preview frame holding the QR code
     * of MAC0001 opens that machine's details with its code, and the scan screen leaves.
     * The camera is Robolectric's shadow camera: it opens, and the test hands it the frame the
     * device would deliver; the preview surface is created as the system would create it.
     */
    @Test
    fun scanningAMachineQrCodeOpensItsDetails() {
        api.signIn(context)
        val activity = openTrainingChoice(context.getString(R.string.main_training_choice_machine_manual_title))
        idleUntil { activity.window.decorView.textView(context.getString(R.string.machine_manual_scanner_selection_title)) != null }
        activity.window.decorView.clickRow(context.getString(R.string.machine_manual_scanner_selection_title))
        // Granting in the shadow application makes later permission checks pass; Robolectric never
        // calls back by itself, so the result is delivered by hand with the same code 1001 and 0,
        // PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        idleUntil { activity.navController().currentDestination?.id == R.id.scan_machine_fragment }

        val preview = activity.findViewById<SurfaceView>(R.id.scan_machine_preview)
        // The shadow's fake holder keeps the callbacks the fragment registered, so calling them
        // drives its surface handling.
        val holder = (shadowOf(preview) as ShadowSurfaceView).fakeSurfaceHolder
        // toList copies the callbacks first, so one that adds or removes a callback while running
        // cannot disturb the loop.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // The primary navigation fragment is the nav host; the scan fragment is among its
        // children.
        val fragment = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<ScanMachineFragment>().single()
        // Reads the fragment's private camera field by reflection, since the shadow calls below
        // need the very Camera instance it opened.
        val camera = ScanMachineFragment::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(fragment) as Camera
        assertTrue(shadowOf(camera).isPreviewing)
        // Frames are built to the preview size the fragment set, so their byte count matches what
        // the callback expects.
        val size = camera.parameters.previewSize

        // Drains every recorded started activity, so the peek and read below see only what the
        // scan itself starts.
        while (shadowOf(activity).nextStartedActivity != null) Unit // the permission request
        shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }) // no code: ignored
        // An all-grey frame must not start any screen.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        shadowOf(camera).invokePreviewCallback(qrFrame("MAC0001", size.width, size.height))
        // Gives the decode result time to reach the main thread before the started intent is read.
        idleUntil(5_000) { true }

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MachineDetailsActivity::class.java.name, started.component?.className)
        assertEquals("MAC0001", started.getStringExtra(MachineDetailsActivity.EXTRA_KEY_MACHINE_CODE))
        // The camera must be released once a code is found, and the nav stack goes back to the
        // guide rather than staying on the scan.
        assertTrue(shadowOf(camera).isReleased)
        assertEquals(R.id.machineManualFragment, activity.navController().currentDestination?.id)

        // Replays the exact intent the scan built, so the code extra is proved readable by the
        // detail screen.
        val details = launch(MachineDetailsActivity::class.java, started)
        idleUntil { details.findViewById<TextView>(R.id.machine_details_name).text.toString() == "Presse à cuisses" }
    }

    /** The list pages the machines of the member's clubs; a row opens that machine by id. */
    @Test
    fun allMachinesListOpensAMachine() {
        api.signIn(context)
        val activity = openTrainingChoice(context.getString(R.string.main_training_choice_machine_manual_title))
        idleUntil { activity.window.decorView.textView(context.getString(R.string.machine_all_selection_title)) != null }
        activity.window.decorView.clickRow(context.getString(R.string.machine_all_selection_title))
        val screen = activity.window.decorView
        idleUntil { screen.textView("Leg curl") != null }
        snapshot(screen, "machines-all")

        screen.clickRow("Leg curl")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MachineDetailsActivity::class.java.name, started.component?.className)
        // -1 is the default, so a missing id extra fails rather than passing by accident.
        assertEquals(2, started.getIntExtra(MachineDetailsActivity.EXTRA_KEY_MACHINE_ID, -1))
    }

    /** Offline: the list holds the synced machines the saved filter keeps (club 4); a row opens the offline detail. */
    @Test
    fun offlineMachinesListReadsTheSyncedMachines() {
        api.signIn(context)
        // The sync must finish with SUCCEEDED, or the offline list below would read an empty
        // database.
        assertEquals(WorkInfo.State.SUCCEEDED, syncOffline(context))
        // Database work runs through offMain, away from the main thread, where Room refuses
        // queries by default. The saved filter keeps club 4 only.
        offMain { NeonessDatabase.get(context).getFilterDao().insertFilter(FilterEntity(type = "machine", clubs = listOf(ProfilingClub(4, null, null, null, null)))) }
        connectivity(context, false)
        val activity = openTrainingChoice(context.getString(R.string.main_training_choice_machine_manual_title))
        idleUntil { activity.window.decorView.textView(context.getString(R.string.machine_all_selection_title)) != null }
        // the member is stored; from now on the server is out of reach as well
        idleUntil { offMain { NeonessDatabase.get(context).getUserDao().getUserEntity() } != null }
        // Closed only once the member entity is stored, so the screen's own start-up fetch is
        // finished and everything after must come from the database.
        api.close()
        activity.window.decorView.clickRow(context.getString(R.string.machine_all_selection_title))
        val screen = activity.window.decorView
        val list = activity.findViewById<RecyclerView>(R.id.toutes_machines_recycler_view)
        await(screen) { list.childCount > 0 }
        val machines = (list.adapter as AllMachinesAdapter).snapshot().items
        // Eleven machines, ids 2, 4 … 22, are the ones club 4 keeps; sorting checks the set and
        // leaves the paging order free.
        assertEquals((2..22 step 2).toList(), machines.map { it.id }.sorted())

        screen.clickRow(machines[0].name)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(machines[0].id, started.getIntExtra(MachineDetailsActivity.EXTRA_KEY_MACHINE_ID, -1))
        // The default is true, so a false read proves the offline detail was asked for explicitly.
        assertFalse(started.getBooleanExtra("arg_network", true))
    }

    /**
     * A machine by id shows its detail, its exercises and trainings; the exercise row opens
     * the exercise, a training row the training; the heart toggles the favourite on the stand-in;
     * the view is sent after 3 s.
     */
    @Test
    fun machineDetailShowsItsExercisesAndTrainings() {
        api.signIn(context)
        // Opened by id with arg_network true, the online path.
        val details = launch(MachineDetailsActivity::class.java, Intent().putExtra("arg_network", true).putExtra(MachineDetailsActivity.EXTRA_KEY_MACHINE_ID, 1))
        val screen = details.window.decorView
        await(screen) { screen.textView("Presse à cuisses") != null && screen.textView("Squat") != null }
        snapshot(screen, "machine-details")
        assertTrue(details.findViewById<View>(R.id.machine_details_training_recycler_view).isShown)

        // Row 0 of the exercise list is exercise 1, which starts as a favourite, as the next check
        // confirms.
        val exerciseRow = details.findViewById<ViewGroup>(R.id.machine_details_exercise_recycler_view).getChildAt(0)
        assertTrue(isFavoriteExercise(1))
        exerciseRow.findViewById<View>(R.id.main_favorite_icon).performClick()
        // Waits on the api rather than the icon, so the toggle must really have been sent.
        idleUntil { !isFavoriteExercise(1) }

        screen.clickRow("Squat")
        val started = shadowOf(details).nextStartedActivity
        assertEquals(ExerciseDetailsActivity::class.java.name, started.component?.className)
        // The extra key is written out as the string the detail screen reads.
        assertEquals(1, started.getIntExtra("extra_key_exercise_id", -1))

        val trainings = details.findViewById<RecyclerView>(R.id.machine_details_training_recycler_view)
        // The click target is the row's inner cl_suggested_training layout, not the row root.
        trainings.getChildAt(0).findViewById<View>(R.id.cl_suggested_training).performClick()
        val training = shadowOf(details).nextStartedActivity
        assertEquals(TrainingDetailsActivity::class.java.name, training.component?.className)
        // Compares with the adapter's first item, so the test holds whatever trainings the api
        // returns.
        assertEquals((trainings.adapter as SuggestedTrainingAdapter).data[0].id, training.getIntExtra("extra_key_training_id", -1))

        // Before the clock moves no view is recorded, which proves the send is delayed.
        assertFalse("machine" to 1 in views())
        // Advances the main looper's clock by 3 s, running the delayed send without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil { "machine" to 1 in views() }
    }

    /** The catalogue lists the exercises of the member's clubs; a row opens its detail. */
    @Test
    fun exerciseCatalogueOpensAnExercise() {
        api.signIn(context)
        val activity = openTrainingChoice(context.getString(R.string.main_training_choice_individual_training_title))
        idleUntil { activity.navController().currentDestination?.id == R.id.individual_exercise_fragment }
        val screen = activity.window.decorView
        idleUntil { screen.textView("Fente avant") != null }
        snapshot(screen, "exercises-all")

        screen.clickRow("Fente avant")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ExerciseDetailsActivity::class.java.name, started.component?.className)
        // Fente avant is exercise 2 in the api's data.
        assertEquals(2, started.getIntExtra("extra_key_exercise_id", -1))
    }

    /** Once the catalogue is left, a scroll elsewhere in the window no longer reaches its paging listener. */
    @Test
    fun leavingTheExerciseCatalogueUnhooksItsScrollListener() {
        api.signIn(context)
        val activity = openTrainingChoice(context.getString(R.string.main_training_choice_individual_training_title))
        idleUntil { activity.window.decorView.textView("Fente avant") != null }
        activity.navController().popBackStack()
        idleUntil { activity.navController().currentDestination?.id == R.id.training_fragment }
        // dispatchOnScrollChanged is hidden, so it is reached by reflection; it calls every
        // scroll-changed listener still registered on the window's observer.
        android.view.ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
            .invoke(activity.window.decorView.viewTreeObserver)
        // No assertion follows: the test passes when dispatching and idling throw nothing after
        // the catalogue has been popped.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Offline: the catalogue shows the synced exercises in its offline list. */
    @Test
    fun offlineExerciseCatalogueShowsTheSyncedExercises() {
        api.signIn(context)
        assertEquals(WorkInfo.State.SUCCEEDED, syncOffline(context))
        connectivity(context, false)
        val activity = openTrainingChoice(context.getString(R.string.main_training_choice_individual_training_title))
        val list = activity.findViewById<RecyclerView>(R.id.offline_exercise_recycler_view)
        // Waits for the offline list to be shown and filled, since the online list holds the
        // screen until connectivity is seen as off.
        await(activity.window.decorView) { list.isShown && list.childCount > 0 }
        val exercises = (list.adapter as IndividualExerciseAdapter).data
        // The adapter must hold as many exercises as the database query returns for those
        // arguments.
        assertEquals(offMain { NeonessDatabase.get(context).getExerciseDao().getExercisesByFilter(null, false) }.size, exercises.size)
        assertNotNull(activity.window.decorView.textView(exercises[0].name))
    }

    /**
     * The exercise detail shows the exercise, its video and trainings; the heart toggles
     * the favourite on the stand-in, the screen returns it; the view is sent after 3 s.
     * The light bottom-sheet variant shows the same exercise.
     */
    @Test
    fun exerciseDetailTogglesTheFavourite() {
        api.signIn(context)
        val details = launch(ExerciseDetailsActivity::class.java, Intent().putExtra("extra_key_exercise_id", 2))
        val screen = details.window.decorView
        // startsWith, because the title text may carry more than the name.
        idleUntil { screen.texts().any { it.startsWith("Fente avant") } }
        snapshot(screen, "exercise-details")

        assertFalse(isFavoriteExercise(2))
        details.findViewById<ImageView>(R.id.main_favorite_icon).performClick()
        idleUntil { isFavoriteExercise(2) }
        // The icon's drawable resource is checked after the api confirms, so the heart follows the
        // server's answer.
        idleUntil { shadowOf(details.findViewById<ImageView>(R.id.main_favorite_icon).drawable).createdFromResId == R.drawable.ic_favorite_active }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The view is recorded only after the 3 s advance.
        idleUntil { "exercise" to 2 in views() }

        details.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        // Leaving hands back RESULT_OK with the new favourite state, so a caller can update its
        // own row.
        assertTrue(shadowOf(details).resultIntent.getBooleanExtra("extra_key_is_favorite", false))

        // Same id and extra key on the bottom-sheet activity; only the name check is made there.
        val light = launch(ExerciseDetailsBottomSheetActivity::class.java, Intent().putExtra("extra_key_exercise_id", 2))
        idleUntil { light.window.decorView.texts().any { it.startsWith("Fente avant") } }
    }

    // ------------------------------------------------------------------------------------------
    // Rules
    // ------------------------------------------------------------------------------------------

    /**
     * By code (the scan) the machine is looked up by its code and the view is sent as soon as the
     * machine is known, with its suggestions; by id the view waits 3 s (see machineDetailShowsItsExercisesAndTrainings). An unknown
     * code shows no machine and sends no view.
     */
    @Test
    fun machineByCodeOrById() {
        api.signIn(context)
        val byCode = launch(MachineDetailsActivity::class.java, Intent().putExtra("arg_network", true).putExtra(MachineDetailsActivity.EXTRA_KEY_MACHINE_CODE, "MAC0001"))
        await(byCode.window.decorView) { byCode.window.decorView.textView("Presse à cuisses") != null }
        // Equality with a one-item list proves the view was sent at once, with no clock advance,
        // and only once.
        idleUntil { views() == listOf("machine" to 1) }
        await(byCode.window.decorView) { byCode.window.decorView.textView("Squat") != null }

        val unknown = launch(MachineDetailsActivity::class.java, Intent().putExtra("arg_network", true).putExtra(MachineDetailsActivity.EXTRA_KEY_MACHINE_CODE, "MAC9999"))
        // The hidden progress bar marks that the lookup of the unknown code has ended.
        idleUntil { unknown.findViewById<View>(R.id.machine_details_progress_bar).visibility == View.GONE }
        // Advancing 3 s and idling rules out a delayed view for the unknown code as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil(2_000) { true }
        assertEquals("", unknown.findViewById<TextView>(R.id.machine_details_name).text.toString())
        // Still only the view from the known code.
        assertEquals(listOf("machine" to 1), views())
    }

    /** A dynamic link opens the machine of its `code`; an unknown code shows no machine, as by code. */
    @Test
    fun machineByDynamicLink() {
        api.signIn(context)
        // The code sits in the inner link, percent-encoded as the link parameter of the outer URL,
        // so the screen must decode both layers to find it.
        fun link(code: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://neoness.page.link/?link=" + Uri.encode("https://www.neoness.fr/machine?code=$code")))
        val known = launch(MachineDetailsActivity::class.java, link("MAC0007"))
        await(known.window.decorView) { known.findViewById<TextView>(R.id.machine_details_name).text.toString() == "Smith machine" }

        val unknown = launch(MachineDetailsActivity::class.java, link("MAC9999"))
        // Given the same activity as owner, the provider returns the MachinesViewModel already in
        // its store under the default key, or makes a new one with the factory.
        val states = ViewModelProvider(unknown, MachinesViewModel.Factory(unknown)).get(MachinesViewModel::class.java).networkStates
        // An Error event marks the failed lookup; the checks after it show that the spinner is
        // hidden and no name is shown.
        idleUntil { states.value is NetworkEvent.Error }
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.machine_details_progress_bar).visibility)
        assertEquals("", unknown.findViewById<TextView>(R.id.machine_details_name).text.toString())
    }

    /**
     * A saved exercise filter holding the "no equipment" machine (id 0) sends has_equipment
     * "false" without that id: the catalogue lists only exercises without a machine.
     */
    @Test
    fun noEquipmentFilterListsExercisesWithoutMachine() {
        api.signIn(context)
        // Id 0 is the "no equipment" choice; the other fields are left empty or null.
        val noEquipment = MinimalMachine(0, emptyList(), "", "Sans matériel", "", null, null, null)
        // Inserted before the catalogue opens, so its first request already carries the filter.
        offMain { NeonessDatabase.get(context).getFilterDao().insertFilter(FilterEntity(type = "exercise", clubs = null, machines = listOf(noEquipment))) }
        val activity = openTrainingChoice(context.getString(R.string.main_training_choice_individual_training_title))
        val screen = activity.window.decorView
        await(screen) { screen.textView("Fente avant") != null }
        // Squat and Gainage planche must be left out: under this filter the list keeps only
        // exercises without a machine.
        assertNull(screen.textView("Squat"))
        assertNull(screen.textView("Gainage planche"))
    }

    /**
     * The prospect's catalogue: no club in the body, the public exercises paged in the main list;
     * below its last page come the subscription-only ones as locked rows, whose tap opens the
     * locked sheet, whose button opens the subscription page.
     */
    @Test
    fun prospectCatalogueAndLockedRow() {
        api.signIn(context, "prospect@example.com")
        val activity = openTrainingChoice(context.getString(R.string.main_training_choice_individual_training_title))
        val screen = activity.window.decorView
        await(screen) { screen.textView("Squat") != null }
        // The non-customer block stays hidden until the public list has reached its end.
        assertFalse(activity.findViewById<View>(R.id.non_customer_layout).isShown)

        val scroll = activity.findViewById<NestedScrollView>(R.id.exercise_nested_scroll_view)
        val locked = activity.findViewById<RecyclerView>(R.id.locked_exercise_recycler_view)
        // Each poll scrolls to the end again, so every new page triggers the next load until the
        // two locked rows appear.
        await(screen) { scroll.scrollToEnd(); locked.childCount == 2 }
        // All 22 public exercises are loaded into the main list before the locked ones are shown.
        assertEquals(22, activity.findViewById<RecyclerView>(R.id.main_exercise_recycler_view).adapter!!.itemCount)
        assertTrue(activity.findViewById<View>(R.id.non_customer_layout).isShown)
        // Row i must show the i-th name, which checks both content and order.
        assertEquals(listOf(true, true), listOf("Rameur", "Vélo elliptique").mapIndexed { i, name -> name in locked.getChildAt(i).texts() })

        locked.getChildAt(0).performClick()
        idleUntil(5_000) { true }
        val fragment = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<IndividualExerciseFragment>().single()
        // The sheet lives in the catalogue fragment's child manager under that tag.
        val sheet = fragment.childFragmentManager.findFragmentByTag("LockedExerciseDetailBottomSheetFragment") as LockedExerciseDetailBottomSheetFragment
        // Tapping a locked row only opens the sheet; no activity is started yet.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        sheet.requireView().findViewById<View>(R.id.learn_more_button).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The button opens the subscription URL from resources in a view intent.
        assertEquals(context.getString(R.string.url_subscription_redirection), started.dataString)
    }

    /**
     * The heart follows the stand-in: a favourite there shows active, a confirmed toggle turns
     * it off; with the stand-in gone the toggle fails and the heart stays as it was.
     */
    @Test
    fun favouriteFollowsTheStandIn() {
        api.signIn(context)
        val details = launch(ExerciseDetailsActivity::class.java, Intent().putExtra("extra_key_exercise_id", 1))
        val heart = details.findViewById<ImageView>(R.id.main_favorite_icon)
        await(details.window.decorView) { details.window.decorView.texts().any { it.startsWith("Squat") } }
        // Exercise 1 starts as a favourite on the api, so the heart shows active once loaded.
        assertEquals(R.drawable.ic_favorite_active, shadowOf(heart.drawable).createdFromResId)

        heart.performClick()
        idleUntil { !isFavoriteExercise(1) }
        idleUntil { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_favorite_inactive }

        // Kills every child process whose command line names api_server.py and waits for each to
        // exit, so the next toggle cannot reach the server.
        ProcessHandle.current().children().filter { p -> p.info().commandLine().orElse("").contains("api_server.py") }
            .forEach { it.destroy(); it.onExit().get() }
        heart.performClick()
        idleUntil(3_000) { true }
        // The failed toggle leaves the heart inactive, as the api last confirmed.
        assertEquals(R.drawable.ic_favorite_inactive, shadowOf(heart.drawable).createdFromResId)
        details.onBackPressed()
        // The default is true, so a false read proves the result carries the last confirmed state.
        assertFalse(shadowOf(details).resultIntent.getBooleanExtra("extra_key_is_favorite", true))
    }
}
