/*
 * Exception that carries a failed response's HTTP code and the string resource to show for it.
 */
package fr.elnobex.neoness.data.network.common

import fr.elnobex.neoness.R

class ApiException(val httpCode: Int) : Exception("Response is not successful") {
    /**
     * The code -1 marks a response with no data.
     */
    val apiMessage = when (httpCode) {
        401, 403 -> R.string.api_error_unauthorized
        422 -> R.string.api_error_unprocessable_entity
        -1 -> R.string.api_error_data_empty_generic_message
        else -> R.string.api_error_generic_message
    }
}
