/*
 * Shows the no-connection page inside MainActivity's navigation. onViewCreated builds a message
 * from five string resources with alternating white and light-blue colour spans. It also routes
 * the button to the activity's back handling and starts observing network capability. When
 * ConnectionActive arrives the fragment navigates up. Each onStart asks MainActivity to style its
 * toolbar for this page, passing TAG.
 */
package fr.elnobex.neoness.app.ui.connectionlost.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

/**
 * Fragment for no network connection
 */
class NoNetworkFragment : Fragment(), LifecycleObserver {

    companion object {
        /**
         * Identifies this page when MainActivity.setToolBarAttributes is called from initToolBar.
         */
        const val TAG = "NoNetworkFragment"

        fun newInstance(): NoNetworkFragment = NoNetworkFragment()
    }

    /**
     * Created on first access in onViewCreated, while the fragment is attached and context is
     * available. The same instance is reused if the view is recreated later.
     */
    private val networkEvent: NetworkCapabilityLiveData by lazy {
        NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_no_network, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val errorTextView = requireView().findViewById<AppCompatTextView>(R.id.no_network_error_text_view)
        val sBuilder = SpannableStringBuilder()
        sBuilder.run {
            val foregroundColorSpan = ForegroundColorSpan(errorTextView.getCompatColor(android.R.color.white))
            append(getString(R.string.no_connection_text1))
            // The first span covers the whole first segment, from 0 to its length.
            // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start take the colour. Text
            // appended at the end does not take it, so later segments keep their own colours.
            setSpan(foregroundColorSpan, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        sBuilder.run {
            val foregroundColorSpan = ForegroundColorSpan(errorTextView.getCompatColor(R.color.lightblue))
            // Recording the length before appending makes the span cover this segment and its
            // leading space. For example, if text1 is 10 characters and text2 is 5, this span runs
            // from 10 to 16.
            val start = length
            append(" ")
            append(getString(R.string.no_connection_text2))
            setSpan(foregroundColorSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        sBuilder.run {
            val foregroundColorSpan = ForegroundColorSpan(errorTextView.getCompatColor(android.R.color.white))
            val start = length
            append(" ")
            append(getString(R.string.no_connection_text3))
            setSpan(foregroundColorSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        sBuilder.run {
            val foregroundColorSpan = ForegroundColorSpan(errorTextView.getCompatColor(R.color.lightblue))
            val start = length
            append(" ")
            append(getString(R.string.no_connection_text4))
            setSpan(foregroundColorSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        sBuilder.run {
            val foregroundColorSpan = ForegroundColorSpan(errorTextView.getCompatColor(android.R.color.white))
            val start = length
            append(" ")
            append(getString(R.string.no_connection_text5))
            setSpan(foregroundColorSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // Copies the builder into an immutable spanned text, spans included, before it is
        // displayed.
        errorTextView.text = SpannedString(sBuilder)

        view.findViewById<MaterialButton>(R.id.go_back_button).setOnClickListener {
            // Leaves the page through the activity's back handling, the same as the system back
            // key.
            this.activity?.onBackPressed()
        }

        observeNetworkEvent()
    }

    /** Observe the network event to leave this page if the network comes back */
    private fun observeNetworkEvent() {
        // The owner is the view lifecycle, so each observer is removed when its view is destroyed.
        networkEvent.observe(viewLifecycleOwner) {
            if(it == NetworkCapabilityLiveData.Event.ConnectionActive) {
                // Pops this destination and returns to the previous screen in the navigation
                // graph.
                findNavController().navigateUp()
            }
        }
    }

    override fun onStart() {
        // Runs on every start, so the toolbar is restyled for this page whenever it becomes
        // visible again.
        super.onStart()
        // Then init ToolBar
        initToolBar()
    }

    /** Init toolBar */
    private fun initToolBar() {
        // Set ToolBar attributes
        if (activity is MainActivity) {
            (activity as MainActivity).setToolBarAttributes(NoNetworkFragment.TAG)
        }
    }
}
