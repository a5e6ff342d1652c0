/*
 * DurationRemote carries a duration option with two image URLs, four optional media ints and a
 * min/max pair, and it can be passed between components as a Parcelable. Its Parcel constructor
 * and writeToParcel share one field order, with a 0/1 flag before each nullable Int. A list
 * extension converts these objects into OfflineDurationEntity rows and replaces null image strings
 * with "".
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import fr.elnobex.neoness.data.database.scheme.OfflineDurationEntity

data class DurationRemote(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("image_inactive") val imageInactive: String?,
    @SerializedName("image_active") val imageActive: String?,
    @SerializedName("image_inactive_id") val imageInactiveId: Int? = null,
    @SerializedName("image_inactive_size") val imageInactiveSize: Int? = null,
    @SerializedName("image_active_media_id") val imageActiveMediaId: Int? = null,
    @SerializedName("image_active_media_size") val imageActiveMediaSize: Int? = null,
    @SerializedName("min") val min: Int = 0,
    @SerializedName("max") val max: Int = 0
) : Parcelable {
    /**
     * The read order is id, name, the two nullable strings, four flag-prefixed ints, then min and
     * max. For example, if all four media ints are null, the parcel holds 0,0,0,0 between the
     * strings and min.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Every write here must match the Parcel constructor's read order; a skipped or extra flag
     * would shift every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(imageInactive)
        parcel.writeString(imageActive)
        if (imageInactiveId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(imageInactiveId)
        }
        if (imageInactiveSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(imageInactiveSize)
        }
        if (imageActiveMediaId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(imageActiveMediaId)
        }
        if (imageActiveMediaSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(imageActiveMediaSize)
        }
        // min and max are non-null, so they are written without flags.
        parcel.writeInt(min)
        parcel.writeInt(max)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DurationRemote> {
        override fun createFromParcel(parcel: Parcel): DurationRemote {
            return DurationRemote(parcel)
        }

        override fun newArray(size: Int): Array<DurationRemote?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Maps each element in order, so an empty list gives an empty list. Only the image strings are
 * defaulted to "", while the media ints stay nullable and min and max are copied as they are.
 */
fun List<DurationRemote>.toOfflineDurationRemoteEntity(): List<OfflineDurationEntity> = map {
    OfflineDurationEntity(
        it.id,
        it.name,
        it.imageInactive ?: "",
        it.imageActive ?: "",
        it.imageInactiveId,
        it.imageInactiveSize,
        it.imageActiveMediaId,
        it.imageActiveMediaSize,
        it.min, it.max
    )
}
