/*
 * Describes one exercise as Gson reads it from the JSON keys named in each @SerializedName, with
 * picture and video ids and sizes that may be absent.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

/**
 * isFavorite is the only var, so the favourite flag can be changed on an existing instance; the
 * four nullable ints are null when the JSON gives no value.
 */
data class MinimalExercise(
        @SerializedName("id")
        val id: Int,
        @SerializedName("picture")
        val picture: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("difficulty")
        val difficulty: Int,
        @SerializedName("machine")
        val machine: String,
        @SerializedName("sport")
        val sport: TrainingSport,
        @SerializedName("body_zones")
        val bodyZones: List<BodyZone>,
        @SerializedName("is_favorite")
        var isFavorite: Boolean,
        @SerializedName("picture_id")
        val pictureId: Int?,
        @SerializedName("picture_size")
        val pictureSize: Int?,
        @SerializedName("video_id")
        val videoId: Int?,
        @SerializedName("video_size")
        val videoSize: Int?
)
