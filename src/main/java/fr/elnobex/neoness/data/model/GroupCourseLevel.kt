/*
 * Gson-mapped value that can also be passed in Bundles and Intents through Parcelable; the CREATOR
 * companion rebuilds it with the parcel constructor.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Intensity level of a group course, with the same keys as [Level]; level is the value the
 * course detail intensity indicator shows.
 */
data class GroupCourseLevel(
        @SerializedName("id")
        val id: Int,
        @SerializedName("level")
        val level: Int,
        @SerializedName("name")
        val name: String): Parcelable {

        /**
         * Reads id, level then name, the order writeToParcel uses.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!)

        /**
         * Write order must stay id, level, name, or reading back swaps the two ints and misplaces
         * the string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeInt(level)
                parcel.writeString(name)
        }

        /**
         * Returns 0 because none of the fields is a file descriptor.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<GroupCourseLevel> {
                override fun createFromParcel(parcel: Parcel): GroupCourseLevel {
                        return GroupCourseLevel(parcel)
                }

                /**
                 * Returns a null-filled array of the requested size, as Parcelable.Creator
                 * requires for typed arrays.
                 */
                override fun newArray(size: Int): Array<GroupCourseLevel?> {
                        return arrayOfNulls(size)
                }
        }
}
