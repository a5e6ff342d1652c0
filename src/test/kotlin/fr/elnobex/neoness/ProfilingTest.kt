/*
 * Walks the sports profile questionnaire of ProfilingActivity step by step: goals, motivations,
 * sports, training places, level, frequency, calendar and, for customers only, clubs. Each test
 * checks the result in several places: GET v1/users/me, the X-Has-Profiling login header, the
 * app's shared preferences, Batch tags and the activity's result or the next activity it starts.
 * Members get in either through the real authentication screens (logInThroughTheApp) or by a
 * direct sign-in plus the app's user fetch (signInWithUser), so saved answers are in the database
 * before the activity starts. All waits go through waitFor, which moves the main looper's clock
 * forward on each check so navigation and dialogs finish.
 */
package fr.elnobex.neoness

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.batch.android.Batch
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.profiling.fragment.SkipProfilingBottomSheetFragment
import fr.elnobex.neoness.app.view.ProfilingClubItemView
import fr.elnobex.neoness.app.view.ProfilingItemView
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.database.NeonessDatabase
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The sports profile questionnaire (ProfilingActivity), against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfilingTest {
    private lateinit var api: ApiStandIn
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Read on each access from the file the app also uses, so the test sees the flags the activity
     * writes.
     */
    private val preferences get() = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        api = ApiStandIn()
    }

    @After
    fun tearDown() = api.close()

    /** Lets the main looper's clock run (frames, transitions) while the IO threads work. */
    private fun waitFor(timeoutMs: Long = 15_000, done: () -> Boolean) = idleUntil(timeoutMs) {
        // Each check moves the main looper on by 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    private fun destination(activity: ProfilingActivity) =
        Navigation.findNavController(activity, R.id.profiling_nav_host).currentDestination?.id

    private fun next(activity: Activity, id: Int) = activity.findViewById<MaterialButton>(id)

    /** The cell of a recycler at [position], once the list has laid it out. */
    private fun cell(activity: Activity, recycler: Int, position: Int): View {
        var view: View? = null
        waitFor {
            val list = activity.findViewById<RecyclerView>(recycler)
            // Scrolling first makes the list create a holder for the position;
            // findViewHolderForAdapterPosition stays null until then.
            list?.scrollToPosition(position)
            view = list?.findViewHolderForAdapterPosition(position)?.itemView
            view != null
        }
        return view!!
    }

    /** The card of a chooser step that shows [name]. */
    private fun card(activity: Activity, name: String): ProfilingItemView {
        var found: ProfilingItemView? = null
        waitFor {
            // Until the step's list exists the check fails instead of throwing.
            val list = activity.findViewById<RecyclerView>(R.id.chooser_recycler_view) ?: return@waitFor false
            found = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
                .map { if (it is ProfilingItemView) it else (it as android.view.ViewGroup).getChildAt(0) as ProfilingItemView }
                .firstOrNull { it.texts().contains(name) }
            found != null
        }
        return found!!
    }

    /** The names a chooser step lists. */
    private fun cardNames(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.chooser_recycler_view)
        // Reads every position with !!, so it only holds after card() has waited for the list to
        // be bound.
        return (0 until list.adapter!!.itemCount).flatMap { list.findViewHolderForAdapterPosition(it)!!.itemView.texts() }
    }

    /** Logs [email] in through the app's own landing and log-in screens; returns the Activity it opens. */
    private fun logInThroughTheApp(email: String): Intent {
        // The database and preferences are cleared so the log-in starts from an empty app;
        // is_first_launch is the only key written back.
        offMain { NeonessDatabase.get(context).clearAllTables() }
        preferences.edit().clear().putBoolean("is_first_launch", false).commit()
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        // Reads the authentication host's current destination on each call.
        val at = { Navigation.findNavController(auth, R.id.authentication_nav_host).currentDestination?.id }
        waitFor { at() == R.id.landing_fragment }
        auth.findViewById<MaterialButton>(R.id.login_button).performClick()
        waitFor { at() == R.id.login_fragment }
        auth.findViewById<TextInputEditText>(R.id.mail_edit_text).setText(email)
        auth.findViewById<TextInputEditText>(R.id.password_edit_text).setText("password123")
        // The same button id serves the landing and the log-in forms.
        auth.findViewById<MaterialButton>(R.id.login_button).performClick()
        var started: Intent? = null
        waitFor {
            // Drains the started activities until one is ProfilingActivity or MainActivity;
            // generateSequence stops at the first null.
            started = generateSequence { shadowOf(auth).nextStartedActivity }
                .firstOrNull { it.component?.className in setOf(ProfilingActivity::class.java.name, MainActivity::class.java.name) }
            started != null
        }
        return started!!
    }

    /** Signs [email] in and stores the member in the app's database, as the app's user fetch does. */
    private fun signInWithUser(email: String) {
        api.signIn(context, email)
        // The factory's only declared constructor is made accessible and called with the context;
        // a second constructor would make single() throw.
        val factory = UserViewModel.Factory::class.java.declaredConstructors.single()
            .apply { isAccessible = true }.newInstance(context) as ViewModelProvider.Factory
        var fetched = false
        // A fresh ViewModelStore keeps this view model apart from the activity; the callback sets
        // fetched when the fetch ends.
        ViewModelProvider(ViewModelStore(), factory).get(UserViewModel::class.java).fetchUser { fetched = true }
        waitFor { fetched }
    }

    /** What the stand-in answers in X-Has-Profiling when [email] logs in. */
    private fun hasProfiling(email: String): String? {
        // A raw OkHttp call is used because the header is needed, and api.call's pair gives only a
        // status and a body.
        val request = Request.Builder().url(api.baseUrl + "v1/auth/login")
            .post("""{"email":"$email","password":"password123"}""".toRequestBody("application/json".toMediaType())).build()
        // use closes the response once its header has been read.
        return OkHttpClient().newCall(request).execute().use { it.header("X-Has-Profiling") }
    }

    /**
     * Logs in anew and returns the data object of the member's GET v1/users/me.
     */
    private fun me(email: String) =
        api.call("GET", "v1/users/me", token = api.login(email).get("access_token").asString).second!!.getAsJsonObject("data")

    private fun ids(user: com.google.gson.JsonObject, key: String) = user.getAsJsonArray(key).map { it.asJsonObject.get("id").asInt }

    @Test
    fun aProspectAnswersAfterLogInIsSavedAfterTheCalendarWithoutClubsAndOpensTheMainScreen() {
        val intent = logInThroughTheApp("prospect@example.com")
        assertEquals(ProfilingActivity::class.java.name, intent.component!!.className)
        // The default is true, so a missing extra would fail this check.
        assertFalse(intent.getBooleanExtra(ProfilingActivity.KEY_IS_FROM_SETTING, true))

        val activity = Robolectric.buildActivity(ProfilingActivity::class.java, intent).setup().get()
        val visited = mutableListOf<Int>()
        // Records every destination, so the test can prove the clubs step was never shown.
        Navigation.findNavController(activity, R.id.profiling_nav_host).addOnDestinationChangedListener { _, d, _ -> visited.add(d.id) }

        // Goals (v1/profiling_goals): Next stays hidden until a card is ticked, and again once it is unticked.
        val goal = card(activity, "Perdre du poids")
        assertEquals(View.GONE, next(activity, R.id.next_button).visibility)
        // Tick, untick, tick: Next must follow each change.
        goal.performClick()
        waitFor { next(activity, R.id.next_button).visibility == View.VISIBLE }
        goal.performClick()
        waitFor { next(activity, R.id.next_button).visibility == View.GONE }
        goal.performClick()
        waitFor { next(activity, R.id.next_button).visibility == View.VISIBLE }
        next(activity, R.id.next_button).performClick()

        // Motivations (v1/motivations)
        waitFor { destination(activity) == R.id.motivation_fragment }
        card(activity, "Performance").performClick()
        waitFor { next(activity, R.id.next_button).visibility == View.VISIBLE }
        next(activity, R.id.next_button).performClick()

        // Sports (v1/sports?is_profiling=1): only the profiling sports are offered.
        waitFor { destination(activity) == R.id.sports_fragment }
        card(activity, "Yoga").performClick()
        assertFalse(cardNames(activity).contains("Stretching"))
        next(activity, R.id.next_button).performClick()

        // Training places (v1/training_places?show_hidden=1): the hidden place is offered too.
        waitFor { destination(activity) == R.id.training_places_fragment }
        card(activity, "En déplacement").performClick()
        next(activity, R.id.next_button).performClick()

        // Level, then frequency (swiped to 4 sessions a week).
        waitFor { destination(activity) == R.id.level_fragment }
        next(activity, R.id.level_next_button).performClick()
        waitFor { destination(activity) == R.id.frequency_fragment }
        // Jumping the pager to item 4 stands for the swipe; the same number is expected in
        // number_trainings_week.
        activity.findViewById<ViewPager>(R.id.frequency_pager).currentItem = 4
        next(activity, R.id.frequency_next_button).performClick()

        // Calendar: Next hidden until a moment is ticked; Monday morning and Sunday evening.
        waitFor { destination(activity) == R.id.calendarFragment }
        assertEquals(View.GONE, next(activity, R.id.calendar_next_button).visibility)
        cell(activity, R.id.calendar_recycler_view, 6).performClick()
        cell(activity, R.id.calendar_recycler_view, 39).performClick()
        waitFor { next(activity, R.id.calendar_next_button).visibility == View.VISIBLE }
        next(activity, R.id.calendar_next_button).performClick()

        // A non-customer is saved right after the calendar and goes on to the main screen.
        var main: Intent? = null
        // Saving ends with the activity starting the main screen on its own.
        waitFor { main = shadowOf(activity).nextStartedActivity; main != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        assertEquals(2, main!!.getIntExtra("argument_from_login_or_profiling", 0))
        // The clear-task flag means the main screen replaces the questionnaire instead of stacking
        // on it.
        assertTrue(main!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(visited.contains(R.id.clubs_fragment))
        assertTrue(preferences.getBoolean("is_done_profiling", false))

        // What the stand-in stored, as GET v1/users/me answers it.
        val user = me("prospect@example.com")
        assertEquals(listOf(1), ids(user, "profiling_goals"))
        assertEquals(listOf(3), ids(user, "motivations"))
        assertEquals(listOf(3), ids(user, "sports"))
        // The training place chosen above is saved under the API key exercice_places.
        assertEquals(listOf(4), ids(user, "exercice_places"))
        assertEquals(4, user.get("number_trainings_week").asInt)
        // Days packed 7 bits each (day << 4 | morning 8 | noon 4 | afternoon 2 | evening 1), Monday..Saturday then Sunday.
        val schedule = listOf(2 shl 4 or 8, 3 shl 4, 4 shl 4, 5 shl 4, 6 shl 4, 7 shl 4, 1 shl 4 or 1)
            .fold(0L) { acc, day -> acc shl 7 or day.toLong() }
        assertEquals(schedule, user.get("schedule").asLong)
        assertTrue(user.getAsJsonArray("clubs").isEmpty)
        // After saving, the login header reports a done profiling.
        assertEquals("1", hasProfiling("prospect@example.com"))

        // Each step sent its Batch tag collection.
        assertEquals(setOf("Perdre du poids"), Batch.User.tags["user_profiling_goal"])
        assertEquals(setOf("Performance"), Batch.User.tags["user_motivations"])
        assertEquals(setOf("Yoga"), Batch.User.tags["user_sports"])
        assertEquals(setOf("En déplacement"), Batch.User.tags["user_sport_places"])
        assertEquals(setOf("Lundi Matin", "Dimanche Soir"), Batch.User.tags["user_availabilities"])
    }

    @Test
    fun aCustomerFromSettingsChoosesClubsAndTheActivityFinishesWithResultOk() {
        signInWithUser("customer@example.com")
        val activity = Robolectric.buildActivity(ProfilingActivity::class.java,
            Intent(context, ProfilingActivity::class.java).putExtra("key_is_from_setting", true)).setup().get()

        // From settings there is no "Later".
        waitFor { activity.findViewById<Toolbar>(R.id.profiling_toolbar).menu.findItem(R.id.menu_later) != null }
        assertFalse(activity.findViewById<Toolbar>(R.id.profiling_toolbar).menu.findItem(R.id.menu_later).isVisible)

        // Chooser steps: the member's saved answers come ticked once the member is read, else one is ticked here.
        for ((step, name) in listOf(R.id.goals_fragment to "Perdre du poids", R.id.motivation_fragment to "Santé",
                R.id.sports_fragment to "Musculation", R.id.training_places_fragment to "En club")) {
            // Each chooser step is reached by navigation before its card is looked up.
            waitFor { destination(activity) == step }
            val first = card(activity, name)
            // Clicking a ticked card would untick it, as the goal toggling in the prospect test
            // shows, so only an unticked card is clicked.
            if (!first.isChecked) first.performClick()
            waitFor { next(activity, R.id.next_button).visibility == View.VISIBLE }
            next(activity, R.id.next_button).performClick()
        }
        waitFor { destination(activity) == R.id.level_fragment }
        next(activity, R.id.level_next_button).performClick()
        waitFor { destination(activity) == R.id.frequency_fragment }
        // The frequency is left at whatever value the screen opens with.
        next(activity, R.id.frequency_next_button).performClick()

        // The saved schedule comes ticked; a customer goes on to the clubs.
        waitFor { destination(activity) == R.id.calendarFragment }
        // Next is waited for rather than a cell clicked: the saved schedule must already be
        // ticked.
        waitFor { next(activity, R.id.calendar_next_button).visibility == View.VISIBLE }
        next(activity, R.id.calendar_next_button).performClick()
        waitFor { destination(activity) == R.id.clubs_fragment }

        // Main club from v1/users/me/main_club; the member's clubs come selected, so Validate shows.
        waitFor { activity.findViewById<View>(R.id.main_club_view).visibility == View.VISIBLE }
        assertTrue(activity.findViewById<View>(R.id.main_club_view).texts().contains("Club Paris Bastille"))
        waitFor { next(activity, R.id.clubs_next_button).visibility == View.VISIBLE }
        // Tick a third club of the paged list (v1/clubs).
        val third = cell(activity, R.id.clubs_recycler_view, 3) as ProfilingClubItemView
        assertFalse(third.isChecked)
        third.performClick()
        next(activity, R.id.clubs_next_button).performClick()

        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // From settings the questionnaire ends with its result and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        val user = me("customer@example.com")
        // Sorted because the saved order is not part of the check; the third club joins the
        // member's own two.
        assertEquals(listOf(1, 2, 3), ids(user, "clubs").sorted())
        assertEquals(146802419973136L, user.get("schedule").asLong)
        assertEquals(3, Batch.User.tags["user_clubs"]!!.size)
    }

    @Test
    fun closingFromSettingsAsksFirstAndFinishesWithoutSavingOrOpeningTheMainScreen() {
        signInWithUser("customer@example.com")
        val activity = Robolectric.buildActivity(ProfilingActivity::class.java,
            Intent(context, ProfilingActivity::class.java).putExtra("key_is_from_setting", true)).setup().get()
        waitFor { destination(activity) == R.id.goals_fragment }
        // An extra goal is ticked so the check at the end can show it was not saved.
        card(activity, "Gagner en souplesse").performClick()

        val toolbar = activity.findViewById<Toolbar>(R.id.profiling_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button confirms leaving.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).nextStartedActivity)
        // The goals stay as the seed has them: the goal ticked above is lost.
        assertEquals(listOf(1, 3), ids(me("customer@example.com"), "profiling_goals"))
    }

    @Test
    fun laterOpensTheSkipSheetWhichMarksProfilingDoneAndOpensTheMainScreen() {
        api.signIn(context, "prospect@example.com")
        // Marked not done, so the activity opens as a first profiling.
        preferences.edit().putBoolean("is_done_profiling", false).commit()
        val activity = Robolectric.buildActivity(ProfilingActivity::class.java,
            Intent(context, ProfilingActivity::class.java).putExtra("key_is_from_setting", false)).setup().get()

        val later = { activity.findViewById<Toolbar>(R.id.profiling_toolbar).menu.findItem(R.id.menu_later) }
        waitFor { later() != null }
        // Later shows only when the activity was not opened from settings.
        assertTrue(later().isVisible)
        val sheet = {
            activity.supportFragmentManager.findFragmentById(R.id.profiling_nav_host)!!.childFragmentManager.fragments
                .filterIsInstance<SkipProfilingBottomSheetFragment>().firstOrNull()
        }

        // Cancel closes the sheet and skips nothing.
        later().actionView!!.performClick()
        waitFor { sheet()?.dialog?.isShowing == true }
        sheet()!!.dialog!!.findViewById<MaterialButton>(R.id.skip_profiling_cancel_button).performClick()
        waitFor { sheet() == null }
        // Cancelling leaves the login header at "0".
        assertEquals("0", hasProfiling("prospect@example.com"))

        later().actionView!!.performClick()
        waitFor { sheet()?.dialog?.isShowing == true }
        sheet()!!.dialog!!.findViewById<MaterialButton>(R.id.skip_profiling_confirm_button).performClick()

        var main: Intent? = null
        waitFor { main = shadowOf(activity).nextStartedActivity; main != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        assertEquals(2, main!!.getIntExtra("argument_from_login_or_profiling", 0))
        // Confirming the skip turns the header to "1" and sets is_done_profiling, although no
        // answer was sent.
        assertEquals("1", hasProfiling("prospect@example.com"))
        assertTrue(preferences.getBoolean("is_done_profiling", false))
        // Nothing of the questionnaire was saved.
        assertTrue(me("prospect@example.com").getAsJsonArray("profiling_goals").isEmpty)
    }
}
