/*
 * Page counters read from a response's meta block and mapped from snake_case JSON keys; links
 * stays an untyped JSON object.
 */
package fr.elnobex.neoness.data.network.common

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class Pagination(
        @SerializedName("total")
        val total: Int,

        @SerializedName("count")
        val count: Int,

        @SerializedName("per_page")
        val perPage: Int,

        @SerializedName("current_page")
        val currentPage: Int,

        @SerializedName("total_pages")
        val totalPages: Int,

        @SerializedName("links")
        val links: JsonObject = JsonObject()
)
