/*
 * Asks the repository to skip profiling and passes its Boolean answer to the callback.
 */
package fr.elnobex.neoness.app.viewmodel

class SkipProfilingAction(private val block: (Boolean) -> Unit,
                          private val model: UserViewModel) {
    suspend fun execute() {
        block(model.repository.skipProfiling())
    }
}
