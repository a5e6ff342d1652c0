/*
 * Holds a parcelable subscription option read from JSON; its Converter maps the integer active
 * flag to and from a boolean.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class SubscriptionOption(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("is_active") var isActive: Int,
    @SerializedName("price") val price: Double,
    @SerializedName("picture") val picture: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("is_hidden") val isHidden: Boolean? = null
) : Parcelable {
    // Maps the integer active flag to a boolean and back.
    class Converter {
        fun serialize(isActive: Int): Boolean {
            // Any non-zero value counts as active, so both 2 and -1 give true.
            return isActive != 0
        }

        fun deSerialize(isActive: Boolean): Int {
            // True becomes 1 and false becomes 0, so a round trip turns 2 into 1.
            return if (isActive) 1 else 0
        }
    }
}
