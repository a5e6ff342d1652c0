package fr.elnobex.neoness.data.network.common

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.utility.Event

/**
 * Error carries a string resource, ApiMessage raw server text; both report FAILED.
 */
sealed class NetworkEvent(status: Status) : Event<Status>(status) {
    object Success : NetworkEvent(Status.SUCCESS)
    object Loading : NetworkEvent(Status.RUNNING)
    class Error(val res: Int = R.string.api_error_generic_message) : NetworkEvent(Status.FAILED)
    class ApiMessage(val message: String) : NetworkEvent(Status.FAILED)
}
