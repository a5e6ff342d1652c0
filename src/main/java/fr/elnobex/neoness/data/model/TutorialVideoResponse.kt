/*
 * Holds a tutorial video's title, optional url and customer flag, and sends them through an
 * Android Parcel; writeToParcel and CREATOR must keep the same field order.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TutorialVideoResponse(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String?,
    @SerializedName("is_for_customer") val isForCustomer: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(url)
        // The flag is stored as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (isForCustomer) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TutorialVideoResponse> {
            override fun createFromParcel(parcel: Parcel): TutorialVideoResponse = TutorialVideoResponse(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<TutorialVideoResponse?> = arrayOfNulls(size)
        }
    }
}
