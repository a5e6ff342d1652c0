/*
 * Fetches the user from the repository and skips the callback when the result is null.
 */
package fr.elnobex.neoness.app.viewmodel

import fr.elnobex.neoness.data.model.User

suspend fun UserViewModel.runFetchUser(block: (user: User) -> Unit) {
    repository.fetchUser()?.let(block)
}
