/*
 * Checks that machines synced into the local database are read back by the offline machine screen
 * and by the machine DAO. setUp signs in and runs one sync that must succeed, without announcing a
 * connection, and tearDown closes the ApiStandIn.
 */
package fr.elnobex.neoness

import android.content.Context
import android.content.Intent
import androidx.work.WorkInfo
import com.google.gson.JsonParser
import fr.elnobex.neoness.app.ui.detail.machine.MachineDetailsActivity
import fr.elnobex.neoness.data.database.NeonessDatabase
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

/** Offline machines: SyncWorker stores them, the machine screen reads them back offline. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OfflineMachinesTest {
    private lateinit var api: ApiStandIn
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        api.signIn(context)
        assertEquals(WorkInfo.State.SUCCEEDED, syncOffline(context))
    }

    @After
    fun tearDown() = api.close()

    /** Opened offline, the machine screen shows the synced machine with its clubs, coach and exercise. */
    @Test
    fun offlineMachineDetailShowsTheSyncedMachine() {
        val details = Robolectric.buildActivity(MachineDetailsActivity::class.java, Intent(context, MachineDetailsActivity::class.java)
            .putExtra("arg_network", false).putExtra(MachineDetailsActivity.EXTRA_KEY_MACHINE_ID, 1)).setup().get()
        val screen = details.window.decorView
        // The screen loads from the database asynchronously, so this polls until the machine's
        // name, club, coach and exercise texts are all shown.
        idleUntil { screen.texts().containsAll(listOf("Presse à cuisses", "Club Paris Bastille", "Coach fitness", "Squat")) }
    }

    /** A second sync keeps one row per machine and link; the filter keeps the machines of club 4. */
    @Test
    fun reSyncAddsNoRowsAndFilterNarrowsByClub() {
        // This is the second sync, following the one in setUp.
        assertEquals(WorkInfo.State.SUCCEEDED, syncOffline(context))
        val dao = NeonessDatabase.get(context).getMachineDao()
        // 22 machines after two syncs means the second sync replaced rows instead of adding them.
        assertEquals(22, offMain { dao.getMachines() }.size)
        // Machine 1 must link to clubs 1, 2 and 3, each only once.
        assertEquals(listOf(1, 2, 3), offMain { dao.getMachineClubs(1) }.map { it.machineClub.id })
        val filter = JsonParser.parseString("""{"goals":[2],"clubs":[4]}""").asJsonObject
        // (2..22 step 2) is 2, 4, …, 22, the eleven even ids that goal 2 and club 4 together must
        // select.
        assertEquals((2..22 step 2).toList(), offMain { dao.getMachinesByFilter(filter) }.map { it.id }.sorted())
    }
}
