/*
 * Converts between API date strings, epoch-second timestamps and French display text, and compares
 * those instants with the current clock. The module-level SimpleDateFormat instances are shared
 * and mutable, and several functions reassign their timeZone before use. dateAPIFormat parses in
 * UTC only because each parsing function sets UTC right before it parses. timeFormat keeps
 * whichever zone the last caller set. Long receivers are epoch seconds and are multiplied by 1000
 * before reaching Calendar, and day labels are capitalized, with todayText replacing the date when
 * DateUtils reports today.
 */
package fr.elnobex.neoness.app.view.extension

import android.text.format.DateUtils
import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val DAY_MONTH_PATTERN = "dd/MM"
const val DAY_OF_WEEK_PATTERN = "EEEE"
const val PARIS_TIME_ZONE = "Europe/Paris"
/**
 * French weekday names come out lowercase, so callers capitalize the result; it is formatted in
 * the device zone.
 */
val dateFormat = SimpleDateFormat("$DAY_OF_WEEK_PATTERN $DAY_MONTH_PATTERN", Locale.FRANCE)
val timeFormat = SimpleDateFormat("HH:mm", Locale.FRANCE)
val dateAPIFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.FRANCE)
/**
 * One hour in milliseconds, used to turn millisecond differences into whole hours.
 */
const val milliSecondsInHr = 3600000
const val todayText = "Aujourd’hui"

/**
 * Full-second API pattern fixed to UTC at creation; it uses the default locale, unlike the French
 * locale of the other shared formatters.
 */
val dateAPIFormatAll = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * Parses the receiver as year-month-day in the device zone and renders it with the given pattern;
 * a string not starting with that layout throws ParseException.
 */
fun String.convertDateToAppFormat(format: String): String {
    val formatter = SimpleDateFormat(format, Locale.FRANCE)
    val dateApi = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)
    return formatter.format(dateApi.parse(this))
}

/**
 * Same round trip with both patterns supplied by the caller; both formatters are created per call,
 * so they share no state with the module-level ones.
 */
fun String.convertDateToDesiredFormat(inputFormat: String, outputFormat: String): String {
    val outputFormatter = SimpleDateFormat(outputFormat, Locale.FRANCE)
    val inputDateFormat = SimpleDateFormat(inputFormat, Locale.FRANCE)
    return outputFormatter.format(inputDateFormat.parse(this))
}


/**
 * Returns an empty string for null or empty input, todayText when the UTC-parsed instant falls on
 * today's local date, and otherwise the capitalized weekday and day/month rendered by dateFormat
 * in the device zone.
 */
fun String?.getFeedbackDay(): String {
    val calendar: Calendar = Calendar.getInstance()
    val isToday = if (this.isNullOrEmpty()) false else {
        dateAPIFormat.timeZone = TimeZone.getTimeZone("UTC")
        // A null parse result falls back to epoch zero, while a malformed string throws
        // ParseException instead.
        calendar.timeInMillis = dateAPIFormat.parse(this)?.time ?: 0
        DateUtils.isToday(calendar.timeInMillis)
    }
    return if (this.isNullOrEmpty()) ""
    else if (isToday)
        todayText
    else
        dateFormat.format(calendar.time).capitalize()
}

/**
 * Parses the same UTC API string as getFeedbackDay and returns its HH:mm, or an empty string for
 * null or empty input.
 */
fun String?.getFeedbackTime(): String {
    val calendar: Calendar = Calendar.getInstance()
    val time = if (this.isNullOrEmpty()) 0L else {
        dateAPIFormat.timeZone = TimeZone.getTimeZone("UTC")
        calendar.timeInMillis = dateAPIFormat.parse(this)?.time ?: 0
        calendar.timeInMillis
    }
    // Formatted with its own formatter in the device zone, like the day from getFeedbackDay.
    return if (this.isNullOrEmpty()) "" else SimpleDateFormat("HH:mm", Locale.FRANCE).format(time)
}

/**
 * The pattern is applied in the device zone and the default locale.
 */
fun Long.toDateString(pattern: String): String {
    val calendar: Calendar = Calendar.getInstance()
    calendar.timeInMillis = this * 1000
    return SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)
}

/**
 * True when the epoch-seconds receiver falls on today's date in the device zone.
 */
val Long.isToday: Boolean
    get() {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = this * 1000
        return DateUtils.isToday(calendar.timeInMillis)
    }

/**
 * Only dateFormat shapes the output here, so the Paris zone set on timeFormat does not affect the
 * returned label.
 */
fun Long.getDay(): String {
    val calendar: Calendar = Calendar.getInstance()
    calendar.timeInMillis = this * 1000
    val isToday = DateUtils.isToday(calendar.timeInMillis)
    timeFormat.timeZone = TimeZone.getTimeZone(PARIS_TIME_ZONE);
    return if (isToday) todayText else dateFormat.format(calendar.time).capitalize()
}

/**
 * Labels the current device time and never returns todayText.
 */
fun getCurrentDay(): String {
    val calendar: Calendar = Calendar.getInstance()
    return dateFormat.format(calendar.time).capitalize()
}

/**
 * Formats HH:mm in the Paris zone and leaves timeFormat set to Paris for later callers.
 */
fun Long.getTimeInUTC(): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = this * 1000
        timeFormat.timeZone = TimeZone.getTimeZone(PARIS_TIME_ZONE);
        return timeFormat.format(calendar.time)
    }

/**
 * The value is just the receiver in milliseconds; the zone set on timeFormat has no effect on it.
 */
val Long.timeInUTCLong: Long
    get() {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = this * 1000
        timeFormat.timeZone = TimeZone.getTimeZone(PARIS_TIME_ZONE);
        return calendar.time.time
    }

/**
 * True when the instant lies between just under an hour ago and just under 30 minutes ahead,
 * because integer division truncates toward zero. For example, 20 minutes ahead gives 0 h and 20
 * min, so true; 45 minutes ahead gives 0 h and 45 min, so false; 50 minutes ago gives 0 h and -50
 * min, so true; 61 minutes ago gives -1 h, so false.
 */
val Long.isWithInAnHour: Boolean
    get() {
        val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
        calendar.timeInMillis = this * 1000
        dateAPIFormat.timeZone = TimeZone.getTimeZone(PARIS_TIME_ZONE);

        val diffTime = calendar.time.time - Date().time
        val diffHours = (diffTime / milliSecondsInHr).toInt()
        val diffMinutes = (diffTime / (60 * 1000) % 60).toInt()
        Log.e("diffMinutes", "" + diffHours)
        Log.e("diffMinutes", "" + diffMinutes)
        return !(diffHours > 0 || diffHours < 0 || (diffHours == 0 && diffMinutes >= 30))
    }

fun Long.getDate(returnFormat: String): String {
    val calendar: Calendar = Calendar.getInstance()
    calendar.timeInMillis = this * 1000
    val simpleDateFormat = SimpleDateFormat(returnFormat, Locale.FRANCE)
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC");
    return simpleDateFormat.format(calendar.time)
}


/**
 * Returns true exactly when the instant is after now. Once compareTime is negative the difference
 * is positive, so its whole hours modulo 24 are never negative.
 */
fun Long.isStartDateInFuture(): Boolean {
    val calendar: Calendar = Calendar.getInstance()
    calendar.timeInMillis = this * 1000
    timeFormat.timeZone = TimeZone.getTimeZone(PARIS_TIME_ZONE);
    val requestedTime = calendar.time
    val currentDateTime: Date = Calendar.getInstance().time
    val compareTime = currentDateTime.compareTo(requestedTime)
    val diffTime = requestedTime.time - currentDateTime.time
    val diffHours = (diffTime / milliSecondsInHr % 24).toInt()
    return if (compareTime < 0 && diffHours >= 0) true else false
}

/**
 * Negative, zero or positive as the instant is before, equal to or after now; the calendar's Paris
 * zone does not change the instant compared.
 */
fun Long.compareToCurrentDate(): Int {
    val calendar: Calendar = Calendar.getInstance()
    calendar.timeZone = TimeZone.getTimeZone(PARIS_TIME_ZONE)
    calendar.timeInMillis = this * 1000
    return calendar.time.compareTo(Calendar.getInstance().time)

}

/**
 * For null or empty input the calendar keeps its creation time, which is compared with a later now
 * and so yields false.
 */
@Throws(ParseException::class)
fun String?.isFutureDate(): Boolean {
    val calendar: Calendar = Calendar.getInstance()
    if (!this.isNullOrEmpty()) {
        dateAPIFormat.timeZone = TimeZone.getTimeZone("UTC")

        calendar.timeInMillis = dateAPIFormat.parse(this)?.time ?: 0
    }
    return calendar.time.compareTo(Calendar.getInstance().time) > 0
}

/**
 * Formats HH:mm in UTC and leaves timeFormat set to UTC for the next caller.
 */
fun Long.getEndDate(): String {
    val calendar: Calendar = Calendar.getInstance()
    calendar.timeInMillis = this * 1000
    timeFormat.timeZone = TimeZone.getTimeZone("UTC");
    return timeFormat.format(calendar.time)
}

/**
 * Capitalized full weekday name in the device zone and default locale.
 */
fun Long.getWeekDay(): String {
    return this.toDateString(DAY_OF_WEEK_PATTERN).capitalize()
}
