/*
 * Posts a success event, then returns the message field from a sync toggle response.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.JsonObject
import fr.elnobex.neoness.data.network.common.ApiResponse
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.getData
import retrofit2.Response

internal fun UserRepositoryImpl.enableOrDisableSyncMessage(
    response: Response<ApiResponse<JsonObject>>,
): String? {
    _networkStates.postValue(NetworkEvent.Success)
    // A missing message key gives null through the safe call.
    return response.getData().get("message")?.asString
}
