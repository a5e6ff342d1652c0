/*
 * Pairs a date string from JSON with the sync status of each model.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class OfflineSyncStatus(
    @SerializedName("date")
    var date: String,
    @SerializedName("models")
    var models: List<SyncStatus>
)
