/*
 * Holds a body zone from the API, with its name, active and inactive image paths and optional
 * media ids and sizes, and makes it Parcelable. Gson fills the fields through the SerializedName
 * keys, and the four media Ints default to null when they are built in code. writeToParcel and the
 * Parcel constructor must agree on field order: id, name, the two image strings, then each
 * optional Int as a 0/1 flag plus its value.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BodyZone(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("image_inactive") val imageInactive: String?,
    @SerializedName("image_active") val imageActive: String?,
    @SerializedName("image_inactive_id") val imageInactiveId: Int? = null,
    @SerializedName("image_inactive_size") val imageInactiveSize: Int? = null,
    @SerializedName("image_active_media_id") val imageActiveMediaId: Int? = null,
    @SerializedName("image_active_media_size") val imageActiveMediaSize: Int? = null
) : Parcelable {
    /**
     * The name is read with !! because the property is non-null, so a parcel holding a null name
     * throws here. Each of the four flag reads consumes one Int and, only when that Int is
     * non-zero, one more, in writeToParcel's order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
    )

    /**
     * For a zone whose media fields are all null except imageActiveMediaId = 42, the Int tail
     * after the strings is [0, 0, 1, 42, 0].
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
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to recreate BodyZone objects and typed arrays when reading them
     * from a Parcel.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BodyZone> {
            override fun createFromParcel(parcel: Parcel): BodyZone {
                return BodyZone(parcel)
            }

            override fun newArray(size: Int): Array<BodyZone?> {
                return arrayOfNulls(size)
            }
        }
    }
}
