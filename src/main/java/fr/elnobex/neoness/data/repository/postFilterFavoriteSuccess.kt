/*
 * Expression-bodied extension that posts NetworkEvent.Success to _networkStates and returns
 * whatever postValue returns.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun TrainingRepositoryImpl.postFilterFavoriteSuccess() =
    _networkStates.postValue(NetworkEvent.Success)
