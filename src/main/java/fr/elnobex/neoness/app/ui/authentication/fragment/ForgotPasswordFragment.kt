/*
 * Lets the user ask for a password reset by e-mail through the hosting activity's shared
 * UserViewModel, then shows a dialog and leaves the screen. onViewCreated subscribes to the view
 * model's network events, which drive the activity's progress bar and the submit button. onStart
 * sets the toolbar back arrow and wires the submit button. Each tap makes the button unclickable.
 * The error callback, or a Success, Error or ApiMessage event, makes it clickable again.
 */
package fr.elnobex.neoness.app.ui.authentication.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.network.common.NetworkEvent

class ForgotPasswordFragment : Fragment(), LifecycleObserver {

    /**
     * Resolved on first use from the hosting AuthenticationActivity, so it only works once the
     * fragment is attached to that activity type. Otherwise it throws IllegalArgumentException.
     */
    private val userViewModel: UserViewModel by lazy {
        (activity as? AuthenticationActivity)?.userViewModel
                ?: throw IllegalArgumentException("Activity is not attached")
    }

    /**
     * Set in onCreateView from the "key_from_login" argument, defaulting to false when there are
     * no arguments. After a successful request it picks between popping back and navigating to
     * login.
     */
    var isFromLogin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_forgot_password, container, false)
        isFromLogin = arguments?.getBoolean("key_from_login",false)?: false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeUiNetworkState()
    }

    override fun onStart() {
        super.onStart()
        initToolBar()
    }

    /**
     * Runs on every onStart, so the click listener is set again each time the fragment restarts,
     * replacing the previous one.
     */
    private fun initToolBar() {
        (activity as? AuthenticationActivity)?.findViewById<Toolbar>(
            R.id.authentication_toolbar
        )?.apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
        }

        // Send the reset request for the entered e-mail
        requireView().findViewById<MaterialButton>(R.id.valider_button)?.run {
            setOnClickListener {
                // Blocking further taps keeps repeated clicks from sending duplicate requests
                // while one is pending.
                requireView().findViewById<MaterialButton>(R.id.valider_button)?.isClickable =
                    false
                val email = requireView().findViewById<TextInputEditText>(
                    R.id.email_edit_text
                ).text.toString()
                // The first callback receives whether the request was sent. The second receives a
                // string resource id, resolved below with getString.
                userViewModel.forgotPassword(
                    email,
                    { isRequestSent ->
                        if (isRequestSent && isAdded) {
                            // Guarded by isAdded, because showDialog calls requireContext and
                            // would throw once the fragment is detached.
                            showDialog({
                                when {
                                    context == null -> {
                                        // nothing
                                    }
                                    // Coming from login, the back stack already holds it, so
                                    // popping up returns there. Otherwise the action moves forward
                                    // to login. The null-context branch skips navigation entirely.
                                    isFromLogin || !isAdded -> findNavController().navigateUp()
                                    else -> findNavController().navigate(R.id.action_forgot_password_fragment_to_login_fragment)
                                }
                            }, getString(R.string.api_forgot_password_success_text))
                        }
                    },
                    { errorMessage ->
                        requireView().findViewById<MaterialButton>(R.id.valider_button)?.isClickable =
                            true
                        // Shown only on failure, after the button is made clickable again so the
                        // user can retry.
                        Toast.makeText(
                            requireContext(),
                            getString(errorMessage),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                )
            }
        }
    }

    /**
     * Evaluates to null when there is no activity. Observing with viewLifecycleOwner ends the
     * subscription when the view is destroyed. Each branch yields a visibility for the progress
     * bar: Loading shows it, and every other event hides it.
     */
    private fun subscribeUiNetworkState(): Unit? =
        activity?.let { activity ->
            userViewModel.networkEvents.observe(
                viewLifecycleOwner,
                Observer { triggeredEvent ->
                    when (triggeredEvent) {
                        is NetworkEvent.Success -> {
                            // The lookup goes through the activity's whole view hierarchy, which
                            // includes this fragment's view.
                            activity.findViewById<MaterialButton>(R.id.valider_button)?.isClickable =
                                true
                            View.GONE
                        }
                        is NetworkEvent.Error -> {
                            activity.findViewById<MaterialButton>(R.id.valider_button)?.isClickable =
                                true
                            View.GONE
                        }
                        is NetworkEvent.Loading -> View.VISIBLE
                        is NetworkEvent.ApiMessage -> {
                            activity.findViewById<MaterialButton>(R.id.valider_button)?.isClickable =
                                true

                            // An ApiMessage with a null message only re-enables the button and
                            // hides the progress bar.
                            if (isAdded) {
                                triggeredEvent.message?.let { message ->
                                    showDialog({}, message)
                                }
                            }
                            View.GONE
                        }
                        else -> View.GONE
                    }.let { show ->
                        activity.findViewById<ProgressBar>(R.id.authentication_progress_bar)
                            .visibility = show
                    }
                }
            )
        }

    /**
     * Cancelable is off, so the dialog closes only through OK, and onButtonClick runs at that
     * moment.
     */
    fun showDialog(onButtonClick: () -> Unit, message: String) {
        val builder = MaterialAlertDialogBuilder(requireContext())
        with(builder)
        {
            setTitle(R.string.app_name)
            setCancelable(false)
            setMessage(message)
            setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { dialogInterface, i ->
                    onButtonClick.invoke()
                })

            create().show()
        }
    }
}
