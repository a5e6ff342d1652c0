/*
 * Gson-mapped live session with its coach. The Facebook and stream links may be absent, while
 * start and end are always non-null Long values.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class Live(
        @SerializedName("id") val id: Long,
        @SerializedName("title") val title: String,
        @SerializedName("description") val description: String,
        @SerializedName("thumbnail") val thumbnail: String,
        @SerializedName("facebook_link") val facebookLink: String?,
        @SerializedName("stream_link") val streamLink: String?,
        @SerializedName("start") val start: Long,
        @SerializedName("end") val end: Long,
        @SerializedName("coach") val coach: LiveCoach
)
