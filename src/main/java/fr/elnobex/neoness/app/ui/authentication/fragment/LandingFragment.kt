/*
 * Welcome screen offering login and account creation. The toolbar is shared with other screens, so
 * onStart clears the back arrow that forgot-password sets. Each onResume logs a "Welcome" screen
 * event and reattaches both button listeners. Every click first checks that the navigation
 * controller is still on landing_fragment, so a quick second tap after leaving does not try an
 * action from a destination that lacks it.
 */
package fr.elnobex.neoness.app.ui.authentication.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity

class LandingFragment : Fragment(), LifecycleObserver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_landing, container, false)

    override fun onStart() {
        super.onStart()
        initToolBar()
    }

    private fun initToolBar() {
        (activity as? AuthenticationActivity)?.findViewById<Toolbar>(
            R.id.authentication_toolbar
        )?.apply {
            setNavigationIcon(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen logs the event again.
        NeonessApplication.analyticsFirebaseScreenTracking("Welcome")
        goToLogin()
        openCreatePassword()
    }

    fun goToLogin() {
        requireView().findViewById<MaterialButton>(R.id.login_button)
            .run {
                setOnClickListener { view ->
                    if (view.findNavController().currentDestination?.id == R.id.landing_fragment) {
                        findNavController().navigate(R.id.action_landing_fragment_to_login_fragment)
                    }
                }
            }
    }

    fun openCreatePassword() {
        requireView().findViewById<MaterialButton>(R.id.create_account_button).run {
            setOnClickListener { view ->
                if (view.findNavController().currentDestination?.id == R.id.landing_fragment) {
                    findNavController().navigate(R.id.action_landing_fragment_to_create_password_bottom_sheet_fragment)
                }
                // Logged on every tap, whether or not navigation took place.
                NeonessApplication.analyticsFirebaseScreenTracking("Welcome")
            }
        }
    }
}
