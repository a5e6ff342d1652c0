/*
 * Gson-mapped coach of a live session. The name and picture may be missing, but the title may not.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class LiveCoach(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("title") val title: String,
        @SerializedName("picture") val picture: String?
)
