package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import fr.elnobex.neoness.data.database.scheme.MotivationEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingPlaceEntity
import fr.elnobex.neoness.data.database.scheme.ProfilingGoalEntity
import fr.elnobex.neoness.data.database.scheme.SportEntity
import fr.elnobex.neoness.data.database.scheme.TrainingPlaceEntity
import fr.elnobex.neoness.data.database.scheme.UserMotivationEntity
import fr.elnobex.neoness.data.database.scheme.UserProfilingGoalEntity
import fr.elnobex.neoness.data.database.scheme.UserSportEntity
import fr.elnobex.neoness.data.database.scheme.UserTrainingPlaceEntity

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

/**
 * Converts a list of ProfilingItem into a list of UserSportEntity.
 *
 * @param userId The user ID as Int.
 *
 * @return List of UserSportEntity.
 */
fun List<ProfilingItem>.toUserSportEntity(userId: Int): List<UserSportEntity> {
    // The result keeps the input order and has one entry per item, with userId repeated on every
    // entry. An empty list gives an empty list.
    val ret = ArrayList<UserSportEntity>()
    forEach {
        // SportEntity takes only id, name and the two image names from the item, and its five
        // trailing fields are always null here. A null image becomes "" through orEmpty(), so
        // toProfilingSports later returns "" rather than null for it.
        ret.add(UserSportEntity(userId, SportEntity(it.id, it.name, it.imageInactive.orEmpty(), it.imageActive.orEmpty(), null, null, null, null, null)))
    }
    return ret
}

/**
 * Converts a list of ProfilingItem into a list of UserProfilingGoalEntity.
 *
 * @param userId The user ID as Int.
 *
 * @return List of UserProfilingGoalEntity.
 */
fun List<ProfilingItem>.toUserProfilingGoalEntity(userId: Int): List<UserProfilingGoalEntity> {
    val ret = ArrayList<UserProfilingGoalEntity>()
    forEach {
        // Only id, name and the two image names are passed. The media id and size fields are left
        // out here, unlike in the offline converters further down.
        ret.add(UserProfilingGoalEntity(userId, ProfilingGoalEntity(it.id, it.name, it.imageInactive.orEmpty(), it.imageActive.orEmpty())))
    }
    return ret
}

/**
 * Converts a list of ProfilingItem into a list of UserTrainingPlaceEntity.
 *
 * @param userId The user ID as Int.
 *
 * @return List of UserTrainingPlaceEntity.
 */
fun List<ProfilingItem>.toUserTrainingPlaceEntity(userId: Int): List<UserTrainingPlaceEntity> {
    val ret = ArrayList<UserTrainingPlaceEntity>()
    forEach {
        ret.add(UserTrainingPlaceEntity(userId, TrainingPlaceEntity(it.id, it.name, it.imageInactive.orEmpty(), it.imageActive.orEmpty())))
    }
    return ret
}

/**
 * Converts a list of ProfilingItem into a list of UserMotivationEntity.
 *
 * @param userId The user ID as Int.
 *
 * @return List of UserMotivationEntity.
 */
fun List<ProfilingItem>.toUserMotivationEntity(userId: Int): List<UserMotivationEntity> {
    val ret = ArrayList<UserMotivationEntity>()
    forEach {
        ret.add(UserMotivationEntity(userId, MotivationEntity(it.id, it.name, it.imageInactive.orEmpty(), it.imageActive.orEmpty())))
    }
    return ret
}

/**
 * Converts a list of UserProfilingGoalEntity into a list of ProfilingItem.
 *
 * @return List of ProfilingItem.
 */
fun List<UserProfilingGoalEntity>.toProfilingGoal(): List<ProfilingItem> {
    val ret = ArrayList<ProfilingItem>()
    forEach {
        // Image names are copied back as stored. An image that was null when saved comes back as
        // "" because the forward converters used orEmpty().
        ret.add(ProfilingItem(it.profilingGoal.id, it.profilingGoal.name, it.profilingGoal.imageInactive, it.profilingGoal.imageActive))
    }
    return ret
}

/**
 * Converts a list of UserMotivationEntity into a list of ProfilingItem.
 *
 * @return List of ProfilingItem.
 */
fun List<UserMotivationEntity>.toProfilingMotivation(): List<ProfilingItem> {
    val ret = ArrayList<ProfilingItem>()
    forEach {
        ret.add(ProfilingItem(it.motivation.id, it.motivation.name, it.motivation.imageInactive, it.motivation.imageActive))
    }
    return ret
}

/**
 * Converts a list of UserTrainingPlaceEntity into a list of ProfilingItem.
 *
 * @return List of ProfilingItem.
 */
fun List<UserTrainingPlaceEntity>.toProfilingPlaces(): List<ProfilingItem> {
    val ret = ArrayList<ProfilingItem>()
    forEach {
        ret.add(ProfilingItem(it.trainingPlace.id, it.trainingPlace.name, it.trainingPlace.imageInactive, it.trainingPlace.imageActive))
    }
    return ret
}

/**
 * Converts a list of UserSportEntity into a list of ProfilingItem.
 *
 * @return List of ProfilingItem.
 */
fun List<UserSportEntity>.toProfilingSports(): List<ProfilingItem> {
    val ret = ArrayList<ProfilingItem>()
    forEach {
        ret.add(ProfilingItem(it.sport.id, it.sport.name, it.sport.imageInactive, it.sport.imageActive))
    }
    return ret
}

/**
 * Converts a list of ProfilingItem into a list of OfflineGoalEntity.
 *
 * @return List of OfflineGoalEntity.
 */
fun List<ProfilingItem>.toOfflineGoalEntity(): List<OfflineGoalEntity> {
    val ret = ArrayList<OfflineGoalEntity>()
    forEach {
        // ?: "" matches orEmpty() above, so stored image names are never null. The media ids and
        // sizes are copied as they are and may stay null.
        ret.add(OfflineGoalEntity(
            id = it.id,
            name = it.name,
            imageInactive = it.imageInactive ?: "",
            imageActive = it.imageActive ?: "",
            imageInactiveId = it.imageInactiveId,
            imageInactiveSize = it.imageInactiveSize,
            imageActiveMediaId = it.imageActiveMediaId,
            imageActiveMediaSize = it.imageActiveMediaSize
        ))
    }
    return ret
}

/**
 * Converts a list of ProfilingItem into a list of OfflineMachineGoalEntity.
 *
 * @param machineId The machine ID as Int.
 *
 * @return List of OfflineMachineGoalEntity.
 */
fun List<ProfilingItem>.toOfflineMachineGoalEntity(machineId: Int): List<OfflineMachineGoalEntity> {
    val ret = ArrayList<OfflineMachineGoalEntity>()
    forEach {
        // Every goal in the list is linked to the same machineId. Each entry holds its own
        // ProfilingGoalEntity, which carries the media ids and sizes as well.
        ret.add(
            OfflineMachineGoalEntity(
                machineId,
                ProfilingGoalEntity(
                    id = it.id,
                    name = it.name,
                    imageInactive = it.imageInactive ?: "",
                    imageActive = it.imageActive ?: "",
                    imageInactiveId = it.imageInactiveId,
                    imageInactiveSize = it.imageInactiveSize,
                    imageActiveMediaId = it.imageActiveMediaId,
                    imageActiveMediaSize = it.imageActiveMediaSize
                )
            )
        )
    }
    return ret
}

/**
 * Converts a list of ProfilingItem into a list of OfflineExerciseGoalEntity.
 *
 * @param exerciseId The exercise ID as Int.
 *
 * @return List of OfflineExerciseGoalEntity.
 */
fun List<ProfilingItem>.toOfflineExerciseGoalEntity(exerciseId: Int): List<OfflineExerciseGoalEntity> {
    val ret = ArrayList<OfflineExerciseGoalEntity>()
    forEach {
        // Same mapping as toOfflineMachineGoalEntity, but each goal is linked to exerciseId.
        ret.add(
            OfflineExerciseGoalEntity(
                exerciseId,
                ProfilingGoalEntity(
                    id = it.id,
                    name = it.name,
                    imageInactive = it.imageInactive ?: "",
                    imageActive = it.imageActive ?: "",
                    imageInactiveId = it.imageInactiveId,
                    imageInactiveSize = it.imageInactiveSize,
                    imageActiveMediaId = it.imageActiveMediaId,
                    imageActiveMediaSize = it.imageActiveMediaSize
                )
            )
        )
    }
    return ret
}

/**
 * Converts a list of ProfilingItem into a list of OfflineTrainingGoalEntity.
 *
 * @param trainingId The training ID as Int.
 *
 * @return List of OfflineTrainingGoalEntity.
 */
fun List<ProfilingItem>.toOfflineTrainingGoalEntity(trainingId: Int): List<OfflineTrainingGoalEntity> {
    val ret = ArrayList<OfflineTrainingGoalEntity>()
    forEach {
        // Same mapping as toOfflineMachineGoalEntity, but each goal is linked to trainingId.
        ret.add(
            OfflineTrainingGoalEntity(
                trainingId,
                ProfilingGoalEntity(
                    id = it.id,
                    name = it.name,
                    imageInactive = it.imageInactive ?: "",
                    imageActive = it.imageActive ?: "",
                    imageInactiveId = it.imageInactiveId,
                    imageInactiveSize = it.imageInactiveSize,
                    imageActiveMediaId = it.imageActiveMediaId,
                    imageActiveMediaSize = it.imageActiveMediaSize
                )
            )
        )
    }
    return ret
}

/**
 * Converts a list of ProfilingItem into a list of OfflineTrainingPlaceEntity.
 *
 * @return List of OfflineTrainingPlaceEntity.
 */
fun List<ProfilingItem>.toOfflineTrainingPlaceEntity(): List<OfflineTrainingPlaceEntity> {
    val ret = ArrayList<OfflineTrainingPlaceEntity>()
    forEach {
        // Same field mapping as toOfflineGoalEntity, with null image names stored as "".
        ret.add(OfflineTrainingPlaceEntity(
            id = it.id,
            name = it.name,
            imageInactive = it.imageInactive ?: "",
            imageActive = it.imageActive ?: "",
            imageInactiveId = it.imageInactiveId,
            imageInactiveSize = it.imageInactiveSize,
            imageActiveMediaId = it.imageActiveMediaId,
            imageActiveMediaSize = it.imageActiveMediaSize
        ))
    }
    return ret
}
