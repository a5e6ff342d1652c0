/*
 * Room type converter that stores a list of strings as a single JSON text column through Gson and
 * rebuilds the list on read.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StringConverter {

    @TypeConverter
    fun serializer(value: List<String>?): String {
        // A null list is written as the text "null", which deserializer reads back as null.
        return Gson().toJson(value)
    }

    @TypeConverter
    fun deserializer(value: String): List<String>? {
        return Gson().fromJson(value, object : TypeToken<List<String>>() {}.type)
    }

}
