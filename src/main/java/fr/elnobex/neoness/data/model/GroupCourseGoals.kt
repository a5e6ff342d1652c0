/*
 * Holds one goal of a group course, an id and a non-null name, parsed by Gson and made Parcelable
 * so GroupCourse can embed it. Its parcel layout is the int id followed by the name string, read
 * back in that order; a null name would throw on the !! read.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GroupCourseGoals(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String): Parcelable {

        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(name)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<GroupCourseGoals> {
                override fun createFromParcel(parcel: Parcel): GroupCourseGoals {
                        return GroupCourseGoals(parcel)
                }

                override fun newArray(size: Int): Array<GroupCourseGoals?> {
                        return arrayOfNulls(size)
                }
        }
}
