/*
 * Checks the offline filter screens that display synced lists, and the storing of the goal-sport
 * table. setUp only creates the ApiStandIn; each test signs in and, when it needs one, syncs by
 * itself. Views are found by walking the whole tree with all(), and labels are read from
 * FilterCheckableItemView rows. openCategory finds a category by its exact title, climbs to the
 * clickable row and clicks it. It then waits until the nav host's primary fragment is a
 * FilterListFragment with a view, and callers look up that fragment's list.
 */
package fr.elnobex.neoness

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.filter.fragment.FilterListFragment
import fr.elnobex.neoness.app.view.FilterCheckableItemView
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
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

/**
 * The catalogue lists SyncWorker stores (sports, durations, goal-sport table) and the offline
 * filter lists that read them. No connectivity is announced, so the screens stay offline.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OfflineListsTest {
    private lateinit var api: ApiStandIn
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
    }

    @After
    fun tearDown() = api.close()

    /**
     * Depth-first, with each parent before its children, and including the receiver itself; a
     * plain View yields a one-element list.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /**
     * Keeps only FilterCheckableItemView rows, in tree order, and reads each one's filter_label
     * text; rows not currently attached as children are not included.
     */
    private fun RecyclerView.labels(): List<String> =
        all().filterIsInstance<FilterCheckableItemView>().map { it.findViewById<TextView>(R.id.filter_label).text.toString() }

    /** The training filter opened offline, as the training favourites open it. */
    private fun offlineTrainingFilter(): FilterActivity {
        // The extras match how the training favourites screen opens the filter: no network, an
        // empty club list, the training filter type and favourite mode.
        val intent = Intent(context, FilterActivity::class.java)
            .putExtra("arg_network", false)
            .putParcelableArrayListExtra("extra_key_user_club", arrayListOf())
            .putExtra("filter_type", FilterType.Training.filterType)
            .putExtra("is_favorite_filter", true)
        // The condition is already true, so this call only lets queued work run before the
        // activity is returned to callers.
        return Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get().also { idleUntil(2_000) { true } }
    }

    /** Taps the category headed [title]; returns the list it opens. */
    private fun FilterActivity.openCategory(title: String): FilterListFragment {
        // Stays null until filter_root_view exists and holds a TextView whose text equals title
        // exactly.
        fun label() = findViewById<RecyclerView?>(R.id.filter_root_view)?.all()?.firstOrNull { it is TextView && it.text.toString() == title }
        idleUntil { label() != null }
        var row = label()!!
        // The title TextView has no click listener of its own; climbing parents until one has a
        // listener reaches the row that opens the category.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // The list fragment lives in the nav host's child fragment manager, so the activity's own
        // manager would not find it.
        val host = supportFragmentManager.findFragmentById(R.id.filter_nav_host)!!.childFragmentManager
        // Callers call requireView, which throws before the view exists, so this waits for both
        // the fragment and its view.
        idleUntil { (host.primaryNavigationFragment as? FilterListFragment)?.view != null }
        return host.primaryNavigationFragment as FilterListFragment
    }

    /**
     * After a sync, the offline sport list shows the stand-in's sports, and its search narrows
     * them by name; the offline duration list shows the stand-in's durations.
     */
    @Test
    fun offlineFilterListsShowTheSyncedSportsAndDurations() {
        api.signIn(context)
        assertEquals(WorkInfo.State.SUCCEEDED, syncOffline(context))
        api.close() // from here on, only the local store can answer

        val filter = offlineTrainingFilter()
        val sports = filter.openCategory(context.getString(R.string.filter_attribute_sport_label))
        val list = sports.requireView().findViewById<RecyclerView>(R.id.filter_list_recycler_view)
        val names = listOf("Musculation", "Cardio training", "Yoga", "Pilates")
        idleUntil { list.labels().containsAll(names) }

        // setQuery with submit true runs the search; the lowercase "yog" still has to leave
        // exactly Yoga.
        val search = sports.requireView().findViewById<Toolbar>(R.id.filter_tool_bar).menu.findItem(R.id.action_search)
        (search.actionView as SearchView).setQuery("yog", true)
        idleUntil { list.labels() == listOf("Yoga") }

        // Going back returns to the category list, where openCategory can find the duration title.
        filter.onBackPressed()
        val durations = filter.openCategory(context.getString(R.string.training_filter_title_duration))
            .requireView().findViewById<RecyclerView>(R.id.filter_list_recycler_view)
        idleUntil { durations.labels() == listOf("Moins de 30 minutes", "Plus de 30 minutes") }
    }

    /** OfflineViewModel.getProfilingGoalSport stores the stand-in's whole goal-sport table. */
    @Test
    fun goalSportTableIsStored() {
        api.signIn(context)
        // The expected size is taken from the API's own answer rather than a fixed number, so it
        // follows whatever table ApiStandIn serves.
        val expected = api.call("GET", "v1/sync_profiling_goal_sport").second!!.getAsJsonArray("data").size()
        // Called on a factory-built view model with no sync and no screen; the rows are written
        // asynchronously, hence the polling below.
        OfflineViewModel.Factory(context).create(OfflineViewModel::class.java).getProfilingGoalSport()
        val db = NeonessDatabase.get(context).openHelper.readableDatabase
        // Counts with raw SQL on the table, bypassing the DAOs; moveToFirst places the cursor on
        // the single COUNT row.
        fun count() = offMain { db.query("SELECT COUNT(*) FROM offline_goal_sport").use { it.moveToFirst(); it.getInt(0) } }
        idleUntil { count() == expected }
        // Repeats the check after polling so that a mismatch is reported with both counts.
        assertEquals(expected, count())
    }
}
