/*
 * Holds five lists of profiling items (goals, sports, body zones, durations, places) read from
 * JSON, with per-list and total counts. getSportsWithSpecialities flattens sports so each
 * speciality becomes its own item. For Parcel transport each list is written as its size followed
 * by its items, and CREATOR reads the same five blocks back in the same order.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PopularTraining(
    @SerializedName("goals")
    val goals: List<ProfilingItem>,
    @SerializedName("sports")
    val sports: List<ProfilingItem>,
    @SerializedName("body_zones")
    val bodyZones: List<ProfilingItem>,
    @SerializedName("duration")
    val duration: List<ProfilingItem>,
    @SerializedName("place")
    val place: List<ProfilingItem>
) : Parcelable {
    /**
     * Sum of the five list sizes; specialities inside sports are not counted, so it can be smaller
     * than the size of getSportsWithSpecialities.
     */
    fun getTotalCount() = goals.size + sports.size + bodyZones.size + duration.size + place.size
    fun getGoalsCount() = goals.size
    fun getSportsCount() = sports.size
    fun getBodyZonesCount() = bodyZones.size
    fun getDurationCount() = duration.size
    fun getPlaceCount() = place.size

    /** Each sport followed by one entry per speciality, named "sport - speciality". */
    fun getSportsWithSpecialities(): List<ProfilingItem> {
        val list = arrayListOf<ProfilingItem>()
        for (sport in sports) {
            // Base entry for the sport itself, with null in place of a speciality list and the
            // flag false; for example sport "Run" with specialities ["Trail", "Road"] yields
            // "Run", "Run - Trail", "Run - Road".
            list.add(ProfilingItem(sport.id, sport.name, sport.imageInactive, sport.imageActive, null, false))
            // A null or empty specialities list adds nothing more, leaving only the base entry.
            sport.specialities?.let {
                if (it.isNotEmpty()) {
                    for (speciality in it) {
                        // Each speciality item keeps the sport's id and images, so ids repeat
                        // across entries, carries only that one speciality, and sets the flag
                        // true.
                        list.add(
                            ProfilingItem(
                                sport.id,
                                "${sport.name} - $speciality",
                                sport.imageInactive,
                                sport.imageActive,
                                arrayListOf(speciality),
                                true
                            )
                        )
                    }
                }
            }
        }
        return list
    }

    /**
     * Layout is count then items, five times in field order; createFromParcel depends on this
     * exact sequence, and each ProfilingItem must read back exactly what its writeToParcel writes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(goals.size)
        for (goal in goals) {
            goal.writeToParcel(parcel, flags)
        }
        parcel.writeInt(sports.size)
        for (sport in sports) {
            sport.writeToParcel(parcel, flags)
        }
        parcel.writeInt(bodyZones.size)
        for (bodyZone in bodyZones) {
            bodyZone.writeToParcel(parcel, flags)
        }
        parcel.writeInt(duration.size)
        for (duration in duration) {
            duration.writeToParcel(parcel, flags)
        }
        parcel.writeInt(place.size)
        for (place in place) {
            place.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PopularTraining> {
        override fun createFromParcel(parcel: Parcel): PopularTraining {
            val goalsSize = parcel.readInt()
            val goals = arrayListOf<ProfilingItem>()
            // 0..size - 1 is empty when the count is 0, so an empty list reads nothing further
            // from the parcel.
            for (i in 0..goalsSize - 1) {
                goals.add(ProfilingItem.CREATOR.createFromParcel(parcel))
            }
            val sportsSize = parcel.readInt()
            val sports = arrayListOf<ProfilingItem>()
            for (i in 0..sportsSize - 1) {
                sports.add(ProfilingItem.CREATOR.createFromParcel(parcel))
            }
            val bodyZonesSize = parcel.readInt()
            val bodyZones = arrayListOf<ProfilingItem>()
            for (i in 0..bodyZonesSize - 1) {
                bodyZones.add(ProfilingItem.CREATOR.createFromParcel(parcel))
            }
            val durationSize = parcel.readInt()
            val durations = arrayListOf<ProfilingItem>()
            for (i in 0..durationSize - 1) {
                durations.add(ProfilingItem.CREATOR.createFromParcel(parcel))
            }
            val placeSize = parcel.readInt()
            val places = arrayListOf<ProfilingItem>()
            for (i in 0..placeSize - 1) {
                places.add(ProfilingItem.CREATOR.createFromParcel(parcel))
            }
            return PopularTraining(goals, sports, bodyZones, durations, places)
        }

        override fun newArray(size: Int): Array<PopularTraining?> {
            return arrayOfNulls(size)
        }
    }
}
