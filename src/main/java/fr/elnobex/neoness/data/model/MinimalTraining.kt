/*
 * Holds one training as Gson builds it from JSON, with each property read from the snake_case key
 * named in its SerializedName annotation, and it is nested in lists such as the suggestions in
 * NeonessTraining.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

/**
 * isFavorite and program are var with defaults, so they can be set after parsing; pictures,
 * speciality, feedback and the picture id and size are nullable.
 */
data class MinimalTraining(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("url_image")
    val urlImage: String,
    @SerializedName("level")
    val level: Int,
    @SerializedName("body_zones")
    val bodyZones: List<BodyZone>,
    @SerializedName("sport")
    val sport: TrainingSport,
    @SerializedName("pictures")
    val pictures: List<String>?,
    @SerializedName("speciality")
    val speciality: String?,
    @SerializedName("feedback")
    val feedback: TrainingFeedback?,
    @SerializedName("is_favorite")
    var isFavorite: Boolean = false,
    @SerializedName("picture_id")
    val trainingPictureId: Int?,
    @SerializedName("picture_size")
    val trainingPictureSize: Int?,
    @SerializedName("program")
    var program: Program? = null
)
