/*
 * Checks the favourites screens against the API under Robolectric. Items are marked as favourites
 * through direct calls, the screens are opened, and the row texts of their RecyclerViews are read.
 * setUp starts ApiStandIn, signs the app in and logs in a second time to keep a token of its own
 * for direct calls. rows and everyText scroll to each position, so rows beyond the screen are read
 * too. The tests cover the overview list and its header link, the exercise and program full lists,
 * and removing a training from its full list, checked on screen and at the API.
 */
package fr.elnobex.neoness

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.ui.favourites.MyAllFavoritesActivity
import fr.elnobex.neoness.app.ui.favourites.MyTrainingExerciseFavoritesActivity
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

/** The member's favourites and the filters. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FavouritesFiltersTest {
    private lateinit var api: ApiStandIn
    /**
     * The token used by this class's own calls; the app keeps the one that signIn stored.
     */
    private lateinit var token: String
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        api.signIn(context)
        token = api.login("customer@example.com").get("access_token").asString
    }

    @After
    fun tearDown() = api.close()

    /** Marks an item as a favourite at the API, as another device of the member would; returns its name. */
    private fun favourite(kind: String, id: Int): String {
        // The endpoint toggles, so the flag is checked first. Calling it on an item that is
        // already a favourite would unmark it.
        if (!isFavourite(kind, id)) assertEquals(200, api.call("POST", "v1/$kind/$id/favorite/toggle", "{}", token).first)
        // The name is read back so that the lists can be searched for it.
        return api.call("GET", "v1/$kind/$id", token = token).second!!.getAsJsonObject("data").get("name").asString
    }

    /**
     * Reads the is_favorite flag of one item straight from the API.
     */
    private fun isFavourite(kind: String, id: Int) =
        api.call("GET", "v1/$kind/$id", token = token).second!!.getAsJsonObject("data").get("is_favorite").asBoolean

    /** The texts of every row of the list, scrolling it through. */
    private fun RecyclerView.everyText() = rows().flatMap { it.texts() }

    /** Every row of the list, each scrolled into view and laid out. */
    private fun RecyclerView.rows(): List<android.view.View> = (0 until (adapter?.itemCount ?: 0)).map { position ->
        scrollToPosition(position)
        // A view holder exists only once the list has laid out after the scroll, hence the wait.
        idleUntil { findViewHolderForAdapterPosition(position) != null }
        // Cannot be null here, because the wait above ended only once the holder was found.
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun myFavouritesShowWhatTheMemberFavouritedAndOpenEachFullList() {
        // Item 1 of each kind becomes a favourite, and its name is kept.
        val training = favourite("trainings", 1)
        val exercise = favourite("exercises", 1)
        val program = favourite("programs", 1)
        val activity = Robolectric.buildActivity(MyTrainingExerciseFavoritesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.favorites_recycler_view)
        // Waits until all three names appear, since the list fills after the Activity is set up.
        idleUntil { list.everyText().containsAll(listOf(training, exercise, program)) }

        // The header is the row that is a TextView showing the exercise header string.
        val header = list.rows().first { (it as? TextView)?.text == activity.getString(R.string.my_profile_tab_favorite_exercise_header) }
        header.performClick()
        // Robolectric records the started Intent instead of launching the Activity.
        val seeAll = shadowOf(activity).nextStartedActivity
        assertEquals(MyAllFavoritesActivity::class.java.name, seeAll.component!!.className)
        // The default of -1 makes a missing extra fail this assertion.
        assertEquals(MyAllFavoritesActivity.KEY_EXERCISES_FAVORITES, seeAll.getIntExtra(MyAllFavoritesActivity.KEY_FAVORITES_REQUEST, -1))
    }

    /** The exercise and program tabs of the full list page the member's is_favorite list: item 2 is one, item 3 is not. */
    @Test
    fun theExerciseAndProgramFullListsShowOnlyTheirFavourites() {
        // Each pair of kind and list opens its own Activity with its own favourites request key.
        for ((kind, key, listId) in listOf(Triple("exercises", MyAllFavoritesActivity.KEY_EXERCISES_FAVORITES, R.id.exercises_recycler_view),
                Triple("programs", MyAllFavoritesActivity.KEY_PROGRAM_FAVORITES, R.id.program_recycler_view))) {
            // Item 2 becomes a favourite, while the name of item 3 is read without toggling it.
            val favourite = favourite(kind, 2)
            val other = api.call("GET", "v1/$kind/3", token = token).second!!.getAsJsonObject("data").get("name").asString
            val activity = Robolectric.buildActivity(MyAllFavoritesActivity::class.java, Intent(context, MyAllFavoritesActivity::class.java)
                .putExtra(MyAllFavoritesActivity.KEY_FAVORITES_REQUEST, key)
                .putExtra("arg_network", true)).setup().get()
            val list = activity.findViewById<RecyclerView>(listId)
            // The favourite's row appears first, so the absence check below is not made against an
            // empty list.
            idleUntil { favourite in list.everyText() }
            assertFalse(other in list.everyText())
        }
    }

    @Test
    fun aFavouriteRemovedFromItsFullListLeavesTheListAndTheApi() {
        // Two trainings become favourites; only item 1 is removed on screen.
        val kept = favourite("trainings", 2)
        val removed = favourite("trainings", 1)
        val activity = Robolectric.buildActivity(MyAllFavoritesActivity::class.java, Intent(context, MyAllFavoritesActivity::class.java)
            .putExtra(MyAllFavoritesActivity.KEY_FAVORITES_REQUEST, MyAllFavoritesActivity.KEY_TRAINING_FAVORITES)
            .putExtra("arg_network", true)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.training_recycler_view)
        idleUntil { list.everyText().containsAll(listOf(kept, removed)) }

        // Taken after both rows have appeared, so the wait below expects exactly one fewer row.
        val rowsBefore = list.adapter!!.itemCount
        val row = list.rows().first { removed in it.texts() }
        // The tap goes to the favourite icon of the row that shows the removed name.
        row.findViewById<ImageView>(R.id.main_favorite_icon).performClick()
        idleUntil { list.adapter!!.itemCount == rowsBefore - 1 }
        val texts = list.everyText()
        assertFalse(removed in texts)
        assertTrue(kept in texts)
        // The API must now hold item 1 as unmarked and item 2 as still a favourite.
        assertFalse(isFavourite("trainings", 1))
        assertTrue(isFavourite("trainings", 2))
    }
}
