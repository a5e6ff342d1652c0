/*
 * Posts an Error event carrying the ApiException's apiMessage to the given LiveData; postValue
 * lets this run off the main thread.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.MutableLiveData
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

fun mutableLiveData_ping_postPingError(mutableLiveData: MutableLiveData<NetworkEvent>, e: ApiException) = mutableLiveData.postValue(NetworkEvent.Error(e.apiMessage))
