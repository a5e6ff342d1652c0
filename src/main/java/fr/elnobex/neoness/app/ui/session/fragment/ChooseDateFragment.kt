/*
 * Lets the user pick a date for a new session with the friend passed in the arguments, then asks
 * the host activity's view model to create that session. The chosen date is kept in two forms from
 * the same Calendar: a day, month-name and year form for the text view, and a yyyy-MM-dd form in
 * apDateFormat that createSession receives with the friend's id. Both forms start at today and are
 * replaced when the date picker returns. The view model's networkEvent stream drives the progress
 * bar and toasts. The createSession result opens either the success dialog or the failure dialog.
 */
package fr.elnobex.neoness.app.ui.session.fragment

import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.session.NewSessionActivity
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.app.view.extension.openCommonDatePicker
import fr.elnobex.neoness.data.model.UserSessionFriend
import fr.elnobex.neoness.data.network.common.NetworkEvent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChooseDateFragment : Fragment() {

    lateinit var userSession: UserSessionFriend

    /**
     * The activity is resolved on first use, which happens in onViewCreated. Any host other than
     * NewSessionActivity, or no host at all, throws IllegalStateException.
     */
    private val sessionViewModel by lazy {
        ((activity as? NewSessionActivity)?.sessionViewModel)
            ?: throw IllegalStateException("Activity is not attached")
    }

    /**
     * Holds the selected day as yyyy-MM-dd. It is set to today in onViewCreated, so it is never
     * empty by the time the confirm button can be tapped.
     */
    private var apDateFormat: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // userSession is assigned only when arguments are present. A bundle without an ARG_FRIEND
        // Parcelable throws IllegalArgumentException.
        arguments?.let {
            userSession =
                it.getParcelable(ARG_FRIEND) ?: throw IllegalArgumentException("Error")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar's navigation icon uses the activity's back handling, so the user returns to
        // the previous step rather than leaving the flow.
        requireView().findViewById<Toolbar>(R.id.new_session_choose_date_tool_bar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<ConstraintLayout>(R.id.session_date_layout).run {
            // Uses the same background as the friend rows: 20dp corners on all eight radii, a 1dp
            // pale_grey stroke on white, and a same-shape mask that keeps the light_periwinkle_two
            // ripple inside the rounded outline.
            background = RippleDrawable(
                getCompatColorStateList(R.color.light_periwinkle_two),
                ShapeWithStrokeDrawable(
                    RoundRectShape(
                        (0..7).map { dpF(20) }.toFloatArray(),
                        null,
                        null
                    ),
                    getCompatColor(android.R.color.white),
                    getCompatColor(R.color.pale_grey),
                    dpF(1)
                ),
                ShapeDrawable(
                    RoundRectShape(
                        (0..7).map { dpF(20) }.toFloatArray(),
                        null,
                        null
                    )
                )
            )
            setOnClickListener {
                // The picker is titled with app_name. Its callback gets the chosen moment in epoch
                // milliseconds, which is loaded into a Calendar.
                this@ChooseDateFragment.openCommonDatePicker(
                    R.string.app_name
                ) {
                    val selectedDate = Calendar.getInstance()
                    selectedDate.timeInMillis = it
                    // Both strings come from the same Calendar, so the shown text and the value
                    // sent to createSession always name the same day. Only the display form spells
                    // out the month name in the device locale.
                    requireView().findViewById<AppCompatTextView>(R.id.session_date_text_view).text =
                        SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(selectedDate.time)
                    apDateFormat =
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selectedDate.time)

                }
            }
        }
        // Today's date is the default, so confirming without opening the picker submits the
        // current day.
        requireView().findViewById<AppCompatTextView>(R.id.session_date_text_view).text =
            SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(Calendar.getInstance().time)
        apDateFormat =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)

        requireView().findViewById<MaterialButton>(R.id.session_date_cancel_button).setOnClickListener {
            // Cancel finishes the whole activity instead of going back one step.
            activity?.finish()
        }

        requireView().findViewById<MaterialButton>(R.id.session_date_confirm_button).setOnClickListener {
            // The callback's Boolean selects the dialog: true shows SessionSuccessFragment, false
            // shows SessionFailureFragment.
            sessionViewModel.createSession(apDateFormat ,userSession.id){
                if(it){
                    val sessionSuccessFragment = SessionSuccessFragment.newInstance()
                    // The result can arrive after the fragment has been removed. Showing a dialog
                    // on childFragmentManager needs the fragment to be added, so in that case
                    // nothing is shown.
                    if (activity != null && isAdded) {
                        sessionSuccessFragment.show(childFragmentManager, "SessionSuccessFragment")
                    }
                }else{
                    // The failure dialog receives the friend and the date string that was sent.
                    val sessionFailureFragment = SessionFailureFragment.newInstance(userSession,apDateFormat)
                    if (activity != null && isAdded) {
                        sessionFailureFragment.show(childFragmentManager, "SessionFailureFragment")
                    }
                }
            }

        }
        observeNetworkEvent()
    }

    private fun observeNetworkEvent() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        sessionViewModel.networkEvent.observe(viewLifecycleOwner) { networkEvent ->
            when (networkEvent) {
                is NetworkEvent.Loading -> {
                    requireView().findViewById<ProgressBar>(R.id.new_session_date_progress_bar)?.isVisible =
                        true
                }
                is NetworkEvent.Success -> {
                    requireView().findViewById<ProgressBar>(R.id.new_session_date_progress_bar)?.isVisible =
                        false
                }
                is NetworkEvent.Error -> {
                    requireView().findViewById<ProgressBar>(R.id.new_session_date_progress_bar)?.isVisible =
                        false
                    // The progress bar is hidden on every event except Loading. The three generic
                    // error resources are ignored, and any other error resource is shown as a
                    // short toast.
                    when (networkEvent.res) {
                        R.string.api_error_data_empty_generic_message,
                        R.string.api_error_generic_message,
                        R.string.network_error_message,
                        -> Unit
                        else -> Toast.makeText(
                            context,
                            networkEvent.res,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                is NetworkEvent.ApiMessage -> {
                    requireView().findViewById<ProgressBar>(R.id.new_session_date_progress_bar)?.isVisible =
                        false
                    // ApiMessage carries ready text, so it is always shown as a toast.
                    Toast.makeText(
                        context,
                        networkEvent.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }


    companion object {
        /**
         * Bundle key for the friend Parcelable that onCreate reads.
         */
        const val ARG_FRIEND = "arg_friend"
        const val ARG_DATE = "arg_date"

        @JvmStatic
        fun newInstance(): ChooseDateFragment {
            return ChooseDateFragment()
        }
    }
}
