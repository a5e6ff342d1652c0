/*
 * Room type converter that saves a list of ProfilingItem objects as JSON text with Gson and
 * rebuilds the typed list when the column is read.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fr.elnobex.neoness.data.model.ProfilingItem

class StringToProfilingItemListConverter {

    @TypeConverter
    fun serializer(value: List<ProfilingItem>?): String {
        // A null list is stored as the text "null", and deserializer turns that back into null.
        return Gson().toJson(value)
    }

    @TypeConverter
    fun deserializer(value: String): List<ProfilingItem>? {
        return Gson().fromJson(value, object : TypeToken<List<ProfilingItem>>() {}.type)
    }

}
