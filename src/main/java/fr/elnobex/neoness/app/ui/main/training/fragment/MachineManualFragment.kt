/*
 * Shows the training section's machine-selection list and routes the user either to the machine
 * scanner or to the full machine list. On each start it sets up the toolbar, rebuilds the list
 * adapter, and subscribes to connectivity events. Those events keep `isNetworkAvailable` and the
 * adapter in step, and the flag is sent as "arg_network" with every navigation. A deep link in the
 * arguments is handled once, when the view is created. Camera access goes through a permission
 * launcher that opens the scanner on grant, or shows a retry snackbar on denial.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.adapter.MachineSelectionAdapter
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

class MachineManualFragment : Fragment() {

  companion object {
    fun newInstance() = MachineManualFragment
    const val CAMERA_REQUEST_CODE_PERMISSION = 1001
    val requiredPermission = arrayOf(Manifest.permission.CAMERA)
  }

  /**
   * Starts as true, so any navigation that happens before the first connectivity event assumes the
   * network is reachable.
   */
  private var isNetworkAvailable = true
  private lateinit var machineSelectionAdapter: MachineSelectionAdapter

  /**
   * Lazy, so the context is read on first use in `onStart`, while the fragment is attached.
   */
  private val networkEvent: NetworkCapabilityLiveData by lazy {
    NetworkCapabilityLiveData(context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager, context)
  }

  /** Handle access to camera from the camera shortcut */
  private val mPermissionResult = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->

    Log.e("mPermissionResult", "$map")

    // Grant is judged by re-checking each permission through `allPermissionGranted`, not by
    // reading the values in `map`.
    if (allPermissionGranted) {
      findNavController().navigate(
        R.id.action_machine_manual_fragment_to_scan_machine_fragment,
        bundleOf("key_from_shortcut" to true, "arg_network" to isNetworkAvailable)
      )
    } else {
      // The indefinite snackbar stays until its action is tapped, and that action relaunches the
      // same request, so repeated denials come back here each time.
      Snackbar.make(requireView().findViewById<FrameLayout>(R.id.scan_root), R.string.permission_camera_not_allowed, Snackbar.LENGTH_INDEFINITE)
        .setAction(R.string.scan_ask_permission) {
          requestPermission()
        }.show()
    }
  }

  override fun onResume() {
    super.onResume()
    val bundle = Bundle()
    bundle.putString("categorie", "Activités")
    bundle.putString("sous_categorie", "Machines")
    NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
  }

  /**
   * `initUI` must run before `subscribeNetworkConnectivity`, because the observer calls the
   * lateinit `machineSelectionAdapter`.
   */
  override fun onStart() {
    super.onStart()
    initAppBar()
    initUI()
    subscribeNetworkConnectivity()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_machine_manual, container, false)
  }

  /** Check deep link at ui creation */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    if (arguments != null && isAdded) {

      if (arguments?.containsKey("argument_deep_link") == true) {

        // A missing value becomes an empty string, which matches neither branch, but the arguments
        // are still cleared below.
        val deepLink = arguments?.getString("argument_deep_link") ?: ""

        when {
          // Uses substring checks in order, so a link containing both paths goes to the scan
          // branch.
          deepLink.contains("neoness://training/machines/scan") -> {
            (activity as MainActivity).requestCameraPermissionForScan(false)
          }
          deepLink.contains("neoness://training/machines/list") -> {
            // Navigating by an action that is not defined from the current destination throws, so
            // this only navigates while this fragment is still the current destination.
            if (findNavController().currentDestination?.id == R.id.machineManualFragment) {
              findNavController().navigate(
                R.id.action_machine_manual_fragment_to_all_machine_fragment,
                bundleOf("argument_deep_link" to deepLink, "arg_network" to isNetworkAvailable)
              )
            }
          }
        }

        // Clearing the arguments stops the deep link from firing again when the view is recreated,
        // for example when returning from the back stack.
        arguments = null
      }
    }
    super.onViewCreated(view, savedInstanceState)
  }

  /**
   * UI
   */
  private fun initAppBar() {
    (activity as? MainActivity)?.let { activityMain ->
      activityMain.setToolBarAttributes("MainTrainingFragment")

      activityMain.supportActionBar?.apply {
        title = activityMain.getString(R.string.machine_manual_search_selection_title)
        setIcon(null)
      }

      activityMain.findViewById<Toolbar>(R.id.tool_bar)?.apply {
        setNavigationIcon(R.drawable.ic_arrow_back)
      }
      // The back arrow uses the activity's normal back handling.
      activityMain.findViewById<Toolbar>(R.id.tool_bar)?.setNavigationOnClickListener {
        activity?.onBackPressed()
      }
    }
  }

  private fun initUI() {
    val view = requireView().findViewById<RecyclerView>(R.id.machine_recycler_view)
    // Recreated on every `onStart`. The click callback gets a navigation action id: the scan id
    // requests the camera through `MainActivity`, and any other id is navigated to directly, with
    // the current network flag.
    machineSelectionAdapter = MachineSelectionAdapter(
      onMachineSelectionNavigationChoiceClick = { _, id ->
        if (id == R.id.action_machine_manual_fragment_to_scan_machine_fragment) {
          NeonessApplication.analyticsFirebaseEvent("training_machines_scan", mutableListOf())
          NeonessApplication.trackingBatchEvent("training_machines_scan")
          (activity as MainActivity).requestCameraPermissionForScan(false)
        } else {
          view.findNavController().navigate(id, bundleOf("arg_network" to isNetworkAvailable))
          NeonessApplication.analyticsFirebaseEvent("training_machines_guide", mutableListOf())
          NeonessApplication.trackingBatchEvent("training_machines_guide")
        }
      })
    view.adapter = machineSelectionAdapter
    // `initUI` runs on each start, so this check stops decorations from stacking on the same
    // RecyclerView.
    if (view.itemDecorationCount == 0) view.addItemDecoration(MachineSelectionAdapter.Decoration())
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.menu_main_individual_training, menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  /**
   * CAMERA
   */
  private fun requestPermission() {
    mPermissionResult.launch(requiredPermission)
  }

  /**
   * A getter, so permission state is checked fresh on every access.
   */
  private val allPermissionGranted get() = requiredPermission.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }
  /**
   * NETWORK CONNECTIVITY
   */
  private fun subscribeNetworkConnectivity() {
    // Earlier observers are removed first, because `onStart` can run many times and would
    // otherwise add duplicate observers on the fragment's lifecycle.
    networkEvent.removeObservers(this)
    networkEvent.observe(
      this,
      Observer { event: NetworkCapabilityLiveData.Event ->
        when (event) {
          NetworkCapabilityLiveData.Event.NoConnection -> {
            // The adapter and the flag are updated together, so the list display and the
            // "arg_network" value sent on navigation agree.
            machineSelectionAdapter.updateNetwork(false)
            isNetworkAvailable = false
          }
          NetworkCapabilityLiveData.Event.ConnectionActive -> {
            machineSelectionAdapter.updateNetwork(true)
            isNetworkAvailable = true
          }
        }
      }
    )
  }
}
