/*
 * Shows the user's training preferences (auto play and sound) as a list and saves them through the
 * shared UserViewModel. onViewCreated wires the cancel and confirm buttons, fills the RecyclerView
 * from the view model's stored values and ties the progress bar to the view model's network
 * events. Confirm reads the possibly toggled values back from the adapter's data and navigates up
 * only when the update reports success. The view model is taken from the host activity, so the
 * fragment must be attached before it is first touched, and onStart resets the toolbar each time
 * the screen becomes visible.
 */
package fr.elnobex.neoness.app.ui.settings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.settings.SettingActivity
import fr.elnobex.neoness.app.ui.settings.adapter.TrainingSettingAction
import fr.elnobex.neoness.app.ui.settings.adapter.TrainingSettingAdapter
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.network.common.NetworkEvent

class TrainingSettingsFragment : Fragment(), LifecycleObserver {

    /**
     * Scoped to the activity rather than the fragment, so the same UserViewModel instance is
     * shared with the host; first access while detached throws IllegalStateException.
     */
    private val userViewModel: UserViewModel by lazy {
        val activity: FragmentActivity = activity ?: throw IllegalStateException("Fragment is not attached")
        ViewModelProvider(activity, UserViewModel.Factory(activity)).get(UserViewModel::class.java)
    }
    private val trainingSettingsAdapter = TrainingSettingAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString("categorie", "Mon compte")
        bundle.putString("sous_categorie", "Paramètres")
        // Sent on every resume, so coming back to this screen is counted as a new screen view.
        NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_training_settings, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not once, because the toolbar belongs to SettingActivity and other
        // screens may have changed its title and icon in between.
        initAppBar()
    }

    fun initAppBar() {
        (activity as? SettingActivity)?.let {
            it.supportActionBar?.apply {
                title = it.resources.getString(R.string.training_settings_title)
                setIcon(null)
            }
            it.findViewById<MaterialToolbar>(R.id.setting_toolbar)?.apply {
                setNavigationIcon(R.drawable.ic_back_grey)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.training_settings_cancel_button).setOnClickListener {
            findNavController().navigateUp()
        }

        requireView().findViewById<MaterialButton>(R.id.training_settings_valider_button).setOnClickListener {
            // Both default to true, which is what gets saved if the adapter holds no row for a
            // setting.
            var isAutoPlay = true
            var isPlaySound = true
            // The adapter's data reflects the user's toggles; the as Boolean cast throws if a
            // row's second value is anything else.
            trainingSettingsAdapter.data.forEachIndexed { index, pair ->
                when (pair.first) {
                    TrainingSettingAction.AUTO_PLAY -> {
                        isAutoPlay = pair.second as Boolean
                    }
                    TrainingSettingAction.PLAY_SOUND -> {
                       isPlaySound = pair.second as Boolean
                    }
                }
            }
            // On failure the screen stays open, and the progress bar is hidden again by the
            // network event observer.
            userViewModel.updateTrainingSettings(isAutoPlay, isPlaySound) { success ->
                if (success) {
                    findNavController().navigateUp()
                }
            }
        }

        // The list is filled only after the buttons are wired, and both read the same
        // userViewModel.
        initRecyclerView()
        initNetworkState()
    }

    private fun initNetworkState() {
        // observe app network state
        userViewModel.networkEvents.observe(viewLifecycleOwner, { event ->
            requireView().findViewById<ProgressBar>(R.id.training_settings_progress_bar).visibility = when (event) {
                is NetworkEvent.Loading -> View.VISIBLE
                is NetworkEvent.ApiMessage, is NetworkEvent.Success, is NetworkEvent.Error -> {
                    // Every settled outcome hides the bar, so it is visible only while an event is
                    // Loading.
                    View.GONE
                }
                // The failure cases (timeout, no connection, API error…) end the request too.
                else -> View.GONE
            }
        })
    }

    private fun initRecyclerView() {
        // Row order is fixed as auto play then sound, each starting from the value the view model
        // currently stores.
        val dataList = arrayListOf<Pair<TrainingSettingAction, Boolean>>().apply {
            add(Pair(TrainingSettingAction.AUTO_PLAY, userViewModel.isAutoPlay()))
            add(Pair(TrainingSettingAction.PLAY_SOUND, userViewModel.isPlaySound()))
        }
        requireView().findViewById<RecyclerView>(R.id.training_settings_recyclerview).apply {
            adapter = trainingSettingsAdapter
            // The adapter instance outlives the view, so the data is reassigned here and any
            // unsaved toggles from a previous view are replaced by the stored values.
            trainingSettingsAdapter.data = dataList
            // Keeps at most one decoration if this setup runs again on the same RecyclerView.
            if (this.itemDecorationCount == 0) {
                this.addItemDecoration(TrainingSettingAdapter.SettingItemDecoration())
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance() = TrainingSettingsFragment()
    }
}
