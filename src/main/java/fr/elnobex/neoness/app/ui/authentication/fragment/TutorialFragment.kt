/*
 * The tutorial screen: its only button asks the host AuthenticationActivity's view model to record
 * the tutorial as passed, then navigates to the landing screen. A screen view named "Tutorial" is
 * logged on every resume.
 */
package fr.elnobex.neoness.app.ui.authentication.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity

/**
 * First-launch tutorial: once passed, the app opens on the landing screen.
 */
class TutorialFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tutorial, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host is cast without a check, so this fragment must sit inside
        // AuthenticationActivity.
        view.findViewById<MaterialButton>(R.id.tutorial_done_button).setOnClickListener {
            (activity as AuthenticationActivity).authenticationViewModel.setTutorialAsPassed()
            // The flag is saved before navigating, so the tutorial is already marked as passed by
            // the time the landing screen appears.
            findNavController().navigate(R.id.action_tutorial_fragment_to_landing_fragment)
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged in onResume instead of onCreateView, so returning to this screen counts as
        // another view.
        NeonessApplication.analyticsFirebaseScreenTracking("Tutorial")
    }
}
