/*
 * A small id-and-name model that Gson fills from JSON and that Episode nests inside its own parcel
 * data.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EpisodeMasterClass(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?

) : Parcelable {
    /**
     * Reads id then name, mirroring writeToParcel. A null name survives because writeString and
     * readString carry null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Episode calls this companion, named CREATOR, to rebuild a nested master class.
     */
    companion object CREATOR : Parcelable.Creator<EpisodeMasterClass> {
        override fun createFromParcel(parcel: Parcel): EpisodeMasterClass {
            return EpisodeMasterClass(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeMasterClass?> {
            return arrayOfNulls(size)
        }
    }
}
