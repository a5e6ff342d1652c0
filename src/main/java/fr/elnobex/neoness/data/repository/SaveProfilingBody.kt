/*
 * Builds the JSON body that saves a user's profiling answers. Each selection map pairs items with
 * a Boolean flag, and only entries flagged true add their id to the matching array. Every club in
 * the set is added, since the set carries no flag. Frequency, level and the serialized schedule
 * are then added as single properties.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ScheduleDay

private fun saveProfilingBody(
    frequency: Int,
    selectedLevel: Int,
    scheduler: List<ScheduleDay>,
    selectedGoals: MutableMap<ProfilingItem, Boolean>,
    selectedMotivations: MutableMap<ProfilingItem, Boolean>,
    selectedTrainingPlaces: MutableMap<ProfilingItem, Boolean>,
    selectedSports: MutableMap<ProfilingItem, Boolean>,
    selectedClubs: Set<ProfilingClub>
): JsonObject {
    // Determine selected mots & goals
    val goals = JsonArray()
    // filterValues keeps only the true entries, so {A: true, B: false} yields [A.id]. An empty or
    // all-false map still adds an empty array to the body.
    selectedGoals.filterValues { it }.keys.forEach { item ->
        goals.add(item.id)
    }

    val motivations = JsonArray()
    selectedMotivations.filterValues { it }.keys.forEach { item ->
        motivations.add(item.id)
    }

    val places = JsonArray()
    selectedTrainingPlaces.filterValues { it }.keys.forEach { item ->
        places.add(item.id)
    }

    val sports = JsonArray()
    selectedSports.filterValues { it }.keys.forEach { item ->
        sports.add(item.id)
    }

    val clubs = JsonArray()
    selectedClubs.forEach { item ->
        clubs.add(item.id)
    }

    val body = JsonObject()

    // Keys are written exactly as given here, so renaming one, even a spelling such as
    // exercice_places, changes the JSON field that is sent.
    body.add("profiling_goals", goals)
    body.add("motivations", motivations)
    body.add("exercice_places", places)
    body.add("sports", sports)
    body.addProperty("number_trainings_week", frequency)
    body.add("clubs", clubs)
    body.addProperty("level_id", selectedLevel)
    body.addProperty("schedule", ScheduleDay.serialize(scheduler))

    return body
}
