/*
 * Reads the user entity from the local database through its DAO; the result may be null.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.database.scheme.UserEntity

internal suspend fun UserRepositoryImpl.userEntityLocal(): UserEntity? {
    return database.getUserDao().getUserEntity()
}
