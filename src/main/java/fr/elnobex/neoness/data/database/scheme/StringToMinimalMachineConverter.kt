/*
 * Room type converter that saves a list of MinimalMachine objects as JSON text with Gson and
 * rebuilds the typed list when the column is read.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fr.elnobex.neoness.data.model.MinimalMachine

class StringToMinimalMachineConverter {

    @TypeConverter
    fun serializer(value: List<MinimalMachine>?): String {
        return Gson().toJson(value)
    }

    @TypeConverter
    fun deserializer(value: String): List<MinimalMachine>? {
        // The anonymous TypeToken keeps the element type at runtime, so Gson builds MinimalMachine
        // objects rather than plain maps.
        return Gson().fromJson(value, object : TypeToken<List<MinimalMachine>>() {}.type)
    }

}
