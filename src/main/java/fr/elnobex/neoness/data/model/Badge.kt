/*
 * Maps a badge from JSON and carries it across an Android Parcel. writeToParcel and the private
 * Parcel constructor, reached through CREATOR, use one field order, so both must change together.
 * Each nullable count, level id or list is preceded by a 0/1 presence flag.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Badge(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("progress_string") val progressString: String?,
    @SerializedName("count") val count: Int?,
    @SerializedName("current_level_id") val currentLevelId: Int?,
    @SerializedName("levels") val levels: List<BadgeLevel>?
) : Parcelable {

    /**
     * After id, name and progressString, each nullable field starts with a flag Int: 0 yields
     * null, and any other value means the payload follows.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        when (parcel.readInt() == 0) {
            true -> null
            else -> parcel.readInt()
        },
        when (parcel.readInt() == 0) {
            true -> null
            else -> parcel.readInt()
        },
        when (parcel.readInt() == 0) {
            true -> null
            else -> {
                // A list is written as its count followed by each BadgeLevel, so size levels are
                // read back through BadgeLevel.CREATOR.
                val size = parcel.readInt()
                val levels = ArrayList<BadgeLevel>()
                for (i in 0 until size) {
                    levels.add(BadgeLevel.CREATOR.createFromParcel(parcel))
                }
                levels
            }
        }
    )

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(id)
            writeString(name)
            writeString(progressString)
            if (count == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(count)
            }
            if (currentLevelId == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(currentLevelId)
            }
            if (levels == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(levels.count())
                levels.forEach { it.writeToParcel(out, flags) }
            }
        }
    }

    class Creator : Parcelable.Creator<Badge> {
        override fun createFromParcel(parcel: Parcel) = Badge(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Badge?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Badge> = Creator()
    }
}
