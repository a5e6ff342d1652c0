package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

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
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field means changing both together, or every later read is shifted.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        TrainingSport.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0,
        ArrayList<BodyZone>().apply {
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
        sport.writeToParcel(parcel, flags)
        // A nullable Int is written as a flag and then the value. When non-null, let writes 1
        // before the outer writeInt writes the value; null writes only 0. For example, difficulty
        // 3 gives 1, 3 and null gives 0. The reader mirrors this, as do pictureId and pictureSize.
        parcel.writeInt(difficulty?.let {
            parcel.writeInt(1)
            it
        } ?: 0)
        parcel.writeInt(duration)
        parcel.writeString(picture)
        parcel.writeString(speciality)
        parcel.writeInt(if (isUsingMachine) 1 else 0)

        // Each list is prefixed with its size so the reader's repeat knows how many items follow.
        // An empty list writes 0 and no items.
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
        // trainingPlaces writes its own null flag before the size, so null and an empty list stay
        // distinct after unparceling.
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
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparceling.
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
