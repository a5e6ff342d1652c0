package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class for a profiling level.
 *
 * @param id The level ID as Int.
 * @param name The level name as String.
 * @param description The level description as String.
 * @param level The level as Int.
 * @param icon The level icon name as String.
 * @param profilingName The profiling name as String.
 * @param iconId The level icon media ID.
 * @param iconSize The level icon media size.
 */
data class ProfilingLevel(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description")  val description: String?,
    @SerializedName("level") val level: Int,
    @SerializedName("icon") val icon: String?,
    @SerializedName("profiling_name") val profilingName: String?,
    @SerializedName("icon_id") val iconId: Int?,
    @SerializedName("icon_size") val iconSize: Int?
) {
    /**
     * Converter between classes for Database
     */
    class Converter {
        /**
         * Serialize a ProfilingLevel to a String.
         *
         * @param level The ProfilingLevel to serialize.
         *
         * @return A serialized ProfilingLevel as String.
         */
        fun serialize(level: ProfilingLevel): String {
            // Fields are joined with ", " and a null becomes the text "null". For example,
            // ProfilingLevel(3, "A", null, 1, "ic", null, 12, null) gives "3, A, null, 1, ic,
            // null, 12, null". Inside a text, "%" and "," are written as "%25" and "%2C", so a
            // text holding ", " does not split.
            val text = { value: String? -> value?.replace("%", "%25")?.replace(",", "%2C") }
            return "${level.id}, ${text(level.name)}, ${text(level.description)}, ${level.level}, ${text(level.icon)}, ${text(level.profilingName)}, ${level.iconId}, ${level.iconSize}"
        }

        /**
         * Deserialize ProfilingLevel from a String.
         *
         * @param level The serialized ProfilingLevel as String.
         *
         * @return A ProfilingLevel deserialized.
         */
        fun deserialize(level: String): ProfilingLevel {
            // The texts come back with "%2C" and "%25" turned into "," and "%" again.
            val list = level.split(", ").map { it.replace("%2C", ",").replace("%25", "%") }
            // A "null" text returns as null for description, icon, profilingName, iconId and
            // iconSize. A non-numeric id or level throws
            // NumberFormatException, and fewer than eight parts throws IndexOutOfBoundsException.
            return ProfilingLevel(list[0].toInt(), list[1], list[2].takeIf { it != "null" }, list[3].toInt(), list[4].takeIf { it != "null" }, list[5].takeIf { it != "null" }, list[6].toIntOrNull(), list[7].toIntOrNull())
        }
    }
}
