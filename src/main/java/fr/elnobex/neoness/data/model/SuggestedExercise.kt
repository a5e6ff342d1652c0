/*
 * Gson builds one suggested exercise from JSON by the annotated keys, nesting sport, body zone and
 * machine objects; difficulty and the picture and video fields may be null, and only isFavorite
 * can change after parsing.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class SuggestedExercise(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("sport") val sport: ExerciseSport,
    @SerializedName("difficulty") val difficulty: Int?,
    @SerializedName("body_zones") val bodyZones: List<BodyZone>,
    @SerializedName("picture") val picture: String,
    @SerializedName("machine") val machine: MinimalMachine,
    @SerializedName("is_favorite") var isFavorite: Boolean,
    @SerializedName("picture_id") val pictureId: Int?,
    @SerializedName("picture_size") val pictureSize: Int?,
    @SerializedName("video_id") val videoId: Int?,
    @SerializedName("video_size") val videoSize: Int?,
)
