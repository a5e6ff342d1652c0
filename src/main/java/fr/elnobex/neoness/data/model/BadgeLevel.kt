/*
 * Describes one badge level as parsed by Gson and lets it travel between Android components as a
 * Parcelable. The SerializedName keys bind the JSON fields, while the Parcel constructor and
 * writeToParcel must handle the fields in the same order. Each nullable Int goes into the parcel
 * as a 0/1 presence flag, followed by the value only when the flag is 1.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BadgeLevel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("limit")
    val limit: Int?,
    @SerializedName("level")
    val level: Int?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("small_description")
    val smallDescription: String?
) : Parcelable {
    /**
     * Reads back in exactly writeToParcel's order. A 0 flag gives null without reading a value:
     * limit = null is stored as [0] and read back as null, while limit = 5 is stored as [1, 5] and
     * read back as 5.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeString(icon)
        // The flag must come before the value so that the constructor knows whether to read a
        // second Int; dropping or reordering it misaligns every later field.
        if (limit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(limit)
        }
        if (level == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(level)
        }
        parcel.writeString(description)
        parcel.writeString(smallDescription)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR (exposed through JvmField) to rebuild BadgeLevel
     * instances and arrays from a Parcel.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BadgeLevel> {
            override fun createFromParcel(parcel: Parcel): BadgeLevel {
                return BadgeLevel(parcel)
            }

            override fun newArray(size: Int): Array<BadgeLevel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
