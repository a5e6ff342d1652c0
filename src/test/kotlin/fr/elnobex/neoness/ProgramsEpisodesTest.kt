/*
 * Robolectric tests that drive the program list, program detail, episode detail, episode player
 * and episode recap screens against an ApiStandIn instance created for each test and closed after
 * it. Each test signs in through api.signIn, builds an activity with Robolectric, then polls with
 * settle or idleUntil until the UI reflects the server's answers. It then cross-checks server
 * state by calling api.call directly with a token from api.login. Helpers walk the view tree, find
 * the nested rows of the programs screen by adapter view type, and find bottom sheets across
 * fragment managers. Player tests read the private player field by reflection and check saved
 * positions through the database's episode-player DAO via offMain.
 */
package fr.elnobex.neoness

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.episode.EpisodeDetailActivity
import fr.elnobex.neoness.app.ui.episode.EpisodeRecapActivity
import fr.elnobex.neoness.app.ui.episode.EpisodeVideoPlayerActivity
import fr.elnobex.neoness.app.ui.favourites.MyAllFavoritesActivity
import fr.elnobex.neoness.app.ui.favourites.adapter.ProgramsFavoriteAdapter
import fr.elnobex.neoness.app.ui.program.ProgramActivity
import fr.elnobex.neoness.app.ui.program.fragment.LockedProgramDetailBottomSheetFragment
import fr.elnobex.neoness.app.ui.program.adapter.ProgramsAdapter
import fr.elnobex.neoness.app.ui.program.ProgramDetailActivity
import fr.elnobex.neoness.app.ui.program.adapter.GoalsPagedAdapter
import fr.elnobex.neoness.app.ui.program.adapter.ProgramActivityAdapter
import fr.elnobex.neoness.app.ui.program.fragment.ProgramChangeBottomSheetFragment
import fr.elnobex.neoness.app.ui.program.fragment.ProgramScheduleFragment
import fr.elnobex.neoness.app.ui.program.fragment.ProgramStopBottomSheetFragment
import fr.elnobex.neoness.app.ui.program.fragment.QuitEpisodePlayerBottomSheetFragment
import fr.elnobex.neoness.app.ui.episode.fragment.EpisodeFeedbackBottomSheetFragment
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.EpisodePlayerEntity
import fr.elnobex.neoness.data.model.Episode
import fr.elnobex.neoness.data.model.Program
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import java.time.Duration

/** Programs, program detail, episode with its player, episode feedback. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProgramsEpisodesTest {
    /**
     * Assigned anew in setUp before every test and closed in tearDown, so no test sees server
     * state left by another.
     */
    private lateinit var api: ApiStandIn
    /**
     * A getter rather than a stored value, so each access reads the application of the test that
     * is running.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter: NeonessDatabase.get(context) is called on every use.
     */
    private val database get() = NeonessDatabase.get(context)

    @Before
    fun setUp() {
        api = ApiStandIn()
    }

    @After
    fun tearDown() = api.close()

    // ------------------------------------------------------------------------------------------
    // helpers

    /** Like idleUntil, but lets the clock move so that frames (layout, view pager pages) happen. */
    private fun settle(timeoutMs: Long = 20_000, done: () -> Boolean) {
        // The deadline is measured in wall-clock time, so the default allows 20 real seconds
        // whatever the simulated clock reaches.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each pass moves the main looper's simulated clock forward by 20 ms and runs what
            // became due, so delayed posts and frames fire; a task posted 3 s ahead runs after
            // about 150 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The condition is tested only after idling, so even a condition that is already true
            // costs one 20 ms step.
            if (done()) return
            // check throws IllegalStateException with this message once the real deadline has
            // passed.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // The real sleep gives background threads, such as the ones waiting on HTTP answers,
            // time to post their results before the next idle.
            Thread.sleep(20)
        }
    }

    /**
     * Lazy depth-first pre-order walk that yields the view itself, then each child's whole subtree
     * in child-index order.
     */
    private fun View.descendants(): Sequence<View> = sequence {
        yield(this@descendants)
        // Recursion goes as deep as the view hierarchy; non-ViewGroup views end their branch.
        if (this@descendants is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).descendants())
    }

    /**
     * Matches only TextViews (Button subclasses included) whose text equals the string exactly and
     * whose isShown is true, which also requires every ancestor to be visible; the first match in
     * pre-order wins.
     */
    private fun View.withText(text: String): View? =
        descendants().firstOrNull { it is TextView && it.isShown && it.text?.toString() == text }

    /**
     * The Class is checked at runtime, and the predicate then runs on typed views; with the
     * default predicate the first view of that type is returned.
     */
    private fun <T : View> View.first(type: Class<T>, where: (T) -> Boolean = { true }): T? =
        descendants().filter { type.isInstance(it) }.map { type.cast(it)!! }.firstOrNull(where)

    /** The list item (direct child of a RecyclerView) that holds [view]. */
    private fun rowOf(view: View): View {
        // Climbs until the parent is a RecyclerView, so for a view inside a nested list it stops
        // at the inner list's item, not the outer one; the view must lie inside some RecyclerView.
        var v = view
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Logs in on the API directly, apart from the app's session, and returns the access_token
     * string; the default account is the customer one.
     */
    private fun token(email: String = "customer@example.com") = api.login(email).get("access_token").asString

    /**
     * Null when the response's data field is JSON null, which the tests read as no program being
     * followed; otherwise the followed program's id.
     */
    private fun currentProgramId(token: String): Int? =
        api.call("GET", "v1/users/me/programs", token = token).second!!.get("data")
            .takeUnless { it.isJsonNull }?.asJsonObject?.get("id")?.asInt

    /**
     * setup() runs create, start, postCreate, resume and visible in order; the arg_network extra
     * is passed as true.
     */
    private fun openPrograms(): ProgramActivity =
        Robolectric.buildActivity(ProgramActivity::class.java,
            Intent(context, ProgramActivity::class.java).putExtra("arg_network", true)).setup().get()

    /** The nested list of the programs screen with the given row adapter type, scrolled into view. */
    private fun programRow(activity: ProgramActivity, viewType: Int): RecyclerView? {
        // The outer list holds rows of several view types, some of which are themselves
        // RecyclerViews.
        val main = activity.findViewById<RecyclerView>(R.id.current_program_recycler_view)
        val adapter = main.adapter!!
        // Searches adapter positions rather than laid-out children, so it finds rows that are off
        // screen; null when no row has that type, as for type 8 on a prospect's screen.
        val position = (0 until adapter.itemCount).firstOrNull { adapter.getItemViewType(it) == viewType } ?: return null
        // Scrolling alone does not bind the row: the 20 ms idle lets layout run so that the row
        // becomes a child.
        main.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Only attached children are searched, and the as? cast yields null if that row is not
        // itself a RecyclerView.
        return (0 until main.childCount).map { main.getChildAt(it) }
            .firstOrNull { main.getChildViewHolder(it).itemViewType == viewType } as? RecyclerView
    }

    /**
     * Reads the paging adapter's snapshot, so loaded items count even when they are not laid out;
     * unnamed items are dropped, and a missing row gives an empty list.
     */
    private fun programNames(row: RecyclerView?): List<String> =
        (row?.adapter as? ProgramsFavoriteAdapter)?.snapshot()?.items?.mapNotNull { it.name } ?: emptyList()

    /**
     * Looks at the activity's fragments and one level of their child fragments; a sheet nested
     * deeper is not found.
     */
    private fun <F : Fragment> sheet(activity: AppCompatActivity, type: Class<F>): F? =
        (activity.supportFragmentManager.fragments + activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments })
            .filterIsInstance(type).firstOrNull { (it as? DialogFragment)?.dialog?.isShowing != false }

    /**
     * Requires the dialog to have been created, because dialog!! throws otherwise.
     */
    private fun sheetButton(sheet: DialogFragment, id: Int): View = sheet.dialog!!.findViewById(id)

    /**
     * Reads the activity's private player field by reflection, so the field name must match and it
     * must already be set, which holds once onCreate has run.
     */
    private fun playerOf(activity: EpisodeVideoPlayerActivity): ForwardingPlayer =
        EpisodeVideoPlayerActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.get(activity) as ForwardingPlayer

    /**
     * Opens the player with ExoPlayer stopped as soon as it is created, before the main looper
     * runs: the failing load of the stand-in's file would otherwise race the app's seek and put
     * the position back to 0.
     */
    private fun openStopped(play: Intent): EpisodeVideoPlayerActivity {
        // create() only: onStart and the later lifecycle steps have not run yet.
        val controller = Robolectric.buildActivity(EpisodeVideoPlayerActivity::class.java, play).create()
        // Called between create and start.
        playerOf(controller.get()).stop()
        // The remaining lifecycle steps then run on the stopped player, and the tests expect the
        // stored position to be applied during them.
        return controller.start().postCreate(null).resume().visible().get()
    }

    /**
     * Null when the DAO has no row for that (episode id, media URL) pair; the read goes through
     * offMain.
     */
    private fun storedPosition(id: Int, url: String): Long? =
        offMain { database.getEpisodePlayerDao().getEpisodePlayerEntity(id, url) }?.playerPosition

    // ------------------------------------------------------------------------------------------
    // Programs

    @Test
    fun programsShowTheListWithItsGoalsAndOpenTheDetailAndTheFavourites() {
        api.signIn(context)
        val activity = openPrograms()
        // View type 6 is the row of the program list; its paged items arrive asynchronously, so
        // the test waits for all four.
        settle { programNames(programRow(activity, 6)).size == 4 }
        assertEquals(listOf("Objectif minceur", "Prise de masse", "Remise en forme", "Souplesse & mobilité"),
            programNames(programRow(activity, 6)))
        val main = activity.findViewById<RecyclerView>(R.id.current_program_recycler_view)
        // No current program: the header with the "no program" row.
        assertNotNull(main.withText(activity.getString(R.string.my_current_program_text)))

        // The favourites menu opens the programs tab of the favourites.
        shadowOf(activity).clickMenuItem(R.id.action_favoris)
        // nextStartedActivity removes the intent from the queue, so the next call returns the
        // activity started after it.
        val favourites = shadowOf(activity).nextStartedActivity
        assertEquals(MyAllFavoritesActivity::class.java.name, favourites.component!!.className)
        assertEquals(3, favourites.getIntExtra("key_favorites", 0))

        // A program opens its detail with the program.
        val row = programRow(activity, 6)!!
        // The names can be in the snapshot before the row has laid out a view showing them, so the
        // test waits for the text.
        settle { row.withText("Prise de masse") != null }
        // Clicks the list item that holds the name, not the TextView itself.
        rowOf(row.withText("Prise de masse")!!).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(ProgramDetailActivity::class.java.name, detail.component!!.className)
        // Program 2 is the one named "Prise de masse" in the data the list was checked against
        // above.
        assertEquals(2, detail.getParcelableExtra<Program>("arg_program")!!.id)
    }

    @Test
    fun aGoalChipNarrowsTheListAndAllBringsItBack() {
        api.signIn(context)
        val activity = openPrograms()
        settle { programNames(programRow(activity, 6)).size == 4 }
        // View type 5 is the row of goal chips, backed by a GoalsPagedAdapter.
        val goals = programRow(activity, 5)!!
        assertTrue(goals.adapter is GoalsPagedAdapter)
        // Waits until "Souplesse" is shown or more than four goals have paged in, so that later
        // lookups by name can succeed.
        settle { goals.withText("Souplesse") != null || goals.adapter!!.itemCount > 4 }

        // Local helper that closes over goals; it finds the chip's position in the snapshot, so
        // chips beyond the visible part can be scrolled to.
        fun tapGoal(name: String) {
            val adapter = goals.adapter as GoalsPagedAdapter
            val position = adapter.snapshot().items.indexOfFirst { it.name == name }
            goals.scrollToPosition(position)
            settle { goals.withText(name) != null }
            rowOf(goals.withText(name)!!).performClick()
        }

        tapGoal("Renforcement")
        // After one chip only the program matching that goal remains.
        settle { programNames(programRow(activity, 6)) == listOf("Prise de masse") }
        tapGoal("Souplesse")
        // After the second chip the expected list holds both programs, in this order.
        settle { programNames(programRow(activity, 6)) == listOf("Prise de masse", "Souplesse & mobilité") }
        tapGoal("Tous")
        // The "Tous" chip brings the list back to all four programs.
        settle { programNames(programRow(activity, 6)).size == 4 }
    }

    @Test
    fun theCustomisedListIsShownOnlyToMembersWithItsAccess() {
        api.signIn(context, "customer@example.com")
        val customer = openPrograms()
        // View type 8 is the customised row; the customer account gets exactly one program there.
        settle { programNames(programRow(customer, 8)) == listOf("Mon programme perso") }
        assertNotNull(customer.findViewById<View>(R.id.current_program_recycler_view)
            .withText(customer.getString(R.string.neoness_omg_programs_title)))

        api.signIn(context, "prospect@example.com")
        val prospect = openPrograms()
        // The prospect account sees three programs in the main row.
        settle { programNames(programRow(prospect, 6)).size == 3 }
        // One more simulated second passes before checking, so a row 8 that loaded late would have
        // appeared by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(programRow(prospect, 8))
        assertNull(prospect.findViewById<View>(R.id.current_program_recycler_view)
            .withText(prospect.getString(R.string.neoness_omg_programs_title)))
    }

    @Test
    fun aProspectSeesTheSubscriptionProgramsLockedAndTheirSheet() {
        api.signIn(context, "prospect@example.com")
        // The controller is kept, not only the activity, because recreate() is called on it below.
        val screen = Robolectric.buildActivity(ProgramActivity::class.java,
            Intent(context, ProgramActivity::class.java).putExtra("arg_network", true)).setup()
        val activity = screen.get()
        // The locked programs have their own list, outside the main recycler view.
        val locked = activity.findViewById<RecyclerView>(R.id.customer_program_recycler_view)
        // Waits for both the three unlocked names and the one locked row to be laid out.
        settle { programNames(programRow(activity, 6)).size == 3 && locked.childCount == 1 }
        assertEquals(listOf("Objectif minceur", "Prise de masse", "Remise en forme"), programNames(programRow(activity, 6)))
        assertEquals(listOf("Souplesse & mobilité"), (locked.adapter as ProgramsAdapter).data.map { it.name })
        locked.getChildAt(0).performClick()
        settle { sheet(activity, LockedProgramDetailBottomSheetFragment::class.java)?.view != null }
        assertEquals("Souplesse & mobilité", sheet(activity, LockedProgramDetailBottomSheetFragment::class.java)!!
            .requireView().findViewById<TextView>(R.id.program_title_text_view).text.toString())

        // Recreated (a rotation), the screen shows the sheet again with the same program.
        screen.recreate()
        // After recreate, screen.get() returns the new activity, and the sheet is looked up in its
        // fragment manager.
        settle { sheet(screen.get(), LockedProgramDetailBottomSheetFragment::class.java)?.view != null }
        assertEquals("Souplesse & mobilité", sheet(screen.get(), LockedProgramDetailBottomSheetFragment::class.java)!!
            .requireView().findViewById<TextView>(R.id.program_title_text_view).text.toString())
    }

    @Test
    fun theFollowedProgramIsShownWithItsCurrentWeek() {
        api.signIn(context)
        // The program is started through the API before the screen opens, so the screen loads it
        // as the current one; first holds the HTTP status.
        assertEquals(200, api.call("POST", "v1/programs/1/start", "{}", token()).first)
        val activity = openPrograms()
        val main = activity.findViewById<RecyclerView>(R.id.current_program_recycler_view)
        // Waits for the program's name and for a nested list backed by ProgramActivityAdapter that
        // has items.
        settle { main.withText("Objectif minceur") != null && main.first(RecyclerView::class.java) { it.adapter is ProgramActivityAdapter && it.adapter!!.itemCount > 0 } != null }
        // The expected text is the app's formatted string built from the arguments 1, 4 and 1.
        assertNotNull(main.withText(activity.getString(R.string.program_week_and_day_text, 1, 4, 1)))
    }

    // ------------------------------------------------------------------------------------------
    // Program detail

    private fun openDetail(programId: Int): ProgramDetailActivity {
        // Opens the program list and waits until the program id is in the row's snapshot and the
        // row has laid-out children.
        val programs = openPrograms()
        settle { programRow(programs, 6)?.let { row -> (row.adapter as ProgramsFavoriteAdapter).snapshot().items.any { it.id == programId } && row.childCount > 0 } == true }
        val row = programRow(programs, 6)!!
        // The name is looked up from the id, so callers give only an id.
        val name = (row.adapter as ProgramsFavoriteAdapter).snapshot().items.first { it.id == programId }.name!!
        settle { row.withText(name) != null }
        rowOf(row.withText(name)!!).performClick()
        // Robolectric records the started intent without launching it, so the detail activity is
        // built by hand from that intent.
        val intent = shadowOf(programs).nextStartedActivity
        return Robolectric.buildActivity(ProgramDetailActivity::class.java, intent).setup().get()
    }

    /**
     * Picks the resumed ProgramScheduleFragment, since other schedule fragments may be attached,
     * and returns null until its list adapter has items.
     */
    private fun scheduleList(detail: ProgramDetailActivity): RecyclerView? =
        detail.supportFragmentManager.fragments.filterIsInstance<ProgramScheduleFragment>()
            .firstOrNull { it.isResumed }?.view?.findViewById<RecyclerView>(R.id.program_detail_schedule_recycler_view)
            ?.takeIf { it.adapter != null && it.adapter!!.itemCount > 0 }

    @Test
    fun theDetailStartsChangesADayFavouritesAndStopsTheProgram() {
        api.signIn(context)
        // A separate API token lets the test read the server state the app's actions produce.
        val token = token()
        val detail = openDetail(1)
        // The fetched program has replaced the list's copy (its schedule shows), so it can't undo the start below.
        settle { detail.findViewById<TextView>(R.id.program_details_name).text == "Objectif minceur" && scheduleList(detail) != null }

        // Start: the program becomes the member's current one and the stop button shows.
        detail.findViewById<MaterialButton>(R.id.program_details_start_top_button).performClick()
        // The stop button showing is the sign in the UI that the start went through;
        // currentProgramId then confirms it on the server.
        settle { detail.findViewById<MaterialButton>(R.id.program_details_stop_top_button).visibility == View.VISIBLE }
        assertEquals(1, currentProgramId(token))

        // Change a day: day 1 offers two trainings; its switch asks, then the stand-in keeps the other one.
        settle { scheduleList(detail)?.let { it.childCount > 0 } == true }
        val list = scheduleList(detail)!!
        // The image view of the first schedule row is the day-switch control.
        val switch = list.getChildAt(0).findViewById<AppCompatImageView>(R.id.holder_program_training_day_image_view)
        switch.performClick()
        // The change sheet is a child fragment of a fragment, so the test searches one level down.
        settle { detail.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is ProgramChangeBottomSheetFragment } }
        val change = sheet(detail, ProgramChangeBottomSheetFragment::class.java)!!
        settle { change.dialog?.isShowing == true }
        // The positive button confirms the change.
        sheetButton(change, R.id.dialog_program_reset_positive_button).performClick()
        // Polls the server until, in week 1, the first day's activity marked is_current has id 2.
        settle {
            api.call("GET", "v1/programs/1/week?order=1", token = token).second!!.getAsJsonArray("data")[0].asJsonObject
                .getAsJsonArray("activities").first { it.asJsonObject.get("is_current").asBoolean }.asJsonObject.get("id").asInt == 2
        }
        // The list is drawn again with the other training, and its first row keeps the current-day marker.
        settle { scheduleList(detail)?.getChildAt(0)?.texts()?.contains("Jambes toniques") == true }
        assertEquals(View.VISIBLE, scheduleList(detail)!!.getChildAt(0)
            .findViewById<View>(R.id.holder_program_training_current_day_image_view).visibility)

        // Favourite.
        detail.findViewById<View>(R.id.program_favorite_icon).performClick()
        // Polls the favourites list the server returns for this request until program 1 appears in
        // it.
        settle {
            api.call("PUT", "v1/programs?is_favorite=1", "{}", token).second!!.getAsJsonArray("data").any { it.asJsonObject.get("id").asInt == 1 }
        }

        // Stop through its sheet: no current program any more.
        detail.findViewById<MaterialButton>(R.id.program_details_stop_top_button).performClick()
        // Tapping stop opens a confirmation sheet; the program ends only after its button is
        // pressed.
        settle { sheet(detail, ProgramStopBottomSheetFragment::class.java)?.dialog?.isShowing == true }
        sheetButton(sheet(detail, ProgramStopBottomSheetFragment::class.java)!!, R.id.stop_program_button).performClick()
        settle { detail.findViewById<MaterialButton>(R.id.program_details_start_top_button).visibility == View.VISIBLE }
        // No current program: data has come back as JSON null.
        assertNull(currentProgramId(token))
    }

    @Test
    fun scheduleItemsOpenTheTrainingAndTheEpisode() {
        api.signIn(context)
        val detail = openDetail(1)
        // At least three laid-out rows, so that both a training row and an episode row are
        // present.
        settle { scheduleList(detail)?.let { it.childCount >= 3 } == true }
        val list = scheduleList(detail)!!
        // Views are captured once; the clicks below only start activities and do not change the
        // list.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }

        // The first row whose holder is a TrainingViewHolder opens training 3.
        rows.first { list.getChildViewHolder(it) is ProgramActivityAdapter.TrainingViewHolder }.performClick()
        val training = shadowOf(detail).nextStartedActivity
        assertEquals(TrainingDetailsActivity::class.java.name, training.component!!.className)
        assertEquals(3, training.getIntExtra("extra_key_training_id", 0))

        rows.first { list.getChildViewHolder(it) is ProgramActivityAdapter.EpisodeViewHolder }.performClick()
        val episode = shadowOf(detail).nextStartedActivity
        assertEquals(EpisodeDetailActivity::class.java.name, episode.component!!.className)
        assertEquals(2, episode.getIntExtra("arg_episode_id", 0))
        // The episode intent carries key_program_type_episode set to true because it was opened
        // from a program schedule.
        assertTrue(episode.getBooleanExtra("key_program_type_episode", false))
    }

    // ------------------------------------------------------------------------------------------
    // Episode detail and player

    private fun openEpisode(id: Int): EpisodeDetailActivity =
        Robolectric.buildActivity(EpisodeDetailActivity::class.java,
            Intent(context, EpisodeDetailActivity::class.java).putExtra("arg_episode_id", id)).setup().get()

    @Test
    fun anEpisodeShowsItsSpeakersAndSimilarEpisodesAndPlaysItsVideo() {
        api.signIn(context)
        val activity = openEpisode(1)
        settle { activity.findViewById<TextView>(R.id.episode_details_title).text == "Bien manger pour performer" }
        // The related-episode adapter holds seven items.
        settle { activity.findViewById<RecyclerView>(R.id.related_episode_recycler_view).adapter!!.itemCount == 7 }
        val speakers = activity.findViewById<View>(R.id.episode_details_speaker_recycler_view)
        settle { speakers.withText("Anne - Dupont") != null }

        activity.findViewById<View>(R.id.play_button).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(EpisodeVideoPlayerActivity::class.java.name, play.component!!.className)
        assertEquals("extras_media_type_video", play.getStringExtra("extras_media_type"))
        // Only the end of the URL is checked, because its start depends on the server's address.
        assertTrue(play.getStringExtra("extras_media_url")!!.endsWith("episode_1.mp4"))
        assertEquals(1, play.getParcelableExtra<Episode>("extras_episode")!!.id)

        // The player comes up with the episode; leaving early asks, then keeps the position.
        val player = Robolectric.buildActivity(EpisodeVideoPlayerActivity::class.java, play).setup().get()
        settle { player.findViewById<TextView>(R.id.podcast_name_text_view).text == "Bien manger pour performer" }
        shadowOf(player).clickMenuItem(R.id.menu_quit)
        settle { sheet(player, QuitEpisodePlayerBottomSheetFragment::class.java)?.dialog?.isShowing == true }
        sheetButton(sheet(player, QuitEpisodePlayerBottomSheetFragment::class.java)!!, R.id.dialog_quit_episode_positive_button).performClick()
        // The activity finishes once the quit is confirmed; the position is written afterwards, so
        // it is polled.
        settle { player.isFinishing }
        settle { storedPosition(1, play.getStringExtra("extras_media_url")!!) != null }
    }

    /** Episode 2 (audio) opened from its detail screen: the player intent the app builds. */
    private fun playIntentOfEpisode2(): Intent {
        val episode = openEpisode(2)
        settle { episode.findViewById<TextView>(R.id.episode_details_title).text == "Le sommeil du sportif" }
        episode.findViewById<View>(R.id.play_button).performClick()
        return shadowOf(episode).nextStartedActivity.also {
            // Asserts that episode 2 is sent as audio before returning the intent.
            assertEquals("extras_media_type_audio", it.getStringExtra("extras_media_type"))
        }
    }

    private fun quitThroughTheSheet(player: EpisodeVideoPlayerActivity) {
        shadowOf(player).clickMenuItem(R.id.menu_quit)
        // The menu item opens the quit sheet; its positive button is pressed once the dialog
        // shows.
        idleUntil { sheet(player, QuitEpisodePlayerBottomSheetFragment::class.java)?.dialog?.isShowing == true }
        sheetButton(sheet(player, QuitEpisodePlayerBottomSheetFragment::class.java)!!, R.id.dialog_quit_episode_positive_button).performClick()
        idleUntil { player.isFinishing }
    }

    @Test
    fun thePlayerResumesAtThePositionKeptForTheEpisodeAndStream() {
        api.signIn(context)
        // Episode 1's video (the audio of episode 2 would play on to its end here).
        val detail = openEpisode(1)
        settle { detail.findViewById<TextView>(R.id.episode_details_title).text == "Bien manger pour performer" }
        detail.findViewById<View>(R.id.play_button).performClick()
        val play = shadowOf(detail).nextStartedActivity
        val url = play.getStringExtra("extras_media_url")!!
        // A query suffix gives a second URL, so the same episode has a row for another stream.
        val otherStream = "$url?other"
        offMain {
            // Three rows: the target (episode 1, url) at 42000, the same episode on the other
            // stream at 7000, and episode 3 on the same URL at 9000.
            database.getEpisodePlayerDao().insertEpisodePlayer(EpisodePlayerEntity(0, 1, url, 42_000))
            database.getEpisodePlayerDao().insertEpisodePlayer(EpisodePlayerEntity(0, 1, otherStream, 7_000))
            database.getEpisodePlayerDao().insertEpisodePlayer(EpisodePlayerEntity(0, 3, url, 9_000))
        }

        // Opening seeks to the position kept for (episode 1, this stream).
        val first = openStopped(play)
        // Exactly 42000 shows the position was taken from the row matching both the episode id and
        // the URL, not from the other two.
        idleUntil { playerOf(first).currentPosition == 42_000L }

        // Played further, then left through the quit sheet: that row only is updated.
        playerOf(first).seekTo(50_000)
        quitThroughTheSheet(first)
        idleUntil { storedPosition(1, url) == 50_000L }
        // The other two rows keep their values, so the write is keyed by both episode and URL.
        assertEquals(7_000L, storedPosition(1, otherStream))
        assertEquals(9_000L, storedPosition(3, url))

        // The next opening resumes there.
        val second = openStopped(play)
        // A second opening resumes at 50000, the value the quit just stored.
        idleUntil { playerOf(second).currentPosition == 50_000L }
    }

    @Test
    fun playedToItsEndTheEpisodeOpensTheRecapAndForgetsItsPosition() {
        api.signIn(context)
        // A copy of the app's intent with program extras added, as when the episode is played from
        // a program day with activity id 5.
        val play = Intent(playIntentOfEpisode2()).putExtra("key_program_type_episode", true).putExtra("extra_key_activity_episode_id", 5)
        val url = play.getStringExtra("extras_media_url")!!
        offMain {
            database.getEpisodePlayerDao().insertEpisodePlayer(EpisodePlayerEntity(0, 2, url, 300))
            database.getEpisodePlayerDao().insertEpisodePlayer(EpisodePlayerEntity(0, 2, "$url?other", 700))
        }
        val player = Robolectric.buildActivity(EpisodeVideoPlayerActivity::class.java, play).setup().get()
        // The stand-in's audio lasts one second: the clock runs until the player reports its end.
        settle(30_000) { shadowOf(player).peekNextStartedActivity() != null }
        val recap = shadowOf(player).nextStartedActivity
        assertEquals(EpisodeRecapActivity::class.java.name, recap.component!!.className)
        assertEquals(2, recap.getParcelableExtra<Episode>("extra_key_episode")!!.id)
        assertEquals(5, recap.getIntExtra("extra_key_activity_episode_id", 0))
        assertTrue(recap.getBooleanExtra("key_program_type_episode", false))
        // Only the row for this URL is deleted; the row for the other stream of the same episode
        // stays at 700.
        idleUntil { storedPosition(2, url) == null }
        assertEquals(700L, storedPosition(2, "$url?other"))
    }

    // ------------------------------------------------------------------------------------------
    // Episode feedback

    /** The recap as the player opens it at the end of the episode. */
    private fun openRecap(episodeId: Int, activityId: Int?): EpisodeRecapActivity {
        // Plays the episode from its detail screen only to obtain the Episode parcel the app
        // builds.
        val detail = openEpisode(episodeId)
        settle { (detail.findViewById<TextView>(R.id.episode_details_title).text ?: "").isNotEmpty() }
        detail.findViewById<View>(R.id.play_button).performClick()
        val episode = shadowOf(detail).nextStartedActivity.getParcelableExtra<Episode>("extras_episode")!!
        val intent = Intent(context, EpisodeRecapActivity::class.java).putExtra("extra_key_episode", episode)
            .putExtra("key_program_type_episode", true)
        // With a null activityId the extra is left out, as when the episode does not belong to a
        // program activity.
        activityId?.let { intent.putExtra("extra_key_activity_episode_id", it) }
        return Robolectric.buildActivity(EpisodeRecapActivity::class.java, intent).setup().get()
    }

    /**
     * Waits for the feedback sheet, presses the given button, and requires the recap to finish
     * with RESULT_OK.
     */
    private fun answer(recap: EpisodeRecapActivity, button: Int) {
        idleUntil { sheet(recap, EpisodeFeedbackBottomSheetFragment::class.java)?.dialog?.isShowing == true }
        sheetButton(sheet(recap, EpisodeFeedbackBottomSheetFragment::class.java)!!, button).performClick()
        idleUntil { recap.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(recap).resultCode)
    }

    /**
     * Flattens the activities of every day of week order=1 and returns the one with the id; first
     * throws if none matches.
     */
    private fun weekActivity(token: String, programId: Int, activityId: Int) =
        api.call("GET", "v1/programs/$programId/week?order=1", token = token).second!!.getAsJsonArray("data")
            .flatMap { it.asJsonObject.getAsJsonArray("activities") }.map { it.asJsonObject }
            .first { it.get("id").asInt == activityId }

    @Test
    fun theRecapFeedbackFinishesTheEpisodeOfItsProgramDay() {
        api.signIn(context)
        val token = token()
        val recap = openRecap(2, 5)
        answer(recap, R.id.dialog_quit_episode_positive_button)
        // The positive answer sets is_good to 1 for episode 2.
        assertEquals(1, api.call("GET", "v1/episodes/2", token = token).second!!.getAsJsonObject("data").get("is_good").asInt)
        // With activity id 5 given, that program activity is marked finished as well.
        assertTrue(weekActivity(token, 1, 5).get("is_finished").asBoolean)
    }

    @Test
    fun aFeedbackWithoutProgramActivityFinishesOnlyTheEpisode() {
        api.signIn(context)
        val token = token()
        val recap = openRecap(3, null)
        answer(recap, R.id.dialog_quit_episode_negative_button)
        // The negative answer records is_good as 0.
        assertEquals(0, api.call("GET", "v1/episodes/3", token = token).second!!.getAsJsonObject("data").get("is_good").asInt)
        // Episode 3 is day 5 of program 2's first week (activity 1005): not marked done.
        assertFalse(weekActivity(token, 2, 1005).get("is_finished").asBoolean)
    }
}
