/*
 * Shows the user's favourite programs as a paged list and opens a program's detail screen when one
 * is tapped. The view model is taken from the host activity, so its paging flow and network events
 * are shared with that activity. subscribeProgramApi collects the paging flow into the adapter
 * after cancelling any earlier collection. It runs when the view is created, when a detail screen
 * returns with its program no longer a favourite, and when connectivity comes back after a loss.
 * Network status starts from the activity's intent extra, is updated by a connectivity LiveData
 * subscribed on every start, and is passed to the detail screen.
 */
package fr.elnobex.neoness.app.ui.favourites.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.favourites.MyAllFavoritesActivity
import fr.elnobex.neoness.app.ui.favourites.adapter.ProgramsFavoriteAdapter
import fr.elnobex.neoness.app.ui.program.ProgramDetailActivity
import fr.elnobex.neoness.app.ui.program.adapter.ProgramsAdapter
import fr.elnobex.neoness.app.viewmodel.ProgramViewModel
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class ProgramFavoritesFragment : Fragment(), LifecycleObserver {

    /**
     * Scoped to the host activity, not the fragment; reading it while the fragment is detached
     * throws IllegalStateException.
     */
    val viewModel: ProgramViewModel by lazy {
        activity?.run {
            ViewModelProvider(
                this, ProgramViewModel.Factory(this)
            )[ProgramViewModel::class.java]
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    /**
     * The program last tapped, kept as the fallback favourite flag when the detail screen returns
     * no data.
     */
    private var selectedProgram: Program? = null
    private var isNetworkAvailable: Boolean = true
    /**
     * Kept so that each reload cancels the previous collection and only one collector feeds the
     * adapter.
     */
    private var programsJob: Job? = null
    /**
     * Kept so the observers of the previous instance can be removed before a new one is created on
     * the next start.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    // Reloads the list when the opened program is no longer a favourite
    private val activityResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // If the result carries no Intent, this falls back to the tapped program's own
                // flag, then to false; for example, no data and no selected program gives false,
                // so the list reloads.
                val isFavorite = result.data?.getBooleanExtra(
                    "extra_key_is_favorite", false
                ) ?: selectedProgram?.isFavorite
                ?: false

                if (!isFavorite) {
                    // The host must be MyAllFavoritesActivity, or this cast throws.
                    subscribeProgramApi()
                    (activity as MyAllFavoritesActivity).isFavoriteUpdated = true
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {

        lifecycle.addObserver(this)

        // Defaults to true when the activity's extras lack the flag.
        isNetworkAvailable =
            activity?.intent?.extras?.getBoolean("arg_network") ?: true

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_program_favorites, container, false
        )
    }

    private lateinit var adapter: ProgramsFavoriteAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click's second argument is ignored; the program is stored before launching so the
        // result handler can fall back on it.
        adapter = ProgramsFavoriteAdapter(listener = { it, _ ->
            selectedProgram = it
            activityResult.launch(Intent(requireContext(), ProgramDetailActivity::class.java).apply {
                putExtra("arg_program", it)
                putExtra("arg_network", isNetworkAvailable)
            })
        })

        // The empty-state text is only updated once a refresh has finished, so it keeps its
        // previous state while loading.
        adapter.addLoadStateListener { loadState ->
            if (loadState.refresh is LoadState.NotLoading) {
                view.findViewById<AppCompatTextView>(R.id.program_no_result_text_view).visibility =
                    if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }

        requireView().findViewById<RecyclerView>(R.id.program_recycler_view).apply {
            adapter = this@ProgramFavoritesFragment.adapter
            // Adds the spacing decoration only when none is attached, so it is never stacked twice
            // on the same list.
            if (itemDecorationCount == 0) {
                addItemDecoration(ProgramsAdapter.Decoration())
            }
        }

        // The adapter must already be assigned here; collection runs in the view's lifecycle scope
        // and stops when the view is destroyed.
        subscribeProgramApi()
        subscribeUi()
    }

    override fun onResume() {
        super.onResume()
        NeonessApplication.analyticsFirebaseScreenTracking("screen_favorite_programs")
    }

    private fun subscribeProgramApi() {
        programsJob?.cancel()
        programsJob = viewLifecycleOwner.lifecycleScope.launch {
            // distinctUntilChanged drops a repeated emission of the same PagingData, and
            // collectLatest cancels the running submitData when a new one arrives.
            viewModel.getFavoriteProgramsPaging().distinctUntilChanged().collectLatest {
                adapter.submitData(it)

                if (adapter.itemCount == 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.program_no_result_text_view).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.program_no_result_text_view).visibility =
                        View.GONE
                }
            }
        }
    }

    private fun subscribeUi() {
        // The progress bar belongs to the host activity's layout, not to this fragment's view.
        viewModel.networkEvent.observe(viewLifecycleOwner) { viewState ->
            activity?.let { host ->
                if (viewState == NetworkEvent.Success) {
                    host.findViewById<ProgressBar>(R.id.program_favorite_progress_bar).visibility = View.GONE
                } else if (viewState == NetworkEvent.Loading) {
                    host.findViewById<ProgressBar>(R.id.program_favorite_progress_bar).visibility = View.VISIBLE
                } else if (viewState is NetworkEvent.Error) {
                    host.findViewById<ProgressBar>(R.id.program_favorite_progress_bar).visibility = View.GONE
                    // Errors with the empty-data, generic API or network messages only hide the
                    // progress bar; any other error message is also shown as a toast.
                    if (viewState.res != R.string.api_error_data_empty_generic_message && viewState.res != R.string.api_error_generic_message && viewState.res != R.string.network_error_message) {
                        if (activity != null && isAdded) {
                            Toast.makeText(
                                requireContext(), viewState.res, Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-subscribed on every start, so connectivity is tracked again after the fragment
        // returns from the background.
        subscribeNetworkConnectivity()
    }

    fun subscribeNetworkConnectivity() {
        // Clears the old instance's observers owned by this fragment, so only one subscriber stays
        // active.
        networkCapabilityLiveData?.removeObservers(this)
        networkCapabilityLiveData = NetworkCapabilityLiveData(
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager),
            context
        )
        networkCapabilityLiveData?.observe(this) { event ->
            this.isNetworkAvailable = when (event) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    false
                }

                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    // Reloads only when the state moves from offline to online; for example,
                    // NoConnection sets false, and the next ConnectionActive reloads and sets
                    // true, while a second ConnectionActive does nothing more.
                    if (!isNetworkAvailable) {
                        subscribeProgramApi()
                    }
                    true
                }
            }
        }
    }

    companion object {
        const val REQUEST_CODE_PROGRAM_DETAIL = 1012
    }
}
