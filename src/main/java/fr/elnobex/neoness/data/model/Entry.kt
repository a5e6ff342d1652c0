/*
 * Gson-mapped entry record with a numeric id, the date kept as a raw string, and an optional club.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class Entry(
    @SerializedName("id")
    val id : Int,
    @SerializedName("date")
    val entryDate : String,
    @SerializedName("club")
    val club : Club?
)
