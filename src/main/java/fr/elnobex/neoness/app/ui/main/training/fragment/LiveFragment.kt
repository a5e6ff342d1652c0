/*
 * Shows a list of live sessions in a RecyclerView fed by LiveViewModel. A tap either opens the
 * item's Facebook link through an ACTION_VIEW intent or navigates to a video player with its
 * stream link. The view model is scoped to the host activity, so fetch results and network events
 * are shared with anything else in that activity using it. onViewCreated wires the adapter and
 * starts the fetch. onStart then styles the host's toolbar, observes the view model's loading and
 * error events to drive the progress bar and toasts, and observes connectivity to redirect to a
 * no-network screen.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.adapter.LiveAdapter
import fr.elnobex.neoness.app.ui.training.NeonessTrainingActivity
import fr.elnobex.neoness.app.viewmodel.LiveViewModel
import fr.elnobex.neoness.data.model.Live
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

class LiveFragment : Fragment(), LiveAdapter.LiveAdapterItemListener {

    /**
     * Created on first use and keyed to the host activity, so repeated onStart calls reuse one
     * instance; reading it while the fragment is detached throws IllegalStateException.
     */
    private val liveViewModel by lazy {
        activity?.let {
            ViewModelProvider(
                    it,
                    LiveViewModel.Factory(it)
            ).get(LiveViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    /**
     * Created with the fragment, so it outlives view recreation; the fragment itself receives item
     * clicks through LiveAdapterItemListener.
     */
    private val liveAdapter: LiveAdapter = LiveAdapter(this)

    /**
     * Replaced on every onStart; the previous instance's observers are removed first so only one
     * connectivity observer stays registered.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView().findViewById<RecyclerView>(R.id.live_recycler_view)) {
            adapter = liveAdapter
            // The count check stops a second LiveItemDecoration from being stacked onto the same
            // RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(LiveAdapter.LiveItemDecoration(context))
            }
        }
        // The fetch starts once per created view, not on every onStart.
        subscribeToLives()
    }

    /**
     * Runs each time the fragment becomes visible again, so the toolbar is restyled and both
     * subscriptions are rebuilt; each subscription clears its earlier observers first.
     */
    override fun onStart() {
        super.onStart()
        initAppBar()
        subscribeUiNetworkState()
        subscribeNetworkConnectivity()
    }

    private fun initAppBar() {
        // Any other host activity gets no toolbar changes; only MainActivity also has its status
        // bar recoloured.
        when (activity) {
            is MainActivity -> {
                (activity as MainActivity).apply {
                    supportActionBar?.apply {
                        title = getString(R.string.live_feature_tool_bar_title)
                        setIcon(null)
                    }

                    initToolBar(findViewById(R.id.tool_bar))
                    changeStatusBarColor(R.color.white_two, true)
                }
            }
            is NeonessTrainingActivity -> {
                (activity as NeonessTrainingActivity).apply {
                    supportActionBar?.apply {
                        title = getString(R.string.live_feature_tool_bar_title)
                        setIcon(null)
                    }

                    initToolBar(findViewById<MaterialToolbar>(R.id.training_toolbar))
                }
            }
        }
    }

    /**
     * Forces a white background, black title and grey back arrow, and hands the arrow's tap to the
     * activity's back handling.
     */
    private fun initToolBar(toolBar: Toolbar) {
        toolBar.setBackgroundColor(ContextCompat.getColor(toolBar.context, android.R.color.white))
        toolBar.setTitleTextColor(ContextCompat.getColor(toolBar.context, android.R.color.black))
        toolBar.setNavigationIcon(R.drawable.ic_back_grey)
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun subscribeToLives() {
        // A null result returns early from the lambda, so the adapter keeps whatever it showed
        // before.
        liveViewModel.fetchLives { lives ->
            liveAdapter.submitData(lives ?: return@fetchLives)
        }
    }

    override fun onCurrentLiveClicked(view: View, data: Live) {
        // facebookLink takes priority: when both links are set, streamLink is ignored, and when
        // neither is set the tap does nothing.
        if (!data.facebookLink.isNullOrEmpty()) {
            // The URL is logged as an analytics click before the viewer is opened.
            NeonessApplication.analyticsFirebaseClickEvent(data.facebookLink)
            val openURL = Intent()
            openURL.data = Uri.parse(data.facebookLink)
            openURL.action = Intent.ACTION_VIEW
            startActivity(openURL)
        } else if (!data.streamLink.isNullOrEmpty()) {

            // The stream URL is passed under the key extras_video_url to the video player activity
            // reached through the navigation graph.
            findNavController().navigate(R.id.action_live_fragment_to_video_player_activity, bundleOf("extras_video_url" to data.streamLink))
        }
    }

    private fun subscribeUiNetworkState() {
        // Clearing earlier observers keeps repeated onStart calls from stacking duplicate handlers
        // on the same LiveData.
        liveViewModel.networkEvent.removeObservers(this)
        liveViewModel.networkEvent.observe(this) { networkEvent ->
            activity?.run {
                when (networkEvent) {
                    NetworkEvent.Success -> {
                        findViewById<ProgressBar>(R.id.live_progress_bar).visibility = View.GONE
                    }
                    NetworkEvent.Loading -> {
                        findViewById<ProgressBar>(R.id.live_progress_bar).visibility = View.VISIBLE
                    }
                    is NetworkEvent.Error -> {
                        findViewById<ProgressBar>(R.id.live_progress_bar).visibility = View.GONE
                        networkEvent.apply {
                            // Errors carrying one of the three generic or empty-data messages only
                            // hide the progress bar; any other message resource is shown as a
                            // toast while the fragment is still added.
                            if (res != R.string.api_error_data_empty_generic_message && res != R.string.api_error_generic_message && res != R.string.network_error_message && activity != null && isAdded)
                                Toast.makeText(requireContext(), this.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    private fun subscribeNetworkConnectivity() {
        networkCapabilityLiveData?.removeObservers(this)
        networkCapabilityLiveData = NetworkCapabilityLiveData(
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                context
        )
        networkCapabilityLiveData?.observe(this, Observer { networkEvent ->
            if (networkEvent == NetworkCapabilityLiveData.Event.NoConnection)
                // Inside MainActivity the no-network screen is a navigation destination with slide
                // animations; in any other host it is a separate activity started for a result
                // with NoNetworkActivity's request code.
                if (activity is MainActivity)
                    findNavController().navigate(
                            R.id.no_network_fragment,
                            null,
                            navOptions {
                                anim {
                                    enter = R.anim.enter_from_right
                                    exit = R.anim.exit_to_left
                                    popEnter = R.anim.enter_from_left
                                    popExit = R.anim.exit_to_right
                                }
                            })
                else
                    startActivityForResult(
                            Intent(activity, NoNetworkActivity::class.java),
                            NoNetworkActivity.REQUEST_CODE_NO_NETWORK
                    )
        })
    }
}
