/*
 * A Gson-mapped record of one training feedback: its id, date string, whether the training went
 * well, a comment and an optional duration.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class TrainingFeedback (
    @SerializedName("id")
    val id: Int,

    @SerializedName("date")
    val feedbackDate: String,

    @SerializedName("is_good_training")
    val isGoodTraining: Boolean,

    @SerializedName("comment")
    val comment: String,

    @SerializedName("duration")
    val duration: Int? = null
)
