/*
 * Gson maps an app store update record here; the JSON "number" field fills appStoreVersionCode,
 * the only mutable property.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class AppStoreUpdate(
    @SerializedName("id")
    val id: Int,
    @SerializedName("number")
    var appStoreVersionCode: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("is_important")
    val isImportant: Boolean
)
