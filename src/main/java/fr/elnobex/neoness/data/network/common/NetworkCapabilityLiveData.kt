/*
 * Exposes connectivity changes as a LiveData with two states. While it has an active observer, it
 * registers a receiver for the connectivity-change broadcast. Each broadcast posts
 * ConnectionActive or NoConnection. When the last observer goes inactive, the receiver is
 * unregistered. No value is set before the first broadcast arrives, and nothing is registered when
 * context is null.
 */
package fr.elnobex.neoness.data.network.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo

import androidx.lifecycle.LiveData

class NetworkCapabilityLiveData(private val connectivityManager: ConnectivityManager,
                                private val context: Context?) : LiveData<NetworkCapabilityLiveData.Event>() {

    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A broadcast with no extras posts nothing; missing network info counts as
            // NoConnection, as does a network that is neither connected nor connecting.
            intent.extras?.run {
                val networkInfo = get(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo?
                if (networkInfo?.isConnectedOrConnecting == true) {
                    postValue(Event.ConnectionActive)
                } else {
                    postValue(Event.NoConnection)
                }
            }
        }
    }

    override fun onActive() {
        super.onActive()
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context?.registerReceiver(networkReceiver, filter)
    }

    override fun onInactive() {
        super.onInactive()
        context?.unregisterReceiver(networkReceiver)
    }

    companion object {
        private val CAPABILITIES = arrayOf(
                NetworkCapabilities.NET_CAPABILITY_INTERNET
        )
    }

    enum class Event {
        NoConnection, ConnectionActive
    }
}
