/*
 * Holds one club record that Gson builds from JSON keys such as "zip_code", and lets Android pass
 * it between components as a Parcelable. writeToParcel stores the five fields in a fixed order.
 * The Parcel constructor, reached through CREATOR.createFromParcel, reads them back in that same
 * order.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProfilingClub(
    @SerializedName("id") val id: Int,
    @SerializedName("address") val address: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("zip_code") val zipCode: String?

) : Parcelable {
    /**
     * Reads must match writeToParcel's order: id, then address, city, name and zipCode. Swapping
     * two string reads would silently exchange those fields, because a Parcel carries no field
     * names.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(address)
        parcel.writeString(city)
        parcel.writeString(name)
        parcel.writeString(zipCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfilingClub> {
        override fun createFromParcel(parcel: Parcel): ProfilingClub {
            return ProfilingClub(parcel)
        }

        override fun newArray(size: Int): Array<ProfilingClub?> {
            return arrayOfNulls(size)
        }
    }
}
