/*
 * Shows a paged list of machines, filtered by a saved machine filter and the user's clubs, loaded
 * from the network when online and from a local store when offline. onViewCreated creates the
 * adapter, then addUserClubs observes the user and rebuilds the club list on each emission. It
 * then runs doRequestWithFilter, which turns the saved filter into a JsonObject and passes it to
 * either subscribeMachinesApi or the view model's database read; both feed allMachinesAdapter.
 * onStart wires the filter button, the app bar and a connectivity observer whose changes rerun
 * addUserClubs. The isNetworkAvailable, isCustomer and userClubs fields are shared by all of these
 * paths.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.filter.FilterActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.adapter.AllMachinesAdapter
import fr.elnobex.neoness.app.view.extension.getClubsArray
import fr.elnobex.neoness.app.view.extension.getLevelsArray
import fr.elnobex.neoness.app.view.extension.getProfilingItemIdArray
import fr.elnobex.neoness.app.view.extension.handleNoResults
import fr.elnobex.neoness.app.viewmodel.FilterType
import fr.elnobex.neoness.app.viewmodel.FilterViewModel
import fr.elnobex.neoness.app.viewmodel.MachinesViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.toClubEntity
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class AllMachinesFragment : Fragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance;
     * because it is lazy, first access must happen while attached, or error throws
     * IllegalStateException.
     */
    private val viewModel: MachinesViewModel by lazy {
        activity?.let { activity ->
            ViewModelProvider(activity, MachinesViewModel.Factory(activity)).get(
                MachinesViewModel::class.java
            )
        } ?: error("Fragment is not attached")
    }

    private val userViewModel: UserViewModel by lazy {
        activity?.let { activity ->
            ViewModelProvider(activity, UserViewModel.Factory(activity)).get(
                UserViewModel::class.java
            )
        } ?: error("Fragment is not attached")
    }

    /**
     * Activity-scoped like the two above; it supplies the saved machine filter read in
     * doRequestWithFilter.
     */
    private val filterViewModel: FilterViewModel by lazy {
        activity?.let { activity ->
            ViewModelProvider(activity, FilterViewModel.Factory(activity)).get(
                FilterViewModel::class.java
            )
        } ?: error("Fragment is not attached")
    }

    private lateinit var allMachinesAdapter: AllMachinesAdapter
    /**
     * Sent to FilterActivity and used as the default clubs filter for customers; only customers
     * get entries added.
     */
    var userClubs: ArrayList<ProfilingClub> = ArrayList()
    /**
     * Set on every user emission, and false when the user object is null.
     */
    var isCustomer: Boolean = false
    /**
     * Set to true when the filter button is tapped and never reset here; after that, each Success
     * state also runs the empty-result check.
     */
    private var isFilterApplied: Boolean = false
    /**
     * Starts true but onCreate overwrites it from "arg_network" whenever arguments exist, and
     * getBoolean yields false if that key is absent; the connectivity observer updates it
     * afterwards.
     */
    private var isNetworkAvailable: Boolean = true
    /**
     * The cast throws if context is null on first access; the first access is in onStart, when the
     * fragment is attached.
     */
    private val networkEvent by lazy {
        NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context
        )
    }

    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString("categorie",
            "Activit\u00e9s")
        bundle.putString("sous_categorie",
            "Machines")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
        // The screen view is logged on every resume; the search and batch events are logged only
        // when the fragment believes it is online.
        if (isNetworkAvailable) fireBaseAnalyticsEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the toolbar's home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
        arguments?.run {
            isNetworkAvailable = getBoolean("arg_network")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_all_machines, container, false)

    private fun initFilterButton() {
        // The filter screen gets the filter type, the user's clubs and the current network flag,
        // and is started with request code 100.
        requireView().findViewById<MaterialButton>(R.id.filter_button).setOnClickListener {
            isFilterApplied = true
            val intent = Intent(requireActivity(), FilterActivity::class.java).apply {
                putExtra("filter_type", FilterType.Machine.filterType)
                putParcelableArrayListExtra("extra_key_user_club", userClubs)
                putExtra("arg_network", isNetworkAvailable)
            }
            startActivityForResult(intent, 100)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { bundle ->
            if (!isAdded || !bundle.containsKey("argument_deep_link")) return@let
            activity?.intent?.data?.apply {
                val machineId = getQueryParameter("id")
                // A numeric id opens that machine, so "?id=42" navigates to 42, while "?id=abc" or
                // a missing id does nothing.
                if (!machineId.isNullOrEmpty()) machineId.toIntOrNull()?.let { navigateToMachineDetail(it) }
            }
            // Clearing the arguments means a later onViewCreated on this fragment does not replay
            // the deep link.
            arguments = null
        }
        // Must run before addUserClubs, because the data callbacks there use the lateinit
        // allMachinesAdapter.
        initRecyclerview()
        addUserClubs()
        subscribeUi()
    }

    private fun initRecyclerview() {
        requireView().findViewById<RecyclerView>(R.id.toutes_machines_recycler_view).apply {
            // Tapping a row opens that machine's details; the second callback argument is ignored.
            allMachinesAdapter = AllMachinesAdapter { machine, _ ->
                navigateToMachineDetail(machine.id)
            }
            adapter = allMachinesAdapter
            // Only adds the decoration when none is present, so spacing is not applied twice.
            if (itemDecorationCount == 0) {
                addItemDecoration(AllMachinesAdapter.Decoration())
            }
        }
    }

    private fun fireBaseAnalyticsEvent() {
        NeonessApplication.analyticsFirebaseScreenTracking(
            "machines_search"
        )
        NeonessApplication.trackingBatchEvent("machines")
    }

    private fun navigateToMachineDetail(machineId: Int) {
        // Navigation runs only from this fragment's destination, because navigating by this action
        // id from any other destination makes the NavController throw IllegalArgumentException.
        findNavController().currentDestination?.let {
            if (it.id == R.id.all_machines_fragment) {
                findNavController().navigate(
                    R.id.action_all_machines_fragment_to_machine_details_activity,
                    bundleOf(
                        "extra_key_machine_id" to machineId,
                        "arg_network" to isNetworkAvailable
                    )
                )
            }
        }
    }

    private fun addUserClubs() {
        userClubs.clear()
        // Removing old observers first keeps repeated calls, from connectivity changes, from
        // stacking several user observers that would each start a request.
        userViewModel.user.removeObservers(this)
        userViewModel.user.observe(this) { userInfo ->
            isCustomer = userInfo.user?.isCustomer ?: false
            if (userInfo.user?.isCustomer == true) {
                userInfo.clubs?.toClubEntity()?.forEach {
                    userClubs.add(
                        ProfilingClub(
                            it.id,
                            it.address,
                            it.city,
                            it.name,
                            it.zipCode
                        )
                    )
                }
            }
            // Every user emission starts a fresh machines request with the saved filter; offline,
            // the synced machines are read from the local store with the same filter.
            doRequestWithFilter { jsonObject ->
                if (isNetworkAvailable) subscribeMachinesApi(jsonObject)
                else viewModel.getAllMachinesFromDB(jsonObject) { allMachinesAdapter.submitData(lifecycle, PagingData.from(it)) }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            true
        } else
            super.onOptionsItemSelected(item)
    }

    /**
     * collectLatest cancels an unfinished submit when a newer PagingData arrives, and
     * distinctUntilChanged drops a repeated equal value; each call launches a new collector in
     * lifecycleScope.
     */
    internal fun subscribeMachinesApi(jsonObject: JsonObject?) {
        lifecycleScope.launch {
            viewModel.getAllMachines(jsonObject)
                .distinctUntilChanged()
                .collectLatest { allMachinesAdapter.submitData(it) }
        }
    }

    private fun doRequestWithFilter(block: (jsonObject: JsonObject?) -> Unit) {
        // The filter arrives as LiveData observed with this fragment's lifecycle, so every change
        // to the saved filter runs block again.
        filterViewModel.fetchFilterFromDatabaseLiveData(FilterType.Machine.filterType) {
            it.observe(this) { filterEntity ->
                filterEntity?.let {
                    block(JsonObject().apply {
                        // Saved clubs take precedence; with no saved clubs, a customer defaults to
                        // their own clubs and a non-customer gets "clubs" set to null.
                        if (filterEntity.clubs == null)
                            add("clubs",
                                if (isCustomer) userClubs.distinct().getClubsArray() else null)
                        else
                            add("clubs", filterEntity.clubs!!.distinct().getClubsArray())
                        // Body zones, goals and sports are added only when non-empty, so empty
                        // selections leave their keys out of the request.
                        if (!filterEntity.bodyZones.isNullOrEmpty()) add("body_zones",
                            filterEntity.bodyZones.getProfilingItemIdArray())
                        if (!filterEntity.goals.isNullOrEmpty()) add("goals",
                            filterEntity.goals.getProfilingItemIdArray())
                        if (!filterEntity.sports.isNullOrEmpty()) add("sports",
                            filterEntity.sports.getProfilingItemIdArray())
                        // Level is added only when above zero; for example, level 2 adds "levels"
                        // and level null or 0 omits it.
                        if ((filterEntity.level ?: 0) > 0) add("levels",
                            filterEntity.level?.getLevelsArray())
                    })
                } ?: run {
                    // With no saved filter, a customer's request carries only their clubs, and a
                    // non-customer's block receives null instead of an object.
                    block(if (isCustomer) JsonObject().apply {
                        add("clubs", userClubs.distinct().getClubsArray())
                    } else null)
                }
            }
        }
    }

    private fun initAppBar() {
        (activity as MainActivity).apply {
            setToolBarAttributes("MainTrainingFragment")
            supportActionBar?.apply {
                title = getString(R.string.machine_list_title)
                setIcon(null)
            }
            findViewById<Toolbar>(R.id.tool_bar)?.apply {
                setNavigationIcon(R.drawable.ic_arrow_back)
                setNavigationOnClickListener {
                    activity?.onBackPressed()
                }
            }
        }
    }

    private fun subscribeUi() {
        viewModel.networkStates.observe(this) { networkEvent ->
            activity?.let {
                when (networkEvent) {
                    is NetworkEvent.Loading -> {
                        // Loading, Error and Success all toggle the same progress bar found
                        // through the activity.
                        it.findViewById<ProgressBar>(R.id.main_all_machines_progress_bar)
                            .visibility = View.VISIBLE
                    }
                    is NetworkEvent.Error -> {
                        it.findViewById<ProgressBar>(R.id.main_all_machines_progress_bar)
                            .visibility = View.GONE
                        when (networkEvent.res) {
                            // These three messages show the empty-result view instead of a toast;
                            // any other message is toasted while attached.
                            R.string.api_error_data_empty_generic_message,
                            R.string.api_error_generic_message,
                            R.string.network_error_message,
                            -> handleResultView()
                            else -> {
                                if (activity != null && isAdded) {
                                    Toast.makeText(
                                        requireContext(),
                                        networkEvent.res,
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                } else {
                                    handleResultView()
                                }
                            }
                        }
                    }
                    is NetworkEvent.Success -> {
                        // Trigger result view only if filter was applied
                        if (isFilterApplied) {
                            handleResultView()
                        }
                        it.findViewById<ProgressBar>(R.id.main_all_machines_progress_bar)
                            .visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun subscribeNetworkConnectivity() =
        networkEvent.also { it.removeObservers(this) }.observe(this) { event ->
            when (event) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    // First time detected only
                    if (isNetworkAvailable) addUserClubs()
                    isNetworkAvailable = false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    // getFromAPI reads the old flag, so it must run before the flag is set to
                    // true, or the reload after coming back online would be skipped.
                    getFromAPI()
                    isNetworkAvailable = true
                }
            }
        }

    private fun getFromAPI() {
        // Reload only when coming back from an offline state
        if (!isNetworkAvailable) {
            fireBaseAnalyticsEvent()
            addUserClubs()
        }
    }

    private fun handleResultView() {
        // The check is posted to run on a later main-thread pass instead of inside the state
        // observer, then compares the adapter's item count against the list to show or hide the
        // no-result text.
        requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view).post {
            requireView().findViewById<AppCompatTextView>(R.id.no_result_text_view)
                .handleNoResults(requireView().findViewById<RecyclerView>(R.id.toutes_machines_recycler_view),
                    allMachinesAdapter.itemCount)
        }
    }

    override fun onStart() {
        super.onStart()
        // These three calls run on every start; the click listener is replaced and the
        // connectivity observer is removed before being added again.
        initFilterButton()
        initAppBar()
        subscribeNetworkConnectivity()
    }
}
