/*
 * Describes a club parsed from JSON, where the main-club flag arrives as an Int, plus a nested
 * converter that maps that flag between Int and Boolean.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Club(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("address") val address: String,
    @SerializedName("city") val city: String,
    @SerializedName("zip_code") val zipCode: String,
    @SerializedName("is_main") val isMainClub: Int,
    @SerializedName("should_transition") val shouldTransition: Int? = null
): Parcelable {
    /**
     * deSerialize maps a Boolean to an Int, and serialize maps an Int to a Boolean.
     */
    class Converter {
        fun deSerialize(isMain: Boolean): Int {
            return if (isMain) 1 else 0
        }
        /**
         * Any nonzero value, for example 2 or -1, gives true, not only 1.
         */
        fun serialize(isMain: Int): Boolean {
            return isMain != 0
        }
    }
}
