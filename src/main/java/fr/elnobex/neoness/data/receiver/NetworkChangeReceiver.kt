/*
 * Responds to each broadcast by building an OfflineRepository from the app database, an OfflineApi
 * made by the shared HTTP client and the context. If isOnline reports a connected active network,
 * it starts background syncs of favorites and completed trainings. A NullPointerException raised
 * in that path is logged under TAG instead of crashing the receiver.
 */
package fr.elnobex.neoness.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log

import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.network.api.OfflineApi
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.createApi
import fr.elnobex.neoness.data.network.http.getFrom
import fr.elnobex.neoness.data.repository.OfflineRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Network change receiver
 *
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "NEONESS_INTERNET_STATUS"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            try {
                // The repository is built before the connectivity check, so it is created even
                // when offline; only NullPointerException is caught, and other exceptions
                // propagate.
                val repo = OfflineRepository.get(
                    NeonessDatabase.get(context),
                    HttpClientManager.getFrom(context).createApi<OfflineApi>(),
                    context
                )
                if (isOnline(context)) {
                    // Each sync gets its own GlobalScope coroutine, so they run independently and
                    // outlive onReceive, and a failure in one does not cancel the other.
                    GlobalScope.launch {
                        repo.syncFavorites()
                    }
                    GlobalScope.launch {
                        repo.syncDoneTrainings()
                    }
                }
            } catch (e: NullPointerException) {
                Log.d(TAG, "Connectivity Error")
                e.printStackTrace()
            }

        }
    }

    /**
     * Checks whether a network connection is available
     *
     * @param context Context
     * @return true if the active network is connected
     */
    private fun isOnline(context: Context): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                return true
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // Reached when there is no active network, it is not connected, or the lookup threw.
        return false
    }
}
