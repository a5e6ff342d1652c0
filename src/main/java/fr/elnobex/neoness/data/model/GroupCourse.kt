/*
 * Models a group course parsed by Gson from the JSON keys in its annotations, and makes it
 * Parcelable so it can be written to and read from an Android Parcel. writeToParcel flattens the
 * fields in a fixed order, and the Parcel constructor reads them back in exactly that order, so
 * the two must always change together. Optional objects are preceded by an int flag of 1 or 0, and
 * optional lists by that flag, then their size, then each element. Nested level, goal, body zone,
 * club and feedback records are written and rebuilt by their own types, so their layouts are
 * embedded in this one.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * feedback and isLive are mutable after construction, and isLive is an int flag that defaults to 0
 * when a caller omits it.
 */
data class GroupCourse(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("picture")
        val picture: String,
        @SerializedName("list_picture")
        val listPicture: String,
        @SerializedName("card_picture")
        val cardPicture: String,
        @SerializedName("booking_preview_picture")
        val bookingPreviewPicture: String?,
        @SerializedName("past_event_picture")
        val pastEventPicture: String?,
        @SerializedName("description")
        val description: String,
        @SerializedName("activity_id")
        val activityId: Int,
        @SerializedName("duration")
        val duration: Int,
        @SerializedName("level")
        val level: GroupCourseLevel?,
        @SerializedName("goals")
        val goals: List<GroupCourseGoals>?,
        @SerializedName("body_zones")
        val bodyZones: List<GroupCourseBodyZones>?,
        @SerializedName("clubs_count")
        val clubsCount: String?,
        @SerializedName("clubs")
        val clubs: List<Club>?,
        @SerializedName("feedback")
        var feedback: Feedback?,
        @SerializedName("is_live")
        var isLive: Int = 0): Parcelable {

        /**
         * Reads fields in the order writeToParcel writes them. A required string that was written
         * as null makes its !! read throw a NullPointerException, while the nullable picture
         * strings and clubsCount pass null through unchanged.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // A flag of 1 means a level record follows and is read by GroupCourseLevel's
                    // creator; a flag of 0 means nothing else was written for the level.
                    GroupCourseLevel.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val goals = arrayListOf<GroupCourseGoals>()
                    // The next int is the list size. For a size of 2 the range 0..1 reads two
                    // goals; for a size of 0 the range 0..-1 is empty, so no elements are
                    // consumed.
                    for (i: Int in 0..parcel.readInt()-1) {
                        goals.add(GroupCourseGoals.CREATOR.createFromParcel(parcel))
                    }
                    goals
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val bodyZones = arrayListOf<GroupCourseBodyZones>()
                    for (i: Int in 0..parcel.readInt()-1) {
                        bodyZones.add(GroupCourseBodyZones.CREATOR.createFromParcel(parcel))
                    }
                    bodyZones
                },
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val clubs = arrayListOf<Club>()
                    for (i: Int in 0..parcel.readInt()-1) {
                        // Club records are rebuilt through the kotlinx.parcelize creator lookup
                        // rather than through a CREATOR referenced by name.
                        clubs.add(parcelableCreator<Club>().createFromParcel(parcel))
                    }
                    clubs
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    Feedback.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt())

        /**
         * Writes fields in the order the Parcel constructor expects, forwarding flags to each
         * nested record.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(name)
                parcel.writeString(picture)
                parcel.writeString(listPicture)
                parcel.writeString(cardPicture)
                parcel.writeString(bookingPreviewPicture)
                parcel.writeString(pastEventPicture)
                parcel.writeString(description)
                parcel.writeInt(activityId)
                parcel.writeInt(duration)
                // Example: a null level writes only 0, while a present level writes 1 followed by
                // the level's own fields.
                level?.let {
                        parcel.writeInt(1)
                        it.writeToParcel(parcel, flags)
                } ?: let {
                        parcel.writeInt(0)
                }
                goals?.let {
                        parcel.writeInt(1)
                        // The size is written before the elements so the reader knows how many
                        // records to consume. Two goals produce 1, then 2, then two goal records.
                        parcel.writeInt(it.size)
                        it.forEach {goals ->
                                goals.writeToParcel(parcel, flags)
                        }
                } ?: let {
                        parcel.writeInt(0)
                }
                bodyZones?.let {
                        parcel.writeInt(1)
                        parcel.writeInt(it.size)
                        it.forEach {bodyZone ->
                                bodyZone.writeToParcel(parcel, flags)
                        }
                } ?: let {
                        parcel.writeInt(0)
                }
                // writeString carries a null value through, so this nullable string needs no
                // presence flag.
                parcel.writeString(clubsCount)
                clubs?.let {
                        parcel.writeInt(1)
                        parcel.writeInt(it.size)
                        it.forEach {club ->
                                club.writeToParcel(parcel, flags)
                        }
                } ?: let {
                        parcel.writeInt(0)
                }
                feedback?.let {
                        parcel.writeInt(1)
                        it.writeToParcel(parcel, flags)
                } ?: let {
                        parcel.writeInt(0)
                }
                // Written last, matching the constructor's final readInt.
                parcel.writeInt(isLive)
        }

        /**
         * A value of 0 reports no special contents such as file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android locates a Parcelable's creator through a static CREATOR field, which this named
         * companion supplies. createFromParcel delegates to the Parcel constructor, and newArray
         * returns an array of nulls.
         */
        companion object CREATOR : Parcelable.Creator<GroupCourse> {
                override fun createFromParcel(parcel: Parcel): GroupCourse {
                        return GroupCourse(parcel)
                }

                override fun newArray(size: Int): Array<GroupCourse?> {
                        return arrayOfNulls(size)
                }
        }
}
