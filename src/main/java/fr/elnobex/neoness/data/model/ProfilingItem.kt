package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProfilingItem(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("image_inactive") val imageInactive: String?,
    @SerializedName("image_active") val imageActive: String?,
    @SerializedName("specialities") val specialities: List<String>? = null,
    val isSpeciality: Boolean = false,
    @SerializedName("image_inactive_id") val imageInactiveId: Int? = null,
    @SerializedName("image_inactive_size") val imageInactiveSize: Int? = null,
    @SerializedName("image_active_media_id") val imageActiveMediaId: Int? = null,
    @SerializedName("image_active_media_size") val imageActiveMediaSize: Int? = null,
    @SerializedName("is_live") val isLive: Boolean = false



) : Parcelable {
    /**
     * Every nullable Int is read as a presence flag first: 0 means null and no value follows,
     * otherwise the value comes next. Booleans are stored as 1 or 0. The order must mirror
     * writeToParcel, or every later read shifts.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readInt() != 0,
        if(parcel.readInt() == 0) null else parcel.readInt(),
        if(parcel.readInt() == 0) null else parcel.readInt(),
        if(parcel.readInt() == 0) null else parcel.readInt(),
        if(parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt() != 0
        )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(imageInactive)
        parcel.writeString(imageActive)
        // A null list is written so that createStringArrayList reads it back as null.
        parcel.writeStringList(specialities)
        parcel.writeInt(if (isSpeciality) 1 else 0)

        // Each nullable Int writes a flag and then the value. For example, 42 writes 1 then 42,
        // while null writes only 0.
        if(imageInactiveId == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(imageInactiveId!!)
        }
        if(imageInactiveSize == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(imageInactiveSize!!)
        }
        if(imageActiveMediaId == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(imageActiveMediaId!!)
        }
        if(imageActiveMediaSize == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(imageActiveMediaSize!!)
        }
        parcel.writeInt(if (isLive) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfilingItem> {
        override fun createFromParcel(parcel: Parcel): ProfilingItem {
            return ProfilingItem(parcel)
        }

        override fun newArray(size: Int): Array<ProfilingItem?> {
            return arrayOfNulls(size)
        }
    }
}
