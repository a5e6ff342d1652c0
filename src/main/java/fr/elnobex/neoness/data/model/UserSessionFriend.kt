/*
 * Parcelable friend record holding an id and a first and last name, each nullable, filled by Gson
 * from the snake_case JSON keys. The parcel constructor, writeToParcel and CREATOR together let
 * Android rebuild the object across process or component boundaries.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserSessionFriend (
    @SerializedName(value = "id") val id: String?,
    @SerializedName(value = "first_name") val firstName: String?,
    @SerializedName(value = "last_name") val lastName: String?
): Parcelable {

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing either order
     * alone would put values in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
    }

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserSessionFriend> {
        override fun createFromParcel(parcel: Parcel): UserSessionFriend {
            return UserSessionFriend(parcel)
        }

        override fun newArray(size: Int): Array<UserSessionFriend?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Upper-cases only the last name, so "Ana" and "Li" give "Ana LI".
     */
    fun fullName() = "$firstName ${lastName?.toUpperCase()}"
}
