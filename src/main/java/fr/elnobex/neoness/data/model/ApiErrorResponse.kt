package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

/**
 * Holds errors returned by backend.
 *
 * @property errors Error messages returned by backend, grouped by key
 */
class ApiErrorResponse(
    @SerializedName("errors")
    val errors: HashMap<String, List<String>>
)
