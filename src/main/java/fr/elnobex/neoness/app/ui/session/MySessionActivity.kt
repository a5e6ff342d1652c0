package fr.elnobex.neoness.app.ui.session

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.session.adapter.SessionAdapter
import fr.elnobex.neoness.app.ui.session.fragment.RemoveSessionFragment
import fr.elnobex.neoness.app.viewmodel.SessionViewModel
import fr.elnobex.neoness.data.model.UserSession
import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * Activity to list and manage the user sessions
 */
class MySessionActivity : AppCompatActivity(), RemoveSessionFragment.OnRemoveListener {

    /**
     * Must be assigned by initRecyclerView before any fetch callback runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionAdapter: SessionAdapter

    /**
     * Built on first access, with this activity as owner, so the same view model is returned for
     * this activity until it finishes.
     */
    private val viewModel: SessionViewModel by lazy {
        ViewModelProvider(this, SessionViewModel.Factory(this)).get(SessionViewModel::class.java)
    }

    // Result launcher for opening a new activity to add a session
    private val activityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Check if the code is OK in result
            if (it.resultCode == Activity.RESULT_OK) {
                // Once done, get the current list of user sessions
                subscribeUserSession()
            }
        }

    /**
     * Runs on every resume, including the return from NewSessionActivity, so each return is
     * tracked again.
     */
    override fun onResume() {
        super.onResume()
        // Track the screen view for analytics
        val params = Bundle()
        params.putString("reservation_categorie", "Duopass")
        NeonessApplication.analyticsFirebaseScreenTracking("reservation", params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_session)

        // Init toolbar and go back onBackPressed
        findViewById<MaterialToolbar>(R.id.session_toolbar)
            .setNavigationOnClickListener { onBackPressed() }

        // Bind the next button to start NewSessionActivity
        findViewById<MaterialButton>(R.id.session_next_button)
            .setOnClickListener {
                // The list is fetched again only if the launched screen returns RESULT_OK; on
                // cancel the current rows stay.
                activityResult.launch(Intent(this, NewSessionActivity::class.java))
            }

        // Order matters: the adapter has to exist before subscribeUserSession, whose callback
        // writes sessionAdapter.data.
        initRecyclerView()
        subscribeUserSession()
        // The observer only receives events while the activity is at least started, and then gets
        // the latest value first.
        observeNetworkEvent()
    }

    /**
     * Init the recycler view of user sessions
     */
    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.session_recycler_view)

        sessionAdapter =
            SessionAdapter(object : SessionAdapter.OnSessionListener {
                // Bind remove action for a UserSession
                override fun onDelete(userSession: UserSession) {
                    // Open the remove session fragment
                    RemoveSessionFragment.newInstance(userSession)
                        .show(supportFragmentManager, "RemoveSessionFragment")
                }
            })
        recyclerView.adapter = sessionAdapter
        // Add decoration for the recycler view to apply paddings for view holders
        if (recyclerView.itemDecorationCount == 0) {
            // The count check stops a second decoration from stacking the offsets if this runs
            // again on the same view.
            recyclerView.addItemDecoration(SessionAdapter.Decoration())
        }
    }

    /**
     * Fetch the list of user sessions to display
     */
    private fun subscribeUserSession() {
        // A null result is shown as an empty list. toMutableList copies, so removeSession later
        // edits the adapter's copy, not the fetched list.
        viewModel.fetchUserSession {
            // Update the adapter data
            sessionAdapter.data = it?.toMutableList() ?: mutableListOf()
        }
    }

    /**
     * Observe in progress network event
     */
    private fun observeNetworkEvent() {
        viewModel.networkEvent.observe(this, Observer {
            when (it) {
                // Update progress view to display or hide progress
                is NetworkEvent.Loading -> {
                    findViewById<ProgressBar>(R.id.session_progress_bar).visibility = View.VISIBLE
                }
                is NetworkEvent.Success -> {
                    findViewById<ProgressBar>(R.id.session_progress_bar).visibility = View.GONE
                }
                is NetworkEvent.Error -> {
                    findViewById<ProgressBar>(R.id.session_progress_bar).visibility = View.GONE
                    // no floating error display for some API error
                    if (it.res != R.string.api_error_data_empty_generic_message) {
                        if (it.res != R.string.api_error_generic_message) {
                            if (it.res != R.string.network_error_message) {
                                // Reached only when the error is none of the three generic
                                // messages above; those hide the progress bar with no toast.
                                Toast.makeText(this, it.res, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                is NetworkEvent.ApiMessage -> {
                    findViewById<ProgressBar>(R.id.session_progress_bar).visibility = View.GONE
                    // Shows the message text sent with the event rather than a string resource.
                    Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Implement [RemoveSessionFragment.OnRemoveListener]
     */
    override fun onRemove(session: UserSession?) {
        // A null session is ignored. The row is removed only when the delete call reports success.
        session?.let {
            // Call the remove session API
            viewModel.deleteUserSession(it.id) { removed ->
                if (removed) {
                    // On success remove, remove it also in the recycler view adapter
                    sessionAdapter.removeSession(session)
                }
            }
        }
    }
}
