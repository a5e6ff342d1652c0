package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MinimalMachine(
        @SerializedName("id")
        val id: Int,
        @SerializedName("body_zones")
        val bodyZones: List<BodyZone>,
        @SerializedName("code")
        val code: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("photo")
        val photo: String,
        @SerializedName("clubs_count")
        val clubsCount: String?,
        @SerializedName("photo_id")
        val photoId: Int?,
        @SerializedName("photo_size")
        val photoSize: Int?

) : Parcelable {

    class Creator : Parcelable.Creator<MinimalMachine> {
        override fun createFromParcel(parcel: Parcel): MinimalMachine {
            val id = parcel.readInt()

            // Fields must be read in exactly the order writeToParcel writes them. The zone count
            // comes first so the loop knows how many entries follow.
            val bodyZonesCount = parcel.readInt()
            val bodyZones = ArrayList<BodyZone>(bodyZonesCount)
            for (i in 0 until bodyZonesCount) {
                bodyZones.add(BodyZone.CREATOR.createFromParcel(parcel))
            }

            val code = parcel.readString()
            val name = parcel.readString()
            val photo = parcel.readString()
            val clubsCount = parcel.readString()
            // A flag of 0 means null with no value after it. Any other flag means the next int is
            // the value.
            val photoId = parcel.readInt().let {
                if (it == 0) null else parcel.readInt()
            }
            val photoSize = parcel.readInt().let {
                if (it == 0) null else parcel.readInt()
            }

            return MinimalMachine(
                    id,
                    bodyZones,
                    code!!,
                    name!!,
                    photo!!,
                    clubsCount,
                    photoId,
                    photoSize
            )
        }

        override fun newArray(size: Int): Array<MinimalMachine?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MinimalMachine> = Creator()
    }

    /**
     * No file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(id)

            writeInt(bodyZones.size)
            bodyZones.forEach { it.writeToParcel(parcel, flags) }

            writeString(code)
            writeString(name)
            writeString(photo)
            writeString(clubsCount)
            // Nullable ints are written as a presence flag followed by the value
            photoId.let {
                writeInt(if (it != null) 1 else 0)
                if (it != null) {
                    writeInt(it)
                }
            }
            photoSize.let {
                writeInt(if (it != null) 1 else 0)
                if (it != null) {
                    writeInt(it)
                }
            }
        }
    }
}
