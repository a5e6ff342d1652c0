/*
 * A confirmation sheet for cancelling a booking, built the same way as the add-to-calendar sheet.
 * A Book and two flags arrive as arguments; the flags choose the title, and the Book fills the
 * course line. The host activity implements OnCancelBookingListener, found in onAttach, and
 * performs the cancellation when confirm is pressed. Both buttons dismiss the sheet, and only
 * confirm calls the host.
 */
package fr.elnobex.neoness.app.ui.main.groupcourses.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getDay
import fr.elnobex.neoness.app.view.extension.getTimeInUTC
import fr.elnobex.neoness.data.model.Book

/**
 * Asks to confirm the cancelling of a booking (or the removal of a course from the planning when
 * it needs no reservation). Confirming calls the host activity's
 * OnCancelBookingListener.onCancelBooking.
 */
class CancelBookingBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Implemented by the host activity, which does the actual cancellation.
     */
    interface OnCancelBookingListener {
        fun onCancelBooking()
    }

    /**
     * Null when the host does not implement the interface; confirming then only dismisses the
     * sheet.
     */
    private var listener: OnCancelBookingListener? = null

    companion object {
        const val KEY_BOOK = "key_book"
        const val KEY_NEED_RESERVATION = "key_need_reservation"
        const val KEY_IS_FREE_TRAINING = "key_is_free_training"

        /**
         * The argument keys match those of the add-to-calendar sheet, so callers can build both
         * sheets from the same values.
         */
        @JvmStatic
        fun newInstance(book: Book?, needReservation: Boolean, isFreeTraining: Boolean) =
            CancelBookingBottomSheetFragment().apply {
                arguments = bundleOf(
                    KEY_BOOK to book,
                    KEY_NEED_RESERVATION to needReservation,
                    KEY_IS_FREE_TRAINING to isFreeTraining
                )
            }
    }

    /**
     * Read again on each attach, so a recreated host is picked up as the new listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnCancelBookingListener) {
            listener = context
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_cancel_booking, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the book is null and both flags are false, which gives the schedule
        // title and an empty course line.
        val book = arguments?.get(KEY_BOOK) as Book?
        val needReservation = arguments?.getBoolean(KEY_NEED_RESERVATION) ?: false
        val isFreeTraining = arguments?.getBoolean(KEY_IS_FREE_TRAINING) ?: false

        view.findViewById<AppCompatTextView>(R.id.dialog_cancel_booking_title_text_view).setText(
            when {
                // Free training is checked before reservation, so a slot that also needs a
                // reservation shows the slot title.
                isFreeTraining -> R.string.my_profile_upcoming_slot_cancel_dialog_title
                needReservation -> R.string.my_profile_upcoming_planning_cancel_dialog_title
                else -> R.string.main_cancel_booking_schedule_title
            }
        )
        // A null book sets the text to null, so the line stays blank.
        view.findViewById<AppCompatTextView>(R.id.dialog_cancel_booking_course_text_view).text =
            book?.let {
                getString(
                    R.string.main_booking_course_text,
                    it.groupCourse.name,
                    it.startDate.getDay(),
                    it.startDate.getTimeInUTC(),
                    it.endDate.getTimeInUTC()
                )
            }
        view.findViewById<MaterialButton>(R.id.dialog_cancel_booking_confirm_button).setOnClickListener {
            // Dismissing first means the host's cancellation work starts with the sheet already
            // closed.
            dismiss()
            listener?.onCancelBooking()
        }
        view.findViewById<MaterialButton>(R.id.dialog_cancel_booking_cancel_button).setOnClickListener {
            dismiss()
        }
    }
}
