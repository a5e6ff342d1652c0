/*
 * Holds one episode speaker as Gson maps it from JSON, with each JSON key bound to a property, and
 * lets Android pass it between components as a Parcelable. Fields are written to the parcel in
 * declaration order and read back in that same order.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EpisodeSpeaker(
    @SerializedName(value = "id") val id: Int,
    @SerializedName(value = "first_name") val firstName: String?,
    @SerializedName(value = "last_name") val lastName: String?,
    @SerializedName(value = "avatar") val avatar: String?,
    @SerializedName(value = "description") val description: String?,
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel, since a Parcel carries
     * no field names and two swapped strings would land in each other's fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(avatar)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Android
     * framework looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<EpisodeSpeaker> {
        override fun createFromParcel(parcel: Parcel): EpisodeSpeaker {
            return EpisodeSpeaker(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<EpisodeSpeaker?> {
            return arrayOfNulls(size)
        }
    }
}
