/*
 * Shows a static information sheet whose only control, the confirm button, dismisses it. It takes
 * no arguments and returns nothing to its caller.
 */
package fr.elnobex.neoness.app.ui.session.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R

/**
 * Opened from ChooseFriendFragment's "new friend" button. Friends come from `v1/users/me/friends`
 * and the app has no call to add one, so this sheet explains how a new friend gets into the list.
 */
class AddNewFriendFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_new_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Confirming only closes the sheet, and back or a tap outside close it as well.
        requireView().findViewById<MaterialButton>(R.id.dialog_add_new_friend_confirm_button).setOnClickListener { dismiss() }
    }

    companion object {

        @JvmStatic
        fun newInstance() = AddNewFriendFragment()
    }
}
