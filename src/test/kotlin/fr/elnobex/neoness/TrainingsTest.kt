/*
 * Robolectric tests for the training hub on MainActivity's training tab, the lives, the
 * master-class sheet, the catalogue, search with filters, locked rows for prospects, the training
 * detail and favourite toggling. Each runs against an ApiStandIn server that is created before
 * each test and closed after it; setUp also calls announceConnection. reseed replaces that server
 * with one started on an edited copy of stubs/api_data.json, and the tests call it before signIn.
 * Helpers find hub rows by title, wait with idleUntil or with a fixed real-time settle, and
 * compare what a screen lists with what api.call returns for the same filter body.
 */
package fr.elnobex.neoness

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsBottomSheetActivity
import fr.elnobex.neoness.app.ui.detail.machine.MachineDetailsActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.favourites.MyTrainingExerciseFavoritesActivity
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.fragment.EpisodBottomSheetFragment
import fr.elnobex.neoness.app.ui.program.ProgramActivity
import fr.elnobex.neoness.app.ui.training.NeonessTrainingActivity
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.ui.training.TrainingSearchResultActivity
import fr.elnobex.neoness.app.ui.training.fragment.LockedTrainingDetailBottomSheetFragment
import fr.elnobex.neoness.app.ui.video.VideoPlayerActivity
import fr.elnobex.neoness.app.view.NeonessBottomAppTabBar
import fr.elnobex.neoness.app.view.MainTrainingResources
import fr.elnobex.neoness.app.ui.main.training.adapter.TrainingChoiceAdapter
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.TrainingFilterEntity
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.Training
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.io.File
import java.time.Duration

/** Trainings: hub, lives, catalogue, search, detail, favourites (issue #9). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TrainingsTest {
    private lateinit var api: ApiStandIn
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        announceConnection(context)
    }

    @After
    fun tearDown() = api.close()

    // ---------------------------------------------------------------------------------------------
    // helpers

    /** Restarts the stand-in on a copy of the seed changed by [edit]. */
    private fun reseed(edit: (JsonObject) -> Unit) {
        // The path is relative, so it resolves against the directory the tests run in; edit
        // receives the parsed root object and changes it in place.
        val seed = JsonParser.parseString(File("stubs/api_data.json").readText()).asJsonObject.also(edit)
        // The edited seed goes to a temp file that the JVM deletes on exit.
        val file = File.createTempFile("api_data", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        // The running server is closed before its replacement starts on the new file.
        api.close()
        api = ApiStandIn(file)
    }

    /**
     * Returns the live object held inside the seed, so changes made to it edit the seed that
     * reseed writes out.
     */
    private fun live(seed: JsonObject, id: Int): JsonObject =
        seed.getAsJsonArray("lives").map { it.asJsonObject }.first { it.get("id").asInt == id }

    /** MainActivity on its training tab, once the hub lists its choices. */
    private fun openHub(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java)).setup().get()
        idleUntil { true }
        // The tab bar's first child holds the tab views; index 3 is the one the wait below
        // confirms leads to training_fragment.
        val tabs = activity.findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar).getChildAt(0) as LinearLayoutCompat
        tabs.getChildAt(3).performClick()
        // Parsed as (childCount ?: 0) > 0, so a recycler that is not yet inflated counts as having
        // no rows.
        idleUntil { navDestination(activity) == R.id.training_fragment && hubRecycler(activity)?.childCount ?: 0 > 0 }
        // The choices settle once both the lives and the member (free training) have arrived.
        idleUntil {
            // Both conditions are needed, because the choice list changes when either the lives or
            // the member's free-training flag arrives.
            val choices = hubRecycler(activity)!!.adapter as TrainingChoiceAdapter
            choices.liveResponse != null && choices.hasFreeTraining
        }
        return activity
    }

    /**
     * Null when the nav controller has no current destination.
     */
    private fun navDestination(activity: Activity) = Navigation.findNavController(activity, R.id.main_nav_host).currentDestination?.id

    private fun hubRecycler(activity: Activity): RecyclerView? = activity.findViewById(R.id.training_recycler_view)

    /** The titles of the hub's choices, in order (rows below the fold included). */
    private fun hubTitles(activity: Activity): List<String> =
        (hubRecycler(activity)!!.adapter as TrainingChoiceAdapter).data.map { context.getString((it as MainTrainingResources).titleRes) }

    /** Taps the row showing [title]; the hub may rebuild its list meanwhile, so the row is looked up until it shows it. */
    private fun clickChoice(activity: MainActivity, title: String) {
        val rv = hubRecycler(activity)!!
        var row: View? = null
        idleUntil {
            // The index is read again on each pass, because the hub may rebuild its list and move
            // the row.
            val position = hubTitles(activity).indexOf(title)
            rv.scrollToPosition(position)
            // The row counts only if its texts include the title, which rules out a holder still
            // bound to an older list.
            row = rv.findViewHolderForAdapterPosition(position)?.itemView?.takeIf { title in it.texts() }
            row != null
        }
        row!!.performClick()
        // Idling after the click lets the resulting navigation or activity start be processed
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun backToHub(activity: MainActivity) {
        // inclusive = false pops everything above training_fragment and keeps it as the top
        // destination.
        Navigation.findNavController(activity, R.id.main_nav_host).popBackStack(R.id.training_fragment, false)
        idleUntil { navDestination(activity) == R.id.training_fragment && hubRecycler(activity)?.childCount ?: 0 > 0 }
    }

    /** Runs the main looper for [ms] of real time, for answers the screen shows no sign of. */
    private fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        // idle() runs only what is due at the current looper time and does not move the clock
        // forward, so delayed posts stay pending; this settle just gives background answers real
        // time to arrive.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    private fun token(email: String = "customer@example.com") = api.login(email).get("access_token").asString

    /** Names of the trainings the stand-in answers for a filter body, as another client sees them. */
    private fun filtered(body: String, email: String = "customer@example.com"): List<String> =
        api.call("PUT", "v1/trainings/filters?page=1", body, token(email)).second!!.getAsJsonArray("data")
            .map { it.asJsonObject.get("name").asString }

    /**
     * Reads only attached children, so rows below the screen are left out; every child must
     * contain the name TextView.
     */
    private fun rowNames(rv: RecyclerView): List<String> = (0 until rv.childCount).map {
        rv.getChildAt(it).findViewById<TextView>(R.id.holder_exercise_details_training_name).text.toString()
    }

    /**
     * The extras carry the item, a title (default "Objectifs") and the category, and set
     * arg_network to true.
     */
    private fun searchIntent(item: ProfilingItem, category: Int, title: String = "Objectifs") =
        Intent(context, TrainingSearchResultActivity::class.java)
            .putExtra(TrainingSearchResultActivity.EXTRA_KEY_FILTER_PROFILING_ITEM, item)
            .putExtra(TrainingSearchResultActivity.EXTRA_KEY_FILTER_TYPE, title)
            .putExtra(TrainingSearchResultActivity.EXTRA_KEY_TRAINING_FILTER_CATEGORY, category)
            .putExtra("arg_network", true)

    private fun openSearch(intent: Intent): TrainingSearchResultActivity {
        val activity = Robolectric.buildActivity(TrainingSearchResultActivity::class.java, intent).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.training_by_user_type_recycler_view)
        // Returns once rows show or the no-result view becomes visible, so an empty answer does
        // not hang the wait.
        idleUntil { rv.childCount > 0 || activity.findViewById<View>(R.id.no_result_text_view).visibility == View.VISIBLE }
        return activity
    }

    private fun isFavoriteAtStandIn(id: Int): Boolean =
        api.call("GET", "v1/trainings/$id", token = token()).second!!.getAsJsonObject("data").get("is_favorite").asBoolean

    /**
     * Returns the last DialogFragment across the activity and one level of child fragments, with
     * no check that its dialog is showing.
     */
    private fun latestDialogFragment(activity: FragmentActivity): DialogFragment? =
        (activity.supportFragmentManager.fragments + activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments })
            .filterIsInstance<DialogFragment>().lastOrNull()

    // ---------------------------------------------------------------------------------------------
    // training hub

    @Test
    fun hubChoicesOpenTheirScreens() {
        api.signIn(context)
        val hub = openHub()
        idleUntil { "Cours en live" in hubTitles(hub) }
        // containsAll checks presence only; the order of these titles is not checked.
        assertTrue(hubTitles(hub).containsAll(listOf("Programmes", "Entraînements Neoness", "Mes favoris", "Master class")))

        clickChoice(hub, "Entraînements Neoness")
        assertEquals(R.id.neonessTrainingFragment, navDestination(hub))
        backToHub(hub)

        clickChoice(hub, "Programmes")
        assertEquals(ProgramActivity::class.java.name, shadowOf(hub).nextStartedActivity.component?.className)

        clickChoice(hub, "Mes favoris")
        assertEquals(MyTrainingExerciseFavoritesActivity::class.java.name, shadowOf(hub).nextStartedActivity.component?.className)

        // the customer has free trainings: the first choice is the free group training sheet
        assertEquals(context.getString(R.string.main_training_choice_free_training_title), hubTitles(hub).first())
        // The free-training choice is clicked by its title, which is first in the list.
        clickChoice(hub, hubTitles(hub).first())
        // That choice navigates to a bottom-sheet destination, not to another activity.
        assertEquals(R.id.book_free_training_bottom_sheet_dialog, navDestination(hub))
        backToHub(hub)

        clickChoice(hub, "Cours en live")
        assertEquals(R.id.live_fragment, navDestination(hub))
    }

    // ---------------------------------------------------------------------------------------------
    // lives

    @Test
    fun currentLiveOpensItsStream() {
        api.signIn(context)
        val hub = openHub()
        idleUntil { "Cours en live" in hubTitles(hub) }
        clickChoice(hub, "Cours en live")
        val lives = hub.findViewById<RecyclerView>(R.id.live_recycler_view)
        // Waits for at least three live rows so that all three expected names can be laid out.
        idleUntil { lives.childCount >= 3 }
        val texts = (0 until lives.childCount).flatMap { lives.getChildAt(it).texts() }
        // The collected texts are the failure message, so a failing run shows what was found.
        assertTrue(texts.toString(), texts.containsAll(listOf("Cardio live", "Yoga du dimanche", "Renfo express")))

        hub.findViewById<View>(R.id.holder_current_live_date_text_view).performClick()
        val started = shadowOf(hub).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component?.className)
        // Built from the server address: for a baseUrl ending in "api/", the expected link has
        // that suffix replaced by "media/live_1.mp4".
        assertEquals(api.baseUrl.removeSuffix("api/") + "media/live_1.mp4", started.getStringExtra(VideoPlayerActivity.EXTRAS_VIDEO_URL))
    }

    /** A current live with a Facebook link opens it in the browser rather than the player. */
    @Test
    fun currentLiveWithFacebookLinkOpensTheBrowser() {
        // Live 1 gets a facebook_link, and its stream_link becomes JSON null.
        reseed { seed -> live(seed, 1).apply { addProperty("facebook_link", "https://facebook.example/live1"); add("stream_link", null) } }
        api.signIn(context)
        val hub = openHub()
        idleUntil { "Cours en live" in hubTitles(hub) }
        clickChoice(hub, "Cours en live")
        idleUntil { hub.findViewById<View>(R.id.holder_current_live_date_text_view) != null }
        hub.findViewById<View>(R.id.holder_current_live_date_text_view).performClick()
        val started = shadowOf(hub).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://facebook.example/live1", started.dataString)
    }

    /** The hub shows the live choice only while a live is on: with none current, the row is absent. */
    @Test
    fun liveChoiceAbsentWhenNoLiveIsOn() {
        // Only start_in_minutes changes, to 600, which moves live 1 later.
        reseed { seed -> live(seed, 1).addProperty("start_in_minutes", 600) }
        api.signIn(context)
        val hub = openHub()
        // the lives answer (upcoming ones only) has reached the hub
        idleUntil { (hubRecycler(hub)!!.adapter as TrainingChoiceAdapter).liveResponse != null }
        assertFalse(hubTitles(hub).toString(), "Cours en live" in hubTitles(hub))
        assertTrue("Programmes" in hubTitles(hub))
    }

    // ---------------------------------------------------------------------------------------------
    // master-class promo sheet

    @Test
    fun masterClassSheetOpensItsPage() {
        api.signIn(context)
        val hub = openHub()
        clickChoice(hub, "Master class")
        assertEquals(R.id.master_class_bottom_sheet_dialog, navDestination(hub))
        // The cast assumes the most recent dialog fragment is the master-class sheet opened by the
        // click.
        val sheet = latestDialogFragment(hub) as EpisodBottomSheetFragment
        val dialog: Dialog = sheet.requireDialog()
        assertEquals("Master class", dialog.findViewById<TextView>(R.id.dialog_episod_title_text_view).text.toString())
        dialog.findViewById<View>(R.id.dialog_episod_button).performClick()
        val started = shadowOf(hub).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The browser intent carries the URL taken from the app's string resource.
        assertEquals(context.getString(R.string.url_master_class_redirection), started.dataString)
    }

    // ---------------------------------------------------------------------------------------------
    // catalogue

    @Test
    fun catalogueOpensACategorySearchAndATrainingDetail() {
        api.signIn(context)
        val activity = Robolectric.buildActivity(NeonessTrainingActivity::class.java,
            Intent(context, NeonessTrainingActivity::class.java).putExtra("arg_network", true)).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.neoness_training_recycler_view)
        idleUntil { rv.childCount > 3 }
        // row 1 is the suggestions carousel, row 3 the goals header, row 4 the first goal
        val carousel = rv.findViewHolderForAdapterPosition(1)!!.itemView as RecyclerView
        idleUntil { carousel.childCount > 0 }
        val firstSuggested = carousel.getChildAt(0)
        val suggestedName = firstSuggested.findViewById<TextView>(R.id.holder_exercise_details_training_name).text.toString()
        firstSuggested.findViewById<View>(R.id.cl_suggested_training).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(TrainingDetailsActivity::class.java.name, detail.component?.className)
        // -1 is returned if the intent has no training id.
        val suggestedId = detail.getIntExtra(TrainingDetailsActivity.EXTRA_KEY_TRAINING_ID, -1)
        // The same catalogue request as the app's, so the first suggestion's id and name can be
        // checked against the tapped card.
        val standIn = api.call("GET", "v1/trainings", token = token()).second!!.getAsJsonObject("data")
        val first = standIn.getAsJsonArray("suggestions")[0].asJsonObject
        assertEquals(first.get("id").asInt, suggestedId)
        assertEquals(first.get("name").asString, suggestedName)

        val goalRow = rv.findViewHolderForAdapterPosition(4)!!.itemView
        assertEquals("Cardio", goalRow.findViewById<TextView>(R.id.popular_name_text_view).text.toString())
        goalRow.performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(TrainingSearchResultActivity::class.java.name, search.component?.className)
        // The goal row's intent carries the ProfilingItem with id 1 and the goal category.
        assertEquals(1, (search.getParcelableExtra<ProfilingItem>("extra_key_filter"))!!.id)
        assertEquals(TrainingSearchResultActivity.TRAINING_FILTER_TYPE_GOAL, search.getIntExtra("extra_key_training_filter_category_type", 0))
    }

    // ---------------------------------------------------------------------------------------------
    // search and filter

    @Test
    fun searchListsTheCategoryAndFollowsTheFilter() {
        api.signIn(context)
        val goal = ProfilingItem(1, "Cardio", null, null)
        val intent = searchIntent(goal, TrainingSearchResultActivity.TRAINING_FILTER_TYPE_GOAL)
        val activity = openSearch(intent)
        val rv = activity.findViewById<RecyclerView>(R.id.training_by_user_type_recycler_view)
        // The expected names come from the server for the same goal body; only laid-out rows are
        // compared.
        assertEquals(filtered("""{"goals":[1]}"""), rowNames(rv))

        activity.findViewById<View>(R.id.filter_button).performClick()
        val filter = shadowOf(activity).nextStartedActivity
        assertEquals(FilterActivity::class.java.name, filter.component?.className)
        assertEquals(TrainingSearchResultActivity.TRAINING_FILTER_TYPE_GOAL, filter.getIntExtra("extra_key_training_filter_category_type", 0))

        // the filter screen saves its choice (a body zone) for this category and item, then answers OK
        offMain {
            NeonessDatabase.get(context).getTrainingFilterDao().insertFilter(TrainingFilterEntity(0, 1, "Cardio", null,
                listOf(ProfilingItem(4, "Épaules", null, null)), listOf(goal), listOf(), null, listOf(), listOf(), listOf(), null, null, 0,
                TrainingSearchResultActivity.TRAINING_FILTER_TYPE_GOAL))
        }
        // Delivers RESULT_OK to the search screen as if FilterActivity had finished, so it reads
        // the saved filter and searches again.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, Intent())
        // The server's answer for the goal combined with body zone 4 is what the list must end up
        // showing.
        val expected = filtered("""{"goals":[1],"body_zones":[4]}""")
        idleUntil { rowNames(rv) == expected }
        // A single training is expected, so the new list differs from the goal-only one.
        assertEquals(listOf("Full body express"), expected)
    }

    /** Each category sends its own key: goals, sports with specialities, body zones, durations, places. */
    @Test
    fun categoryMapsToItsFilterKey() {
        api.signIn(context)
        val cases = listOf(
            Triple(ProfilingItem(2, "Cardio training", null, null), TrainingSearchResultActivity.TRAINING_FILTER_TYPE_SPORT, """{"sports":[{"id":2,"specialities":[]}]}"""),
            Triple(ProfilingItem(8, "Corps entier", null, null), TrainingSearchResultActivity.TRAINING_FILTER_TYPE_BODY_ZONE, """{"body_zones":[8]}"""),
            Triple(ProfilingItem(2, "Plus de 30 minutes", null, null), TrainingSearchResultActivity.TRAINING_FILTER_TYPE_DURATION, """{"durations":[2]}"""),
            Triple(ProfilingItem(2, "À la maison", null, null), TrainingSearchResultActivity.TRAINING_FILTER_TYPE_PLACES, """{"places":[2]}""")
        )
        // The unfiltered answer: each case must give something non-empty and different from it, so
        // a wrong key would not pass by chance.
        val all = filtered("{}")
        for ((item, category, body) in cases) {
            val expected = filtered(body)
            assertTrue(body, expected.isNotEmpty() && expected != all)
            // A new search screen for each case; the item's name is the title, with "" when it is
            // null.
            val rv = openSearch(searchIntent(item, category, item.name ?: "")).findViewById<RecyclerView>(R.id.training_by_user_type_recycler_view)
            assertEquals(body, expected, rowNames(rv))
        }
    }

    /** A prospect sees the subscription-only trainings as locked rows; a tap shows the locked sheet, also once recreated. */
    @Test
    fun prospectSeesLockedRowsThatOpenTheLockedSheet() {
        api.signIn(context, "prospect@example.com")
        val screen = Robolectric.buildActivity(TrainingSearchResultActivity::class.java,
            searchIntent(ProfilingItem(1, "Cardio", null, null), TrainingSearchResultActivity.TRAINING_FILTER_TYPE_GOAL)).setup()
        val activity = screen.get()
        val main = activity.findViewById<RecyclerView>(R.id.training_by_user_type_recycler_view)
        val locked = activity.findViewById<RecyclerView>(R.id.locked_training_recycler_view)
        // Waits for the locked list, which fills in apart from the main one.
        idleUntil { locked.childCount > 0 }
        assertEquals(listOf("Mobilité du matin", "Endurance rameur", "Force totale"), rowNames(main))
        assertEquals(listOf("Full body express"), rowNames(locked))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.non_customer_layout).visibility)
        // Locked rows are drawn at half opacity.
        assertEquals(0.5f, locked.getChildAt(0).alpha)

        locked.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is found by this tag in the activity's own fragment manager.
        val sheet = activity.supportFragmentManager.findFragmentByTag("LockedTrainingDetailBottomSheetFragment")
        assertTrue(sheet is LockedTrainingDetailBottomSheetFragment)
        assertEquals("Full body express", (sheet as DialogFragment).requireDialog()
            .findViewById<TextView>(R.id.holder_exercise_details_training_name).text.toString())

        // Recreated (a rotation), the screen shows the sheet again with the same training.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreate the fragment manager of the new activity holds a sheet with that tag,
        // showing the same training.
        val again = screen.get().supportFragmentManager.findFragmentByTag("LockedTrainingDetailBottomSheetFragment") as DialogFragment
        assertEquals("Full body express", again.requireDialog()
            .findViewById<TextView>(R.id.holder_exercise_details_training_name).text.toString())
    }

    /** A customer gets every training of the category in the main list and no locked section. */
    @Test
    fun customerHasNoLockedSection() {
        api.signIn(context)
        val activity = openSearch(searchIntent(ProfilingItem(1, "Cardio", null, null), TrainingSearchResultActivity.TRAINING_FILTER_TYPE_GOAL))
        val main = activity.findViewById<RecyclerView>(R.id.training_by_user_type_recycler_view)
        // openSearch returns once the first rows show; the fixed wait lets a late locked section
        // or a further update appear before asserting.
        settle()
        assertEquals(listOf("Full body express", "Mobilité du matin", "Endurance rameur", "Force totale"), rowNames(main))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.non_customer_layout).visibility)
    }

    // ---------------------------------------------------------------------------------------------
    // training detail

    @Test
    fun detailShowsTheTrainingTracksTheViewAndStarts() {
        api.signIn(context)
        val activity = Robolectric.buildActivity(TrainingDetailsActivity::class.java,
            Intent(context, TrainingDetailsActivity::class.java).putExtra(TrainingDetailsActivity.EXTRA_KEY_TRAINING_ID, 1)
                .putExtra("key_from_suggested_training", true)).setup().get()
        val name = activity.findViewById<TextView>(R.id.training_details_name)
        idleUntil { name.text.toString() == "Full body express" }
        val steps = activity.findViewById<RecyclerView>(R.id.training_details_training_recycler_view)
        val equipment = activity.findViewById<RecyclerView>(R.id.training_details_training_equipment_recycler_view)
        // Steps and equipment fill in after the name, so the test waits for both lists.
        idleUntil { steps.childCount > 0 && equipment.childCount > 0 }

        // the view is reported 3 s after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Polls the views the server records until at least one is there.
        idleUntil { api.call("GET", "v1/users/me/views", token = token()).second!!.getAsJsonArray("data").size() > 0 }
        val view = api.call("GET", "v1/users/me/views", token = token()).second!!.getAsJsonArray("data")[0].asJsonObject
        assertEquals(1, view.get("id").asInt)
        assertEquals("training", view.get("type").asString)

        equipment.getChildAt(0).performClick()
        val machine = shadowOf(activity).nextStartedActivity
        assertEquals(MachineDetailsActivity::class.java.name, machine.component?.className)
        assertEquals(1, machine.getIntExtra("extra_key_machine_id", -1))

        // Only some step rows have click listeners; the first one that does is the exercise row.
        val exerciseRow = (0 until steps.childCount).map { steps.getChildAt(it) }.first { it.hasOnClickListeners() }
        exerciseRow.performClick()
        val exercise = shadowOf(activity).nextStartedActivity
        assertEquals(ExerciseDetailsBottomSheetActivity::class.java.name, exercise.component?.className)
        assertEquals(1, exercise.getIntExtra("extra_key_exercise_id", -1))

        activity.findViewById<View>(R.id.training_details_start_top_button).performClick()
        val start = shadowOf(activity).nextStartedActivity
        assertEquals(TrainingActivity::class.java.name, start.component?.className)
        assertEquals(1, start.getParcelableExtra<Training>("extra_key_training")!!.id)
        // The training id is sent both inside the Training parcel and as its own extra.
        assertEquals(1, start.getIntExtra(TrainingDetailsActivity.EXTRA_KEY_TRAINING_ID, -1))
    }

    // ---------------------------------------------------------------------------------------------
    // favourite a training

    @Test
    fun detailHeartTogglesTheFavouriteTwice() {
        api.signIn(context)
        val activity = Robolectric.buildActivity(TrainingDetailsActivity::class.java,
            Intent(context, TrainingDetailsActivity::class.java).putExtra(TrainingDetailsActivity.EXTRA_KEY_TRAINING_ID, 3)).setup().get()
        val heart = activity.findViewById<AppCompatImageView>(R.id.main_favorite_icon)
        // The heart shows only once the training has loaded.
        idleUntil { heart.visibility == View.VISIBLE }
        // createdFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.ic_favorite_inactive, shadowOf(heart.drawable).createdFromResId)

        heart.performClick()
        idleUntil { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_favorite_active }
        // Each toggle is checked both on the icon and on the server's is_favorite.
        assertTrue(isFavoriteAtStandIn(3))

        heart.performClick()
        idleUntil { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_favorite_inactive }
        assertFalse(isFavoriteAtStandIn(3))
    }

    /** In the search list the heart shows what the stand-in holds after each toggle. */
    @Test
    fun searchListHeartFollowsTheStandIn() {
        api.signIn(context)
        val activity = openSearch(searchIntent(ProfilingItem(1, "Cardio", null, null), TrainingSearchResultActivity.TRAINING_FILTER_TYPE_GOAL))
        val rv = activity.findViewById<RecyclerView>(R.id.training_by_user_type_recycler_view)
        // Row 1's view is looked up anew on each call, since the list may rebind after a toggle.
        fun heart() = rv.getChildAt(1).findViewById<AppCompatImageView>(R.id.main_favorite_icon)
        fun shown() = shadowOf(heart().drawable).createdFromResId
        assertEquals("Mobilité du matin", rowNames(rv)[1])
        assertEquals(R.drawable.ic_favorite_inactive, shown())

        heart().performClick()
        // Training 8 is the one in row 1; the wait needs both the server and the icon to agree.
        idleUntil { isFavoriteAtStandIn(8) && shown() == R.drawable.ic_favorite_active }

        heart().performClick()
        idleUntil { !isFavoriteAtStandIn(8) && shown() == R.drawable.ic_favorite_inactive }
        // Row 1 still has its heart after two toggles.
        assertNotNull(heart())
    }
}
