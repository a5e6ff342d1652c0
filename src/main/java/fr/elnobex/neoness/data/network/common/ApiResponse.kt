/*
 * Turns Retrofit responses, whose JSON wraps the payload under "data" with an optional "meta",
 * into either the payload or a failure. Each helper first requires a successful response whose
 * code equals successCode. The unwrap variants log failures and return null, and some also post a
 * NetworkEvent. getData and getMeta throw ApiException instead.
 */
package fr.elnobex.neoness.data.network.common

import com.google.gson.annotations.SerializedName
import android.util.Log
import androidx.lifecycle.MutableLiveData
import fr.elnobex.neoness.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Envelope read by every helper here; meta is null when the JSON has no "meta" key.
 */
data class ApiResponse<T>(
        @SerializedName("data")
        val data: T,

        @SerializedName("meta")
        val meta: Meta? = null
)

suspend inline fun <R> Response<ApiResponse<R>>.unwrap(
    networkStates: MutableLiveData<NetworkEvent>,
    successCode: Int = 200,
    block: (response: R) -> Unit = {}
): R? {
    return try {
        // The code must match exactly, not just be 2xx: a 201 with the default successCode of 200
        // throws ApiException(201), which maps to the generic message.
        if (!isSuccessful || code() != successCode) throw ApiException(code())
        val result = body()?.data ?: throw IllegalStateException("Body is null")
        // block runs before Success is posted, so an exception from it is caught below and
        // reported as a generic error instead.
        block(result)
        withContext(Dispatchers.Main) { networkStates.postValue(NetworkEvent.Success) }
        result
    } catch (e: ApiException) {
        e.printStackTrace()
        Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
        withContext(Dispatchers.Main) { networkStates.postValue(NetworkEvent.Error(e.apiMessage)) }
        null
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("InstallationRepository", "unwrap: ", e)
        withContext(Dispatchers.Main) { networkStates.postValue(NetworkEvent.Error(fr.elnobex.neoness.R.string.api_error_generic_message)) }
        null
    }
}

/**
 * Same checks as unwrap but posts no network events, and it also requires meta.pagination: a
 * response without it yields null even when data is present.
 */
inline fun <T> Response<ApiResponse<T>>.unwrapPaginated(
    successCode: Int = 200,
    block: (response: T, pagination: Pagination) -> Unit = { response, pagination -> }
): T? {
    return try {
        if (!isSuccessful || code() != successCode) throw ApiException(code())
        val result =
            body()?.data ?: throw IllegalStateException("Body is null")
        val meta = body()?.meta?.pagination
            ?: throw IllegalStateException("Pagination is null")
        block(result, meta)
        return result
    } catch (e: ApiException) {
        Log.e("Response", "unwrap: code: ${e.httpCode}", e)
        null
    } catch (e: Exception) {
        Log.e("Response", "unwrap: ", e)
        null
    }
}


/**
 * Unlike unwrapPaginated, a missing pagination is passed to block as null; failures post an Error
 * event, but nothing is posted on success.
 */
suspend inline fun <T> Response<ApiResponse<T>>.unwrapPaginatedWithNetworkState(
    networkStates: MutableLiveData<NetworkEvent>,
    successCode: Int = 200,
    block: (response: T, pagination: Pagination?) -> Unit = { _, _ -> }
): T? {
    return try {
        if (!isSuccessful || code() != successCode) throw ApiException(code())
        val result =
            body()?.data ?: throw IllegalStateException("Body is null")
        val meta = body()?.meta?.pagination
        block(result, meta)
        result
    } catch (e: ApiException) {
        Log.e("Response", "unwrap: code: ${e.httpCode}", e)
        withContext(Dispatchers.Main) { networkStates.postValue(NetworkEvent.Error(e.apiMessage)) }
        null
    } catch (e: Exception) {
        Log.e("Response", "unwrap: ", e)
        withContext(Dispatchers.Main) { networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message)) }
        null
    }
}

@Throws(ApiException::class)
fun <R> Response<ApiResponse<R>>.getData(successCode: Int = 200): R {
    // Failures throw instead of returning null; a null body or data throws ApiException(-1), which
    // maps to the empty-data message.
    if (!isSuccessful || code() != successCode) throw ApiException(code())
    return body()?.data ?: throw ApiException(-1)
}

@Throws(ApiException::class)
fun <R> Response<ApiResponse<R>>.getMeta(successCode: Int = 200): Meta {
    if (!isSuccessful || code() != successCode) throw ApiException(code())
    return body()?.meta ?: throw ApiException(-1)
}

/**
 * The events unwrap posts, for the callers that unwrap a response by hand: Success, the
 * exception's message for an ApiException, the generic message for any other failure.
 */
fun MutableLiveData<NetworkEvent>.unwrapSuccess() = postValue(NetworkEvent.Success)

fun MutableLiveData<NetworkEvent>.unwrapApiError(e: ApiException) = postValue(NetworkEvent.Error(e.apiMessage))

fun MutableLiveData<NetworkEvent>.unwrapError() = postValue(NetworkEvent.Error(R.string.api_error_generic_message))
