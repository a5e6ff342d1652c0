package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.model.MinimalExercise

/** Returns an empty list of favorite exercises. */
internal suspend fun fetchFavoriteExercisesFromDB(): List<MinimalExercise> = emptyList()
