/*
 * Carries one episode between the JSON layer and Android components. Gson fills its fields from
 * snake_case keys, and the Parcelable half writes the episode out and rebuilds it field by field.
 * writeToParcel and the Parcel constructor must keep the same field order and the same null
 * markers. A Parcel holds no field names, so any mismatch shifts every later read.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Episode(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String?,
    @SerializedName("subtitle")
    val subTitle: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("background_picture")
    val backgroundPicture: String?,
    @SerializedName("list_picture")
    val listPicture: String?,
    @SerializedName("order")
    val order: Int?,
    @SerializedName("audio")
    val audio: String?,
    @SerializedName("audio_link")
    val audioLink: String?,
    @SerializedName("video")
    val video: String?,
    @SerializedName("video_link")
    val videoLink: String?,
    @SerializedName("goals")
    val goals: List<ProfilingItem>?,
    @SerializedName("master_class")
    val masterClass: EpisodeMasterClass?,
    @SerializedName("speakers")
    val speakers: List<EpisodeSpeaker>?,
    @SerializedName("program")
    val program: Program? = null,
    @SerializedName("date")
    val episodeDate: String? = null,
    @SerializedName("is_files_enabled")
    val isFilesEnabled : Boolean?,
    @SerializedName("is_good")
    val isGood : Int?,
    @SerializedName("title_color")
    val titleColor : String?,

    ) : Parcelable {
    /**
     * Rebuilds an episode by reading values in exactly the order writeToParcel wrote them. Each
     * argument consumes parcel data as it is evaluated, so the argument order is the wire format.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            // A leading 0 means order was null and nothing else follows for it; any other flag
            // means the next int is the value.
            if (it == 0) null else parcel.readInt()
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            // Lists are stored as a flag, a count, then each item. For two goals the reads are 1,
            // 2, item, item. An empty list is written as flag 1 and count 0, and it comes back as
            // an empty list rather than null.
            if (it == 0) null else mutableListOf<ProfilingItem>().apply {
                val count = parcel.readInt()
                repeat(count) {
                    this += ProfilingItem.CREATOR.createFromParcel(
                        parcel
                    )
                }
            }
        },
        parcel.readInt().let {
            if (it == 0) null else EpisodeMasterClass.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt().let {
            if (it == 0) null else mutableListOf<EpisodeSpeaker>().apply {
                val count = parcel.readInt()
                repeat(count) {
                    this += EpisodeSpeaker.CREATOR.createFromParcel(
                        parcel
                    )
                }
            }
        },
        parcel.readInt().let {
            if (it == 0) null else Program.CREATOR.createFromParcel(parcel)
        },
        parcel.readString(),
        parcel.readInt().let {
            // A boolean travels as a flag plus 0 or 1, so true is 1,1, false is 1,0 and null is a
            // single 0.
            if (it == 0) null else parcel.readInt() != 0
        },
        parcel.readInt().let {
            if (it == 0) null else parcel.readInt()
        },
        parcel.readString()
    )

    /**
     * Strings go straight through writeString, which records null itself. Nullable ints, booleans,
     * nested objects and lists get an explicit 1 or 0 presence flag first.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeString(description)
        parcel.writeInt(duration)
        parcel.writeString(backgroundPicture)
        parcel.writeString(listPicture)
        // For example, order 3 writes 1 then 3, while a null order writes only 0.
        order?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(audio)
        parcel.writeString(audioLink)
        parcel.writeString(video)
        parcel.writeString(videoLink)
        goals?.let { g ->
            parcel.writeInt(1)

            parcel.writeInt(g.size)

            g.forEach {
                it.writeToParcel(parcel, flags)
            }

        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        // Nested objects call their own writeToParcel after the flag, so that layout must match
        // what their CREATOR reads.
        masterClass?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        speakers?.let { g ->
            parcel.writeInt(1)
            parcel.writeInt(g.size)
            g.forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        program?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(episodeDate)
        isFilesEnabled?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        isGood?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        // titleColor is written last and must stay the last value the constructor reads.
        parcel.writeString(titleColor)
    }

    /**
     * Zero signals that the parcelled contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to unparcel, and naming the companion CREATOR
     * provides it.
     */
    companion object CREATOR : Parcelable.Creator<Episode> {
        override fun createFromParcel(parcel: Parcel): Episode {
            return Episode(parcel)
        }

        override fun newArray(size: Int): Array<Episode?> {
            return arrayOfNulls(size)
        }
    }
}
