/*
 * Gson fills this sync entry from JSON by the annotated keys; every property stays mutable
 * afterwards.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class SyncStatus(
    @SerializedName("name") var name: String,
    @SerializedName("count") var count: Int,
    @SerializedName("need_update") var needUpdate: Boolean,
    @SerializedName("size") var size: Long,
)
