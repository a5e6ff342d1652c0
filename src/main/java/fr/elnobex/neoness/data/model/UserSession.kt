/*
 * Holds a session's user id, names and date, written to a Parcel field by field in the order the
 * Parcel constructor reads them back.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class UserSession(
    @SerializedName("id") val id: Int,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("date") val date: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(date)
    }

    override fun describeContents(): Int = 0

    /**
     * Uppercases the last name with the device's default locale, so "Ann" and "lee" give "Ann
     * LEE".
     */
    fun fullName(): String = "$firstName ${lastName?.uppercase(Locale.getDefault())}"

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild parcels.
     */
    companion object CREATOR : Parcelable.Creator<UserSession> {
        override fun createFromParcel(parcel: Parcel): UserSession = UserSession(parcel)

        override fun newArray(size: Int): Array<UserSession?> = arrayOfNulls(size)
    }
}
