package fr.elnobex.neoness

import android.content.Context
import android.content.Intent
import androidx.work.WorkInfo
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 17: exercises and trainings synced by SyncWorker are shown offline from the local store. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OfflineCatalogueTest {
    private lateinit var api: ApiStandIn
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        announceConnection(context)
        api.signIn(context)
        assertEquals(WorkInfo.State.SUCCEEDED, syncOffline(context))
    }

    @After
    fun tearDown() = api.close()

    /** An exercise opened offline shows the synced exercise. */
    @Test
    fun exerciseDetailsOfflineShowTheSyncedExercise() {
        val details = Robolectric.buildActivity(ExerciseDetailsActivity::class.java,
            Intent(context, ExerciseDetailsActivity::class.java).putExtra("extra_key_exercise_id", 1).putExtra("arg_network", false)).setup().get()
        idleUntil { details.window.decorView.texts().contains("Squat") }
    }
}
