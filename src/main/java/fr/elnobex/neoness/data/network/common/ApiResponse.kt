package fr.elnobex.neoness.data.network.common

import com.google.gson.annotations.SerializedName

/**
 * Body envelope: payload under "data"; "meta" stays null when absent.
 */
data class ApiResponse<T>(
        @SerializedName("data")
        val data: T,

        @SerializedName("meta")
        val meta: Meta? = null
)
