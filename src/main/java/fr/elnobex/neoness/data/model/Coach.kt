/*
 * Coach holds one coach record that is built from JSON by a lenient Gson deserializer in its
 * companion and can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must stay in step: they use the same field order, and each nullable Int is
 * preceded by a 0/1 presence flag. The deserializer turns JSON null strings into "" and returns
 * null instead of throwing.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

data class Coach(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("title") val title: String,
    @SerializedName("picture") val picture: String,
    @SerializedName("job_title") val jobTitle: String?,
    @SerializedName("tip") val tip: String,
    @SerializedName("picture_id") val pictureId: Int?,
    @SerializedName("picture_size") val pictureSize: Int?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each flagged Int reads its flag
     * first and reads the value only if the flag is non-zero, so pictureId = 7 consumes the ints 1
     * and 7, while null consumes only 0. The readString()!! calls throw if a non-null field
     * arrives as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(picture)
        parcel.writeString(jobTitle)
        parcel.writeString(tip)
        // The flag lets the reader tell null apart from a real value without reserving a sentinel
        // Int; the writes here must mirror the read order in the Parcel constructor.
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
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object itself implements JsonDeserializer, so the instance to register with
     * Gson is Coach.Companion.
     */
    companion object : JsonDeserializer<Coach?> {

        // Returns null for non-object input or any malformed payload
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Coach? {
            return try {

                if (json != null && json.isJsonObject) {

                    val jsonObject = json as JsonObject

                    // A missing id or name key yields a null element, and .asInt or .asString on
                    // it throws, ending in the catch. An absent title, picture, job_title or tip
                    // key also throws in the isJsonNull check, unlike a JSON null, which gives "".
                    // picture_id and picture_size become null when they are absent or null.
                    Coach(
                        jsonObject["id"].asInt,
                        jsonObject["name"].asString,
                        if (!jsonObject["title"].isJsonNull) {
                            jsonObject["title"]?.asString.toString()
                        } else {
                            ""
                        },
                        if (!jsonObject["picture"].isJsonNull) {
                            jsonObject["picture"]?.asString.toString()
                        } else {
                            ""
                        },
                        if (!jsonObject["job_title"].isJsonNull) {
                            // jobTitle is nullable, but a JSON null still becomes "" here rather
                            // than null.
                            jsonObject["job_title"]?.asString
                        } else {
                            ""
                        },
                        if (!jsonObject["tip"].isJsonNull) {
                            jsonObject["tip"]?.asString.toString()
                        } else {
                            ""
                        },
                        jsonObject["picture_id"]?.takeIf { !it.isJsonNull }?.asInt,
                        jsonObject["picture_size"]?.takeIf { !it.isJsonNull }?.asInt
                    )
                } else {
                    null
                }
            } catch (e: Exception) {
                // Any failure, such as a missing key or "abc" for id, makes the whole coach null.
                null
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Coach> {
            override fun createFromParcel(parcel: Parcel): Coach {
                return Coach(parcel)
            }

            override fun newArray(size: Int): Array<Coach?> {
                return arrayOfNulls(size)
            }
        }
    }
}
