package fr.elnobex.neoness.data.database.converter

import androidx.room.TypeConverter
import java.util.Calendar

/**
 * Stores a Calendar as its epoch milliseconds in one INTEGER column; the time zone is not kept, so
 * a value read back is in the device's default zone.
 */
class CalendarConverter {

    @TypeConverter
    fun fromTimestamp(value: Long?): Calendar? =
        value?.let { Calendar.getInstance().apply { timeInMillis = it } }

    @TypeConverter
    fun toTimestamp(calendar: Calendar?): Long? = calendar?.timeInMillis
}
