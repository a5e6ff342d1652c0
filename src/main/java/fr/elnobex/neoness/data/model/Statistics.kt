package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

/**
 * A data class for the models of Statistics fields.
 *
 * @property entriesCount number of entries.
 * @property trainingDoneCount number of trainings done.
 * @property daySinceLastEntryCount number of days since the last entry.
 * @property clubVisitedCount number of clubs visited.
 * @property mostVisitedClub the most visited club.
 * @property groupCoursesCount number of group courses.
 *
 */
data class Statistics(
    @SerializedName("nb_entries")
    var entriesCount: Int?,
    @SerializedName("nb_training_done")
    val trainingDoneCount: Int?,
    @SerializedName("nb_day_since_lst_entry")
    val daySinceLastEntryCount: Int?,
    @SerializedName("nb_club_visited")
    val clubVisitedCount: Int?,
    @SerializedName("most_visited_club")
    val mostVisitedClub: ProfilingClub?,
    @SerializedName("nb_group_courses")
    val groupCoursesCount: Int?
)
