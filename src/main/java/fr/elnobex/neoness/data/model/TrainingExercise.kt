/*
 * Holds one training exercise read from JSON by Gson, with its repetition, body zones, optional
 * media ids and sizes, and nested variant exercises. It is made Parcelable by hand: writeToParcel
 * and Creator.createFromParcel must handle the same fields in the same order, since the reader
 * uses no field names. Each nullable Int is written as a 0/1 presence flag, followed by the value
 * only when it is present. Variants are nested TrainingExercise objects, so they are written and
 * read recursively.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class TrainingExercise(
    @SerializedName("id")
    val id: Int,

    @SerializedName("is_brake")
    val isBrake: Boolean,

    @SerializedName("name")
    val name: String,

    @SerializedName("picture")
    val picture: String?,

    @SerializedName("video")
    val video: String?,

    @SerializedName("machine")
    val machine: String?,

    @SerializedName("repetition")
    val repetition: TrainingRepetition,

    @SerializedName("body_zones")
    val bodyZones: List<BodyZone>,

    @SerializedName("picture_id")
    val pictureId: Int?,

    @SerializedName("picture_size")
    val pictureSize: Int?,

    @SerializedName("video_id")
    val videoId: Int?,

    @SerializedName("video_size")
    val videoSize: Int?,

    @SerializedName("variants")
    val variants: List<TrainingExercise>?,

    var variantExerciseIndex: Int = 0,

    var stepId: Int = 0,

    @SerializedName("order")
    val order: Int?
) : Parcelable {

    /**
     * Write order is the contract with createFromParcel; adding or reordering a field means
     * changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The reader treats any nonzero value as true.
        parcel.writeInt(if (isBrake) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(picture)
        parcel.writeString(video)
        parcel.writeString(machine)
        // Written inline with no null marker, so repetition must never be null.
        repetition.writeToParcel(parcel, flags)
        // The size comes before the items so the reader's List(size) reads exactly that many. For
        // example, two zones write 2 and then two zone payloads.
        parcel.writeInt(bodyZones.size)
        for (zone in bodyZones) {
            zone.writeToParcel(parcel, flags)
        }
        // pictureId = 42 writes 1 and then 42; null writes only 0, and the reader reads no value
        // after it.
        if (pictureId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pictureId)
        }
        if (pictureSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pictureSize)
        }
        if (videoId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(videoId)
        }
        if (videoSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(videoSize)
        }
        // Each variant writes its full layout, including its own variants, so nesting can go to
        // any depth.
        if (variants == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(variants.size)
            for (exercise in variants) {
                exercise.writeToParcel(parcel, flags)
            }
        }
        // These two mutable fields are non-null and are written without a presence flag.
        parcel.writeInt(variantExerciseIndex)
        parcel.writeInt(stepId)
        if (order == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(order)
        }
    }

    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<TrainingExercise> {
        /**
         * name is read with !!, so a parcel holding a null name throws here.
         */
        override fun createFromParcel(parcel: Parcel): TrainingExercise {
            // Lists are written as a size followed by the items, without per-item markers
            return TrainingExercise(
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcelableCreator<TrainingRepetition>().createFromParcel(parcel),
                List(parcel.readInt()) { BodyZone.CREATOR.createFromParcel(parcel) },
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else List(parcel.readInt()) { TrainingExercise.CREATOR.createFromParcel(parcel) },
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )
        }

        /**
         * Returns an array of nulls with the requested length.
         */
        override fun newArray(size: Int): Array<TrainingExercise?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrainingExercise> = Creator()
    }
}
