/*
 * Shows a bottom sheet holding a vertical RecyclerView built in code, with its rows supplied by
 * ImagePickerDialogAdapter. When a row is tapped, its position goes to the hosting MainActivity's
 * userViewModel, and then the sheet closes.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.profile.adapter.ImagePickerDialogAdapter

class ImagePickerBottomSheetDialogFragment : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "ImagePickerBottomSheetDialogFragment"

        fun newInstance() = ImagePickerBottomSheetDialogFragment()
    }

    /**
     * Resolved lazily on the first tap. It throws when the fragment is not attached to a
     * MainActivity.
     */
    private val viewModel by lazy {
        (activity as? MainActivity)?.userViewModel ?: throw IllegalArgumentException(
            "Activity is not attached"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        (container?.context ?: inflater.context ?: throw IllegalArgumentException()).run {
            RecyclerView(
                this
            )
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) =
        (view as RecyclerView).run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // The view model is updated before dismiss, so the position is recorded before the
            // sheet closes.
            adapter = ImagePickerDialogAdapter { position ->
                viewModel.updateImagePickerPosition(position)
                dismiss()
            }
        }
}
