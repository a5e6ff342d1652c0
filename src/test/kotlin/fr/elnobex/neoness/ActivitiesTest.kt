/*
 * Starts every Activity that the app's manifest declares under Robolectric and collects the ones
 * that fail. Before each test a fresh ApiStandIn is started and a member is signed in, and the
 * server is closed afterwards, so each Activity finds a stored token and set preferences. Each
 * Activity is built with its entry from extras, or an empty Bundle, then set up and taken down.
 * Any Throwable becomes a line "class name: exception", and one assertion reports all of them
 * together.
 */
package fr.elnobex.neoness

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import fr.elnobex.neoness.app.ui.training.TrainingSearchResultActivity
import fr.elnobex.neoness.data.model.ProfilingItem
import android.content.pm.PackageManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Every Activity of the manifest comes up, for a signed-in member, with its layouts and resources. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ActivitiesTest {
    /**
     * Assigned anew in setUp before each test and closed in tearDown.
     */
    private lateinit var api: ApiStandIn
    /**
     * A getter rather than a stored value, because Robolectric gives each test a new application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        api.signIn(context)
    }

    @After
    fun tearDown() = api.close()

    /** The extras an Activity cannot start without, as its callers give them. */
    private val extras: Map<Class<*>, Bundle> = mapOf(
        TrainingSearchResultActivity::class.java to bundleOf(
            TrainingSearchResultActivity.EXTRA_KEY_FILTER_PROFILING_ITEM to ProfilingItem(1, "Cardio", null, null),
            TrainingSearchResultActivity.EXTRA_KEY_TRAINING_FILTER_CATEGORY to TrainingSearchResultActivity.TRAINING_FILTER_TYPE_GOAL
        )
    )

    @Test
    fun everyActivityOfTheManifestComesUp() {
        // Without GET_ACTIVITIES the activities array of the PackageInfo is not filled.
        val activities = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // Success yields null and failure yields a message, so failures holds only the Activities
        // that broke. Catching Throwable also records errors such as a failing class load, and the
        // loop keeps going.
        val failures = activities.mapNotNull { info ->
            try {
                @Suppress("UNCHECKED_CAST")
                val activity = Class.forName(info.name) as Class<Activity>
                val controller = Robolectric.buildActivity(activity, Intent(context, activity).putExtras(extras[activity] ?: Bundle())).setup()
                idleUntil(5_000) { true }
                // Runs the rest of the lifecycle so each Activity is destroyed before the next one
                // is built.
                controller.pause().stop().destroy()
                null
            } catch (e: Throwable) {
                "${info.name}: $e"
            }
        }
        // The message is the failures joined one per line, and it shows only when the list is not
        // empty.
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
