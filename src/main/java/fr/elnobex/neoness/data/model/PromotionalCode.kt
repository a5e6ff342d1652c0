/*
 * Pairs a promotional code string with its numeric id for Gson parsing.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class PromotionalCode(
    @SerializedName("id") val id: Int,
    @SerializedName("code") val code: String
)
