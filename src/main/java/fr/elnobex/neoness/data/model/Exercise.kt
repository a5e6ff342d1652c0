/*
 * Describes one exercise as Gson maps it from JSON, with @SerializedName tying each property to
 * its JSON key so the Kotlin name can differ, as uses_machines becomes usesMachine and clubs
 * becomes club. Nested model types such as TrainingSport, BodyZone, Coach and Machine are parsed
 * along with it.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills properties by reflection without Kotlin's null checks, so a key missing from the JSON
 * can leave a non-null property such as name or picture null at runtime. isFavorite, level,
 * isPublic and machines are var and can change after parsing.
 */
data class Exercise(
    @SerializedName("id") val id: Int,
    @SerializedName("is_brake") val isBrake: Boolean?,
    @SerializedName("name") val name: String,
    @SerializedName("sport") val sport: TrainingSport,
    @SerializedName("difficulty") val difficulty: Int?,
    @SerializedName("picture") val picture: String,
    @SerializedName("video") val video: String?,
    @SerializedName("uses_machines") val usesMachine: Boolean,
    @SerializedName("body_zones") val bodyZones: List<BodyZone>,
    @SerializedName("goals") val goals: List<ProfilingItem>,
    @SerializedName("coach") val coach: Coach?,
    @SerializedName("machine") val machine: Machine?,
    @SerializedName("clubs") val club: List<Club>?,
    @SerializedName("club_count") val clubCount: String?,
    @SerializedName("picture_id") val pictureId: Int?,
    @SerializedName("picture_size") val pictureSize: Int?,
    @SerializedName("video_id") val videoId: Int?,
    @SerializedName("video_size") val videoSize: Int?,
    @SerializedName("is_favorite") var isFavorite: Boolean,
    @SerializedName("level") var level: ProfilingLevel?,
    @SerializedName("is_public") var isPublic: Boolean,
    @SerializedName("machines") var machines: List<Machines>?
)
