/*
 * Shows a full-screen no-connection page and closes it once connectivity returns. onCreate
 * inflates the layout and configures the toolbar. Configuring the toolbar also starts observing a
 * lazily built NetworkCapabilityLiveData, so observation begins only after setToolBarAttributes
 * runs. The activity finishes when that live data reports ConnectionActive.
 */
package fr.elnobex.neoness.app.ui.connectionlost

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

/**
 * Activity with no connection page error
 */
class NoNetworkActivity : AppCompatActivity() {

    companion object {
        const val REQUEST_CODE_NO_NETWORK = 1000
    }

    /**
     * Built on first access, from observeNetworkEvent after onCreate, when the activity can
     * already supply the connectivity system service and itself as context.
     */
    private val networkEvent: NetworkCapabilityLiveData by lazy {
        NetworkCapabilityLiveData(
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            this
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_network)
        setToolBarAttributes()
    }

    /** Set toolBar attributes */
    fun setToolBarAttributes() {
        setSupportActionBar(findViewById<Toolbar>(R.id.tool_bar))
        // Clearing the icon hides the up arrow, which matches the home-as-up setting below being
        // false.
        findViewById<Toolbar>(R.id.tool_bar).navigationIcon = null
        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(false)
            title = getString(R.string.no_connection_title)
            findViewById<Toolbar>(R.id.tool_bar).setTitleTextColor(ContextCompat.getColor(applicationContext, android.R.color.white))
            setIcon(R.drawable.ic_logo_neoness_white)
        }
        observeNetworkEvent()
    }

    /** Observe the network event to finish this page if the network comes back */
    private fun observeNetworkEvent() {
        // Bound to the activity's lifecycle, so events arrive only while it is started. Each call
        // to setToolBarAttributes adds one more observer.
        networkEvent.observe(this) { networkEvent ->
            if (networkEvent == NetworkCapabilityLiveData.Event.ConnectionActive) {
                finish()
            }
        }
    }
}
