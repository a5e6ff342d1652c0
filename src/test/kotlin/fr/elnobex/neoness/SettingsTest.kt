/*
 * Robolectric tests of SettingActivity against a signed-in ApiStandIn. They check that the
 * settings list is reachable from the main menu and from the favourites, and that its rows open
 * web pages or the system's notification settings. They also check that its in-app pages show or
 * save what the API holds. Rows are found by their visible title, and the nav controller's current
 * destination tells which page a tap reached. API state is read back with an access token from a
 * fresh login.
 */
package fr.elnobex.neoness

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.appbar.MaterialToolbar
import fr.elnobex.neoness.app.ui.favourites.MyAllFavoritesActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.settings.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The settings list, the training settings and the member's information. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsTest {
    /**
     * Recreated for each test and closed after it, so no API state is shared between tests.
     */
    private lateinit var api: ApiStandIn
    /**
     * A getter, so each use reads the application of the current test run.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        // Done before any activity is built, so every screen starts with whatever signIn stores.
        api.signIn(context)
    }

    @After
    fun tearDown() = api.close()

    /**
     * setup() runs the activity from create through resume. idleUntil { true } then runs one frame
     * of the looper so the list is laid out.
     */
    private fun openSettings(): SettingActivity =
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().also { idleUntil { true } }

    /** Taps the row of the settings list that shows [title]. */
    private fun SettingActivity.tapRow(title: Int) {
        val list = findViewById<RecyclerView>(R.id.rvSetting)
        // Only rows already laid out as children are searched. first throws NoSuchElementException
        // if no row shows the title.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvNotificationName)?.text == getString(title) }
        row.performClick()
        // One frame lets the click's navigation or started activity take effect before the caller
        // checks it.
        idleUntil { true }
    }

    /**
     * Null while the nav host has no destination. The waits compare it against navigation ids.
     */
    private fun destination(activity: SettingActivity) =
        Navigation.findNavController(activity, R.id.setting_nav_host).currentDestination?.id

    @Test
    fun settingsAreReachedFromTheMainMenuAndFromTheFavourites() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { true }
        // clickMenuItem goes through the activity's options-menu handling. The shadow's queue of
        // started intents then shows what was launched.
        shadowOf(main).clickMenuItem(R.id.action_settings)
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val favourites = Robolectric.buildActivity(MyAllFavoritesActivity::class.java).setup().get()
        idleUntil { true }
        // The favourites screen's toolbar carries its own menu, so the item is run through that
        // menu rather than the activity's.
        favourites.findViewById<MaterialToolbar>(R.id.favorites_toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        assertEquals(SettingActivity::class.java.name, shadowOf(favourites).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachPageRowOpensItsAddressAndNotificationsOpenTheSystemSettings() {
        val settings = openSettings()
        val shadow = shadowOf(settings)
        // Each page row must start an ACTION_VIEW intent whose data string is exactly its URL.
        // nextStartedActivity pops one intent per tap, so a row that started nothing reads null
        // and fails.
        mapOf(
            R.string.my_neoness_setting_help_center to R.string.url_neoness_help_center_redirection,
            R.string.my_neoness_setting_term_condition to R.string.url_neoness_terms_condition_redirection,
            R.string.my_neoness_setting_confidentiality to R.string.url_neoness_mention_legales,
            R.string.my_neoness_setting_submit_bug to R.string.url_neoness_submit_bug_redirection
        ).forEach { (row, url) ->
            settings.tapRow(row)
            val opened = shadow.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(settings.getString(url), opened.dataString)
        }
        // The notification row opens the app notification settings instead, naming this package in
        // EXTRA_APP_PACKAGE.
        settings.tapRow(R.string.my_neoness_setting_notification)
        val opened = shadow.nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertEquals(context.packageName, opened.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun memberInformationShowsTheMemberAsTheApiAnswersIt() {
        val settings = openSettings()
        settings.tapRow(R.string.my_neoness_setting_member_info)
        // Member info is a page of the same nav host, so the test waits for its destination id.
        idleUntil { destination(settings) == R.id.personal_info_fragment }
        val data = settings.findViewById<TextView>(R.id.tvProfileInfoData)
        // The expected member comes from the API itself, so the test hard-codes neither the
        // customer number nor the email.
        val member = api.call("GET", "v1/users/me", token = api.login("customer@example.com").get("access_token").asString)
            .second!!.getAsJsonObject("data")
        // The test waits on the loaded text rather than the destination, since the data view
        // exists before the request returns.
        idleUntil { data.text.contains(member.get("customer_number").asString) }
        // The email may sit in any TextView, so every visible text of the window is searched.
        assertTrue(settings.window.decorView.texts().any { it.contains(member.get("email").asString) })
    }

    @Test
    fun trainingSettingsAreSavedAtTheApiThenInTheApp() {
        val settings = openSettings()
        settings.tapRow(R.string.my_neoness_setting_training_setting)
        idleUntil { destination(settings) == R.id.fragment_training_settings }
        val rows = settings.findViewById<RecyclerView>(R.id.training_settings_recyclerview)
        // Waiting for both rows keeps getChildAt(0) from reading an empty list.
        idleUntil { rows.childCount == 2 }
        // Both start on; autoplay (the first row) is turned off.
        rows.getChildAt(0).findViewById<SwitchCompat>(R.id.holder_training_settings_switch).isChecked = false
        // Saving returns to the settings list, and the two stores are checked only after that.
        settings.findViewById<MaterialButton>(R.id.training_settings_valider_button).performClick()
        idleUntil { destination(settings) == R.id.setting_fragment }

        val member = api.call("GET", "v1/users/me", token = api.login("customer@example.com").get("access_token").asString)
            .second!!.getAsJsonObject("data").getAsJsonObject("training_settings")
        assertFalse(member.get("has_autoplay_enabled").asBoolean)
        // Sound, the row left untouched, stays on at the API.
        assertTrue(member.get("has_sound_enabled").asBoolean)
        // These are the app's own copies. Each default is the opposite of the expected value, so a
        // missing key fails the assertion.
        val prefs = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("arg_auto_play", true))
        assertTrue(prefs.getBoolean("arg_play_sound", false))
    }

    @Test
    fun theFitnessTestRedoneFromSettingsComesBackAsAnUpdatedProfile() {
        val settings = openSettings()
        settings.tapRow(R.string.my_neoness_setting_fitness_test)
        // The fitness test is started for a result, and key_is_from_setting tells
        // ProfilingActivity that it comes from the settings.
        val profiling = shadowOf(settings).nextStartedActivityForResult
        assertEquals(ProfilingActivity::class.java.name, profiling.intent.component!!.className)
        assertTrue(profiling.intent.getBooleanExtra("key_is_from_setting", false))

        // RESULT_OK is fed back as if profiling had finished. The settings screen's own result
        // code is read after finish().
        shadowOf(settings).receiveResult(profiling.intent, Activity.RESULT_OK, null)
        idleUntil { true }
        settings.finish()
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
    }
}
