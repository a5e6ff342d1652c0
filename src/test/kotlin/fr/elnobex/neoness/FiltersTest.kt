/*
 * Drives the filter flow end to end under Robolectric: MainActivity is launched, the exercise
 * catalogue is reached through the bottom bar, its filter button starts FilterActivity, and the
 * test builds that activity from the very intent the catalogue asked for. Screens are walked by
 * searching the view tree for shown labels and climbing to the nearest clickable ancestor, so the
 * taps land where a member's would. Each test gets a fresh ApiStandIn from setUp that tearDown
 * closes. Saved choices are read back from the Room filter table through offMain, and the
 * catalogue's adapter is compared with what ApiStandIn answers for the same request body. The
 * filter screen must finish before its result intent is handed to MainActivity's shadow through
 * receiveResult, because that result is what makes the catalogue reload.
 */
package fr.elnobex.neoness

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.filter.fragment.FilterFragment
import fr.elnobex.neoness.app.ui.filter.fragment.FilterListFragment
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import fr.elnobex.neoness.app.view.FilterCheckableItemView
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.FilterEntity
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ScheduleDay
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

/** The filter screens (FilterActivity, FilterFragment, FilterListFragment). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FiltersTest {
    /**
     * Recreated in every setUp, so no test sees a login or booking left by another.
     */
    private lateinit var api: ApiStandIn
    /**
     * A getter, so each use reads the application of the running test rather than one captured
     * earlier.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The instance is created before announceConnection runs, so the app can reach it from the
        // first screen of the test.
        api = ApiStandIn()
        announceConnection(context)
    }

    @After
    fun tearDown() = api.close()

    // --- helpers ---

    private fun token() = api.login("customer@example.com").get("access_token").asString

    /**
     * Collects the view and all its descendants depth first, parents before children; a
     * LinearLayout holding two TextViews gives [layout, first, second].
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /**
     * Only views that are actually shown count, so a hidden view with the same text is skipped;
     * the first match in tree order wins.
     */
    private fun View.textView(text: String): TextView? =
        all().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text?.toString() == text }

    /** idleUntil, telling on a time-out what [screen] shows. */
    private fun await(screen: View, timeoutMs: Long = 15_000, done: () -> Boolean) = try {
        // Any IllegalStateException that idleUntil throws is turned into an AssertionError that
        // lists the texts on screen, so a stuck wait says what it was looking at.
        idleUntil(timeoutMs, done)
    } catch (e: IllegalStateException) {
        throw AssertionError("timed out; on screen: ${screen.texts()}")
    }

    /** The member's exercise catalogue (IndividualExerciseFragment), as MainActivity opens it. */
    private fun openExercises(): MainActivity {
        // setup() takes the activity through create, start and resume; the idleUntil call below
        // passes a condition that already holds, as a settle step before the tabs are read.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil(5_000) { true }
        // Tabs are found by class simple name in tree order, so index 2 is the third
        // NeonessTabView under the bar.
        val tabs = activity.findViewById<View>(R.id.bottom_bar).all().filter { it.javaClass.simpleName == "NeonessTabView" }
        tabs[2].performClick()
        val choice = context.getString(R.string.main_training_choice_individual_training_title)
        await(activity.window.decorView) { activity.window.decorView.textView(choice) != null }
        // The label itself is usually not clickable: the loop climbs to the first ancestor with a
        // click listener, and the cast fails if it reaches the top without finding one.
        var row: View = activity.window.decorView.textView(choice)!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // Returns only once the nav controller has reached the individual exercise destination, so
        // callers can look up its recycler view at once.
        idleUntil { Navigation.findNavController(activity, R.id.main_nav_host).currentDestination?.id == R.id.individual_exercise_fragment }
        return activity
    }

    /**
     * Reads the adapter's data, not the laid-out rows, so exercises scrolled out of view still
     * count.
     */
    private fun MainActivity.exerciseNames(): List<String> =
        (findViewById<RecyclerView>(R.id.main_exercise_recycler_view).adapter as IndividualExerciseAdapter).data.map { it.name }

    /** Taps the list's filter button and opens the FilterActivity it asked for. */
    private fun openFilterFrom(activity: Activity): Pair<Intent, FilterActivity> {
        activity.findViewById<View>(R.id.filter_button).performClick()
        // The click does not start anything by itself under Robolectric; the started intent is
        // taken from the shadow and checked to target FilterActivity.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FilterActivity::class.java.name, intent.component?.className)
        // Built from the caught intent, so the filter screen receives exactly the extras the
        // catalogue put in it.
        val filter = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        idleUntil(2_000) { true }
        return intent to filter
    }

    /**
     * The nav host's primaryNavigationFragment is the screen now shown; both non-null assertions
     * fail if the host or its current fragment is absent.
     */
    private fun FilterActivity.current(): Fragment =
        supportFragmentManager.findFragmentById(R.id.filter_nav_host)!!.childFragmentManager.primaryNavigationFragment!!

    /** Taps the category headed [title] in FilterFragment's list; the category's list opens. */
    private fun FilterActivity.openCategory(title: String): FilterListFragment {
        val categories = findViewById<RecyclerView>(R.id.filter_root_view)
        // Waits until the category row is shown before tapping, since the categories arrive
        // asynchronously.
        await(window.decorView) { categories.textView(title) != null }
        var row: View = categories.textView(title)!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // Waits for the list fragment to be current and to have its view, because items() calls
        // requireView on it.
        idleUntil { current() is FilterListFragment && current().view != null }
        return current() as FilterListFragment
    }

    private fun FilterListFragment.items(): RecyclerView = requireView().findViewById(R.id.filter_list_recycler_view)

    /** The labels of the checkable items laid out in the list. */
    private fun RecyclerView.labels(): List<String> =
        all().filterIsInstance<FilterCheckableItemView>().map { it.findViewById<TextView>(R.id.filter_label).text.toString() }

    /**
     * single() throws when no item or more than one item carries the label, so a duplicated label
     * fails loudly.
     */
    private fun RecyclerView.item(label: String): FilterCheckableItemView =
        all().filterIsInstance<FilterCheckableItemView>().single { it.findViewById<TextView>(R.id.filter_label).text.toString() == label }

    /** Presses the toolbar's navigation button of the screen shown. */
    private fun FilterActivity.toolbarBack() {
        // The first ImageButton inside the toolbar is taken as its navigation button; on the list
        // screen it goes back to the categories, and on the categories it closes the activity.
        current().requireView().findViewById<Toolbar>(R.id.filter_tool_bar).all().filterIsInstance<ImageButton>().first().performClick()
        idleUntil(2_000) { true }
    }

    /** Stores an exercise filter holding the body zone "Bras", then opens the exercise catalogue. */
    private fun openExercisesWithArmsSaved(): MainActivity {
        // Sign-in happens first and the filter row is stored before the catalogue opens, so the
        // catalogue's first load already uses the saved body zone with id 2.
        api.signIn(context)
        val zone = ProfilingItem(2, "Bras", null, null)
        offMain { NeonessDatabase.get(context).getFilterDao().insertFilter(FilterEntity(type = "exercise", clubs = null, bodyZones = listOf(zone), level = 0)) }
        return openExercises()
    }

    /** Once the categories show the saved "Bras", opens the body-zone list and waits until it lists it. */
    private fun FilterActivity.savedArmsList(): RecyclerView {
        // The categories show "Bras" only once the saved row has been loaded, which is the sign
        // that the list will come up with it ticked.
        await(window.decorView) { findViewById<View>(R.id.filter_root_view).textView("Bras") != null }
        val list = openCategory(context.getString(R.string.filter_attribute_body_part_label)).items()
        // The list fills asynchronously; callers get it back only once "Bras" is laid out, so
        // item("Bras") can find it.
        await(window.decorView) { "Bras" in list.labels() }
        return list
    }

    /**
     * Reads through offMain and yields null when no filter of that type has been stored.
     */
    private fun savedFilter(type: String): FilterEntity? =
        offMain { NeonessDatabase.get(context).getFilterDao().getFilterEntity(type) }

    /** The names the stand-in lists for [body] on the exercise filter route. */
    private fun exercisesFor(body: JsonObject): List<String> {
        // Asks ApiStandIn for page 1 with the same body the catalogue would send, so the test's
        // expectation comes from the same source as the screen's data.
        val (status, json) = api.call("PUT", "v1/exercises/filters?page=1", body.toString(), token())
        assertEquals(200, status)
        return json!!.getAsJsonArray("data").map { it.asJsonObject.get("name").asString }
    }

    /**
     * Builds the array of the member's club ids from the clubs in v1/users/me, the form the filter
     * route takes in "clubs".
     */
    private fun memberClubs(): JsonArray = JsonArray().apply {
        api.call("GET", "v1/users/me", token = token()).second!!.getAsJsonObject("data").getAsJsonArray("clubs")
            .forEach { add(it.asJsonObject.get("id").asInt) }
    }

    // --- the main path ---

    /**
     * The exercise catalogue's filter button opens the filter screen; body zones, then "Dos"
     * ticked in their list, back, then closing the screen saves the choice in Room and finishes
     * with RESULT_OK; the catalogue then lists only what the stand-in answers for that body.
     */
    @Test
    fun aBodyZoneTickedOnTheFilterScreensNarrowsTheExerciseCatalogue() {
        api.signIn(context)
        val main = openExercises()
        // The unfiltered list must have loaded before it is captured, or the size comparison
        // further down would compare against an empty list.
        await(main.window.decorView) { main.exerciseNames().isNotEmpty() }
        val all = main.exerciseNames()

        val (request, filter) = openFilterFrom(main)
        // The intent carries the exercise filter type, which decides the categories FilterActivity
        // offers.
        assertEquals(FilterType.Exercise.filterType, request.getStringExtra(FilterActivity.KEY_FILTER_ENTITY_TYPE))
        val bodyZones = filter.openCategory(context.getString(R.string.filter_attribute_body_part_label))
        val list = bodyZones.items()
        await(filter.window.decorView) { "Dos" in list.labels() }
        // Body zones come back in this order, and "Dos" is the third entry.
        assertEquals(listOf("Abdominaux", "Bras", "Dos"), list.labels().take(3))
        list.item("Dos").performClick()
        // The tick is visible at once on the item view, before anything is saved.
        assertTrue(list.item("Dos").isChecked)

        // back on the categories, which show the choice
        filter.toolbarBack()
        // One press of the navigation button goes from the list back to the categories.
        assertTrue(filter.current() is FilterFragment)
        // The categories summarise the choice by showing the ticked label.
        await(filter.window.decorView) { filter.findViewById<View>(R.id.filter_root_view).textView("Dos") != null }
        snapshot(filter.window.decorView, "filter-exercise")

        // closing the categories applies the filter
        filter.toolbarBack()
        assertTrue(filter.isFinishing)
        // Pressing back on the categories finishes the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        val result = shadowOf(filter).resultIntent
        // the saved (non-favourite) filter returns no extras: extra_is_filter_applied only goes
        // back to the favourites lists, which keep their choice themselves
        assertFalse(result.hasExtra(FilterActivity.EXTRA_IS_FILTER_APPLIED))
        // "Dos" is stored with body-zone id 3; saving runs asynchronously, so the test waits for
        // the row rather than reading it once.
        idleUntil { savedFilter("exercise")?.bodyZones?.map { it.id } == listOf(3) }
        savedFilter("exercise")!!.let {
            // Only the body zone changed: no clubs, no goals and level 0 are stored alongside it.
            assertEquals(null, it.clubs)
            assertEquals(emptyList<Any>(), it.goals)
            assertEquals(0, it.level)
        }

        // the catalogue reloads with the saved filter: the member's clubs and the body zone
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result)
        // The expected names come from the same query the catalogue should send: the member's
        // clubs plus body_zones [3].
        val expected = exercisesFor(JsonObject().apply {
            add("clubs", memberClubs())
            add("body_zones", JsonArray().apply { add(3) })
        })
        // Requires a real narrowing, non-empty and smaller than the unfiltered list, otherwise the
        // equality check below would prove nothing.
        assertTrue(expected.isNotEmpty() && expected.size < all.size)
        await(main.window.decorView) { main.exerciseNames() == expected }
    }

    // --- rules ---

    /**
     * A saved choice comes back ticked; unticking it and leaving clears it from the saved filter
     * (the result is still RESULT_OK without extras), and the catalogue lists everything again.
     */
    @Test
    fun untickingTheSavedChoiceResetsTheFilter() {
        val main = openExercisesWithArmsSaved()
        await(main.window.decorView) { main.exerciseNames().isNotEmpty() }
        // Captured while "Bras" is saved, so this is the already narrowed list.
        val filtered = main.exerciseNames()

        val (request, filter) = openFilterFrom(main)
        val list = filter.savedArmsList()
        // The saved choice comes back ticked when the list opens.
        assertTrue(list.item("Bras").isChecked)
        list.item("Bras").performClick()
        assertFalse(list.item("Bras").isChecked)
        // Two presses: list to categories, then categories to closing the activity.
        filter.toolbarBack()
        filter.toolbarBack()

        assertTrue(filter.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        // Unticking the only choice leaves an empty body-zone list in the saved row, not a missing
        // row.
        idleUntil { savedFilter("exercise")?.bodyZones?.isEmpty() == true }
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        // With no body zone saved, the request carries only the member's clubs.
        val expected = exercisesFor(JsonObject().apply { add("clubs", memberClubs()) })
        // The reset list must be longer than the filtered one, which shows the reload happened.
        assertTrue(expected.size > filtered.size)
        await(main.window.decorView) { main.exerciseNames() == expected }
    }

    /** A choice unticked before the filter screen is recreated (a rotation) stays unticked, and the saved filter drops it. */
    @Test
    fun anUntickedChoiceStaysUntickedWhenTheFilterScreenIsRecreated() {
        val main = openExercisesWithArmsSaved()
        main.findViewById<View>(R.id.filter_button).performClick()
        // The controller is kept, not just the activity, because recreate() is called on it
        // further down.
        val screen = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val list = screen.get().savedArmsList()
        list.item("Bras").performClick()

        // recreate() stands in for a rotation: the activity instance is replaced, so later steps
        // call screen.get() again rather than reusing an earlier reference.
        screen.recreate()
        idleUntil(2_000) { true }
        screen.get().toolbarBack()
        screen.get().toolbarBack()
        assertTrue(screen.get().isFinishing)
        // The untick made before recreation still reaches the saved filter, which is left with no
        // body zones.
        idleUntil { savedFilter("exercise")?.bodyZones?.isEmpty() == true }
    }

    /**
     * The list's search (menu_filter_search) asks the stand-in again with the text and narrows the
     * items. Opened as the exercise favourites open it (is_favorite_filter), the screen saves
     * nothing and returns the choice with extra_is_filter_applied.
     */
    @Test
    fun searchingInAListNarrowsItsItems() {
        api.signIn(context)
        // These extras mimic how the exercise favourites open the screen; is_favorite_filter makes
        // it return the choice instead of saving it.
        val intent = Intent(context, FilterActivity::class.java)
            .putExtra("arg_network", true)
            .putParcelableArrayListExtra("extra_key_user_club", arrayListOf())
            .putExtra("filter_type", FilterType.Exercise.filterType)
            .putExtra("is_favorite_filter", true)
            .putParcelableArrayListExtra("extra_key_body_zones", arrayListOf())
            .putExtra("extra_key_level", 0)
        val filter = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        idleUntil(2_000) { true }
        val fragment = filter.openCategory(context.getString(R.string.filter_attribute_body_part_label))
        val list = fragment.items()
        // More than three labels means the full body-zone list has loaded, not a partial or
        // filtered one.
        await(filter.window.decorView) { list.labels().size > 3 }

        val toolbar = fragment.requireView().findViewById<Toolbar>(R.id.filter_tool_bar)
        val search = toolbar.menu.findItem(R.id.action_search)
        assertTrue(search.isVisible)
        (search.actionView as SearchView).setQuery("bra", true)
        await(filter.window.decorView) { list.labels() == listOf("Bras") }

        // clearing the text lists everything again
        (search.actionView as SearchView).setQuery("", false)
        await(filter.window.decorView) { list.labels().size > 3 }

        // "Bras" has id 2, which the result must carry back below.
        list.item("Bras").performClick()
        filter.toolbarBack()
        filter.toolbarBack()
        assertTrue(filter.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        val result = shadowOf(filter).resultIntent
        // A favourites-style screen flags the result with EXTRA_IS_FILTER_APPLIED and returns the
        // chosen body zones as ProfilingItem extras.
        assertTrue(result.getBooleanExtra(FilterActivity.EXTRA_IS_FILTER_APPLIED, false))
        assertEquals(listOf(2), result.getParcelableArrayListExtra<ProfilingItem>(FilterActivity.EXTRA_KEY_BODY_ZONES)!!.map { it.id })
        idleUntil(2_000) { true }
        // Nothing was written to Room for the exercise type, since this mode only returns its
        // choice.
        assertEquals(null, savedFilter("exercise"))
    }

    /**
     * Group courses: a tick in the days-and-times grid (Wednesday, lunch time) is saved as the
     * schedule bitmask that ScheduleDay computes for that day and moment.
     */
    @Test
    fun aGroupCourseTimeSlotIsSavedAsTheScheduleBitmask() {
        api.signIn(context)
        // A group-course filter opens with the time-slot category, whose list is a grid of days
        // and moments.
        val intent = Intent(context, FilterActivity::class.java)
            .putExtra("filter_type", FilterType.GroupCourse.filterType)
            .putParcelableArrayListExtra("extra_key_user_club", arrayListOf())
        val filter = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        idleUntil(2_000) { true }
        val grid = filter.openCategory(context.getString(R.string.filter_attribute_time_slot_label)).items()
        // row 3 is Wednesday (ScheduleDay day 4), column 2 lunch time
        await(filter.window.decorView) { grid.findViewHolderForAdapterPosition(17) != null }
        // Each grid cell's item view implements Checkable.
        val cell = grid.findViewHolderForAdapterPosition(17)!!.itemView as android.widget.Checkable
        (cell as View).performClick()
        assertTrue(cell.isChecked)
        // the grid reports its state from a background coroutine: let it arrive
        val until = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > until }
        filter.toolbarBack()
        // the categories show the chosen slot
        await(filter.window.decorView) { filter.findViewById<View>(R.id.filter_root_view).textView("Mercredi Midi") != null }
        filter.toolbarBack()
        assertTrue(filter.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)

        // The expected value comes from ScheduleDay itself: a fresh week from createScheduler with
        // noon set only on day 4, then serialised, so the test does not hard-code the bitmask.
        val week = ScheduleDay.createScheduler().values.toList().onEach { if (it.day == 4) it.noon = true }
        val expected = ScheduleDay.serialize(week)
        try {
            // On a time-out the failure shows both the saved schedule and the expected one.
            idleUntil { savedFilter("group_course")?.schedule == expected }
        } catch (e: IllegalStateException) {
            throw AssertionError("saved ${savedFilter("group_course")?.schedule}, expected $expected")
        }
        // Decoding the expected value gives back day 4 as the only noon slot, confirming what the
        // bitmask holds.
        assertEquals(listOf(4), ScheduleDay.deserialize(expected).filter { it.noon }.map { it.day })
    }
}
