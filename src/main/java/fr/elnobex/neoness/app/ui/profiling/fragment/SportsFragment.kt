/*
 * Drives the sports step of the profiling flow. It titles the shared chooser layout, asks
 * viewModel to load sports, and records each checkbox change in viewModel.selectedSports. On next,
 * it navigates to the places step and reports the checked sports to analytics. onStart subscribes
 * to the sports list and to network events, and onStop removes both, so updates reach the fragment
 * only while it is started.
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

class SportsFragment : ProfilingChooserFragment(), LifecycleObserver {

    companion object {

        /**
         * Use this factory method to create a new instance of this fragment.
         *
         * @return A new instance of fragment SportsFragment.
         */
        @JvmStatic
        fun newInstance() = SportsFragment()
    }

    /**
     * Connectivity source built in each onStart; onStop detaches it and sets it back to null, so
     * every start gets a fresh instance.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        val firebaseAnalyticsScreenPayload = Bundle()
        firebaseAnalyticsScreenPayload.putString("categorie", "Profiling")
        // Logs a screen view tagged with category Profiling, then the screen name; this runs on
        // every resume, including a return from NoNetworkActivity.
        NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, firebaseAnalyticsScreenPayload)
        NeonessApplication.analyticsFirebaseScreenTracking("profiling_sports")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.chooser_title).setText(R.string.profiling_sports_title)
        view.findViewById<MaterialButton>(R.id.next_button).apply {
            setOnClickListener {
                // Navigation comes first and happens whether or not anything is selected; the
                // reporting below only reads the map.
                findNavController().navigate(R.id.action_sports_fragment_to_places_fragment)
                // Unchecked items stay in the map as false, so a non-empty map can still hold no
                // checked sport, and then an empty list is sent.
                if(!viewModel.selectedSports.isNullOrEmpty()) {
                    val firebaseAnalyticsPayload = ArrayList<MutableMap<String, String>>()
                    var checkedCount = 0
                    viewModel.selectedSports.entries.forEach {
                        val data = it
                        if (data.value) {
                            checkedCount += 1
                            // Only true entries are numbered, from 1 in map iteration order:
                            // {A=true, B=false, C=true} gives [{sport1=A}, {sport2=C}].
                            firebaseAnalyticsPayload.add(mutableMapOf("sport$checkedCount" to data.key.name))
                        }
                    }
                    NeonessApplication.analyticsFirebaseEvent("profiling_sports", firebaseAnalyticsPayload)
                    NeonessApplication.batchTagCollection("user_sports", firebaseAnalyticsPayload)
                    NeonessApplication.trackingBatchEvent("profiling_sports")
                }
            }
        }
        // A toggle stores false rather than removing the key, then re-evaluates the next button
        // over the whole map.
        adapter.attachItemListener { _, isChecked, item ->
            viewModel.selectedSports[item] = isChecked
            showNextButton(viewModel.selectedSports)
        }
        viewModel.fetchSports()
    }

    override fun onStart() {
        super.onStart()
        subscribeUi()
        subscribeNetworkConnectivity()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the re-subscription in onStart; without it each start would add one more
        // observer.
        viewModel.sports.removeObservers(this)
        networkCapabilityLiveData?.removeObservers(this)
        networkCapabilityLiveData = null
    }

    fun subscribeUi() {
        // Each emission replaces the adapter data and re-checks the next button against the
        // selections already stored.
        viewModel.sports.observe(this) {
            adapter.data = it
            showNextButton(viewModel.selectedSports)
        }
    }

    /**
     * Subscribe Network Connectivity events.
     *
     */
    fun subscribeNetworkConnectivity() {
        // Requires an attached fragment: with a null context the cast to ConnectivityManager
        // throws.
        NetworkCapabilityLiveData(
            connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context = context
        ).also { networkCapabilityLiveData = it }.observe(this) { event ->
            when (event) {
                Event.NoConnection -> startActivityForResult(Intent(activity, NoNetworkActivity::class.java), NoNetworkActivity.REQUEST_CODE_NO_NETWORK)
                Event.ConnectionActive -> {
                    val sports = viewModel.sports.value
                    // A null value means no list has arrived yet, so only an already delivered
                    // empty list triggers a reload.
                    sports?.let {
                        if (it.isEmpty()) viewModel.fetchSports()
                    }
                }
                else -> {}
            }
        }
    }

}
