/*
 * Shows the skip-profiling confirmation sheet and runs its confirm sequence. First a skip request
 * goes through the activity-scoped UserViewModel. On success, the profiling view model updates its
 * preference and navigation opens the main activity with the back stack cleared. Cancel only
 * dismisses. The request result comes back through a callback, so the navigation is guarded by
 * isAdded in case the sheet was closed in the meantime.
 */
package fr.elnobex.neoness.app.ui.profiling.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActivityNavigator
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.viewmodel.UserViewModel

/**
 * Opened by the "later" action of the profiling toolbar. Confirming tells the API that the user
 * skips the questionnaire, marks profiling as done and opens the main screen in a new task.
 */
class SkipProfilingBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Scoped to the host activity, so this sheet shares the activity's UserViewModel instance.
     * Reading it before the fragment is attached throws.
     */
    private val userViewModel: UserViewModel by lazy {
        val activity = activity ?: throw IllegalStateException("Fragment is not attached")
        ViewModelProvider(activity, UserViewModel.Factory(activity)).get(UserViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_skip_profiling, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.skip_profiling_cancel_button).setOnClickListener { dismiss() }
        view.findViewById<MaterialButton>(R.id.skip_profiling_confirm_button).setOnClickListener { button ->
            // Only one request at a time; a failed request lets the user try again.
            button.isEnabled = false
            userViewModel.skipProfiling { skipped ->
                if (!skipped) {
                    button.isEnabled = true
                    return@skipProfiling
                }
                (activity as? ProfilingActivity)?.profilingViewModel?.updatePreferenceAfterSkipProfiling()
                if (isAdded) {
                    // The value 2 is passed under "argument_from_login_or_profiling". NEW_TASK
                    // together with CLEAR_TASK leaves the main screen alone in a fresh task, so
                    // back cannot return to profiling.
                    findNavController().navigate(
                        R.id.action_skip_profiling_bottom_sheet_fragment_to_main_activity,
                        bundleOf("argument_from_login_or_profiling" to 2),
                        null,
                        ActivityNavigator.Extras.Builder()
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .build()
                    )
                }
            }
        }
    }
}
