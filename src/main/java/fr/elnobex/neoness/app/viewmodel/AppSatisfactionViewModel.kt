/*
 * Keeps the app-rating prompt state in one SharedPreferences file that the nested Factory
 * supplies: a stored version string, a rated flag, a "not yet" flag and the time a choice was
 * saved. Setters write through apply(), so reads on the same preferences see new values at once
 * while the disk write finishes later. isRateNotYet() is read together with getNotYetDifference(),
 * which can only be true after saveCurrentDate() has stored a time.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class AppSatisfactionViewModel(
    private val preferences: SharedPreferences
) : ViewModel() {

    companion object {
        const val ARG_APP_RATED = "arg_app_rated"
        const val ARG_APP_NOT_YET = "arg_app_not_yet"
        const val ARG_APP_CURRENT_DAY = "arg_app_current_day"
        const val ARG_VERSION_CODE = "arg_version_code"
    }

    fun setCurrentVersionCode() {
        val editor = preferences.edit()
        editor.putString(ARG_VERSION_CODE, "3135")
        editor.apply()
    }

    /**
     * True when no version is stored or the stored one is below 3135. A missing key gives true,
     * "3000" gives true, and "3135", as written by setCurrentVersionCode(), gives false.
     */
    fun compareVersionCode(): Boolean {
        val currentVersionCode = preferences.getString(ARG_VERSION_CODE, null)
        return currentVersionCode == null || 3135 > currentVersionCode.toInt()
    }

    fun setAppRated(isRated: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(ARG_APP_RATED, isRated)
        editor.apply()
    }

    fun setRateNotYet(isNotYet: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(ARG_APP_NOT_YET, isNotYet)
        editor.apply()
    }

    fun saveCurrentDate() {
        val editor = preferences.edit()
        editor.putLong(ARG_APP_CURRENT_DAY, Calendar.getInstance().timeInMillis)
        editor.apply()
    }

    fun getNotYetDifference(): Boolean {
        // The default 0 means no date was saved, and the check below then leaves the result false.
        val lastDate = preferences.getLong(ARG_APP_CURRENT_DAY, 0)
        var dayDifference = false

        if (lastDate > 0) {
            val previousDate = Calendar.getInstance(Locale.getDefault()).apply { timeInMillis = lastDate }
            val currentDate = Date()

            val diff = currentDate.time - previousDate.time.time
            // DAYS.convert truncates. A gap of 15 days (1,296,000,000 ms) gives 15 and so true,
            // while 13.9 days gives 13 and so false.
            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= 14)
                dayDifference = true
        }

        return dayDifference
    }

    fun isRateNotYet() = preferences.getBoolean(ARG_APP_NOT_YET, false)

    fun isAppRated() = preferences.getBoolean(ARG_APP_RATED, false)

    // Property forms of the accessors above, for callers that read and assign them as properties.
    var isAppRated: Boolean
        /**
         * JvmName renames these accessors so their JVM signatures do not clash with the functions
         * isAppRated() and setAppRated() declared above.
         */
        @JvmName("isAppRatedProperty") get() = isAppRated()
        @JvmName("setAppRatedProperty") set(value) = setAppRated(value)

    var isRateNotYet: Boolean
        @JvmName("isRateNotYetProperty") get() = isRateNotYet()
        @JvmName("setRateNotYetProperty") set(value) = setRateNotYet(value)

    val notYetDifference: Boolean
        @JvmName("notYetDifferenceProperty") get() = getNotYetDifference()

    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {
        // Every ViewModel this factory creates reads and writes this one private preferences file.
        private val preferences: SharedPreferences = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = AppSatisfactionViewModel(preferences) as T
    }

}
