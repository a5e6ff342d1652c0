/*
 * Shows a bottom sheet where the user switches training auto-play and exercise sound on or off.
 * When the view is created, the sheet is stretched to the screen height. A RecyclerView adapter is
 * filled with the current values from UserViewModel. A progress bar follows the view model's
 * network events. The validate button reads the pairs back from the adapter and passes them to
 * updateTrainingSettings; on success it copies the stored values onto a hosting TrainingActivity
 * and dismisses.
 */
package fr.elnobex.neoness.app.ui.training.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.settings.adapter.TrainingSettingAction
import fr.elnobex.neoness.app.ui.settings.adapter.TrainingSettingAdapter
import fr.elnobex.neoness.app.ui.training.TrainingActivity
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.network.common.NetworkEvent

class TrainingSettingsDialogFragment : BottomSheetDialogFragment() {

    /**
     * Resolved on first use and scoped to the host activity, so this dialog shares the activity's
     * UserViewModel; touching it before the fragment is attached throws.
     */
    private val userViewModel: UserViewModel by lazy {
        activity?.let {
            ViewModelProvider(it, UserViewModel.Factory(it)).get(UserViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    /**
     * Filled by initRecyclerView and read back by the validate listener, so both work on the same
     * list of pairs.
     */
    private val trainingSettingsAdapter = TrainingSettingAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_training_settings_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bottomSheetDialog = dialog as BottomSheetDialog?
        bottomSheetDialog?.setOnShowListener {
            // set the height to the screen height
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)

            // Expand the default state of the bottomSheet to maximum size
            bottomSheet?.let { sheet ->
                val behavior = BottomSheetBehavior.from(sheet)
                // With the peek height equal to the screen height, even the collapsed state shows
                // the whole sheet.
                behavior.peekHeight = resources.displayMetrics.heightPixels
                val layoutParams = sheet.layoutParams
                // The sheet's existing layout params are changed in place once the dialog is
                // shown.
                layoutParams.height = resources.displayMetrics.heightPixels
            }
        }

        requireView().findViewById<MaterialButton>(R.id.training_settings_dialog_cancel_button)
            .setOnClickListener {
                dismiss()
            }
        requireView().findViewById<MaterialButton>(R.id.training_settings_dialog_valider_button)
            .setOnClickListener {

                // These defaults stay true for any action that has no pair in the adapter data.
                var isAutoPlay = true
                var isSound = true

                trainingSettingsAdapter.data.forEach {
                    when (it.first) {
                        TrainingSettingAction.AUTO_PLAY -> {
                            isAutoPlay = it.second as Boolean
                        }
                        TrainingSettingAction.PLAY_SOUND -> {
                            isSound = it.second as Boolean
                        }
                    }
                }

                // When status is false the dialog stays open, so the user can try again.
                userViewModel.updateTrainingSettings(isAutoPlay, isSound) { status ->
                    if (status) {
                        (activity as? TrainingActivity)?.apply {
                            // Values are read back from the view model rather than taken from the
                            // local flags, so the activity mirrors what was stored.
                            this.isAutoPlay = userViewModel.isAutoPlay()
                            playExerciseSound = userViewModel.isPlaySound()
                        }
                        dismiss()
                    }
                }
            }

        initRecyclerView()
        initNetworkState()
    }

    private fun initNetworkState() {
        // Bound to viewLifecycleOwner, so the observer is dropped when the dialog's view is
        // destroyed.
        userViewModel.networkEvents.observe(viewLifecycleOwner, {
            requireView().findViewById<ProgressBar>(R.id.training_settings_dialog_progress_bar)
                .apply {
                    if (this != null) {
                        // Used as an expression: only Loading shows the progress bar, every
                        // other NetworkEvent (results and failures) hides it.
                        this.visibility = when (it) {
                            is NetworkEvent.Success -> View.GONE
                            is NetworkEvent.Error -> View.GONE
                            is NetworkEvent.Loading -> View.VISIBLE
                            is NetworkEvent.ApiMessage -> View.GONE
                            else -> View.GONE
                        }
                    }
                }
        })
    }

    /**
     * List order sets row order: auto-play first, then sound.
     */
    private fun initRecyclerView() {
        val settings = ArrayList<Pair<TrainingSettingAction, Boolean>>()
        settings.add(Pair<TrainingSettingAction, Boolean>(TrainingSettingAction.AUTO_PLAY,userViewModel.isAutoPlay()))
        settings.add(Pair<TrainingSettingAction, Boolean>(TrainingSettingAction.PLAY_SOUND,userViewModel.isPlaySound()))

        requireView().findViewById<RecyclerView>(R.id.training_settings_dialog_recyclerview)
            .apply {
                val layoutParams = this.layoutParams
                // Makes the list 80 dp shorter than the screen height.
                layoutParams.height = this.resources.displayMetrics.heightPixels - dp(80)
                this.adapter = trainingSettingsAdapter
                // Data is set after the adapter is attached to the RecyclerView.
                trainingSettingsAdapter.data = settings
                // This check stops a second call on the same view from stacking duplicate
                // dividers.
                if (itemDecorationCount == 0) {
                    this.addItemDecoration(TrainingSettingAdapter.SettingItemDecoration())
                }
            }
    }

    companion object {
        /**
         * Lets Java callers reach newInstance as a static method.
         */
        @JvmStatic
        fun newInstance(): TrainingSettingsDialogFragment {
            return TrainingSettingsDialogFragment()
        }
    }
}
