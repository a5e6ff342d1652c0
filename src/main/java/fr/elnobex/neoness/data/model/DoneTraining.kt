/*
 * DoneTraining holds the Int ids that Gson reads from a synced_app_id JSON array.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class DoneTraining(
    @SerializedName("synced_app_id") val ids: List<Int>
)
