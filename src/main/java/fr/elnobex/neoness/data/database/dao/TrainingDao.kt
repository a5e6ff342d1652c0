package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao

/**
 * Declares no queries; Room still generates an implementation for it.
 */
@Dao
abstract class TrainingDao
