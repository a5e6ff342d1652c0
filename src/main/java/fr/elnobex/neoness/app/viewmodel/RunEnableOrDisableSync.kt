/*
 * The callback runs only when the repository returns a non-null message after toggling sync.
 */
package fr.elnobex.neoness.app.viewmodel

suspend fun UserViewModel.runEnableOrDisableSync(isSyncEnabled: Boolean, success: (successMessage: String) -> Unit) {
    repository.enableOrDisableSync(isSyncEnabled)?.let(success)
}
