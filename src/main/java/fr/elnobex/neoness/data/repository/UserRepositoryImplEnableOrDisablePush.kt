/*
 * Extension helpers on the user repository separate the push toggle request, which passes the JSON
 * body straight to the API, from two helpers that post error events to the shared network state.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.JsonObject
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import retrofit2.Response

internal fun UserRepositoryImpl.postPushError(apiException: ApiException) {
    _networkStates.postValue(NetworkEvent.Error(apiException.apiMessage))
}

internal fun UserRepositoryImpl.postPushUnknownError() {
    _networkStates.postValue(NetworkEvent.Error())
}

/**
 * The raw Response is returned unchecked, so success is judged by the caller.
 */
internal suspend fun UserRepositoryImpl.enableOrDisablePushResponse(body: JsonObject): Response<Unit> {
    return api.enableOrDisablePush(body)
}
