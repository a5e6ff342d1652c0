/*
 * Drives the training-places step of the profiling flow. It titles the shared chooser layout, asks
 * viewModel to load places, and stores each checkbox change in viewModel.selectedTrainingPlaces.
 * On next, it navigates to the level step and reports the checked places to analytics.
 * Subscriptions are made in onStart and are not removed in onStop; instead, each subscribe call
 * first clears the previous observers, so repeated starts keep one place-list observer and one
 * connectivity observer. Connectivity events open NoNetworkActivity or reload an empty place list.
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

class TrainingPlacesFragment : ProfilingChooserFragment(), LifecycleObserver {

    companion object {

        /**
         * Use this factory method to create a new instance of this fragment.
         *
         * @return A new instance of fragment TrainingPlacesFragment.
         */
        @JvmStatic
        fun newInstance() = TrainingPlacesFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        val firebaseAnalyticsScreenPayload = Bundle()
        firebaseAnalyticsScreenPayload.putString("categorie", "Profiling")
        NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, firebaseAnalyticsScreenPayload)
        // Logs a screen view under category Profiling, then the screen name, on every resume.
        NeonessApplication.analyticsFirebaseScreenTracking("profiling_sport_places")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.chooser_title).setText(R.string.profiling_places_title)
        view.findViewById<MaterialButton>(R.id.next_button).apply {
            setOnClickListener {
                // Navigates before reporting, even when nothing is selected.
                findNavController().navigate(R.id.action_training_places_fragment_to_level_fragment)
                // False entries stay in the map, so this check can pass with no checked place and
                // send an empty list.
                if (!viewModel.selectedTrainingPlaces.isNullOrEmpty()) {
                    val firebaseAnalyticsPayload = ArrayList<MutableMap<String, String>>()
                    var checkedCount = 0
                    viewModel.selectedTrainingPlaces.entries.forEach {
                        val data = it
                        if (data.value) {
                            checkedCount += 1
                            // Checked places are numbered from 1 in iteration order: {X=true,
                            // Y=true} gives [{place1=X}, {place2=Y}].
                            firebaseAnalyticsPayload.add(mutableMapOf("place$checkedCount" to data.key.name))
                        }
                    }
                    NeonessApplication.analyticsFirebaseEvent("profiling_sport_places", firebaseAnalyticsPayload)
                    NeonessApplication.batchTagCollection("user_sport_places", firebaseAnalyticsPayload)
                    NeonessApplication.trackingBatchEvent("profiling_sport_places")
                }
            }
        }
        // Writes true or false per item and re-evaluates the next button over all stored choices.
        adapter.attachItemListener { _, isChecked, item ->
            viewModel.selectedTrainingPlaces[item] = isChecked
            showNextButton(viewModel.selectedTrainingPlaces)
        }
        // Loads on every view creation; the results arrive through the observer set in onStart.
        viewModel.fetchTrainingPlaces()
    }

    override fun onStart() {
        super.onStart()
        subscribeUi()
        subscribeNetworkConnectivity()
    }

    fun subscribeUi() {
        // Clears the observer from an earlier onStart, since onStop does not remove it.
        viewModel.trainingPlaces.removeObservers(this)
        viewModel.trainingPlaces.observe(this) {
            adapter.data = it
            showNextButton(viewModel.selectedTrainingPlaces)
        }
    }

    /**
     * Last connectivity source created; it is kept so the next subscription can detach it, and it
     * is never reset to null.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    /**
     * Subscribe Network Connectivity events.
     *
     */
    fun subscribeNetworkConnectivity() {
        // Detaches the previous instance before replacing it; otherwise its observer would stay
        // attached alongside the new one.
        networkCapabilityLiveData?.removeObservers(this)
        // Requires an attached fragment: a null context makes the cast to ConnectivityManager
        // throw.
        NetworkCapabilityLiveData(
            connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context = context
        ).also { networkCapabilityLiveData = it }.observe(this) { event ->
            when (event) {
                Event.NoConnection -> startActivityForResult(Intent(activity, NoNetworkActivity::class.java), NoNetworkActivity.REQUEST_CODE_NO_NETWORK)
                Event.ConnectionActive -> {
                    val trainingPlaces = viewModel.trainingPlaces.value
                    // Reloads only when a list was delivered and is empty; a null value is left
                    // alone.
                    trainingPlaces?.let {
                        if (it.isEmpty()) viewModel.fetchTrainingPlaces()
                    }
                }
                else -> {}
            }
        }
    }

}
