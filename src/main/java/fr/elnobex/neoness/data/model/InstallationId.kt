/*
 * Wraps a single id string, and its Converter turns the wrapper into that plain string and back
 * without changing the value.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class InstallationId(
        @SerializedName("id")
        val id: String
) {
    class Converter {

        fun fromDatabase(id: String): InstallationId {
            return InstallationId(id)
        }

        fun toDatabase(installationId: InstallationId): String {
            return installationId.id
        }
    }
}
