/*
 * Shows the login screen of the authentication flow and, after a successful sign-in, moves the
 * user either to the main activity or to the profiling activity. Its three view models are taken
 * lazily from the hosting AuthenticationActivity, so they can only be read once the fragment is
 * attached to that activity. LiveData observers for loading state and errors are set up in
 * onViewCreated against the view lifecycle, while button listeners are set in onStart. A login
 * click runs a chain of callbacks: installation check, then login with the typed email and
 * password, then a ping and a user fetch, and only then navigation.
 */
package fr.elnobex.neoness.app.ui.authentication.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.navigation.ActivityNavigator
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import fr.elnobex.neoness.app.viewmodel.AuthenticationViewModel
import fr.elnobex.neoness.app.viewmodel.InstallationViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.network.common.NetworkEvent

class LoginFragment : Fragment(), LifecycleObserver {

    companion object {
        @JvmStatic
        fun newInstance() = LoginFragment()
    }

    //________________________________________ OBJECT ATTRIBUTES _________________________________________

    private val viewModel: AuthenticationViewModel by lazy {
        (activity as? AuthenticationActivity)?.authenticationViewModel
            ?: throw IllegalArgumentException("Activity is not attached")
    }

    /**
     * Like the other two view-model fields, reading this before the fragment is attached to an
     * AuthenticationActivity throws IllegalArgumentException; once read, the lazy value is kept
     * for the rest of the fragment's life.
     */
    private val installationViewModel: InstallationViewModel by lazy {
        (activity as? AuthenticationActivity)?.installationViewModel
            ?: throw IllegalArgumentException("Activity is not attached")
    }

    private val userViewModel: UserViewModel by lazy {
        (activity as? AuthenticationActivity)?.userViewModel
            ?: throw IllegalArgumentException("Activity is not attached")
    }

    //______________________________________ LIFECYCLE CALLBACKS _________________________________________

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both subscriptions use viewLifecycleOwner, so their observers are removed when the view
        // is destroyed and added again for each new view.
        subscribeUiNetworkState()
        subscribeError()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onStart() {
        super.onStart()

        // These run on every start, not once; setOnClickListener replaces any earlier listener, so
        // repeated starts do not stack handlers.
        initToolBar()
        initNoAccountButton()
        initLoginButton()
        initForgotPasswordButton()
    }

    //_______________________________________ FRAGMENT METHODS _________________________________________

    private fun initToolBar() {
        (activity as? AuthenticationActivity)?.run {
            // The toolbar lives in the activity's layout, not the fragment's; if the host is not
            // an AuthenticationActivity, nothing is changed.
            findViewById<Toolbar>(R.id.authentication_toolbar).apply {
                setNavigationIcon(R.drawable.ic_arrow_back)
            }
        }
    }

    private fun initNoAccountButton() {
        view!!.findViewById<MaterialButton>(R.id.no_account_button).setOnClickListener {
            NeonessApplication.analyticsFirebaseEvent("signin_not_client")
            // The fragment may have been detached between the click and this handler, so
            // navigation only happens while it is still attached and has a view.
            if (activity != null && view != null && isAdded) {
                findNavController().navigate(
                    R.id.action_login_fragment_to_create_password_bottom_sheet_fragment,
                    bundleOf("key_from_login" to true)
                )
            }
        }
    }

    private fun initLoginButton() {
        view!!.findViewById<MaterialButton>(R.id.login_button).setOnClickListener {
            val bundle = Bundle().apply { putString("method", "email") }
            NeonessApplication.analyticsFirebaseEvent("login", bundle)
            // Login only goes ahead when the callback passes a Boolean true and the view still
            // exists; false, or any value that is not a Boolean, makes the click do nothing
            // further.
            installationViewModel.checkInstallation { isIdExists ->
                if (isIdExists is Boolean && isIdExists && view != null) {
                    // The email and password are read at the moment the installation callback
                    // runs, not at the moment of the click.
                    viewModel.login(
                        view!!.findViewById<TextInputEditText>(R.id.mail_edit_text)?.text.toString(),
                        view!!.findViewById<TextInputEditText>(R.id.password_edit_text)?.text.toString(),
                    ) { status ->
                        if (activity != null) {

                            // Both ping callbacks ignore their results, and fetchUser is called
                            // straight after without waiting for them.
                            userViewModel.ping({ }, { _, _ -> })
                            userViewModel.fetchUser { user ->
                                if (user != null && activity != null && isAdded && view != null) {
                                    // A status of 1 goes to the main activity with
                                    // argument_from_login_or_profiling set to 1; any other status,
                                    // for example 0, goes to the profiling activity with
                                    // key_is_from_setting set to false.
                                    if (status == 1) {

                                        // NEW_TASK together with CLEAR_TASK starts the target
                                        // activity in a fresh task and clears the authentication
                                        // activity, so Back does not return to this screen.
                                        val extra = ActivityNavigator.Extras.Builder()
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .build()
                                        findNavController().navigate(
                                            R.id.action_login_fragment_to_main_activity,
                                            bundleOf("argument_from_login_or_profiling" to 1),
                                            null,
                                            extra
                                        )
                                    } else {

                                        val extra = ActivityNavigator.Extras.Builder()
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .build()
                                        findNavController().navigate(
                                            R.id.action_login_fragment_to_profiling_activity,
                                            bundleOf(
                                                "key_is_from_setting" to false
                                            ),
                                            null,
                                            extra
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initForgotPasswordButton() {
        view!!.findViewById<MaterialButton>(R.id.forgot_password_button)
            .setOnClickListener {
                NeonessApplication.analyticsFirebaseEvent("signin_lost_password")
                findNavController().navigate(
                    R.id.action_login_fragment_to_forgot_password_fragment,
                    bundleOf("key_from_login" to true)
                )
            }
    }


    private fun subscribeUiNetworkState() {
        // Both observers drive the same progress bar, so whichever LiveData emitted last decides
        // its visibility; only Loading shows it, and every other event hides it.
        getActivity()?.let { activity ->
            viewModel.networkStates.observe(viewLifecycleOwner) { state ->
                activity.findViewById<ProgressBar>(R.id.authentication_progress_bar).visibility =
                    when (state) {
                        is NetworkEvent.Success, is NetworkEvent.Error -> View.GONE
                        is NetworkEvent.Loading -> View.VISIBLE
                        is NetworkEvent.ApiMessage -> View.GONE
                        else -> View.GONE
                    }
            }
        }
        getActivity()?.let { activity ->
            userViewModel.networkEvents.observe(viewLifecycleOwner) { state ->
                activity.findViewById<ProgressBar>(R.id.authentication_progress_bar).visibility =
                    when (state) {
                        is NetworkEvent.Success, is NetworkEvent.Error -> View.GONE
                        is NetworkEvent.Loading -> View.VISIBLE
                        is NetworkEvent.ApiMessage -> View.GONE
                        else -> View.GONE
                    }
            }
        }
    }

    private fun subscribeError() {
        // This check runs once, when the view is created; if there is no activity at that point,
        // errors are never observed for this view.
        if (activity != null) {
            viewModel.errors.observe(viewLifecycleOwner, Observer { event ->
                event.contentIfNotHandled?.let {
                    // An error equal to R.string.network_error_message is never toasted; any other
                    // string resource id is shown as a short toast, but only while the fragment is
                    // added.
                    if (isAdded && it != R.string.network_error_message) {
                        Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

}
