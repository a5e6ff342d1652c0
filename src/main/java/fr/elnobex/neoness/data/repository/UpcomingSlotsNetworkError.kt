/*
 * Posts the network-error string resource as an error NetworkEvent after a timeout or an
 * unresolved host.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.MutableLiveData

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun MutableLiveData<NetworkEvent>.postNetworkError() {
    postValue(NetworkEvent.Error(R.string.network_error_message))
}
