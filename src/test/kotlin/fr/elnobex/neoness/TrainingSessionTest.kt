/*
 * Drives TrainingActivity sessions under Robolectric against a signed-in ApiStandIn, starting each
 * from TrainingDetailsActivity as a tap on Start would. Time is the paused main looper's clock:
 * pass advances it by whole seconds, so countdowns, exercise timers, rests and the chronometer
 * move only when a test says so. The helpers read the session's place from the activity-scoped
 * TrainingViewModel as a pair of step index and exercise index, and read the screen from the nav
 * destination's entry name. Tests then check what the session started, what the API stored and the
 * shared preferences.
 */
package fr.elnobex.neoness

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingResultsStatisticsActivity
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.ui.training.fragment.TrainingSettingsDialogFragment
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.data.model.Training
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * A timed training session (TrainingActivity) against the API stand-in: started from the training's
 * details, its screens driven by the member's taps and by Robolectric's clock; its results and the
 * feedback sent from them. ExoPlayer cannot play here (its loader thread stops on a class of the
 * extractor that is not on the class path), so videos and sounds never start; the session runs on
 * its own timers, which do not wait for them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TrainingSessionTest {
    /**
     * Recreated and signed in for each test, so programs started or feedback sent do not carry
     * over between tests.
     */
    private lateinit var api: ApiStandIn
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        api = ApiStandIn()
        api.signIn(context)
    }

    @After
    fun tearDown() = api.close()

    /** Opens the training's details with [extras] and taps Start, as a member does; returns the session started. */
    private fun startSession(trainingId: Int, extras: Intent.() -> Unit = {}): ActivityController<TrainingActivity> {
        // setup() brings the details screen to resumed, but its data may still be loading.
        val details = Robolectric.buildActivity(TrainingDetailsActivity::class.java,
            Intent(context, TrainingDetailsActivity::class.java).putExtra("extra_key_training_id", trainingId).apply(extras)).setup()
        var started: Intent? = null
        // The Start tap is repeated every frame until an intent is started, since a tap may start
        // nothing until the details have loaded. Each pass pops the started-activity queue.
        idleUntil {
            details.get().findViewById<View>(R.id.training_details_start_top_button).performClick()
            started = shadowOf(details.get()).nextStartedActivity
            started != null
        }
        // Between activities the system hands over a parcelled copy of the training, which Robolectric does not make.
        val parcel = Parcel.obtain()
        // The training is written to a parcel and read back, so TrainingActivity gets its own copy
        // rather than the object the details screen holds.
        started!!.getParcelableExtra<Training>("extra_key_training")!!.writeToParcel(parcel, 0)
        // Reading restarts at position 0, where the write began.
        parcel.setDataPosition(0)
        started!!.putExtra("extra_key_training", Training.createFromParcel(parcel))
        parcel.recycle()
        // Built from the started intent, including any extras applied above, and set up to
        // resumed.
        return Robolectric.buildActivity(TrainingActivity::class.java, started).setup()
    }

    /** Passes the start countdown, then taps play on the loading screen: the first exercise is shown. */
    private fun TrainingActivity.toFirstExercise() {
        assertEquals("start_training_fragment", dest())
        // Seven seconds take the start screen past its countdown to the loading screen.
        pass(7)
        // Play on the loading screen is tapped only once the training is in the view model.
        idleUntil { vm().training.value != null }
        assertEquals("live_training_load_fragment", dest())
        tap(R.id.live_training_step_player_play_button)
    }

    /**
     * Keyed on the activity, so every call returns the same activity-scoped instance, made by the
     * factory the first time.
     */
    private fun TrainingActivity.vm() =
        ViewModelProvider(this, TrainingViewModel.Factory(this)).get(TrainingViewModel::class.java)

    /**
     * Destinations are compared by resource entry name, such as rest_fragment, so failures read as
     * names. Null when there is no destination.
     */
    private fun TrainingActivity.dest() = Navigation.findNavController(this, R.id.training_nav_host)
        .currentDestination?.id?.let { context.resources.getResourceEntryName(it) }

    /**
     * Pair(1, 0) means step 1, exercise 0: the rest, in training 3.
     */
    private fun TrainingActivity.at() = vm().currentIndices.value

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The chronometer's displayed text, which stays the same while it is stopped.
     */
    private fun TrainingActivity.chrono() = findViewById<Chronometer>(R.id.training_chronometer).text.toString()

    /** The milliseconds the running chronometer counts (its base is now minus the time spent). */
    private fun TrainingActivity.spent() = SystemClock.elapsedRealtime() - findViewById<Chronometer>(R.id.training_chronometer).base

    /**
     * Clicks, then idles without advancing the clock, so the click's immediate effects show but no
     * timer moves.
     */
    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next button of the screen shown (exercise or rest). */
    private fun TrainingActivity.next() =
        tap(if (dest() == "rest_fragment") R.id.rest_player_next_button else R.id.live_training_step_player_next_button)

    /**
     * Advances Robolectric's clock by whole seconds and runs every main-looper task due by then,
     * including each tick of repeating timers.
     */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Converts mm:ss to seconds: "02:57" gives 2 * 60 + 57 = 177. Text without a colon throws.
     */
    private fun seconds(mmss: String) = mmss.split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    /**
     * Lazy, so only tests that query the API log in, and each does so at most once.
     */
    private val token by lazy { api.login("customer@example.com").get("access_token").asString }

    @Test
    fun sessionRunsFromStartThroughRestToResults() {
        // Training 3 as day 1 of program 1 opens it (activity 1): exercises 45 s, 12 reps | rest 60 s | 15 reps, 30 s.
        val session = startSession(3) { putExtra("extra_key_activity_training_id", 1) }
        val a = session.get()
        a.toFirstExercise()
        assertEquals("training_live_fragment", a.dest())
        // The first exercise of the first step.
        assertEquals(Pair(0, 0), a.at())
        assertEquals("Mountain climbers", a.text(R.id.current_exercise_name))
        assertEquals("00:45", a.text(R.id.duration_text_view))

        pass(6 + 45 + 1) // launch countdown, then the exercise's timer; autoplay moves on
        // Autoplay moved on from the timed exercise to the repetition one in the same step.
        assertEquals(Pair(0, 1), a.at())
        assertEquals("Développé couché", a.text(R.id.current_exercise_name))
        assertEquals("12", a.text(R.id.live_training_step_count_text_view))
        pass(30) // counted repetitions wait for the member
        // The index has not changed after 30 s, because a repetition count has no timer.
        assertEquals(Pair(0, 1), a.at())

        a.next()
        // Next from the last exercise of step 0 lands on step 1, the rest, which names the
        // exercise that follows it.
        assertEquals("rest_fragment", a.dest())
        assertEquals(Pair(1, 0), a.at())
        assertEquals("Tirage vertical", a.text(R.id.next_exercise_name_text_view))
        // 61 s outlasts the 60 s rest by one second, and the session moves on to step 2 by itself.
        pass(61)
        assertEquals("training_live_fragment", a.dest())
        assertEquals(Pair(2, 0), a.at())

        a.next()
        assertEquals(Pair(2, 1), a.at())
        // No results yet, because the last exercise is still running.
        assertNull(shadowOf(a).nextStartedActivity)
        // The last exercise is timed: a 6 s launch countdown and its 30 s, then one more second
        // opens the results.
        pass(6 + 30 + 1)

        val results = shadowOf(a).nextStartedActivity
        assertEquals(TrainingResultsStatisticsActivity::class.java.name, results.component?.className)
        val total = results.getStringExtra("extra_key_total_spent_time")!!
        // Each assertion's message is the total itself, so a failure shows the value.
        assertTrue(total, Regex("\\d\\d:\\d\\d").matches(total))
        // 51 s + 30 s waiting + 60 s rest + 36 s, give or take the chronometer's one-second ticks
        assertTrue(total, seconds(total) in 175..179)
        // The training id, the activity id and the training itself are passed on to the results
        // screen.
        assertEquals(3, results.extras!!.getInt("extra_key_training_id"))
        assertEquals(1, results.extras!!.getInt("extra_key_activity_training_id"))
        assertEquals("Cardio brûle-graisses", results.getParcelableExtra<Training>("extra_key_training")!!.name)
    }

    @Test
    fun feedbackFromTheResultsIsStoredWithItsDurationAndActivity() {
        // Program 1 followed from today: its day-1 training 3 (activity 1) opens without the activity, as the current week's do.
        assertEquals(200, api.call("POST", "v1/programs/1/start", "{}", token).first)
        val session = startSession(3)
        val a = session.get()
        a.toFirstExercise()
        // 20 s into the first exercise, before its 45 s timer ends.
        pass(20)
        var results: Intent? = null
        // The loop taps next up to six times and stops at the first tap that starts the results,
        // with 2 s after each tap. From (0, 0), training 3 has five places left, so six taps leave
        // one spare.
        repeat(6) {
            if (results == null) {
                a.next()
                pass(2)
                results = shadowOf(a).nextStartedActivity
            }
        }
        assertNotNull("the last next opens the results", results)
        val total = results!!.getStringExtra("extra_key_total_spent_time")!!

        // The results screen is built from the exact intent the session started.
        val screen = Robolectric.buildActivity(TrainingResultsStatisticsActivity::class.java, results).setup().get()
        assertEquals(total, screen.text(R.id.training_results_total_time_text_view))
        // After setup the results screen holds exactly one bottom sheet; single() fails if there
        // is none or more than one.
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<BottomSheetDialogFragment>().single()
        // The negative button, then the difficult choice, send the feedback as not a good training
        // with the difficult comment.
        sheet.requireView().findViewById<View>(R.id.dialog_quit_training_negative_button).performClick()
        sheet.requireView().findViewById<View>(R.id.layoutDifficult).performClick()
        // The screen finishes once the feedback is sent.
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // The first training on page 1 of the events is the one just done.
        val done = api.call("GET", "v1/users/me/events?page=1", token = token).second!!
            .getAsJsonObject("data").getAsJsonArray("trainings")[0].asJsonObject
        assertEquals(3, done.get("id").asInt)
        val feedback = done.getAsJsonObject("feedback")
        assertFalse(feedback.get("is_good_training").asBoolean)
        assertEquals(context.getString(R.string.training_feedback_comment_difficult), feedback.get("comment").asString)
        // The stored duration equals the results screen's total in seconds: "02:57" must be stored
        // as 177.
        assertEquals(seconds(total), feedback.get("duration").asInt)
        val day1 = api.call("GET", "v1/programs/1/week?order=1", token = token).second!!
            .getAsJsonArray("data")[0].asJsonObject.getAsJsonArray("activities")[0].asJsonObject
        // Sending the feedback also marks the program's day-1 activity as finished.
        assertTrue("activity 1 of the program is finished", day1.get("is_finished").asBoolean)

        // The results' RESULT_OK ends the session too.
        shadowOf(a).receiveResult(results, Activity.RESULT_OK, Intent())
        // isFinishing is read straight after receiveResult, with no idle in between.
        assertTrue(a.isFinishing)
    }

    /** Two taps on next during a rest move on one step only. */
    @Test
    fun aDoubleTapOnNextDuringARestMovesOnOneStep() {
        val a = startSession(3) { putExtra("extra_key_activity_training_id", 1) }.get()
        a.toFirstExercise()
        pass(6 + 45 + 1)
        a.next()
        assertEquals("rest_fragment", a.dest())
        // Both clicks land before the looper runs, as a fast double tap would.
        repeat(2) { a.findViewById<View>(R.id.rest_player_next_button).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // One step on from the rest at (1, 0) is (2, 0); a second move would have reached (2, 1).
        assertEquals(Pair(2, 0), a.at())
    }

    @Test
    fun nextAndPreviousFollowTheStepsAcrossTheBrakeStepAndKeepTheChosenVariant() {
        // Training 1: Squat 45 s, Fente avant 12 reps | rest 60 s | Pompes 15 reps (variant Burpees), Gainage planche 30 s.
        val a = startSession(1).get()
        // Only the start countdown is passed, so the loading screen stays and the carousel can be
        // used before play.
        pass(7)
        idleUntil { a.vm().training.value != null }
        // On the loading screen the member picks Pompes in the carousel and switches it to its variant.
        val carousel = a.findViewById<RecyclerView>(R.id.training_exercise_image_recycler_view)
        // The carousel is laid out by hand at 720×200 px so its view holders exist. Position 2 is
        // the third exercise.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        carousel.layout(0, 0, 720, 200)
        carousel.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Pompes", a.text(R.id.live_training_step_name_text_view))
        // On the loading screen, the switch icon swaps the selected exercise for its variant.
        a.tap(R.id.live_training_loading_switch_icon)
        assertEquals("Burpees", a.text(R.id.live_training_step_name_text_view))
        a.tap(R.id.live_training_step_player_play_button)

        assertEquals(Pair(0, 0), a.at())
        // The first exercise has no previous button: it is INVISIBLE rather than GONE, so it keeps
        // its space in the layout.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.live_training_step_player_previous_button).visibility)

        // The exercise list, opened from the pause, shows the chosen variant, and going back keeps it.
        pass(7) // pause waits for the end of the launch countdown
        a.tap(R.id.live_training_step_player_pause_button)
        a.tap(R.id.pause_exercise_list_button)
        assertEquals("exercise_list_fragment", a.dest())
        val rows = a.findViewById<RecyclerView>(R.id.exercise_list_root_view)
        // 4000 px tall, so every row is laid out and texts() sees them all.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 720, 4000)
        // The message lists the rows' texts, so a failure shows what the list held.
        assertTrue(rows.texts().toString(), "Burpees" in rows.texts() && "Pompes" !in rows.texts())
        // Back from the exercise list returns to the pause screen, not out of the session.
        a.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("pause_fragment", a.dest())
        // The pause screen's pause button resumes play where it stopped.
        a.tap(R.id.pause_player_pause_button)
        assertEquals(Pair(0, 0), a.at())
        a.next()
        assertEquals(Pair(0, 1), a.at())
        a.next()
        assertEquals("rest_fragment", a.dest())
        assertEquals(Pair(1, 0), a.at())
        // The rest names the variant as the next exercise, so the choice holds across steps.
        assertEquals("Burpees", a.text(R.id.next_exercise_name_text_view))

        // Previous from the rest goes back one exercise, to the last of the step before.
        a.tap(R.id.rest_player_previous_button)
        assertEquals("training_live_fragment", a.dest())
        assertEquals(Pair(0, 1), a.at())
        // Fente avant is the last exercise of step 0.
        assertEquals("Fente avant", a.text(R.id.current_exercise_name))

        a.next()
        assertEquals(Pair(1, 0), a.at())
        a.next()
        assertEquals("training_live_fragment", a.dest())
        assertEquals(Pair(2, 0), a.at())
        assertEquals("Burpees", a.text(R.id.current_exercise_name))
        a.next()
        assertEquals(Pair(2, 1), a.at())
        // At (2, 1), the view model's next(false) is null.
        assertNull("the last exercise has no next", a.vm().next(false))

        // Previous from an exercise goes back one exercise in the same step.
        a.tap(R.id.live_training_step_player_previous_button)
        assertEquals("training_live_fragment", a.dest())
        assertEquals(Pair(2, 0), a.at())
        // Still Burpees, so going back keeps the variant.
        assertEquals("Burpees", a.text(R.id.current_exercise_name))
    }

    @Test
    fun pauseStopsTheChronometerAndTimersAndResumeGoesOnFromTheSameTime() {
        val session = startSession(1)
        val a = session.get()
        a.toFirstExercise()
        pass(16) // 6 s launch countdown, then 10 s of Squat's 45
        // 45 − 10 = 35 s left on Squat's timer.
        assertEquals("00:35", a.text(R.id.duration_text_view))
        // The milliseconds spent up to the pause, used as the base for checking the resume.
        val spent = a.spent()

        a.tap(R.id.live_training_step_player_pause_button)
        assertEquals("pause_fragment", a.dest())
        // The pause screen shows the same remaining time in its own spaced format.
        assertEquals("00 : 35", a.text(R.id.duration_text_view))
        val shown = a.chrono()
        pass(30)
        // The chronometer's text does not move during 30 s of pause.
        assertEquals(shown, a.chrono())

        // Quitting asks first; continuing keeps the pause.
        a.tap(R.id.pause_quit_training_button)
        // Quitting opens a confirmation destination whose bottom sheet is a child fragment of the
        // nav host.
        assertEquals("quit_training_bottom_sheet_dialog", a.dest())
        val quit = a.supportFragmentManager.findFragmentById(R.id.training_nav_host)!!.childFragmentManager.fragments
            .filterIsInstance<BottomSheetDialogFragment>().single()
        quit.requireView().findViewById<View>(R.id.dialog_quit_training_negative_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("pause_fragment", a.dest())

        a.tap(R.id.pause_player_pause_button)
        assertEquals("training_live_fragment", a.dest())
        assertEquals(Pair(0, 0), a.at())
        // The player's release on the way takes a few milliseconds of the clock; the 30 s of pause are not counted.
        val resumed = a.spent()
        assertTrue("$spent then $resumed", resumed - spent in 0..999)
        pass(5)
        // Once running again, the chronometer follows the looper clock exactly: 5 s passed add
        // exactly 5000 ms.
        assertEquals(resumed + 5_000, a.spent())
        // 35 − 5 = 30 s left on Squat.
        assertEquals("00:30", a.text(R.id.duration_text_view))

        // A rest paused and resumed goes on with the seconds it had left.
        a.next()
        // Two nexts from Squat: to Fente avant, then to the rest.
        a.next()
        assertEquals("rest_fragment", a.dest())
        pass(20)
        // The seconds left on the rest countdown, shown as a bare number.
        val left = a.text(R.id.count_down_timer_text_view)
        a.tap(R.id.rest_player_pause_button)
        assertEquals("pause_fragment", a.dest())
        pass(30)
        a.tap(R.id.pause_player_pause_button)
        assertEquals("rest_fragment", a.dest())
        assertEquals(Pair(1, 0), a.at())
        // For example, with "40" left, 38 s still shows the rest, so the paused 30 s were not
        // counted. Three more seconds (41 in all) end it.
        pass(left.toLong() - 2)
        assertEquals("rest_fragment", a.dest())
        pass(3)
        assertEquals("training_live_fragment", a.dest())
        assertEquals(Pair(2, 0), a.at())

        // Quitting for good closes the session without results.
        a.tap(R.id.live_training_step_player_pause_button)
        a.tap(R.id.pause_quit_training_button)
        val quitAgain = a.supportFragmentManager.findFragmentById(R.id.training_nav_host)!!.childFragmentManager.fragments
            .filterIsInstance<BottomSheetDialogFragment>().single()
        // The positive button confirms the quit: the activity finishes and no results screen is
        // started.
        quitAgain.requireView().findViewById<View>(R.id.dialog_quit_training_positive_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun autoplayAndSoundTurnedOffInTheSessionSettingsAreStoredAndAutoplayOffWaitsForTheMember() {
        val a = startSession(1).get()
        a.toFirstExercise()
        pass(7)
        a.tap(R.id.live_training_step_player_pause_button)
        a.tap(R.id.pause_training_settings_button)
        // The settings dialog is one level deeper: a child of a fragment inside the nav host.
        val settings = a.supportFragmentManager.findFragmentById(R.id.training_nav_host)!!.childFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<TrainingSettingsDialogFragment>().single()
        val list = settings.requireView().findViewById<RecyclerView>(R.id.training_settings_dialog_recyclerview)
        // The list is laid out by hand so both view holders exist. Row 0 is autoplay, as its title
        // check confirms, and row 1 is sound.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 800)
        val autoplay = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(context.getString(R.string.training_settings_auto_play_title), autoplay.findViewById<TextView>(R.id.holder_training_settings_title).text.toString())
        // One click on each switch turns both off, and the valider button sends them.
        autoplay.findViewById<SwitchCompat>(R.id.holder_training_settings_switch).performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<SwitchCompat>(R.id.holder_training_settings_switch).performClick()
        settings.requireView().findViewById<View>(R.id.training_settings_dialog_valider_button).performClick()
        // The dialog counts as gone once it is being removed or is no longer added.
        idleUntil { settings.isRemoving || !settings.isAdded }

        val stored = api.call("GET", "v1/users/me", token = token).second!!.getAsJsonObject("data").getAsJsonObject("training_settings")
        assertFalse(stored.get("has_autoplay_enabled").asBoolean)
        assertFalse(stored.get("has_sound_enabled").asBoolean)
        val prefs = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("arg_auto_play", true))
        assertFalse(prefs.getBoolean("arg_play_sound", true))
        // isAutoPlay and playExerciseSound are the running session's own flags, updated without
        // restarting it.
        assertFalse(a.isAutoPlay)
        assertFalse(a.playExerciseSound)

        a.tap(R.id.pause_player_pause_button)
        pass(60) // well past the end of Squat's timer
        // With autoplay off, the timer has reached 00:00 and the session is still on Squat.
        assertEquals(Pair(0, 0), a.at())
        assertEquals("00:00", a.text(R.id.duration_text_view))
        a.next()
        assertEquals(Pair(0, 1), a.at())
        a.next()
        assertEquals("rest_fragment", a.dest())
        pass(70) // past the end of the 60 s rest
        // With autoplay off, the rest also waits for the member.
        assertEquals("rest_fragment", a.dest())
        assertEquals(Pair(1, 0), a.at())
        a.next()
        assertEquals(Pair(2, 0), a.at())
    }
}
