/*
 * Passes a reduced machine record between Android components through a Parcel, and turns lists of
 * full Machines records into offline database rows. writeToParcel and Creator.createFromParcel
 * must stay in step: fields go in the same order, body zones as a count then each zone, and
 * nullable ints as a flag then the value. Each extension function yields one row type and tags
 * child rows with the owning machine id.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import fr.elnobex.neoness.data.database.scheme.OfflineMachineBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineClubEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineCoachEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineLevelEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineSportEntity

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

    /**
     * Reads fields back in exactly the order writeToParcel wrote them, so moving one read or write
     * shifts every later field.
     */
    class Creator : Parcelable.Creator<MinimalMachine> {
        override fun createFromParcel(parcel: Parcel): MinimalMachine {
            val id = parcel.readInt()

            // The count comes first and says how many zones follow; a count of 2 reads two zones
            // through BodyZone.CREATOR before the code string.
            val bodyZonesCount = parcel.readInt()
            val bodyZones = ArrayList<BodyZone>(bodyZonesCount)
            for (i in 0 until bodyZonesCount) {
                bodyZones.add(BodyZone.CREATOR.createFromParcel(parcel))
            }

            val code = parcel.readString()
            val name = parcel.readString()
            val photo = parcel.readString()
            val clubsCount = parcel.readString()
            // A flag of 0 means no value was written, so only a non-zero flag reads a second int;
            // flag 1 then 42 gives photoId 42.
            val photoId = parcel.readInt().let {
                if (it == 0) null else parcel.readInt()
            }
            val photoSize = parcel.readInt().let {
                if (it == 0) null else parcel.readInt()
            }

            // code, name and photo are asserted non-null, so a parcel holding null for any of them
            // fails here, while clubsCount may stay null.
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
     * Returns 0 because the contents include no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(id)

            // The size goes before the zones so that createFromParcel knows how many to read.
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

/**
 * A missing club count is stored as an empty string; photoId and photoSize stay nullable, and the
 * other columns are copied unchanged.
 */
fun List<Machines>.toOfflineMachineEntity(): List<OfflineMachineEntity> = map { machine ->
    OfflineMachineEntity(
        id = machine.id,
        code = machine.code,
        name = machine.name,
        photo = machine.photo,
        clubsCount = machine.clubCount ?: "",
        photoId = machine.photoId,
        photoSize = machine.photoSize
    )
}

/**
 * Converts each machine's zones with that machine's id and joins the results, so two machines with
 * three zones each give six rows.
 */
fun List<Machines>.toOfflineMachineBodyZoneEntity(): List<OfflineMachineBodyZoneEntity> = flatMap { machine ->
    machine.bodyZones.toOfflineMachineBodyZoneEntity(machineId = machine.id)
}

fun List<Machines>.toOfflineMachineGoalEntity(): List<OfflineMachineGoalEntity> = flatMap { machine ->
    machine.goals.toOfflineMachineGoalEntity(machineId = machine.id)
}

fun List<Machines>.toOfflineMachineClubEntity(): List<OfflineMachineClubEntity> = flatMap { machine ->
    machine.club.toOfflineMachineClubEntity(machineId = machine.id)
}

/**
 * Works on a single machine, not a list, and returns zero or one row: the list is empty when coach
 * is null or when its conversion returns null.
 */
fun Machines.toOfflineMachineCoachEntity(): List<OfflineMachineCoachEntity> = buildList {
    val coach = coach ?: return@buildList
    add(coach.toOfflineMachineCoachEntity(id) ?: return@buildList)
}

/**
 * Machines without a sport add no row, so the result can be shorter than the input list.
 */
fun List<Machines>.toOfflineMachineSportEntity(): List<OfflineMachineSportEntity> = mapNotNull { machine ->
    machine.sport?.toOfflineMachineSportEntity(machineId = machine.id)
}

/**
 * Machines without a level are skipped in the same way.
 */
fun List<Machines>.toOfflineMachineLevelEntity(): List<OfflineMachineLevelEntity> = mapNotNull { machine ->
    machine.level?.toOfflineMachineLevelEntity(machineId = machine.id)
}
