/*
 * Pairs a list of suggested MinimalTraining entries with the popular trainings, both read from one
 * JSON object.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class NeonessTraining(
    @SerializedName("suggestions")
    val suggestedTraining: List<MinimalTraining>,
    @SerializedName("popular_trainings")
    val popularTraining: PopularTraining
)
