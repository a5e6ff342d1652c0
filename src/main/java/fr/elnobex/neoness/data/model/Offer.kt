/*
 * Holds one offer read by Gson from JSON and lets Android pass it through a Parcel; writeToParcel
 * and CREATOR.createFromParcel must write and read the id and seven strings in the same order.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Offer(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("link")
    val link: String?,
    @SerializedName("deeplink")
    val deepLink: String?,
    @SerializedName("picture")
    val picture: String,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("end_date")
    val enddDate: String
) : Parcelable {
    /**
     * Swapping two writes here without swapping the matching reads would silently put, say, the
     * title into description.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(link)
        parcel.writeString(deepLink)
        parcel.writeString(picture)
        parcel.writeString(startDate)
        parcel.writeString(enddDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Offer> {
        override fun createFromParcel(parcel: Parcel): Offer {
            // Only link and deepLink may read back as null; a null title, description, picture or
            // date throws on !!.
            return Offer(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Offer?> {
            return arrayOfNulls(size)
        }
    }
}
