/*
 * Groups the activities scheduled for one day number, as parsed from JSON by Gson.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class ProgramSchedule(
    @SerializedName("day") val day: Int,
    @SerializedName("activities") val activities: List<ProgramActivity>
)
