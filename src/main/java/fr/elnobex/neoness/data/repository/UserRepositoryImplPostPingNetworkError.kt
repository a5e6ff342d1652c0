/*
 * Posts a NetworkEvent.Error with no message, the same event getUpcomingSlots sends on timeouts
 * and unknown hosts.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.MutableLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

fun mutableLiveData_ping_postPingNetworkError(mutableLiveData: MutableLiveData<NetworkEvent>) = mutableLiveData.postValue(NetworkEvent.Error())
