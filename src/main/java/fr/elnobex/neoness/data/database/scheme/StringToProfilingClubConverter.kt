package fr.elnobex.neoness.data.database.scheme

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fr.elnobex.neoness.data.model.ProfilingClub

class StringToProfilingClubConverter {

    @TypeConverter
    fun serializer(value: List<ProfilingClub>?): String {
        return Gson().toJson(value)
    }

    /**
     * The anonymous TypeToken keeps the element type despite erasure, so Gson builds ProfilingClub
     * objects instead of plain maps.
     */
    @TypeConverter
    fun deserializer(value: String): List<ProfilingClub>? {
        return Gson().fromJson(value, object : TypeToken<List<ProfilingClub>>() {}.type)
    }

}
