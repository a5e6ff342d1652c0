/*
 * Presents a two-button confirmation sheet for leaving the episode player and hands the choice
 * back through OnQuitEpisodePlayerListener. The caller creates it with newInstance, registers with
 * setListener, then shows it. Only the positive button reaches the listener, and both buttons
 * dismiss the sheet. Closing it with back or a tap outside notifies nobody.
 */
package fr.elnobex.neoness.app.ui.program.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import fr.elnobex.neoness.R

/**
 * Asks whether to leave the episode player. Leaving reports onQuitted to the listener; staying only
 * dismisses.
 */
class QuitEpisodePlayerBottomSheetFragment : BottomSheetDialogFragment(), LifecycleObserver {

    /**
     * Set only through setListener and not kept across recreation. While it is null, the quit
     * button only dismisses.
     */
    private var listener: OnQuitEpisodePlayerListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    /**
     * Builds the dialog with the app's bottom-sheet style instead of the default theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_quit_episode_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppCompatTextView>(R.id.dialog_quit_episode_positive_button).setOnClickListener {
            // The listener runs before dismiss, while the fragment is still added.
            listener?.onQuitted()
            dismiss()
        }

        // Staying never reaches the listener; the player keeps running as it was.
        view.findViewById<AppCompatTextView>(R.id.dialog_quit_episode_negative_button).setOnClickListener {
            dismiss()
        }
    }

    fun setListener(listener: OnQuitEpisodePlayerListener) {
        this.listener = listener
    }

    /**
     * A single callback, invoked from the positive button's click handler on the main thread.
     */
    interface OnQuitEpisodePlayerListener {

        fun onQuitted()

    }

    companion object {

        /**
         * Takes no arguments. Call setListener on the returned instance before showing it.
         */
        fun newInstance(): QuitEpisodePlayerBottomSheetFragment {
            return QuitEpisodePlayerBottomSheetFragment()
        }

    }

}
