/*
 * Robolectric tests of the app's start through AuthenticationActivity against an ApiStandIn: a
 * first launch, and a launch with a token the API no longer accepts. Each test starts a fresh
 * ApiStandIn and empties every table of the app's Room database, so no installation or token
 * survives from another test. Database reads go through offMain, and the waits poll both the nav
 * destination and the database.
 */
package fr.elnobex.neoness

import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.OAuthTokenEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    private lateinit var api: ApiStandIn
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks NeonessDatabase.get for the database of the current application.
     */
    private val database get() = NeonessDatabase.get(context)

    @Before
    fun setUp() {
        api = ApiStandIn()
        // clearAllTables is run through offMain because Room rejects it on the main thread.
        offMain { database.clearAllTables() }
    }

    @After
    fun tearDown() = api.close()

    private fun currentDestination(activity: AuthenticationActivity) =
        androidx.navigation.Navigation.findNavController(activity, R.id.authentication_nav_host).currentDestination?.id

    @Test
    fun firstLaunchRegistersTheInstallationAndLeadsThroughTheTutorialToTheLanding() {
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        idleUntil { currentDestination(activity) == R.id.tutorial_fragment }
        // The installation row is written in the background, so the test polls until exactly one
        // exists.
        idleUntil { offMain { database.getInstallationDao().getCount() } == 1 }

        // The stand-in knows the installation the app stored.
        val id = offMain { database.getInstallationDao().getInstallationId() }
        // Only the status code is compared; the body the API returns is ignored.
        assertEquals(200, api.call("PUT", "v1/installations/$id", """{"app_id":"fr.neoness.neoness"}""").first)

        activity.findViewById<MaterialButton>(R.id.tutorial_done_button).performClick()
        idleUntil { currentDestination(activity) == R.id.landing_fragment }
        assertTrue(activity.findViewById<MaterialButton>(R.id.login_button).isShown)
        // The default of true makes a missing key fail, so the flag must have been written false
        // once the tutorial ended.
        assertFalse(context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE).getBoolean("is_first_launch", true))
    }

    @Test
    fun aMemberWhoseTokenIsRefusedAtPingIsLoggedOutAndSentBackToTheLanding() {
        // A real token, then revoked by the stand-in when it is refreshed.
        val token = api.login("customer@example.com")
        // The access token is kept from before the refresh. The refresh must return 200 for the
        // revoked-token case to hold.
        val accessToken = token.get("access_token").asString
        val (code, _) = api.call("POST", "v1/auth/refresh-token", """{"refresh_token":"${token.get("refresh_token").asString}"}""")
        assertEquals(200, code)
        // The app's token row pairs that old access token with a refresh value it cannot use.
        offMain { database.getOAuthTokenDao().putToken(OAuthTokenEntity("bearer", 3600, accessToken, "no-longer-valid", 0)) }
        // commit() writes synchronously, so a returning, logged-in, profiled member is in place
        // before the activity reads the flags.
        context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE).edit()
            .putBoolean("is_first_launch", false).putBoolean("is_user_logged_in", true).putBoolean("is_done_profiling", true)
            .commit()

        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        // Logging out shows as this activity finishing and starting a new AuthenticationActivity
        // that clears the task.
        idleUntil { activity.isFinishing }
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The token table empties in the background, so the test polls it rather than reading it
        // once.
        idleUntil { offMain { database.getOAuthTokenDao().isEmpty() } }
        assertFalse(context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE).getBoolean("is_user_logged_in", true))

        // Relaunching with the exact restart intent must end at the landing.
        val relaunched = Robolectric.buildActivity(AuthenticationActivity::class.java, restart).setup().get()
        idleUntil { currentDestination(relaunched) == R.id.landing_fragment }
    }
}
