/*
 * Sport filter option holding active and inactive image references, passed through Parcels. Unlike
 * the other fields, speciality has no SerializedName, and it defaults to null when the constructor
 * is called without it.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FilterSport(

        @field:SerializedName("id")
        val id: Int,

        @field:SerializedName("image_inactive")
        val imageInactive: String?,

        @field:SerializedName("image_active")
        val imageActive: String?,

        @field:SerializedName("name")
        val name: String,

        val speciality: String? = null

) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(imageInactive)
        writeString(imageActive)
        writeString(name)
        writeString(speciality)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FilterSport> {

        /**
         * Reads fields in the order writeToParcel writes them: id, imageInactive, imageActive,
         * name, speciality. Only name is forced non-null with !!, so a null string in that slot
         * throws.
         */
        override fun createFromParcel(parcel: Parcel): FilterSport {
            return FilterSport(parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<FilterSport?> = arrayOfNulls(size)
    }
}
