package fr.elnobex.neoness.app.ui.authentication.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashFragment : Fragment(), LifecycleObserver {

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment SplashFragment.
         */
        @JvmStatic
        fun newInstance(): SplashFragment {
            return SplashFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the activity's updateView is triggered each time this screen
        // returns to the foreground.
        subscribeUi()
    }

    // Lets the hosting activity update its view on the main thread
    fun subscribeUi() {
        // The coroutine is not bound to the fragment's lifecycle. If the activity is gone or not
        // an AuthenticationActivity when it runs, the call does nothing.
        GlobalScope.launch(Dispatchers.Main) {
            (activity as? AuthenticationActivity)?.updateView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on first display.
        NeonessApplication.analyticsFirebaseScreenTracking("Splashscreen")
    }
}
