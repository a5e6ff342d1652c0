/*
 * Describes one body zone of a group course: an id, a name and optional inactive and active image
 * strings, parsed by Gson and made Parcelable so GroupCourse can embed it. The Parcel constructor
 * reads the id, name and two images in the same order writeToParcel writes them. The name is read
 * with !!, so it must not be null, while either image may be null.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GroupCourseBodyZones(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("image_inactive")
        val imageInactive: String?,
        @SerializedName("image_active")
        val imageActive: String?): Parcelable {

        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(name)
                parcel.writeString(imageInactive)
                parcel.writeString(imageActive)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<GroupCourseBodyZones> {
                override fun createFromParcel(parcel: Parcel): GroupCourseBodyZones {
                        return GroupCourseBodyZones(parcel)
                }

                override fun newArray(size: Int): Array<GroupCourseBodyZones?> {
                        return arrayOfNulls(size)
                }
        }
}
