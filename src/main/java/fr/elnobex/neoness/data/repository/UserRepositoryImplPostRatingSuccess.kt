/*
 * Posts NetworkEvent.Success to the given LiveData through postValue, so it can be called from a
 * background thread.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.MutableLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

fun mutableLiveData_ping_postRatingSuccess(mutableLiveData: MutableLiveData<NetworkEvent>) = mutableLiveData.postValue(NetworkEvent.Success)
