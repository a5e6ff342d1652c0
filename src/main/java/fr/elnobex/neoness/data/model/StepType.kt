/*
 * Serves as the Gson deserializer that turns a step's JSON type string into a StepType.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

enum class StepType {

    Exercises,
    Rest;

    companion object : JsonDeserializer<StepType> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): StepType {
            // "exercises" maps to Exercises and "brake" maps to Rest; any other string, or a null
            // element, throws IllegalStateException.
            return when (json?.asString) {
                "exercises" -> Exercises
                "brake" -> Rest
                else -> throw IllegalStateException("Illegal Type")
            }
        }
    }
}
