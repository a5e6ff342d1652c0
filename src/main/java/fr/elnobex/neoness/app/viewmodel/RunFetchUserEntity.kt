/*
 * Passes the repository's user entity to the callback, or skips the callback when the result is
 * null.
 */
package fr.elnobex.neoness.app.viewmodel

import fr.elnobex.neoness.data.database.scheme.UserEntity

suspend fun UserViewModel.runFetchUserEntity(block: (userEntity: UserEntity) -> Unit) {
    repository.fetchUserEntity()?.let(block)
}
