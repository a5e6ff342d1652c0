/*
 * Carries one server row that links a profiling goal to a sport for a gender, with an optional
 * specialty and a min/max percentage pair. convertToEntity copies it into a GoalSportEntity for
 * the local database. The Parcelable members let it travel between Android components, writing and
 * reading the seven fields in one fixed order.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import fr.elnobex.neoness.data.database.scheme.GoalSportEntity

data class ProfilingGoalSportRemote(
    @SerializedName("id") val id: Int,
    @SerializedName("profiling_goal_id") val profilingGoalId: Int,
    @SerializedName("sport_id") val sportId: Int,
    @SerializedName("gender") val gender: String,
    @SerializedName("specialty") val specialty: String?,
    @SerializedName("min_percentage") val min: Int = 0,
    @SerializedName("max_percentage") val max: Int = 0

) : Parcelable {
    /**
     * Arguments are passed by position, so GoalSportEntity's constructor parameters must keep this
     * exact order, or ids and percentages would be swapped without a compile error.
     */
    fun convertToEntity() = GoalSportEntity(id, profilingGoalId, sportId, gender, specialty, min, max)

    /**
     * gender is non-null, so readString()!! throws if the parcel holds null in that slot. Every
     * read mirrors writeToParcel's order, ending with min then max.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(profilingGoalId)
        parcel.writeInt(sportId)
        parcel.writeString(gender)
        parcel.writeString(specialty)
        parcel.writeInt(min)
        parcel.writeInt(max)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfilingGoalSportRemote> {
        override fun createFromParcel(parcel: Parcel): ProfilingGoalSportRemote {
            return ProfilingGoalSportRemote(parcel)
        }

        override fun newArray(size: Int): Array<ProfilingGoalSportRemote?> {
            return arrayOfNulls(size)
        }
    }
}
