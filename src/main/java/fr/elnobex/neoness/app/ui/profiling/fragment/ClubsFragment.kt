/*
 * Shows a paged two-column grid of clubs during profiling, lets the user tick clubs, and saves the
 * choice. The ticked clubs live in the activity's ProfilingViewModel as selectedClubs. The adapter
 * callback edits that list, hands the adapter a copy of it, and lets showButton decide whether the
 * next button is visible. The next button calls saveProfiling, whose callback leaves the screen
 * and sends analytics with the club names. A network observer, registered on ON_START, opens
 * NoNetworkActivity when the connection drops and fetches again whatever is still missing once the
 * connection returns.
 */
package fr.elnobex.neoness.app.ui.profiling.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActivityNavigator
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.analyticsFirebaseEvent
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.analyticsFirebaseScreenTracking
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.batchTagCollection
import fr.elnobex.neoness.app.ui.NeonessApplication.Companion.trackingBatchEvent
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.profiling.adapter.ClubAdapter
import fr.elnobex.neoness.app.view.ProfilingClubItemView
import fr.elnobex.neoness.app.viewmodel.ProfilingViewModel
import fr.elnobex.neoness.data.model.formatAddress
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ClubsFragment : Fragment(), LifecycleObserver {

    lateinit var clubAdapter: ClubAdapter

    private var networkLiveData: NetworkCapabilityLiveData? = null

    /**
     * Read lazily from the host activity and then cached, so the fragment shares the activity's
     * instance. The first access throws IllegalStateException if the fragment is detached or
     * hosted by anything other than ProfilingActivity.
     */
    private val viewModel: ProfilingViewModel by lazy {
        (activity as? ProfilingActivity)?.profilingViewModel
            ?: throw IllegalStateException("Activity is not attached")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this registration subscribeNetworkConnectivity would never run, since nothing
        // else calls it.
        lifecycle.addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString("categorie", "Profiling")
        // Each resume sends two screen-tracking calls: a generic screen_view carrying the category
        // bundle, then the named profiling_clubs screen.
        analyticsFirebaseScreenTracking("screen_view", bundle)
        analyticsFirebaseScreenTracking("profiling_clubs")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_clubs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.clubs_recycler_view)
        recyclerView.apply {
            itemAnimator = null
            // The club to remove is found by id rather than by reference, so unticking works even
            // when the callback delivers a different object for the same club.
            clubAdapter = ClubAdapter { _, isChecked, result ->
                val existingClub = viewModel.selectedClubs.find { it.id == result.id }

                if (isChecked) viewModel.selectedClubs.add(result)
                else if (existingClub != null) viewModel.selectedClubs.remove(existingClub)
                // A row bound again (scrolled back, or a page arriving) shows the ticks of this copy.
                clubAdapter.selectedClubs = viewModel.selectedClubs.toList()

                showButton()
            }
            adapter = clubAdapter
            // The span lookup gives position 0 both spans and every other item one. For example,
            // items 0 to 4 lay out as rows [0], [1, 2], [3, 4].
            val manager = GridLayoutManager(recyclerView.context, 2)
            // The first item spans the full width
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (position) {
                        0 -> 2
                        else -> 1
                    }
                }
            }
            layoutManager = manager
            // The count check keeps the list at no more than one ClubAdapter decoration.
            if (itemDecorationCount == 0) {
                addItemDecoration(ClubAdapter.ItemDecoration())
            }
        }

        // The button starts hidden; showButton reveals it once at least one club is ticked.
        view.findViewById<MaterialButton>(R.id.clubs_next_button).visibility = View.GONE
        view.findViewById<MaterialButton>(R.id.clubs_next_button).setOnClickListener {
            analyticsFirebaseEvent("form_profil_sportif", bundleOf())
            // The save callback acts on the activity only when it carries key_is_from_setting.
            // When true, it returns RESULT_OK and finishes. When false, it opens the main activity
            // with NEW_TASK and CLEAR_TASK, leaving no profiling screens behind. When the extra is
            // absent, the activity stays and only the analytics below are sent.
            viewModel.saveProfiling {
                (activity as? ProfilingActivity)?.run {
                    if (intent.hasExtra("key_is_from_setting")) {
                        if (intent.getBooleanExtra("key_is_from_setting", false)) {
                            val intent = Intent()
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            findNavController().navigate(
                                R.id.action_clubs_fragment_to_main_activity,
                                null,
                                null,
                                ActivityNavigator.Extras.Builder()
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .build()
                            )
                        }
                    }
                }
                // Each named club becomes a one-entry map keyed by its position. The index also
                // counts clubs without a name, so numbering can skip: [A, unnamed, C] gives
                // club1=A and club3=C.
                if (viewModel.selectedClubs.isNotEmpty()) {
                    val apiSchema = mutableListOf<MutableMap<String, Any>>()
                    viewModel.selectedClubs.forEachIndexed { index, club ->
                        club.name?.let { name ->
                            mutableMapOf<String, Any>(
                                "club${index + 1}" to name
                            ).let { apiSchema.add(it) }
                        }
                    }

                    analyticsFirebaseEvent("profiling_clubs", apiSchema)
                    batchTagCollection("user_clubs", apiSchema)
                    trackingBatchEvent("profiling_clubs")
                }
            }
        }
        // Seeding the adapter before any page arrives means selections already held by the view
        // model show as ticked after the view is recreated.
        clubAdapter.selectedClubs = viewModel.selectedClubs.toList()
        // Both loads start with the view; the network observer may repeat them after a reconnect
        // if they produced nothing.
        viewModel.fetchMainClub()
        fetchClubs()
        // Observe main club
        viewModel.mainClub.observe(viewLifecycleOwner, {
            if (it != null) {
                requireView().findViewById<AppCompatTextView>(R.id.main_clubs_title).isVisible = true
                with(requireView().findViewById<ProfilingClubItemView>(R.id.main_club_view)) {
                    isVisible = true
                    isFavorite = true
                    findViewById<AppCompatTextView>(R.id.city_text_view).text = it.city
                    findViewById<AppCompatTextView>(R.id.place_text_view).text = it.name
                    findViewById<AppCompatTextView>(R.id.address_text_view).text = it.formatAddress()
                }
            }
        })
    }

    /**
     * Each call launches a new collector in lifecycleScope. collectLatest cancels the block still
     * handling older PagingData when newer data arrives. Clearing the recycled pool drops cached
     * rows so they are not rebound from an earlier data set.
     */
    private fun fetchClubs() {
        lifecycleScope.launch {
            viewModel.fetchClubs().collectLatest { pagingData ->
                requireView().findViewById<RecyclerView>(R.id.clubs_recycler_view).recycledViewPool.clear()
                // submitData suspends while this PagingData is shown, so the button is set first.
                showButton()
                clubAdapter.submitData(pagingData)
            }
        }
    }

    /**
     * Runs at every ON_START, but the null check means the subscription is made only once per
     * fragment instance.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun subscribeNetworkConnectivity() {
        if (networkLiveData != null) return
        networkLiveData = NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager, context
        )
        networkLiveData?.observe(this) {
            when (it) {
                // Losing the connection opens NoNetworkActivity for a result under its own request
                // code.
                NetworkCapabilityLiveData.Event.NoConnection ->
                    startActivityForResult(
                        Intent(activity, NoNetworkActivity::class.java),
                        NoNetworkActivity.REQUEST_CODE_NO_NETWORK
                    )
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    // On reconnect only missing data is fetched again: the main club when its
                    // value is still null, and the clubs when the adapter holds no items.
                    if (viewModel.mainClub.value == null) viewModel.fetchMainClub()
                    if (clubAdapter.snapshot().isEmpty()) fetchClubs()
                }
                else -> Unit
            }
        }
    }

    /**
     * The root view must be a FrameLayout, or the cast throws. The change is animated only at zero
     * or exactly one selection, where visibility can flip; with two or more, the button is simply
     * kept visible without a transition.
     */
    private fun showButton() {
        if (viewModel.selectedClubs.isEmpty()) {
            TransitionManager.beginDelayedTransition(requireView() as FrameLayout)
            requireView().findViewById<MaterialButton>(R.id.clubs_next_button).visibility = View.GONE
        } else {
            if (viewModel.selectedClubs.size == 1) {
                TransitionManager.beginDelayedTransition(requireView() as FrameLayout)
                requireView().findViewById<MaterialButton>(R.id.clubs_next_button).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<MaterialButton>(R.id.clubs_next_button).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * newInstance does nothing beyond calling the no-argument constructor.
     */
    companion object {
        @JvmStatic
        fun newInstance() = ClubsFragment()
    }
}
