/*
 * Hosts a training session: it loads the training from the network or from the local database
 * depending on an intent flag, keeps the screen on, and runs a global chronometer that other code
 * can start, pause and read through public methods. The chronometer's state lives in isStarted and
 * totalTime, where totalTime stores elapsed time as a negative offset so that a pause followed by
 * a start continues the count instead of restarting it. The auto play and sound flags are copied
 * from UserViewModel once at creation. Back presses are dispatched on the type of fragment found
 * in the navigation host.
 */
package fr.elnobex.neoness.app.ui.training

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.analytics.FirebaseAnalytics
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.training.fragment.ExerciseListFragment
import fr.elnobex.neoness.app.ui.training.fragment.LiveTrainingFragment
import fr.elnobex.neoness.app.ui.training.fragment.PauseFragment
import fr.elnobex.neoness.app.ui.training.fragment.RestFragment
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * This activity uses 2 view models.
 * 1. TrainingViewModel : which loads the training details and moves through its exercises.
 * 2. UserViewModel : which provides the user's training settings (auto play, sound).
 */
class TrainingActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_KEY_TRAINING_ID = "extra_key_training_id"
        const val TIME_UNIT = "time"
        const val RESPIRATIONS_UNIT = "Respirations"
    }

    /**
     * True while the chronometer runs; it makes repeated start or pause calls no-ops.
     */
    private var isStarted: Boolean = false
    /**
     * Holds base minus now at the last pause, so it is zero or negative: pausing after 90 s of
     * running stores about -90000 ms.
     */
    private var totalTime = 0L
    var training: Training? = null

    internal val trainingViewModel by lazy {
        ViewModelProvider(this, TrainingViewModel.Factory(this))
                .get(TrainingViewModel::class.java)
    }
    internal val userViewModel by lazy {
        ViewModelProvider(this, UserViewModel.Factory(this))
                .get(UserViewModel::class.java)
    }

    /**
     * flag to check if activity was started with network available or not
     */
    private var isNetworkAvailable = true
    /**
     * Overwritten in onCreate from UserViewModel, so a settings change made during the session is
     * not picked up by these fields.
     */
    var isAutoPlay = true
    var playExerciseSound = true
    var isPauseState = false
    var isCurrentExerciseSwitchUpdatedOnExerciseListing = false

    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString("categorie", "Activités")
        bundle.putString("sous_categorie", "Trainings")
        NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the layout is set, so the flags already hold the user's settings when any
        // content view exists.
        isAutoPlay = userViewModel.isAutoPlay()
        playExerciseSound = userViewModel.isPlaySound()

        // Kept for the whole activity lifetime and cleared again in onDestroy.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_training)

        setSupportActionBar(findViewById(R.id.training_toolbar))
        // A missing network extra counts as online, which selects the network fetch below.
        isNetworkAvailable = intent.extras?.getBoolean("arg_network") ?: true

        // get training data through bundle
        if (intent != null && intent.hasExtra("extra_key_training")) {
            // The non-null cast requires this extra to be a Training object and fails otherwise.
            training = intent.extras?.get("extra_key_training") as Training
        }

        findViewById<Toolbar>(R.id.training_toolbar).title = null
        title = null

        // Subscribing before the load starts lets error events from that load reach the toast
        // handler.
        subscribeAppEvent()
        //Get the training id from the caller and fetch the training details
        intent.extras?.let {
            // getInt returns 0 when the id extra is absent.
            val trainingId = it.getInt(EXTRA_KEY_TRAINING_ID)
            if (isNetworkAvailable) {
                trainingViewModel.fetchTrainingDetails(trainingId)
            } else {
                trainingViewModel.getTrainingFromDB(trainingId)
            }
        }

    }

    override fun onNavigateUp(): Boolean {
        return findNavController(R.id.training_nav_host).navigateUp()
    }

    fun startChronoIfNeeded(textColor : Int) {
        if (!isStarted) {
            val chronometer = findViewById<Chronometer>(R.id.training_chronometer)
            // Moves the base back by the saved elapsed time: with totalTime at -90000 the base
            // becomes now minus 90 s and the display resumes at 01:30.
            chronometer.base = SystemClock.elapsedRealtime() + totalTime
            chronometer.start()
            // The color is applied only when the chronometer actually starts, not when it is
            // already running.
            chronometer.setTextColor(chronometer.getCompatColor(textColor))
            isStarted = true
        }
    }

    fun pauseChronometer(textColor: Int = android.R.color.transparent, isShowChronometer: Boolean = true) {
        // Visibility is applied on every call, even when the chronometer is already stopped.
        if(isShowChronometer) findViewById<Chronometer>(R.id.training_chronometer).visibility = View.VISIBLE else findViewById<Chronometer>(R.id.training_chronometer).visibility = View.GONE
        if (isStarted) {
            // Saves the elapsed time as a negative offset that the start methods add back to the
            // base.
            totalTime = findViewById<Chronometer>(R.id.training_chronometer).base - SystemClock.elapsedRealtime()
            findViewById<Chronometer>(R.id.training_chronometer).stop()
            findViewById<Chronometer>(R.id.training_chronometer).setTextColor(getCompatColor(textColor))
            isStarted = false
        }
    }

    // Stops only the chronometer, without changing its visibility or color
    fun pauseOnlyChronometer() {
        // Same time-saving step as pauseChronometer, so the start methods can resume from it.
        if (isStarted) {
            totalTime = findViewById<Chronometer>(R.id.training_chronometer).base - SystemClock.elapsedRealtime()
            findViewById<Chronometer>(R.id.training_chronometer).stop()
            isStarted = false
        }
    }

    // Resumes only the chronometer, without changing its color
    fun startOnlyChronometer() {
        if (!isStarted) {
            val chronometer = findViewById<Chronometer>(R.id.training_chronometer)
            // Same base arithmetic as startChronoIfNeeded, which keeps both start paths consistent
            // with the saved offset.
            chronometer.base = SystemClock.elapsedRealtime() + totalTime
            chronometer.start()
            isStarted = true
        }
    }

    fun getGlobalTimerSpentTime(): String {
        // Returns the displayed text in the chronometer's own format, such as 01:30, not a number
        // of milliseconds.
        return findViewById<Chronometer>(R.id.training_chronometer).text.toString()
    }

    private fun subscribeAppEvent() {
        // observe app network state
        trainingViewModel.networkStates.observe(this, { event ->
            when (event) {
                is NetworkEvent.Loading -> {
                }
                is NetworkEvent.Success -> {
                }
                is NetworkEvent.Error -> {
                    // The two generic error messages are not toasted; every other error resource
                    // is shown briefly.
                    if (event.res != R.string.api_error_data_empty_generic_message && event.res != R.string.api_error_generic_message) {
                        Toast.makeText(this, event.res, Toast.LENGTH_SHORT).show()
                    }
                }
                is NetworkEvent.ApiMessage -> {
                }
            }
        })
    }

    /**
     * The cast throws if the host container holds a fragment that is not a NavHostFragment.
     */
    private fun getNavHostFragment() = supportFragmentManager.findFragmentById(R.id.training_nav_host) as NavHostFragment

    override fun onBackPressed() {
        // Every child fragment is checked, and each one that matches a branch runs its action;
        // null entries are skipped.
        for (fragment in getNavHostFragment().childFragmentManager.fragments) {
            if (fragment == null) {
                continue
            }
            when (fragment) {
                is LiveTrainingFragment -> {
                    // Leaving the live exercise clears the pause flag and steps the training back
                    // before the screen is popped.
                    isPauseState = false
                    trainingViewModel.previous()
                    super.onBackPressed()
                }
                is RestFragment -> {
                    // A rest screen also steps the training back before being popped, but leaves
                    // the pause flag unchanged.
                    trainingViewModel.previous()
                    super.onBackPressed()
                }
                is ExerciseListFragment -> {
                    // The exercise list updates the training before it is popped.
                    fragment.updateTraining()
                    super.onBackPressed()
                }
                is PauseFragment -> {
                    isCurrentExerciseSwitchUpdatedOnExerciseListing = false
                    // From the pause screen, back resumes play through the fragment's own play
                    // handler instead of leaving.
                    fragment.onPlayButtonClick()
                }
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the flag added in onCreate so the screen-on request ends with the activity.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }

}
