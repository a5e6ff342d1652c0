/*
 * Gson-mapped record pairing a numeric level with its id and name.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class Level (
    @SerializedName("id") val id: Int,
    @SerializedName("level") val level: Int,
    @SerializedName("name") val name: String
)
