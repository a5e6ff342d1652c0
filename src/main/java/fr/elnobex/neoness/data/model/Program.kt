/*
 * Holds one training program as read from JSON through Gson's serialized names, and supplies both
 * the list-diffing rules and hand-written Parcel support for it. The companion object acts as the
 * DiffUtil item callback and also carries the CREATOR that rebuilds a Program from a Parcel.
 * writeToParcel and the private Parcel constructor must stay in exact lockstep. Each nullable
 * value is preceded by a 0/1 presence flag, and each list by a flag, then its size, then every
 * item written inline. Any field added, removed or reordered has to change both sides together.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * As a data class, equality covers every constructor property, lists included. Because isFavorite
 * and isCustomized are var, changing them in place also changes what areContentsTheSame sees.
 */
data class Program(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("cover_picture") val coverPicture: String?,
    @SerializedName("list_picture") val listPicture: String?,
    @SerializedName("current_week") val currentWeek: Int?,
    @SerializedName("sports") val sports: List<ProfilingItem>?,
    @SerializedName("level") val level: Int,
    @SerializedName("number_weeks") val numberOfWeek: Int?,
    @SerializedName("start_at") val startDate: Long,
    @SerializedName("end_at") val endDate: Long?,
    @SerializedName("goals") val goals: List<ProfilingItem>?,
    @SerializedName("body_zones") val bodyZones: List<ProfilingItem>?,
    @SerializedName("clubs") val clubs: List<Club>?,
    @SerializedName("machines") val machines: List<Machine>?,
    @SerializedName("club_count") val clubCount: String?,
    @SerializedName("is_current") val isCurrent: Boolean = false,
    @SerializedName("current_day") val currentDay: Int?,
    @SerializedName("program_day_date") val programDay: ProgramDay?,
    @SerializedName("is_favorite") var isFavorite: Boolean,
    @SerializedName("is_customized") var isCustomized: Boolean
) : Parcelable {

    /**
     * Because the companion itself extends ItemCallback, the bare name Program can be passed
     * wherever a DiffUtil.ItemCallback<Program> is expected.
     */
    companion object : DiffUtil.ItemCallback<Program>() {
        override fun areItemsTheSame(oldItem: Program, newItem: Program): Boolean {

            // Identity rests on id alone. Two versions with the same id but a different name count
            // as the same item with changed contents, so the row is rebound rather than removed
            // and reinserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Program, newItem: Program): Boolean
        {

            // Data-class equality compares every field, and List equality compares element by
            // element, so any nested ProfilingItem, Club or Machine difference counts as changed
            // content.
            return oldItem == newItem
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Program> = object : Parcelable.Creator<Program> {
            override fun createFromParcel(source: Parcel) = Program(source)
            override fun newArray(size: Int): Array<Program?> = arrayOfNulls(size)
        }
    }

    // Reads the fields in the exact order written by writeToParcel; nested items are written inline, without class names
    private constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) source.readInt() else null,
        if (source.readInt() != 0)
            ArrayList<ProfilingItem>().apply {
                // A size of 0 makes 1..0 an empty range, so the loop never runs. An empty list
                // therefore comes back as an empty ArrayList, still distinct from null, which is
                // written as flag 0 with no size.
                for (i in 1..source.readInt()) {
                    add(ProfilingItem.CREATOR.createFromParcel(source))
                }
            }
        else null,
        source.readInt(),
        if (source.readInt() != 0) source.readInt() else null,
        source.readLong(),
        if (source.readInt() != 0) source.readLong() else null,
        if (source.readInt() != 0)
            ArrayList<ProfilingItem>().apply {
                for (i in 1..source.readInt()) {
                    add(ProfilingItem.CREATOR.createFromParcel(source))
                }
            }
        else null,
        if (source.readInt() != 0)
            ArrayList<ProfilingItem>().apply {
                for (i in 1..source.readInt()) {
                    add(ProfilingItem.CREATOR.createFromParcel(source))
                }
            }
        else null,
        if (source.readInt() != 0)
            ArrayList<Club>().apply {
                for (i in 1..source.readInt()) {
                    // Club items are rebuilt with the kotlinx.parcelize creator, matching the
                    // Club.writeToParcel output written inline by the writer.
                    add(parcelableCreator<Club>().createFromParcel(source))
                }
            }
        else null,
        if (source.readInt() != 0)
            ArrayList<Machine>().apply {
                for (i in 1..source.readInt()) {
                    add(Machine.CREATOR.createFromParcel(source))
                }
            }
        else null,
        source.readString(),
        source.readInt() != 0,
        if (source.readInt() != 0) source.readInt() else null,
        if (source.readInt() != 0) ProgramDay.CREATOR.createFromParcel(source) else null,
        source.readInt() != 0,
        source.readInt() != 0
    )

    /**
     * with(dest) lets every write call target the parcel directly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeString(description)
        writeString(coverPicture)
        writeString(listPicture)
        // For example, a currentWeek of 3 writes 1 then 3, while null writes only 0. The
        // constructor reads that flag and skips the second read when it is 0.
        if (currentWeek == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(currentWeek)
        }
        if (sports == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The size is written before the items so the reader knows how many nested items to
            // consume; for example, two sports give 1, 2, item, item.
            writeInt(sports.size)
            sports.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        writeInt(level)
        if (numberOfWeek == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(numberOfWeek)
        }
        // startDate is non-null, so it is written as a plain long with no presence flag.
        writeLong(startDate)
        if (endDate == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(endDate)
        }
        if (goals == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(goals.size)
            goals.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (bodyZones == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(bodyZones.size)
            bodyZones.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (clubs == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(clubs.size)
            clubs.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (machines == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(machines.size)
            machines.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        writeString(clubCount)
        // Booleans travel as ints, 1 or 0, and are read back as true for any nonzero value.
        writeInt(if (isCurrent) 1 else 0)
        if (currentDay == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(currentDay)
        }
        if (programDay == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // A present ProgramDay is written inline right after its flag, which
            // ProgramDay.CREATOR reads back.
            programDay.writeToParcel(dest, flags)
        }
        writeInt(if (isFavorite) 1 else 0)
        writeInt(if (isCustomized) 1 else 0)
    }

    override fun describeContents(): Int {

        // Returning 0 declares no special objects, such as file descriptors, among the parcelled
        // contents.
        return 0
    }
}
