/*
 * Shows the new-session layout, registers the activity as an observer of its own lifecycle, and
 * lazily supplies a SessionViewModel built with this activity's factory.
 */
package fr.elnobex.neoness.app.ui.session

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.viewmodel.SessionViewModel

/**
 * Activity to add a new session
 */
class NewSessionActivity : AppCompatActivity(), LifecycleObserver {

    /**
     * Built on first access through SessionViewModel.Factory, and public, so code outside this
     * class can reach the same instance.
     */
    val sessionViewModel: SessionViewModel by lazy {
        ViewModelProvider(this, SessionViewModel.Factory(this)).get(SessionViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_session)
        lifecycle.addObserver(this)
    }
}
