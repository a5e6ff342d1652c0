/*
 * Carries one training step with its exercises so it can pass between Android components as a
 * Parcel. writeToParcel writes the plain fields first, then an exercise count, then each exercise
 * through its own writeToParcel. CREATOR reads the same sequence back in the same order, so a
 * field added on one side must be added on the other at the same position.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TrainingStep(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("main_goal") val mainGoal: String?,
    @SerializedName("type") val type: StepType,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("exercises") var exercises: List<TrainingExercise>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrainingStep> {
            override fun createFromParcel(parcel: Parcel): TrainingStep {
                val id = parcel.readInt()
                val name = parcel.readString()!!
                val mainGoal = parcel.readString()
                // The type travels as its enum constant name, and valueOf throws
                // IllegalArgumentException if that name matches no StepType constant.
                val type = StepType.valueOf(parcel.readString()!!)
                val duration = if (parcel.readInt() != 0) parcel.readInt() else null
                // The count written before the exercises tells the loop how many to read; for
                // example, 3 leads to three createFromParcel calls.
                val exercisesSize = parcel.readInt()
                val exercises = ArrayList<TrainingExercise>(exercisesSize)
                for (i in 0 until exercisesSize) {
                    exercises.add(TrainingExercise.CREATOR.createFromParcel(parcel))
                }
                return TrainingStep(id, name, mainGoal, type, duration, exercises)
            }

            override fun newArray(size: Int): Array<TrainingStep?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(mainGoal)
        dest.writeString(type.name)
        // presence flag, followed by the value when set
        if (duration == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(duration)
        }
        dest.writeInt(exercises.size)
        for (exercise in exercises) {
            exercise.writeToParcel(dest, flags)
        }
    }
}
