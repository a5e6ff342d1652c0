/*
 * Holds one machine record parsed by Gson from the JSON keys in each @SerializedName, with nested
 * body zones, goals and clubs plus an optional sport, coach and level. convertToModel shrinks it
 * to a Machine, and the extension functions in MinimalMachine.kt split lists of it into offline
 * entities.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class Machines(
    @SerializedName("id")
    val id: Int,
    @SerializedName("body_zones")
    val bodyZones: List<BodyZone>,
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("photo")
    val photo: String,
    @SerializedName("video")
    val video: String,
    @SerializedName("sport")
    val sport: TrainingSport?,
    @SerializedName("goals")
    val goals: List<ProfilingItem>,
    @SerializedName("coach")
    val coach: Coach?,
    @SerializedName("level")
    val level: ProfilingLevel?,
    @SerializedName("clubs")
    val club: List<Club>,
    @SerializedName("clubs_count")
    val clubCount: String?,
    @SerializedName("photo_id")
    val photoId: Int?,
    @SerializedName("photo_size")
    val photoSize: Int?
) {

    /**
     * Passes only id, name, photo, photoId and photoSize to Machine, by position, and drops every
     * other field.
     */
    fun convertToModel(): Machine =
        Machine(
            this.id,
            this.name,
            this.photo,
            this.photoId,
            this.photoSize
        )
}
