/*
 * Shows a bottom sheet that asks whether an episode went well and passes the answer as a boolean
 * to a listener registered through setListener. On creation it copies the host activity's episode
 * id extra into the EpisodeViewModel owned by the host EpisodeRecapActivity. Once laid out, the
 * sheet is forced fully expanded, and only one of its two buttons can close it.
 */
package fr.elnobex.neoness.app.ui.episode.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.episode.EpisodeRecapActivity
import fr.elnobex.neoness.app.viewmodel.EpisodeViewModel

class EpisodeFeedbackBottomSheetFragment : BottomSheetDialogFragment(),
    LifecycleObserver {

    /**
     * The positive button sends true and the negative one sends false.
     */
    interface OnFeedbackSubmitListener {
        fun onFeedbackSubmitted(isGood: Boolean)
    }

    /**
     * Stays null until setListener is called; a tap with no listener still dismisses the sheet but
     * reports nothing.
     */
    private var listener: OnFeedbackSubmitListener? = null

    /**
     * Resolved lazily, so it throws only when first read while the host is not an
     * EpisodeRecapActivity.
     */
    private val viewModel: EpisodeViewModel by lazy {
        (activity as? EpisodeRecapActivity)?.episodeViewModel
            ?: throw IllegalStateException("Activity is not attached")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        // Without the extra, the view model is never read here and any existing episodeActivityId
        // is left as it was.
        if (activity?.intent?.hasExtra("extra_key_activity_episode_id") == true) {
            viewModel.episodeActivityId = activity?.intent?.extras?.getInt("extra_key_activity_episode_id")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Blocks closing by back press or outside tap, so the sheet only closes through one of the
        // buttons.
        isCancelable = false
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.dialog_episode_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Show the sheet fully expanded once it has been laid out
        view.viewTreeObserver.addOnGlobalLayoutListener {
            (dialog as? BottomSheetDialog)?.findViewById<View>(
                R.id.design_bottom_sheet,
            )?.let { bottomSheet ->
                BottomSheetBehavior.from(bottomSheet).apply {
                    // With peekHeight 0 the collapsed state shows nothing, and the state is set
                    // again on each later layout pass.
                    state = BottomSheetBehavior.STATE_EXPANDED
                    peekHeight = 0
                }
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.dialog_quit_episode_positive_button).setOnClickListener {
            listener?.onFeedbackSubmitted(true)
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.dialog_quit_episode_negative_button).setOnClickListener {
            listener?.onFeedbackSubmitted(false)
            dismiss()
        }
    }

    fun setListener(listener: OnFeedbackSubmitListener) {
        this.listener = listener
    }

    companion object {
        fun newInstance(): EpisodeFeedbackBottomSheetFragment {
            return EpisodeFeedbackBottomSheetFragment()
        }
    }
}
