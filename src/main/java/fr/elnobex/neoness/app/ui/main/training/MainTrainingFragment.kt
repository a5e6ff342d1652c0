/*
 * Shows the training menu as a RecyclerView of choices and forwards incoming deep links to other
 * destinations. When the view is created, a deep-link or home-training argument triggers a single
 * navigation, and the arguments are then cleared. Each onStart subscribes to a network-capability
 * LiveData. Every event from it replaces the list's adapter, records whether the network is up and
 * refreshes the free-training flag from the shared user view model; live data is fetched only when
 * connected. The adapter field and isNetworkAvailable are the state these callbacks share.
 */
package fr.elnobex.neoness.app.ui.main.training

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.favourites.MyTrainingExerciseFavoritesActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.adapter.TrainingChoiceAdapter
import fr.elnobex.neoness.app.viewmodel.LiveViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

class MainTrainingFragment : Fragment(), LifecycleObserver {

    companion object {
        const val TAG = "MainTrainingFragment"

        /**
         * Returns an instance with no arguments, because the empty apply block sets nothing.
         * onViewCreated therefore finds arguments null and performs no redirect.
         */
        fun newInstance() =
            MainTrainingFragment().apply {
            }
    }

    /**
     * Set by each network event: true for ConnectionActive, false for NoConnection. onViewCreated
     * runs before onStart subscribes, so a newly created fragment still holds the default true
     * when the favorites deep link reads it.
     */
    private var isNetworkAvailable: Boolean = true
    /**
     * Assigned only inside the network observer, so reading it before the first event throws.
     * callLiveAPI and updateFreeTraining are called only after it has been set.
     */
    private lateinit var trainingChoiceAdapter: TrainingChoiceAdapter
    /**
     * Kept so the next onStart can detach this fragment's observers from the previous LiveData
     * before it observes a new one.
     */
    private var networkLiveData: NetworkCapabilityLiveData? = null

    /**
     * Scoped to the host activity, so other fragments of the same activity share this instance.
     * The first access while the fragment is detached throws IllegalStateException, as it does for
     * userViewModel.
     */
    private val liveViewModel by lazy {
        activity?.let {
            ViewModelProvider(it, LiveViewModel.Factory(it)).get(LiveViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    private val userViewModel by lazy {
        activity?.let {
            ViewModelProvider(it, UserViewModel.Factory(it)).get(UserViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        setHasOptionsMenu(true)
        // Sent once per fragment creation, whereas the screen-view events in onResume are sent on
        // every resume.
        NeonessApplication.trackingBatchEvent("training")
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including returns from destinations this fragment navigated to.
        val bundle = Bundle()
        bundle.putString("categorie", "Menu")
        bundle.putString("sous_categorie", "Menu Training")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
        NeonessApplication.analyticsFirebaseScreenTracking("training")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_training, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) {
            if (isAdded) {
                arguments?.let {
                    if (it.containsKey("argument_deep_link")) {
                        val deepLink = it.getString("argument_deep_link") ?: ""
                        if (deepLink.contains("neoness://training/list")) {
                            findNavController().navigate(
                                R.id.neonessTrainingFragment,
                                bundleOf(Pair("argument_deep_link", deepLink)),
                                navOptions {
                                    anim {
                                        enter = R.anim.enter_from_right
                                        exit = R.anim.exit_to_left
                                        popEnter = R.anim.enter_from_left
                                        popExit = R.anim.exit_to_right
                                    }
                                }
                            )
                        } else if (deepLink.contains("neoness://training/exercises")) {
                            findNavController().navigate(
                                R.id.individual_exercise_fragment,
                                bundleOf(Pair("argument_deep_link", deepLink)),
                                navOptions {
                                    anim {
                                        enter = R.anim.enter_from_right
                                        exit = R.anim.exit_to_left
                                        popEnter = R.anim.enter_from_left
                                        popExit = R.anim.exit_to_right
                                    }
                                }
                            )
                        } else if (deepLink.contains("neoness://training/machines")) {
                            findNavController().navigate(
                                R.id.machineManualFragment,
                                bundleOf(Pair("argument_deep_link", deepLink)),
                                navOptions {
                                    anim {
                                        enter = R.anim.enter_from_right
                                        exit = R.anim.exit_to_left
                                        popEnter = R.anim.enter_from_left
                                        popExit = R.anim.exit_to_right
                                    }
                                }
                            )

                        } else if (deepLink.contains("neoness://live")) {
                            findNavController().navigate(
                                R.id.live_fragment,
                                bundleOf(Pair("argument_deep_link", deepLink)),
                                navOptions {
                                    anim {
                                        enter = R.anim.enter_from_right
                                        exit = R.anim.exit_to_left
                                        popEnter = R.anim.enter_from_left
                                        popExit = R.anim.exit_to_right
                                    }
                                }
                            )

                        } else if (deepLink.contains("neoness://favorites")) {
                            // Favorites open a separate activity rather than a navigation
                            // destination. The intent passes the current network flag along with
                            // the link.
                            val intent = Intent(requireContext(), MyTrainingExerciseFavoritesActivity::class.java).apply {
                                putExtra("argument_deep_link", deepLink)
                                putExtra("arg_network", isNetworkAvailable)
                            }
                            startActivity(intent)

                        } else if (deepLink.contains("neoness://training/episod")) {
                            // Unlike the other branches, this navigation passes neither the link
                            // nor any animations.
                            findNavController().navigate(R.id.episod_bottom_sheet_fragment)
                        }
                        // Cleared even when no branch matched, so recreating the view, for example
                        // when returning from the destination, does not redirect again.
                        arguments = null
                    } else if (it.containsKey("argument_home_training")) {
                            findNavController().navigate(
                                R.id.neonessTrainingFragment, bundleOf(
                                    Pair("argument_home_training", true)
                                ),
                                navOptions {
                                    anim {
                                        enter = R.anim.enter_from_right
                                        exit = R.anim.exit_to_left
                                        popEnter = R.anim.enter_from_left
                                        popExit = R.anim.exit_to_right
                                    }
                                }
                            )
                            // Cleared for the same reason as the deep link, so the home-training
                            // redirect happens only once.
                            arguments = null
                    }
                }
            }
        }
    }

    /**
     * Writes the response into whichever adapter the field references when the callback runs.
     */
    private fun callLiveAPI() {
        liveViewModel.fetchLives {
            trainingChoiceAdapter.liveResponse = it
        }
    }

    /**
     * Requires the host activity to be MainActivity; otherwise the cast throws ClassCastException.
     */
    private fun initToolBar() {
        (activity as MainActivity).setToolBarAttributes("MainTrainingFragment")
    }

    /**
     * Runs on every onStart, so it builds a fresh LiveData each time and first removes this
     * fragment's observers from the previous one. The fragment is the observing owner, so events
     * stop when it drops below started and resume after the next start.
     */
    private fun subscribeNetworkConnectivity() {
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { connectivityManager ->
            NetworkCapabilityLiveData(connectivityManager, context).run {
                networkLiveData?.removeObservers(this@MainTrainingFragment)
                networkLiveData = this
                // The result of the when is assigned to isNetworkAvailable, which is why each
                // branch ends with its boolean.
                observe(this@MainTrainingFragment) {
                    isNetworkAvailable = when (it) {
                        NetworkCapabilityLiveData.Event.ConnectionActive -> {
                            // Each event replaces the adapter entirely. The third constructor
                            // argument differs between branches (true here, false when offline),
                            // and only this branch requests live data.
                            requireView().findViewById<RecyclerView>(R.id.training_recycler_view).run {
                                adapter =
                                    TrainingChoiceAdapter(
                                        { _, itemId ->
                                            findNavController().run {
                                                // Navigates only while the training menu is the
                                                // current destination, so a click arriving after
                                                // navigation has already left it is ignored.
                                                // isNetworkAvailable is read at click time, so it
                                                // reflects the latest event.
                                                if (currentDestination?.id == R.id.training_fragment) {
                                                    navigate(itemId, bundleOf("arg_network" to isNetworkAvailable))
                                                }
                                            }
                                        },
                                        {
                                            // Second callback: logs the screen and a click, then
                                            // opens the live redirection URL with ACTION_VIEW. If
                                            // no app handles it, the exception message is shown as
                                            // a toast; any other exception is only printed.
                                            try {
                                                val bundle = Bundle()
                                                bundle.putString("categorie", "Menu")
                                                bundle.putString("sous_categorie", "Menu Training")
                                                NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
                                                NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_neoness_live_redirection))
                                                val i = Intent(Intent.ACTION_VIEW)
                                                i.data = Uri.parse(getString(R.string.url_neoness_live_redirection))
                                                startActivity(i)
                                            } catch (anfe: ActivityNotFoundException) {
                                                Toast.makeText(context, anfe.message, Toast.LENGTH_SHORT).show()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        },
                                        true
                                    ).apply {
                                        trainingChoiceAdapter = this
                                    }
                                // The RecyclerView outlives adapter swaps, so the decoration is
                                // added only once instead of stacking up on each network event.
                                if (itemDecorationCount == 0) {
                                    addItemDecoration(TrainingChoiceAdapter.Decoration())
                                }
                                // Called after the field is set, so the fetched response lands on
                                // the new adapter.
                                callLiveAPI()
                                updateFreeTraining()
                            }
                            true
                        }

                        NetworkCapabilityLiveData.Event.NoConnection -> {
                            requireView().findViewById<RecyclerView>(R.id.training_recycler_view).run {
                                adapter =
                                    TrainingChoiceAdapter(
                                        { _, itemId ->
                                            findNavController().run {
                                                if (currentDestination?.id == R.id.training_fragment) {
                                                    navigate(itemId, bundleOf("arg_network" to isNetworkAvailable))
                                                }
                                            } },
                                        {
                                            // Same as the connected handler, except that the
                                            // screen-view event is not logged.
                                            try {
                                                NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_neoness_live_redirection))
                                                val i = Intent(Intent.ACTION_VIEW)
                                                i.data = Uri.parse(getString(R.string.url_neoness_live_redirection))
                                                startActivity(i)
                                            } catch (anfe: ActivityNotFoundException) {
                                                Toast.makeText(context, anfe.message, Toast.LENGTH_SHORT).show()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        },
                                        false
                                    ).apply {
                                        trainingChoiceAdapter = this
                                    }
                                if (itemDecorationCount == 0) {
                                    addItemDecoration(TrainingChoiceAdapter.Decoration())
                                }
                                // Offline there is no live fetch; only the free-training flag is
                                // restored on the new adapter.
                                updateFreeTraining()
                            }
                            false
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        initToolBar()
        // Subscribing here rather than in onViewCreated means the deep-link redirect runs before
        // any adapter exists.
        subscribeNetworkConnectivity()
    }

    private fun updateFreeTraining() {
        // Removing observers first keeps a single observer on the user LiveData, even though every
        // network event calls this method. The observer is tied to the view lifecycle, so it ends
        // with the view.
        userViewModel.user.removeObservers(viewLifecycleOwner)
        userViewModel.user.observe(viewLifecycleOwner, {
            // False whenever the user or its flag is null, so a null user gives false.
            trainingChoiceAdapter.hasFreeTraining =
                it.user?.hasFreeTraining == true
        })
    }
}
