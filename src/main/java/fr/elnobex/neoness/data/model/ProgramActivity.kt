/*
 * Holds one activity of a program, read from JSON by Gson through the annotated keys; day,
 * isMultipleActivity and isMissed carry no @SerializedName and stay mutable.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class ProgramActivity(
    var day: Int,
    var isMultipleActivity: Boolean,
    var isMissed: Boolean,
    @SerializedName("id") val id: Int,
    @SerializedName("order") val order: Int,
    @SerializedName("type") val type: String,
    @SerializedName("is_current") val isCurrent: Boolean,
    @SerializedName("value") val value: Any?,
    @SerializedName("is_optional") val isOptional: Boolean,
    @SerializedName("is_finished") val isFinished: Boolean
)
