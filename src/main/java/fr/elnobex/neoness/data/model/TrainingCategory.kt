/*
 * Holds a training category read from JSON and passes it between Android components as a
 * Parcelable. The custom Gson deserializer reads only id, name and color, and colorInt is then
 * derived from color by the default parameter. The parcel path restores the stored colorInt
 * without parsing again.
 */
package fr.elnobex.neoness.data.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * colorInt defaults to Color.parseColor(color), which throws IllegalArgumentException for an
 * unrecognised string, so a bad color fails at construction.
 */
data class TrainingCategory(

    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("color")
    val color: String,

    val colorInt: Int = Color.parseColor(color)

) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeInt(colorInt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object : JsonDeserializer<TrainingCategory> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): TrainingCategory {
            if (json == null) {
                throw IllegalArgumentException("Json is null")
            }
            // A non-object element fails at this cast with ClassCastException, and a missing key
            // yields null, so the asInt or asString call fails.
            val jsonObject = json as JsonObject

            return TrainingCategory(
                id = jsonObject["id"].asInt,
                name = jsonObject["name"].asString,
                color = jsonObject["color"].asString
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<TrainingCategory> {
            override fun createFromParcel(parcel: Parcel): TrainingCategory {
                return TrainingCategory(parcel)
            }

            override fun newArray(size: Int): Array<TrainingCategory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
