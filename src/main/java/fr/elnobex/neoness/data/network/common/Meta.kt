/*
 * Holds the "meta" object of a response, which carries only the pagination block.
 */
package fr.elnobex.neoness.data.network.common

import com.google.gson.annotations.SerializedName

data class Meta(
        @SerializedName("pagination")
        val pagination: Pagination
)
