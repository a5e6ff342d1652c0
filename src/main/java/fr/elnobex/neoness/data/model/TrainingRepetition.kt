/*
 * Reads a training repetition (a unit, a count and an optional specificity) from JSON through a
 * hand-written Gson deserializer, and passes it between Android components as a Parcelable.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.lang.reflect.Type

@Parcelize
data class TrainingRepetition(
    @SerializedName("unit") val unit: String,
    @SerializedName("count") var count: Int,
    @SerializedName("specificity") val specificity: String?
) : Parcelable {

    companion object : JsonDeserializer<TrainingRepetition> {
        // JSON null values for unit and specificity are read as empty strings
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): TrainingRepetition {
            // Any element that is not a JSON object makes this cast throw.
            val `object` = json as JsonObject
            val unit = if (`object`["unit"].isJsonNull) "" else `object`["unit"]?.asString.toString()
            // An absent count key falls back to 0.
            val count = `object`["count"]?.asInt ?: 0
            // An absent key yields null, while an explicit JSON null yields "", so specificity can
            // end up either way.
            val specificity = if (`object`["specificity"]?.isJsonNull == true) "" else `object`["specificity"]?.asString
            return TrainingRepetition(unit, count, specificity)
        }
    }
}
