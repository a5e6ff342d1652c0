/*
 * Runs the motivations step of the profiling flow on top of the shared chooser grid. It fills the
 * grid from the view model's motivations list and records each check or uncheck in
 * viewModel.selectedMotivations. The next button navigates to the sports step and reports the
 * checked motivations to analytics. The list and connectivity observers are removed and attached
 * again on every onStart, so coming back to the screen never stacks them. Losing the connection
 * opens NoNetworkActivity for a result, and getting it back refetches only when the loaded list is
 * empty.
 */
package fr.elnobex.neoness.app.ui.profiling.fragment

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.profiling.adapter.attachItemListener
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData.Event

/**
 * Profiling step where the user picks what motivates them (`v1/motivations`), between the goals
 * and the sports steps.
 */
class MotivationsFragment : ProfilingChooserFragment(), LifecycleObserver {

    companion object {
        @JvmStatic
        fun newInstance() = MotivationsFragment()
    }

    private var networkLiveData: NetworkCapabilityLiveData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Two screen events are sent on every resume: first the generic screen-view event with
        // category "Profiling", then the named screen "profiling_motivations".
        val firebaseAnalyticsScreenPayload = Bundle()
        firebaseAnalyticsScreenPayload.putString("categorie", "Profiling")
        NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, firebaseAnalyticsScreenPayload)
        NeonessApplication.analyticsFirebaseScreenTracking("profiling_motivations")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.chooser_title).setText(R.string.profiling_motivations_title)
        view.findViewById<MaterialButton>(R.id.next_button).apply {
            setOnClickListener {
                // The tracking below runs after the navigation call and reads only the shared view
                // model, not this fragment's views.
                findNavController().navigate(R.id.action_motivation_fragment_to_sports_fragment)
                if (!viewModel.selectedMotivations.isNullOrEmpty()) {
                    // Only checked motivations advance the counter, so keys have no gaps.
                    val firebaseAnalyticsPayload = ArrayList<MutableMap<String, String>>()
                    // Example: with the selection {A=true, B=false, C=true}, the payload is
                    // [{motivation1=A}, {motivation2=C}], in the map's iteration order.
                    var checkedCount = 0
                    viewModel.selectedMotivations.entries.forEach {
                        if (it.value) {
                            checkedCount += 1
                            firebaseAnalyticsPayload.add(mutableMapOf("motivation$checkedCount" to it.key.name))
                        }
                    }
                    // The same list of single-entry maps goes to the Firebase event and to the
                    // "user_motivations" tag collection. The tracking event after them carries no
                    // data.
                    NeonessApplication.analyticsFirebaseEvent("profiling_motivations", firebaseAnalyticsPayload)
                    NeonessApplication.batchTagCollection("user_motivations", firebaseAnalyticsPayload)
                    NeonessApplication.trackingBatchEvent("profiling_motivations")
                }
            }
        }
        // Unchecking stores false instead of removing the entry.
        adapter.attachItemListener { _, isChecked, item ->
            viewModel.selectedMotivations[item] = isChecked
            // This runs after every toggle, so unchecking the last checked card hides the button
            // again.
            showNextButton(viewModel.selectedMotivations)
        }
        // A fetch starts on every view creation, and its result arrives through the motivations
        // LiveData observed in subscribeUi.
        viewModel.fetchMotivations()
    }

    override fun onStart() {
        super.onStart()
        subscribeUi()
        subscribeNetworkConnectivity()
    }

    fun subscribeUi() {
        // The observer is tied to the fragment's lifecycle and stays registered until the fragment
        // is destroyed, so removing it first keeps one observer when onStart runs again.
        viewModel.motivations.removeObservers(this)
        viewModel.motivations.observe(this) {
            adapter.data = it
            // The selection can outlive the list, for example when coming back from the sports
            // step, so the button state is refreshed with each new list.
            showNextButton(viewModel.selectedMotivations)
        }
    }

    /**
     * Opens NoNetworkActivity when the connection is lost; refetches an empty list once it is
     * back.
     */
    fun subscribeNetworkConnectivity() {
        // A new NetworkCapabilityLiveData is built on every start, and the previous one, if any,
        // first loses this fragment's observer.
        networkLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(
            connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context = context
        ).also { networkLiveData = it }.observe(this) { event ->
            when (event) {
                // NoNetworkActivity opens for a result under REQUEST_CODE_NO_NETWORK on every
                // NoConnection event.
                Event.NoConnection -> startActivityForResult(Intent(activity, NoNetworkActivity::class.java), NoNetworkActivity.REQUEST_CODE_NO_NETWORK)
                Event.ConnectionActive -> {
                    // A null value (nothing loaded yet) triggers nothing here. Only a loaded but
                    // empty list starts a new fetch.
                    viewModel.motivations.value?.let {
                        if (it.isEmpty()) viewModel.fetchMotivations()
                    }
                }
                else -> {}
            }
        }
    }
}
