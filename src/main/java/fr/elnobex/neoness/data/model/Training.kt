/*
 * Models a training session read from JSON through Gson field names, passes it between Android
 * components as a Parcelable, and flattens it into offline database rows. The Parcel constructor
 * and writeToParcel are a pair that must read and write fields in the same order. Nullable ints
 * and the nullable place list get a 0/1 presence int first, and every list gets its size first.
 * The top-level extension functions split a training, its goals, machines, steps and exercises
 * into separate entity rows, linking children back through the trainingId, stepId and exercise ids
 * the caller passes in.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import fr.elnobex.neoness.app.view.extension.booleanToInt
import fr.elnobex.neoness.data.database.scheme.MachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseRepetitionEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseVariantBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseVariantsEntity
import fr.elnobex.neoness.data.database.scheme.OfflineStepEntity
import fr.elnobex.neoness.data.database.scheme.OfflineStepExerciseEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingMachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineVariantEntity
import fr.elnobex.neoness.data.database.scheme.ProfilingGoalEntity
import fr.elnobex.neoness.data.database.scheme.TrainingRepetitionEntity
import kotlinx.parcelize.parcelableCreator

/**
 * isFavorite is the only mutable property; trainingPlaces is the only nullable list.
 */
data class Training(

    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("sport")
    val sport: TrainingSport,

    @SerializedName("difficulty")
    val difficulty: Int?,

    @SerializedName("duration")
    val duration: Int,

    @SerializedName("picture")
    val picture: String,

    @SerializedName("speciality")
    val speciality: String?,

    @SerializedName("uses_machines")
    val isUsingMachine: Boolean,

    @SerializedName("body_zones")
    val bodyZones: List<BodyZone>,

    @SerializedName("goals")
    val goals: List<TrainingItem>,

    @SerializedName("coach")
    val coach: Coach,

    @SerializedName("machines")
    val machines: List<Machine>,

    @SerializedName("steps")
    val steps: List<TrainingStep>,

    @SerializedName("is_favorite")
    var isFavorite: Boolean = false,

    @SerializedName("picture_id")
    val pictureId: Int?,

    @SerializedName("picture_size")
    val pictureSize: Int?,

    @SerializedName("level")
    val level: Int,

    @SerializedName("training_places")
    val trainingPlaces: List<ProfilingItem>?

) : Parcelable {
    /**
     * Reads back what writeToParcel wrote, in the same order, so a change on one side must be
     * mirrored on the other or every later field shifts. name and picture use !! because they are
     * non-null properties, so a null string read here throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcelableCreator<TrainingSport>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0,
        ArrayList<BodyZone>().apply {
            // Each list is rebuilt by reading its size first and then that many items; a stored
            // size of 2 consumes two BodyZone records.
            repeat(parcel.readInt()) {
                add(BodyZone.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<TrainingItem>().apply {
            repeat(parcel.readInt()) {
                add(TrainingItem.CREATOR.createFromParcel(parcel))
            }
        },
        Coach.CREATOR.createFromParcel(parcel),
        ArrayList<Machine>().apply {
            repeat(parcel.readInt()) {
                add(Machine.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<TrainingStep>().apply {
            repeat(parcel.readInt()) {
                add(TrainingStep.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() == 0) {
            null
        } else {
            ArrayList<ProfilingItem>().apply {
                repeat(parcel.readInt()) {
                    add(ProfilingItem.CREATOR.createFromParcel(parcel))
                }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        // sport is written inline with no flag or size, matching the parcelableCreator read in the
        // constructor.
        sport.writeToParcel(parcel, flags)
        // The inner writeInt(1) runs inside let before the outer writeInt, so a difficulty of 3
        // writes 1 then 3 and null writes a single 0, matching the constructor's conditional
        // second read.
        parcel.writeInt(difficulty?.let {
            parcel.writeInt(1)
            it
        } ?: 0)
        parcel.writeInt(duration)
        parcel.writeString(picture)
        parcel.writeString(speciality)
        parcel.writeInt(if (isUsingMachine) 1 else 0)

        parcel.writeInt(bodyZones.size)
        bodyZones.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(goals.size)
        goals.forEach { it.writeToParcel(parcel, flags) }

        coach.writeToParcel(parcel, flags)

        parcel.writeInt(machines.size)
        machines.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(steps.size)
        steps.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(if (isFavorite) 1 else 0)
        parcel.writeInt(pictureId?.let {
            parcel.writeInt(1)
            it
        } ?: 0)
        parcel.writeInt(pictureSize?.let {
            parcel.writeInt(1)
            it
        } ?: 0)
        parcel.writeInt(level)
        // Writes the flag, then the size, then the items, mirroring the constructor's two-level
        // read.
        if (trainingPlaces == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(trainingPlaces.size)
            trainingPlaces.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds the Parcelable.Creator it needs; it
     * delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<Training> {
        override fun createFromParcel(parcel: Parcel): Training {
            return Training(parcel)
        }

        override fun newArray(size: Int): Array<Training?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Always returns a one-element list holding this exercise's single repetition, keyed by the
 * exercise's own id plus the given training and step ids.
 */
fun TrainingExercise.toOfflineExerciseRepetitionEntity(
    trainingId: Int,
    stepId: Int
): List<OfflineExerciseRepetitionEntity> {
    val list = mutableListOf<OfflineExerciseRepetitionEntity>()
    list.add(repetition.toOfflineRepetitionEntity(trainingId, stepId, id))
    return list.toList()
}

/**
 * The entity takes exerciseId, stepId and trainingId in that order, with unit, count and
 * specificity embedded.
 */
fun TrainingRepetition.toOfflineRepetitionEntity(
    trainingId: Int,
    stepId: Int,
    exerciseId: Int
): OfflineExerciseRepetitionEntity {
    return OfflineExerciseRepetitionEntity(
        exerciseId,
        stepId,
        trainingId,
        TrainingRepetitionEntity(unit, count, specificity)
    )
}

/**
 * Only scalar fields become columns, with booleans stored as 1/0. Sport, coach and the lists are
 * not carried here. Goals, machines and steps are saved through the trainingId-keyed converters
 * below.
 */
fun List<Training>.toOfflineTrainingEntity(): List<OfflineTrainingEntity> =
    map {
        OfflineTrainingEntity(
            it.id,
            it.name,
            it.difficulty,
            it.duration,
            it.picture,
            it.speciality,
            if (it.isUsingMachine) 1 else 0,
            if (it.isFavorite) 1 else 0,
            it.pictureId,
            it.pictureSize,
            it.level
        )
    }

/**
 * Each goal row repeats the owning trainingId. Missing image paths are stored as empty strings,
 * while image ids and sizes pass through as they are.
 */
fun List<TrainingItem>.toOfflineTrainingGoalEntity(trainingId: Int): List<OfflineTrainingGoalEntity> =
    map {
        OfflineTrainingGoalEntity(
            trainingId = trainingId,
            trainingGoal = ProfilingGoalEntity(
                it.id,
                it.name,
                it.imageInactive ?: "",
                it.imageActive ?: "",
                it.imageInactiveId, it.imageInactiveSize,
                it.imageActiveMediaId, it.imageActiveMediaSize
            )
        )
    }

/**
 * The two string fields that Machine does not supply are filled with empty strings.
 */
fun List<Machine>.toOfflineTrainingMachineEntity(trainingId: Int): List<OfflineTrainingMachineEntity> =
    map {
        OfflineTrainingMachineEntity(
            trainingId = trainingId,
            machine = MachineEntity(
                it.id,
                "",
                it.name,
                it.picture,
                "",
                it.pictureId,
                it.pictureSize
            )
        )
    }

/**
 * Same mapping as the single-step version below: the type is stored by its enum name and a missing
 * duration becomes 0. Since the when is an expression, a new StepType value needs a branch in both
 * places.
 */
fun List<TrainingStep>.toOfflineTrainingStepEntity(): List<OfflineStepEntity> =
    map {
        OfflineStepEntity(it.id,
            it.name,
            it.mainGoal,
            when (it.type) {
                StepType.Exercises -> StepType.Exercises.name
                StepType.Rest -> StepType.Rest.name
            },
            it.duration ?: 0
        )
    }


fun TrainingStep.toOfflineTrainingStepEntity(): OfflineStepEntity {
    return OfflineStepEntity(
        id,
        name,
        mainGoal,
        when (type) {
            StepType.Exercises -> StepType.Exercises.name
            StepType.Rest -> StepType.Rest.name
        },
        duration ?: 0
    )
}

/**
 * Link row tying this exercise id to the given step and training; the list form below makes one
 * such row per exercise.
 */
fun TrainingExercise.toOfflineStepExerciseEntity(
    trainingId: Int,
    stepId: Int
): OfflineStepExerciseEntity {
    return OfflineStepExerciseEntity(stepId, id, trainingId)
}

fun List<TrainingExercise>.toOfflineStepExerciseEntity(
    trainingId: Int,
    stepId: Int
): List<OfflineStepExerciseEntity> {
    return map { OfflineStepExerciseEntity(stepId, it.id, trainingId) }
}


/**
 * Delegates to the body zone list converter with this exercise's id and returns a read-only copy.
 */
fun TrainingExercise.toOfflineExerciseBodyZoneEntity(): List<OfflineExerciseBodyZoneEntity> {
    val list = mutableListOf<OfflineExerciseBodyZoneEntity>()
    list.addAll(
        bodyZones.toOfflineExerciseBodyZoneEntity(id)
    )
    return list.toList()
}

/**
 * Builds exactly one variant row describing the exercise itself. It uses the exercise's own id,
 * the literal 0 as the second argument, isBrake through booleanToInt, and the exercise's media
 * ids, sizes and repetition.
 */
fun TrainingExercise.toOfflineVariantEntity(): List<OfflineVariantEntity> {
    val list = mutableListOf<OfflineVariantEntity>()
    list.add(
        OfflineVariantEntity(
            id,
            0,
            isBrake.booleanToInt(),
            picture,
            video,
            name,
            machine,
            pictureId,
            pictureSize,
            videoId,
            videoSize,
            TrainingRepetitionEntity(
                repetition.unit,
                repetition.count,
                repetition.specificity
            )
        )
    )
    return list
}

/**
 * Pairs the given exerciseId with this exercise's own id.
 */
fun TrainingExercise.toOfflineExerciseVariantEntity(exerciseId: Int): OfflineExerciseVariantsEntity {
    return OfflineExerciseVariantsEntity(exerciseId, id)
}

fun TrainingExercise.toOfflineExerciseVariantBodyZoneEntity(): List<OfflineExerciseVariantBodyZoneEntity> {
    val list = mutableListOf<OfflineExerciseVariantBodyZoneEntity>()
    list.addAll(
        bodyZones.toOfflineExerciseVariantBodyZoneEntity(id)
    )
    return list.toList()
}

/**
 * Flattens every exercise's body zones into one list, each tagged with its exercise's id; an empty
 * input gives an empty result.
 */
fun List<TrainingExercise>.toOfflineExerciseBodyZoneEntity(): List<OfflineExerciseBodyZoneEntity> {
    val list = mutableListOf<OfflineExerciseBodyZoneEntity>()
    forEach {
        list.addAll(
            it.bodyZones.toOfflineExerciseBodyZoneEntity(it.id)
        )
    }
    return list.toList()
}
