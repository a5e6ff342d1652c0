package fr.elnobex.neoness.data.network.common

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.utility.Event

/**
 * Error carries a string resource, ApiMessage raw server text; both report FAILED, as do the
 * connection and API failures below.
 */
sealed class NetworkEvent(status: Status) : Event<Status>(status) {
    object Success : NetworkEvent(Status.SUCCESS)
    object Loading : NetworkEvent(Status.RUNNING)
    class Error(val res: Int = R.string.api_error_generic_message) : NetworkEvent(Status.FAILED) {
        constructor(e: ApiException) : this(e.apiMessage)
    }
    class ApiMessage(val message: String?) : NetworkEvent(Status.FAILED)
    class ApiError(val httpCode: Int) : NetworkEvent(Status.FAILED)
    object Timeout : NetworkEvent(Status.FAILED)
    object NetworkError : NetworkEvent(Status.FAILED)
    object NoInternet : NetworkEvent(Status.FAILED)
    object NoConnection : NetworkEvent(Status.FAILED)
    object UnknownError : NetworkEvent(Status.FAILED)
    object Failure : NetworkEvent(Status.FAILED)
}
