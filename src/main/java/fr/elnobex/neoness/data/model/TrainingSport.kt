package fr.elnobex.neoness.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only id, name and category have no default, and category may still be null. The image fields and
 * specialities default to null when built in code.
 */
@Parcelize
data class TrainingSport(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("image_inactive") val imageInactive: String? = null,
    @SerializedName("image_active") val imageActive: String? = null,
    @SerializedName("category") val category: TrainingCategory?,
    @SerializedName("image_inactive_id") val imageInactiveId: Int? = null,
    @SerializedName("image_inactive_size") val imageInactiveSize: Int? = null,
    @SerializedName("image_active_media_id") val imageActiveMediaId: Int? = null,
    @SerializedName("image_active_media_size") val imageActiveMediaSize: Int? = null,
    @SerializedName("specialities") val specialities: List<String>? = null
) : Parcelable
