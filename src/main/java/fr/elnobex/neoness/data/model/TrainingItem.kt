/*
 * Holds one training entry whose JSON keys are mapped through Gson annotations, and lets it travel
 * between Android components as a Parcelable. Writing and reading must follow the same field
 * order: id, name, the two image strings, then the four optional ints, each behind a flag. CREATOR
 * hands the reading constructor to the framework.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TrainingItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("image_inactive")
    val imageInactive: String?,
    @SerializedName("image_active")
    val imageActive: String?,
    @SerializedName("image_inactive_id")
    val imageInactiveId: Int? = null,
    @SerializedName("image_inactive_size")
    val imageInactiveSize: Int? = null,
    @SerializedName("image_active_media_id")
    val imageActiveMediaId: Int? = null,
    @SerializedName("image_active_media_size")
    val imageActiveMediaSize: Int? = null,
) : Parcelable {
    // Each nullable Int is preceded by a presence flag (0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    /**
     * Writes in exactly the order the secondary constructor reads, so reordering or adding a field
     * on only one side shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The reader applies !! to this string, so a null name here would throw when the parcel is
        // read back.
        parcel.writeString(name)
        parcel.writeString(imageInactive)
        parcel.writeString(imageActive)
        // For example, imageInactiveId = 7 writes 1 then 7, while null writes only 0 and the
        // reader consumes one int.
        if (imageInactiveId != null) {
            parcel.writeInt(1)
            parcel.writeInt(imageInactiveId)
        } else {
            parcel.writeInt(0)
        }
        if (imageInactiveSize != null) {
            parcel.writeInt(1)
            parcel.writeInt(imageInactiveSize)
        } else {
            parcel.writeInt(0)
        }
        if (imageActiveMediaId != null) {
            parcel.writeInt(1)
            parcel.writeInt(imageActiveMediaId)
        } else {
            parcel.writeInt(0)
        }
        if (imageActiveMediaSize != null) {
            parcel.writeInt(1)
            parcel.writeInt(imageActiveMediaSize)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Zero marks that no special objects such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework finds this companion through its CREATOR name when it rebuilds instances from
     * a parcel.
     */
    companion object CREATOR : Parcelable.Creator<TrainingItem> {
        override fun createFromParcel(parcel: Parcel): TrainingItem {
            return TrainingItem(parcel)
        }

        override fun newArray(size: Int): Array<TrainingItem?> {
            // Every slot starts null for the framework to fill.
            return arrayOfNulls(size)
        }
    }
}
