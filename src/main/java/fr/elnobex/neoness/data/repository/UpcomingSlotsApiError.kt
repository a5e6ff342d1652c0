/*
 * Posts an ApiException's apiMessage as an error NetworkEvent when loading upcoming courses throws
 * ApiException.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.MutableLiveData

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun MutableLiveData<NetworkEvent>.postApiError(it: ApiException) {
    postValue(NetworkEvent.Error(it.apiMessage))
}
