/*
 * Holds app and device details that Gson serializes under snake_case keys. Every field has a
 * default, and locale and timezone are read from the JVM defaults each time an instance is
 * created.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName
import java.util.Locale
import java.util.TimeZone

class InstallationInformation {
    @SerializedName("app_id")
    var appId: String = "fr.neoness.neoness"
    @SerializedName("app_version")
    var appVersion: String = "1.10.9"
    @SerializedName("device_type")
    var deviceType: String = "android"
    @SerializedName("locale")
    var locale: String = Locale.getDefault().toString()
    @SerializedName("timezone")
    var timezone: String = TimeZone.getDefault().id

    /**
     * Equal only when all five fields match by value, so two instances created with unchanged
     * defaults compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstallationInformation) return false

        if (appId != other.appId) return false
        if (appVersion != other.appVersion) return false
        if (deviceType != other.deviceType) return false
        if (locale != other.locale) return false
        if (timezone != other.timezone) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same five fields as equals with the multiply-by-31 scheme, so equal objects
        // always share a hash.
        var result = appId.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + timezone.hashCode()
        return result
    }
}
