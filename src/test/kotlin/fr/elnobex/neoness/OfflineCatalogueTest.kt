/*
 * Checks that content a completed offline sync wrote to the local database is what the offline
 * screens, the DAOs and the download receiver later read back. Every test starts from the state
 * built in setUp: a new ApiStandIn, an announced connection, a signed-in user and a sync that must
 * end SUCCEEDED. tearDown closes the API after each test. Screens are built with "arg_network"
 * false and polled with idleUntil until the expected texts appear. Direct DAO reads are wrapped in
 * offMain.
 */
package fr.elnobex.neoness

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import com.google.gson.JsonParser
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.training.NeonessTrainingActivity
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.receiver.DownloadManagerReceiver
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Exercises and trainings synced by SyncWorker are shown offline from the local store. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OfflineCatalogueTest {
    /**
     * Recreated in setUp and closed in tearDown, so no test sees another test's instance.
     */
    private lateinit var api: ApiStandIn
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * prepared for the current test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        announceConnection(context)
        api.signIn(context)
        // Asserting the sync result here means a failed sync fails setup, rather than showing up
        // later as a confusing missing-text wait.
        assertEquals(WorkInfo.State.SUCCEEDED, syncOffline(context))
    }

    @After
    fun tearDown() = api.close()

    /** A finished download's broadcast reaches the manifest's receiver, which reads the download's row. */
    @Test
    fun finishedDownloadReachesTheDownloadReceiver() {
        // The shadow lets the test inspect and alter the download requests; requestCount above
        // zero shows the setup sync enqueued at least one download.
        val manager = shadowOf(context.getSystemService(DownloadManager::class.java))
        assertTrue(manager.requestCount > 0)
        // Marking request 0 successful means the receiver, querying download id 0, finds a
        // finished row rather than a pending one.
        shadowOf(manager.getRequest(0)).status = DownloadManager.STATUS_SUCCESSFUL
        val intent = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L)
        // Checks the manifest registration before sending, so a missing receiver fails here
        // instead of the broadcast going unheard.
        assertTrue(shadowOf(context as Application).getReceiversForIntent(intent).any { it is DownloadManagerReceiver })
        context.sendBroadcast(intent)
        // Draining the main looper delivers the broadcast and runs the receiver; the test passes
        // if this happens without an exception.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An exercise opened offline shows the synced exercise and the synced trainings using it. */
    @Test
    fun exerciseDetailsOfflineShowTheSyncedExercise() {
        // Exercise id 1 is the one the expected texts below describe; with "arg_network" false the
        // screen must read the local store.
        val details = Robolectric.buildActivity(ExerciseDetailsActivity::class.java,
            Intent(context, ExerciseDetailsActivity::class.java).putExtra("extra_key_exercise_id", 1).putExtra("arg_network", false)).setup().get()
        // Squat is in trainings 1, 8, 9, 16 and 17; the cards are sorted by name.
        idleUntil { details.window.decorView.texts().containsAll(listOf("Squat", "5 trainings", "Bras sculptés")) }
    }

    /** A training opened offline shows the synced training with its steps' exercises. */
    @Test
    fun trainingDetailsOfflineShowTheStepsExercises() {
        val details = Robolectric.buildActivity(TrainingDetailsActivity::class.java,
            Intent(context, TrainingDetailsActivity::class.java).putExtra(TrainingDetailsActivity.EXTRA_KEY_TRAINING_ID, 1).putExtra("arg_network", false)).setup().get()
        idleUntil { details.window.decorView.texts().containsAll(listOf("Full body express", "Squat", "Fente avant")) }
        // Reads variants straight from the DAO: exercise 3's only stored variant must be Burpees,
        // which shows the sync wrote variant links as well as exercises.
        val variants = offMain { runBlocking { NeonessDatabase.get(context).getVariantDao().getVariantsByExercise(3) } }
        assertEquals(listOf("Burpees"), variants!!.map { it.name })
    }

    /** Offline, a training suggested by the catalogue opens from the local store with its steps. */
    @Test
    fun catalogueSuggestionOpensOfflineFromTheLocalStore() {
        // Unlike the other tests, the API is closed and connectivity dropped, so only the local
        // store can supply the catalogue and the details.
        api.close()
        connectivity(context, false)
        val catalogue = Robolectric.buildActivity(NeonessTrainingActivity::class.java,
            Intent(context, NeonessTrainingActivity::class.java).putExtra("arg_network", false)).setup().get()
        val rows = catalogue.findViewById<RecyclerView>(R.id.neoness_training_recycler_view)
        // Row 1 of the outer list holds a horizontal RecyclerView of suggestions.
        // findViewHolderForAdapterPosition returns null until that row is bound, so the wait lasts
        // until the carousel exists and has laid out at least one child.
        idleUntil { (rows.findViewHolderForAdapterPosition(1)?.itemView as RecyclerView?)?.childCount ?: 0 > 0 }
        val carousel = rows.findViewHolderForAdapterPosition(1)!!.itemView as RecyclerView
        carousel.getChildAt(0).findViewById<View>(R.id.cl_suggested_training).performClick()
        // The click only records the intent on the shadow; the test builds the details activity
        // from that recorded intent, so its extras decide which training is shown.
        val details = Robolectric.buildActivity(TrainingDetailsActivity::class.java, shadowOf(catalogue).nextStartedActivity).setup().get()
        idleUntil { details.window.decorView.texts().containsAll(listOf("Abdos en béton", "Gainage planche", "Crunch")) }
    }

    /** A second sync overwrites the stored rows rather than adding to them. */
    @Test
    fun resyncDoesNotDuplicateRows() {
        val database = NeonessDatabase.get(context)
        // Returns, in order, the exercise total, exercise 1's body zones, the training total and
        // training 1's steps; after the setup sync these are 22, 1, 22 and 3.
        fun counts() = offMain {
            listOf(database.getExerciseDao().getExercisesByFilter(null, false).size,
                database.getExerciseDao().getExerciseBodyZones(1).size,
                database.getTrainingDao().getTrainingsByFilter(null, false).size,
                database.getTrainingDao().getTrainingSteps(1).size)
        }
        val first = counts()
        assertEquals(listOf(22, 1, 22, 3), first)
        // Without a last sync date the stand-in sends every exercise and training again.
        context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE).edit().remove("arg_last_sync_at").commit()
        assertEquals(WorkInfo.State.SUCCEEDED, syncOffline(context))
        // Equal counts after a full resend show that rows are replaced, not appended; appended
        // rows would give 44, 2, 44 and 6.
        assertEquals(first, counts())
    }

    /** The offline training filter keeps the trainings linked to one of the given body zones. */
    @Test
    fun trainingFilterKeepsTheGivenBodyZones() {
        // Uses the same JSON shape the screens pass; body zones 2 and 3 must select exactly the
        // ten ids asserted below.
        val filter = JsonParser.parseString("""{"body_zones": [2, 3]}""").asJsonObject
        val trainings = offMain { NeonessDatabase.get(context).getTrainingDao().getTrainingsByFilter(filter, false) }
        assertEquals(listOf(2, 3, 7, 8, 10, 11, 15, 16, 18, 19), trainings.map { it.id }.sorted())
        // Each returned training must also carry zone 2 or 3 itself, so ids that matched for some
        // other reason would still fail.
        assertTrue(trainings.all { training -> training.bodyZones.any { it.id in listOf(2, 3) } })
    }
}
