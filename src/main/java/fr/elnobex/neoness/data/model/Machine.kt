/*
 * Gson-mapped machine record that can also be passed through an Android Parcel. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order: id, name, picture, then the
 * two optional ints.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Machine (
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("picture") val picture: String?,
    @SerializedName("picture_id") val pictureId: Int?,
    @SerializedName("picture_size") val pictureSize: Int?
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(name)
            // Parcel.writeString accepts null, so picture needs no presence flag.
            writeString(picture)
            // Nullable ints are written as a presence flag (0/1) followed by the value
            pictureId?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            pictureSize?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
        }
    }

    /**
     * Returning 0 declares that the parcel contains no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Machine> {
        override fun createFromParcel(parcel: Parcel): Machine {
            return Machine(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt().let { if(it==0) null else parcel.readInt() },
                parcel.readInt().let { if(it==0) null else parcel.readInt() }
            )
        }

        override fun newArray(size: Int): Array<Machine?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Machine> = Creator()
    }
}
