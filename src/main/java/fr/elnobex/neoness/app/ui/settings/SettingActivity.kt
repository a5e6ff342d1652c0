/*
 * Hosts the settings navigation graph under a toolbar with an up arrow. It exposes an
 * activity-scoped AuthenticationViewModel to its fragments and lets them set the result returned
 * to the caller through setProfilingUpdated. The last call before finishing wins. If no call is
 * made, the caller gets the default RESULT_CANCELED.
 */
package fr.elnobex.neoness.app.ui.settings

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.viewmodel.AuthenticationViewModel

/**
 * Hosts the settings screens (nav host `setting_nav_host`: SettingFragment, TrainingSettingsFragment,
 * PersonalInfoFragment). Opened for a result from MainActivity and MyAllFavoritesActivity: it
 * finishes with RESULT_OK when the user redid the profiling from here, so the caller reloads the
 * user.
 */
class SettingActivity : AppCompatActivity() {

    /**
     * Used by SettingFragment to clear the tokens on log out.
     */
    internal val authenticationViewModel: AuthenticationViewModel by lazy {
        // Created on first use and scoped to this activity, so every settings fragment receives
        // the same instance.
        ViewModelProvider(this, AuthenticationViewModel.Factory(this)).get(AuthenticationViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.setting_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The result is delivered when the activity finishes, whichever screen it is left from.
     */
    fun setProfilingUpdated(isUpdated: Boolean) {
        // Example: calling with true and then false returns RESULT_CANCELED, because each call
        // overwrites the previous result.
        setResult(if (isUpdated) Activity.RESULT_OK else Activity.RESULT_CANCELED)
    }

    /**
     * Reached when no fragment handled the toolbar's up button (the training settings screen).
     */
    override fun onSupportNavigateUp(): Boolean {
        // Up is treated like back, so both follow the same back handling.
        onBackPressed()
        return true
    }
}
