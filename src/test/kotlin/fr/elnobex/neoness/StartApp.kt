/*
 * Walks the launch flow for viewing rather than for checking. Under Robolectric it starts
 * AuthenticationActivity against an ApiStandIn, then saves a PNG of the window and prints its
 * texts at the splash, the tutorial and the landing. Each screen is captured once the next
 * destination is reached or the looper is idle. use closes the ApiStandIn whether start returns or
 * throws.
 */
package fr.elnobex.neoness

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): boots the API stand-in, starts the launcher Activity under
 * Robolectric and follows splash → tutorial → landing, saving a screenshot of each screen under
 * target/screenshots and printing the texts it shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() = ApiStandIn().use { api ->
        println("API stand-in on ${api.baseUrl}")
        // The activity is only created here, so the destination listener below is in place before
        // start() lets navigation run.
        val controller = Robolectric.buildActivity(AuthenticationActivity::class.java).create()
        val activity = controller.get()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.authentication_nav_host) as NavHostFragment).navController
        // The splash leaves as soon as it starts: it is shown when the app navigates away from it.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.tutorial_fragment) show(activity, "1-splash")
        }
        // visible() attaches the window, so snapshot can measure and draw the decor view.
        controller.start().resume().visible()
        idleUntil { navController.currentDestination?.id == R.id.tutorial_fragment }
        // A full idle after arriving lets the new fragment's posted work finish before the screen
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        show(activity, "2-tutorial")
        activity.findViewById<MaterialButton>(R.id.tutorial_done_button).performClick()
        idleUntil { navController.currentDestination?.id == R.id.landing_fragment }
        shadowOf(Looper.getMainLooper()).idle()
        show(activity, "3-landing")
    }

    /**
     * Captures the window's whole decor view, then prints its texts in layout order, joined by " |
     * ".
     */
    private fun show(activity: AuthenticationActivity, name: String) {
        val root = activity.window.decorView
        val file = snapshot(root, name)
        println("== $name (${file.path}): ${root.texts().joinToString(" | ")}")
    }
}
