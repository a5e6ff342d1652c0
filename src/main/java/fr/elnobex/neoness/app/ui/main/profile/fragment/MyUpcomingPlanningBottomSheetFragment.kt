/*
 * Shows a bottom sheet asking the member to confirm cancelling a booked group course or
 * free-training slot, and reports the confirmation to the host activity. The booking and the slot
 * flag arrive in the fragment arguments. onAttach takes the host as listener when it implements
 * OnDeletePlanningListener. initUi, run from onStart, reads the arguments, builds the coloured
 * title and wires both buttons.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.color
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.data.model.Book

class MyUpcomingPlanningBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Implemented by the host activity; isSlot carries the KEY_IS_SLOT argument, so the host can
     * tell a free-training slot from a group course booking.
     */
    interface OnDeletePlanningListener {
        fun onDeletePlanning(book: Book?, isSlot: Boolean)
    }

    private var isFreeTraining = false

    private var book: Book? = null

    private var listener: OnDeletePlanningListener? = null

    private val viewModel by lazy {
        activity?.let {
            ViewModelProvider(it, TrainingViewModel.Factory(it)).get(TrainingViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    companion object {
        const val KEY_NEED_RESERVATION = "key_need_reservation"
        const val KEY_BOOK = "key_book"
        const val KEY_IS_SLOT = "key_is_slot"
    }


    /**
     * When the host does not implement the interface, listener stays null and the confirm button
     * only dismisses the sheet.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnDeletePlanningListener) {
            listener = context
        }
    }

    /**
     * Touching outside the sheet does not dismiss it, so the member has to use one of the two
     * buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_upcoming_planning_cancel, container, false)

    /**
     * initUi runs on every start, not once, so the arguments are re-read and the listeners re-set
     * each time. The view exists by then, which the view!! calls rely on.
     */
    override fun onStart() {
        super.onStart()
        initUi()
    }

    fun initUi() {
        // KEY_BOOK must hold a Book, since the cast is to a non-null type.
        book = arguments?.get(KEY_BOOK) as Book
        isFreeTraining = arguments?.getBoolean(KEY_IS_SLOT) ?: false
        if (book != null) {
            val text = getString(
                if (isFreeTraining) R.string.my_profile_upcoming_slot_cancel_dialog_title
                else R.string.my_profile_upcoming_planning_cancel_dialog_title
            )
            view!!.findViewById<AppCompatTextView>(R.id.dialog_upcoming_planning_title_text_view).text =
                SpannedString(SpannableStringBuilder().apply {
                    color(
                        context?.getCompatColor(android.R.color.black)
                            ?: 0
                    ) {
                        append(text)
                    }
                    color(
                        context?.getCompatColor(R.color.primaryColor)
                            ?: 0
                    ) {
                        append("  ${book?.groupCourse?.name.orEmpty()}")
                    }
                    color(
                        context?.getCompatColor(android.R.color.black)
                            ?: 0
                    ) {
                        append("  ?")
                    }
                })
        }
        view!!.findViewById<AppCompatTextView>(R.id.dialog_upcoming_planning_positive_button)?.setOnClickListener {
            // Dismisses before notifying, and passes the book and slot flag read above.
            dismiss()
            listener?.onDeletePlanning(book, isFreeTraining)
        }
        view!!.findViewById<AppCompatTextView>(R.id.dialog_upcoming_planning_negative_button)?.setOnClickListener {
            dismiss()
        }
    }
}
