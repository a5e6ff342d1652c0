/*
 * Runs the repository's forgot-password request for one email and hands its Boolean result to the
 * callback.
 */
package fr.elnobex.neoness.app.viewmodel

class ForgotPasswordAction(private val success: (Boolean) -> Unit,
                           private val model: UserViewModel,
                           private val email: String) {
    suspend fun execute() {
        success(model.repository.forgotPassword(email))
    }
}
