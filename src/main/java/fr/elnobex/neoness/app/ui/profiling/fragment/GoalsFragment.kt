/*
 * Runs the goals step of profiling on the chooser layout inherited from ProfilingChooserFragment.
 * It marks goals_fragment as the activity's current destination and fills the inherited adapter
 * with goals fetched by the shared view model. Ticking an item records its state in
 * viewModel.selectedGoals and refreshes the next button. The next button reports checked goals to
 * Firebase and Batch, then goes to the motivation step. Each onStart re-subscribes to goals and to
 * network state; a lost connection opens NoNetworkActivity, and a restored one refetches an empty
 * goal list.
 */
package fr.elnobex.neoness.app.ui.profiling.fragment

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.profiling.adapter.attachItemListener
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

/**
 * Profiling step where the user picks goals.
 */
class GoalsFragment : ProfilingChooserFragment(), LifecycleObserver {

    companion object {
        @JvmStatic
        fun newInstance(): GoalsFragment {
            return GoalsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        val viewParams = Bundle()
        viewParams.putString("categorie", "Profiling")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", viewParams)

        NeonessApplication.analyticsFirebaseScreenTracking("profiling_goals")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as ProfilingActivity).currentDestination?.id = R.id.goals_fragment
        (activity as ProfilingActivity).updateActionBarIcon()

        val title = view.findViewById<AppCompatTextView>(R.id.chooser_title)
        title.setText(R.string.profiling_goals_title)

        val nextButton = view.findViewById<MaterialButton>(R.id.next_button)
        nextButton.setOnClickListener {

            /**
             * Event Firebase et Batch
             */
            if (!viewModel.selectedGoals.isNullOrEmpty()) {
                // The counter numbers checked goals only: {A:true, B:false, C:true} yields goal1=A
                // and goal2=C.
                var counter = 0
                val firebaseParams = mutableListOf<Map<String, String>>()
                for ((key, value) in viewModel.selectedGoals) {
                    if (value) {
                        counter += 1
                        firebaseParams.add(
                            mutableMapOf(
                                "goal$counter" to "${key.name}"
                            )
                        )
                    }
                }

                NeonessApplication.analyticsFirebaseEvent("profiling_goals", firebaseParams)
                // The same list of maps is reused as the Batch tag collection.
                NeonessApplication.batchTagCollection("user_profiling_goal", firebaseParams)

                NeonessApplication.trackingBatchEvent("profiling_goals")
            }

            findNavController().navigate(R.id.action_goals_fragment_to_motivation_fragment)
        }

        // Both ticks and unticks are written, so unticked goals stay in the map with false rather
        // than being removed.
        adapter.attachItemListener { _, checked, item ->
            viewModel.selectedGoals[item] = checked
            showNextButton(viewModel.selectedGoals)
        }

        // The fetch starts on each view creation; its result arrives through the goals observer
        // set up in subscribeUi.
        viewModel.fetchGoals()
    }

    override fun onStart() {
        super.onStart()
        subscribeUi()
        subscribeNetworkConnectivity()
    }

    fun subscribeUi() {
        // Removing observers first keeps repeated onStart calls from registering duplicate goal
        // observers.
        viewModel.goals.removeObservers(this)
        viewModel.goals.observe(this, Observer { goals ->
            adapter.data = goals
            // Button state is recomputed after new data, so a selection kept in the view model is
            // reflected once the list reloads.
            showNextButton(viewModel.selectedGoals)
        })
    }

    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    /**
     * Check the network connection status and launch NoNetworkActivity if no connection
     * available
     */
    fun subscribeNetworkConnectivity() {
        // The this. prefix separates the field from the local of the same name declared just
        // below.
        this.networkCapabilityLiveData?.removeObservers(this)
        val networkCapabilityLiveData = NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context
        )
        this.networkCapabilityLiveData = networkCapabilityLiveData

        networkCapabilityLiveData.observe(this, Observer {
            when (it) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    startActivityForResult(Intent(activity as Context, NoNetworkActivity::class.java), NoNetworkActivity.REQUEST_CODE_NO_NETWORK)
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    // Refetches only when a list was loaded and came back empty; a null value,
                    // meaning no result yet, does not compare equal to true.
                    if (viewModel.goals.value?.isEmpty() == true) {
                        viewModel.fetchGoals()
                    }
                }
            }
        })
    }
}
