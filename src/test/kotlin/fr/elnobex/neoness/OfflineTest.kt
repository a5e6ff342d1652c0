/*
 * Checks the rating prompt shown after a favourite, the Batch events it sends, the deferred ad
 * link MainActivity logs, and the upload of favourites and finished trainings kept locally while
 * offline. setUp creates a new ApiStandIn, clears recorded Batch events so earlier tests cannot
 * satisfy later assertions, and announces a connection; each test signs in itself. Helpers open an
 * exercise screen and wait for its title, and find the rating sheets by fragment tag. Other
 * helpers ask the API directly for a token and an exercise's favourite flag, so server state can
 * be compared with the local store.
 */
package fr.elnobex.neoness

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.batch.android.Batch
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingResultsStatisticsActivity
import android.view.View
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
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

/** Offline content, background sync, receivers, rating prompt, tracking. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OfflineTest {
    private lateinit var api: ApiStandIn
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The same preference file the prompt rules read; the tests edit it to move or reset the
     * prompt's stored state.
     */
    private val preferences get() = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        api = ApiStandIn()
        Batch.User.events.clear()
        announceConnection(context)
    }

    @After
    fun tearDown() = api.close()

    /**
     * Logs in again on every call and returns the access_token from the login answer; the email
     * defaults to one fixed account.
     */
    private fun token(email: String = "customer@example.com") = api.login(email).get("access_token").asString

    /**
     * Asks the API, not the local store, so the result shows whether a favourite has actually
     * reached the server.
     */
    private fun isFavoriteExercise(id: Int) =
        api.call("GET", "v1/exercises/$id", token = token()).second!!.getAsJsonObject("data").get("is_favorite").asBoolean

    /**
     * Opens exercise 2 by default, with no "arg_network" extra, and returns once a text starting
     * with Fente avant, that exercise's expected title, is shown.
     */
    private fun exerciseDetails(id: Int = 2): ExerciseDetailsActivity {
        val details = Robolectric.buildActivity(ExerciseDetailsActivity::class.java,
            Intent(context, ExerciseDetailsActivity::class.java).putExtra("extra_key_exercise_id", id)).setup().get()
        idleUntil { details.window.decorView.texts().any { it.startsWith("Fente avant") } }
        return details
    }

    /**
     * Null while no fragment with that tag is attached, which lets the tests wait for a sheet both
     * to appear and to be dismissed.
     */
    private fun sheet(activity: AppCompatActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun sheetView(activity: AppCompatActivity, tag: String) = sheet(activity, tag)!!.dialog!!.window!!.decorView

    // ------------------------------------------------------------------------------------------
    // The app-rating prompt
    // ------------------------------------------------------------------------------------------

    /**
     * A favourite added on a detail screen asks whether the member is satisfied; "yes"
     * asks Play for its review flow (Play's service is bound; it cannot answer here), "no" opens the
     * suggestion sheet.
     */
    @Test
    fun favouriteAsksForARatingAndNoOpensTheSuggestionSheet() {
        api.signIn(context)
        // Installing a package named com.android.vending gives the review flow a Play Store
        // package to bind to.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        val details = exerciseDetails()
        details.findViewById<ImageView>(R.id.main_favorite_icon).performClick()
        idleUntil { sheet(details, "UserSatisfactionFragment")?.dialog?.isShowing == true }
        sheetView(details, "UserSatisfactionFragment").findViewById<android.view.View>(R.id.satisfaction_positive_button).performClick()
        idleUntil { sheet(details, "UserSatisfactionFragment") == null }
        // A bound service connection is the only sign the test can observe that the review flow
        // was requested.
        idleUntil(5_000) { shadowOf(details.application).boundServiceConnections.isNotEmpty() }
        assertTrue(shadowOf(details.application).boundServiceConnections.isNotEmpty())

        // Calls handleSatisfaction directly with the source a favourite click uses, instead of
        // clicking the icon a second time.
        details.handleSatisfaction("add_exercise_favorite")
        idleUntil { sheet(details, "UserSatisfactionFragment")?.dialog?.isShowing == true }
        sheetView(details, "UserSatisfactionFragment").findViewById<android.view.View>(R.id.satisfaction_negative_button).performClick()
        idleUntil { sheet(details, "NotSatisfactionFragment")?.dialog?.isShowing == true }
        assertTrue(sheetView(details, "NotSatisfactionFragment").texts().isNotEmpty())
    }

    /**
     * The prompt's rules: asked while nothing is recorded; after "later" not again until 14 days have
     * passed (then the wait restarts); never once rated; after "no" not again in version code 3135.
     */
    @Test
    fun ratingPromptRules() {
        api.signIn(context)
        val details = exerciseDetails()
        // Triggers the prompt, lets it settle, reports whether a UserSatisfactionFragment was
        // added, and removes it with commitNow so the next call starts with no sheet attached.
        fun prompts(): Boolean {
            details.handleSatisfaction("add_exercise_favorite")
            idleUntil(2_000) { true }
            val shown = sheet(details, "UserSatisfactionFragment")
            shown?.let { details.supportFragmentManager.beginTransaction().remove(it).commitNow() }
            return shown != null
        }
        // Stores as arg_app_current_day a time the given number of days before now.
        fun daysAgo(days: Long) = preferences.edit().putLong("arg_app_current_day", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit()

        // "Later"
        details.handleSatisfaction("add_exercise_favorite")
        idleUntil { sheet(details, "UserSatisfactionFragment")?.dialog?.isShowing == true }
        sheetView(details, "UserSatisfactionFragment").findViewById<android.view.View>(R.id.satisfaction_cancel_button).performClick()
        idleUntil { sheet(details, "UserSatisfactionFragment") == null }
        // There is no prompt right after "later" or at 13 days, but there is one at 14 days.
        // Showing it restarts the wait, so the very next call is refused.
        assertFalse(prompts())
        daysAgo(13)
        assertFalse(prompts())
        daysAgo(14)
        assertTrue(prompts())
        assertFalse(prompts())

        // clear() removes the "later" timestamp first, so only the rated flag can be what blocks
        // the prompt.
        preferences.edit().clear().putBoolean("arg_app_rated", true).commit()
        assertFalse(prompts())

        // "No" stores version code 3135
        preferences.edit().clear().commit()
        details.handleSatisfaction("add_exercise_favorite")
        idleUntil { sheet(details, "UserSatisfactionFragment")?.dialog?.isShowing == true }
        sheetView(details, "UserSatisfactionFragment").findViewById<android.view.View>(R.id.satisfaction_negative_button).performClick()
        idleUntil { sheet(details, "NotSatisfactionFragment") != null }
        // The negative answer stores the version code as a string. While 3135 is stored there is
        // no prompt; after it is changed to 3134, the prompt shows again.
        assertEquals("3135", preferences.getString("arg_version_code", null))
        assertFalse(prompts())
        preferences.edit().putString("arg_version_code", "3134").commit()
        assertTrue(prompts())
    }

    // ------------------------------------------------------------------------------------------
    // Analytics and CRM tagging
    // ------------------------------------------------------------------------------------------

    /** The rating answer and the suggestion sent from the sheet reach Batch with their data. */
    @Test
    fun ratingAnswersReachBatch() {
        api.signIn(context)
        val details = exerciseDetails()
        details.handleSatisfaction("add_exercise_favorite")
        idleUntil { sheet(details, "UserSatisfactionFragment")?.dialog?.isShowing == true }
        sheetView(details, "UserSatisfactionFragment").findViewById<android.view.View>(R.id.satisfaction_negative_button).performClick()
        idleUntil { sheet(details, "NotSatisfactionFragment")?.dialog?.isShowing == true }
        val suggestion = sheetView(details, "NotSatisfactionFragment")
        suggestion.findViewById<EditText>(R.id.not_satisfaction_suggestion_edit_text).setText("Plus de vidéos")
        suggestion.findViewById<android.view.View>(R.id.not_satisfaction_send_button).performClick()
        idleUntil { sheet(details, "NotSatisfactionFragment") == null }

        // Copies the list while holding its own lock, so the assertions read a stable snapshot.
        val events = synchronized(Batch.User.events) { Batch.User.events.toList() }
        // first throws when no event has that name, so a missing event fails the test.
        val unsatisfied = events.first { it.first == "store_ranking_unsatisfied" }
        assertEquals("add_exercise_favorite", unsatisfied.second!!.attributes["source"])
        val sent = events.first { it.first == "store_ranking_suggestion" }
        assertEquals("Plus de vidéos", sent.second!!.attributes["suggestion"])
    }

    /** MainActivity asks the ad SDK for a deferred link and logs it; an install from no ad has none. */
    @Test
    fun mainActivityAsksForTheDeferredAdLink() {
        api.signIn(context)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // With no ad link, exactly one log line is written under this tag, with the text null.
        assertEquals(listOf("null"), ShadowLog.getLogsForTag("Received ad link").map { it.msg })
    }

    // ------------------------------------------------------------------------------------------
    // Connectivity sync of local favourites
    // ------------------------------------------------------------------------------------------

    /**
     * A favourite set while the connection is lost is kept in the local store; when the
     * connection returns, MainActivity's receiver sends it to the API and the local row goes.
     */
    @Test
    fun offlineFavouriteAndTrainingAreSyncedWhenTheConnectionReturns() {
        api.signIn(context)
        // MainActivity is kept alive because its receiver does the upload when the connection
        // returns; the 3_000 wait lets its startup work finish first.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil(3_000) { true }
        val details = exerciseDetails()
        connectivity(context, online = false)
        idleUntil(1_000) { true }
        details.findViewById<ImageView>(R.id.main_favorite_icon).performClick()
        val favorites = NeonessDatabase.get(context).getFavoriteDao()
        // The local row read with getFavorite(2, 1) must be marked favourite while the API,
        // checked next, still reports false.
        idleUntil { offMain { favorites.getFavorite(2, 1) }?.isFavorite == true }
        assertFalse(isFavoriteExercise(2))
        // A training finished offline: its feedback is kept locally.
        val results = Robolectric.buildActivity(TrainingResultsStatisticsActivity::class.java, Intent(context, TrainingResultsStatisticsActivity::class.java)
            .putExtra("arg_network", false).putExtra("extra_key_training_id", 3).putExtra("extra_key_total_spent_time", "1:05")).setup().get()
        idleUntil(1_000) { true }
        // single() requires exactly one dialog fragment on the results screen; its positive button
        // keeps the finished training locally.
        val sheet = results.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        sheet.requireView().findViewById<View>(R.id.dialog_quit_training_positive_button).performClick()
        val done = NeonessDatabase.get(context).getTrainingDao()
        // A total of "1:05" is one minute and five seconds, stored as duration 65.
        idleUntil { offMain { done.getDoneTraining(3) }?.duration == 65L }

        // Restoring connectivity triggers the upload. The waits below check that the API now holds
        // the favourite and that each local row has been deleted.
        connectivity(context, online = true)
        idleUntil { isFavoriteExercise(2) }
        idleUntil { offMain { favorites.getFavorite(2, 1) } == null }
        idleUntil { offMain { done.getDoneTraining(3) } == null }
        // The first training on page 1 of the member's events must be training 3, with the
        // feedback duration 65 kept offline.
        val trained = api.call("GET", "v1/users/me/events?page=1", token = token()).second!!.getAsJsonObject("data").getAsJsonArray("trainings")[0].asJsonObject
        assertEquals(3, trained.get("id").asInt)
        assertEquals(65, trained.getAsJsonObject("feedback").get("duration").asInt)
        // MainActivity must still be running after it has handled the reconnection.
        assertFalse(main.isFinishing)
    }

}
