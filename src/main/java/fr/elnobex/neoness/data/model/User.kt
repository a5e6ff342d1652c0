/*
 * Models the account profile received as JSON, and Gson maps each snake_case key to a property
 * through SerializedName. formatName builds a short display name from the optional name parts. The
 * companion object is a Gson JsonDeserializer that turns a flag sent as either an int or a boolean
 * into a Boolean.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * Joins the first name with the uppercased initial of the last name, so "Ann" and "lee" give "Ann
 * L."; with no first name only " L." is left, and a null or empty last name adds nothing.
 */
fun User.formatName(): String {
    return "${firstName ?: ""}${lastName?.firstOrNull()?.let { " ${it.uppercaseChar()}." } ?: ""}"
}

/**
 * Five Boolean properties default to false, and every other property has no default, so Kotlin
 * callers must pass each of them.
 */
data class User(
    @SerializedName("id")
    val id: Int,
    @SerializedName("neoness_contact_id")
    val neonessContactId: Int,
    @SerializedName("neoness_contact_user_id")
    val neonessContactUserId: Int,
    @SerializedName("customer_number")
    val customerNumber: Int,
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
    @SerializedName("email")
    val email: String,
    @SerializedName("birth_date")
    val birthDate: String?,
    @SerializedName("landline")
    val landLine: String?,
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("gender")
    val gender: String?,
    @SerializedName("hash_id")
    val hashId: String?,
    @SerializedName("number_trainings_week")
    val numberOfTrainingsPerWeek: Int?,
    @SerializedName("bar_code_number")
    val barCodeNumber: String?,
    @SerializedName("avatar")
    val avatar: String?,
    @SerializedName("address")
    val address: Address?,
    @SerializedName("clubs")
    val clubs: List<Club>,
    @SerializedName("subscription")
    val subscription: SubscriptionResponse?,
    @SerializedName("sports")
    val sports: List<ProfilingItem>?,
    @SerializedName("profiling_goals")
    val goals: List<ProfilingItem>?,
    @SerializedName("level")
    val level: ProfilingLevel?,
    @SerializedName("exercice_places")
    val trainingPlaces: List<ProfilingItem>?,
    @SerializedName("schedule")
    val schedule: Long?,
    @SerializedName("motivations")
    val motivations: List<ProfilingItem>?,
    @SerializedName("has_notification_enabled")
    val isNotificationEnabled: Int?,
    @SerializedName("can_book_group_courses")
    val canBookGroupCourses: Boolean?,
    @SerializedName("is_customer")
    val isCustomer: Boolean?,
    @SerializedName("is_covid19")
    val isCovid19: Boolean?,
    @SerializedName("is_sync_enabled")
    val isSyncEnabled: Boolean = false,
    @SerializedName("last_club_entry")
    val lastClubEntry: String?,
    @SerializedName("concatenated_options")
    val options: String?,
    @SerializedName("status")
    val customerStatus: String?,
    @SerializedName("training_settings")
    val trainingSettings: TrainingSettings?,
    @SerializedName("is_android_satisfaction_enabled")
    val isAndroidSatisfaction_enabled: Boolean = false,
    @SerializedName("has_duopass")
    val hasDuopass: Boolean = false,
    @SerializedName("has_customized_programs_access")
    val hasCustomisedProgramsAccess: Boolean = false,
    @SerializedName("has_free_training")
    val hasFreeTraining: Boolean = false
) {
    // Reads a flag sent either as a number (0 = false) or as a boolean
    companion object : JsonDeserializer<Boolean> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Boolean {
            // Tries the int reading first, where 0 gives false and any other number, such as 2,
            // gives true. A JSON true or false makes asInt throw, so the catch falls back to
            // asBoolean.
            return try {
                // A string primitive such as "0" is also parsed as an int here, so it reads as
                // false.
                json?.asInt != 0
            } catch (e: Exception) {
                json?.asBoolean ?: false
            }
        }
    }
}
