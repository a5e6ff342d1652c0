/*
 * Posts an Error event built from the ApiException's API message, the same event that
 * forgotPasswordApiError posts.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal suspend fun UserRepositoryImpl.getBadgesApiError(e: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
}
