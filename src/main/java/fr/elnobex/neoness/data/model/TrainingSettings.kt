/*
 * Holds the two training toggles that Gson fills from JSON by their snake_case names.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class TrainingSettings(
    @SerializedName("has_autoplay_enabled") val hasAutoPlayEnabled: Boolean,
    @SerializedName("has_sound_enabled") val hasSoundEnabled: Boolean
)
