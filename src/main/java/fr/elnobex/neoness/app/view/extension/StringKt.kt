/*
 * Reads Retrofit error bodies as JSON and compares a year-month-day string with today. Each date
 * helper splits on dashes, builds a Calendar from the parts and compares it with the current time.
 * Fewer than three parts, or a non-numeric part, throws.
 */
package fr.elnobex.neoness.app.view.extension

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.Calendar
import java.util.Date
import retrofit2.Response

@Throws(IOException::class)
fun Response<Unit>.getErrorMessageFromApi(): JsonObject {
    // A response body can be read only once, so the error body is consumed here.
    val errorObj: String? = this.errorBody()?.string()
    return JsonParser.parseString(errorObj).asJsonObject
}

fun String.isPreviousDay(): Boolean {

    val dStr: List<String> = this.split(Regex("-"))

    val calendar: Calendar = Calendar.getInstance()
    calendar[Calendar.DAY_OF_MONTH] = dStr[2].toInt()
    // Calendar months count from zero, so month 03 becomes 2.
    calendar[Calendar.MONTH] = dStr[1].toInt() - 1
    calendar[Calendar.YEAR] = dStr[0].toInt()

    // Today is taken at midnight, so only earlier dates come before it.
    val cal1: Date = calendar.time
    val today: Calendar = Calendar.getInstance()
    today[Calendar.HOUR_OF_DAY] = 0
    today[Calendar.MINUTE] = 0
    today[Calendar.SECOND] = 0
    today[Calendar.MILLISECOND] = 0
    val cal2: Date = today.time

    return cal1.before(cal2)
}

fun String.isFutureDay(): Boolean {

    val dStr: List<String> = this.split(Regex("-"))

    val calendar: Calendar = Calendar.getInstance()
    calendar[Calendar.DAY_OF_MONTH] = dStr[2].toInt()
    calendar[Calendar.MONTH] = dStr[1].toInt() - 1
    calendar[Calendar.YEAR] = dStr[0].toInt()

    // The parsed date keeps the clock time of an instant just before cal2, so today's date is
    // normally not after it and only later dates return true.
    val cal1: Date = calendar.time
    val cal2: Date = Calendar.getInstance().time

    return cal1.after(cal2)
}

fun String.isCurrentDay(): Boolean {

    val dStr: List<String> = this.split(Regex("-"))

    val calendar: Calendar = Calendar.getInstance()
    calendar[Calendar.DAY_OF_MONTH] = dStr[2].toInt()
    calendar[Calendar.MONTH] = dStr[1].toInt() - 1
    calendar[Calendar.YEAR] = dStr[0].toInt()

    val today: Calendar = Calendar.getInstance()

    // Time of day is ignored, and only the year and the day of year must match.
    return calendar[Calendar.YEAR] == today[Calendar.YEAR] &&
        calendar[Calendar.DAY_OF_YEAR] == today[Calendar.DAY_OF_YEAR]
}
