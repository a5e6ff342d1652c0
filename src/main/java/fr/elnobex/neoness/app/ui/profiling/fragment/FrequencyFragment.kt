/*
 * Runs the profiling step where the user swipes a ViewPager of frequency pages. The page index is
 * stored as the training frequency in the view model that the profiling activity shares. When the
 * view is created, the pager is wired to the adapter, which also acts as its page transformer. The
 * pager then opens on the user's stored training count, or on 2. The next button goes to the
 * calendar step and reports the chosen frequency to Firebase and Batch. Each onStart replaces the
 * network observer so that a lost connection opens NoNetworkActivity.
 */
package fr.elnobex.neoness.app.ui.profiling.fragment

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.profiling.adapter.FrequencyAdapter
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

import kotlin.math.roundToInt

/**
 * Profiling step where the user picks a training frequency.
 */
class FrequencyFragment : Fragment(), LifecycleObserver {

    companion object {
        @JvmStatic
        fun newInstance(): FrequencyFragment {
            return FrequencyFragment()
        }
    }

    /**
     * Resolved lazily on first use because the activity is only reachable once attached; reading
     * it while detached throws, and it is the activity's shared profiling view model, so every
     * step reads and writes the same state.
     */
    private val viewModel by lazy {
        (activity as? ProfilingActivity)?.profilingViewModel
        ?: throw IllegalStateException("Activity is not attached")
    }

    private val frequencyAdapter = FrequencyAdapter()

    private var networkLiveData: NetworkCapabilityLiveData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    /**
     * Envoi uniquement le ScreenTracking de navigation
     */
    override fun onResume() {
        super.onResume()

        val viewParams = Bundle()
        viewParams.putString("categorie", "Profiling")
        // Every resume sends two screen-tracking calls: a generic screen_view carrying the
        // category bundle, then the step-specific screen name.
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", viewParams)

        NeonessApplication.analyticsFirebaseScreenTracking("profiling_training_frequency")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_frequency, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val frequencePager = view.findViewById<ViewPager>(R.id.frequency_pager)
        frequencePager.adapter = frequencyAdapter
        // Keeps up to 8 pages on each side laid out, so the neighbours made visible by the
        // negative margin are already drawn while scrolling.
        frequencePager.offscreenPageLimit = 8

        /**
         * Negative margin so the neighbouring pages show beside the current one
         */
        val pageWidth = frequencePager.resources.displayMetrics.widthPixels
        // Example: on a screen 1080 px wide the margin is -594 px, so adjacent pages overlap by
        // more than half the screen width.
        frequencePager.pageMargin = -(pageWidth * 0.55).roundToInt()

        // Passing true makes the pager draw pages from last to first while the adapter transforms
        // each page during scrolling.
        frequencePager.setPageTransformer(true, frequencyAdapter)
        frequencePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The page index is used directly as the frequency, so swiping to page 3 stores 3.
                viewModel.frequency = position
            }
        })

        // Falls back to 2 when there is no user or no stored count; the value is set before
        // setCurrentItem, so the onPageSelected write caused by that call stores the same number.
        viewModel.frequency = viewModel.user.value?.user?.numberOfTrainings ?: 2 // Standard
        frequencePager.setCurrentItem(viewModel.frequency)

        val nextButton = view.findViewById<MaterialButton>(R.id.frequency_next_button)
        nextButton.setOnClickListener {
            // Navigation runs first; both tracking calls below still read viewModel.frequency as
            // it stands at click time.
            findNavController().navigate(R.id.action_frequency_fragment_to_calendar_fragment)

            // Firebase receives a list holding one map keyed "frequency", while Batch gets the
            // same value under "user_frequency".
            val firebaseParams = mutableListOf<Map<String, String>>()
            firebaseParams.add(
                mutableMapOf(
                    "frequency" to viewModel.frequency.toString()
                )
            )
            NeonessApplication.analyticsFirebaseEvent("profiling_training_frequency", firebaseParams)

            val batchParams = mutableMapOf(
                "user_frequency" to viewModel.frequency.toString()
            )
            val tag: MutableList<MutableMap<String, String>> = mutableListOf(batchParams)
            NeonessApplication.trackingBatchEventwithData("profiling_training_frequency", tag)
        }
    }

    override fun onStart() {
        super.onStart()
        subscribeNetworkConnectivity()
    }

    /**
     * Check the network connection status and launch NoNetworkActivity if no connection
     * available
     */
    fun subscribeNetworkConnectivity() {
        // Drops the previous instance's observers so that repeated onStart calls do not stack
        // network observers.
        networkLiveData?.removeObservers(this)
        // Needs an attached context, since a null context makes the cast to a non-null
        // ConnectivityManager throw.
        val networkCapabilityLiveData = NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context
        )
        networkLiveData = networkCapabilityLiveData

        networkCapabilityLiveData.observe(this, Observer {
            when (it) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    // Only NoConnection triggers a reaction; every other event falls into the
                    // empty branch.
                    startActivityForResult(Intent(activity as Context, NoNetworkActivity::class.java), NoNetworkActivity.REQUEST_CODE_NO_NETWORK)
                }
                else -> { }
            }
        })
    }
}
