/*
 * Unlike its siblings, this is not a suspend function: it reads the current value of the
 * repository's database result once and passes it to the callback, even when that value is null.
 */
package fr.elnobex.neoness.app.viewmodel

import fr.elnobex.neoness.data.database.scheme.NeonessUser

fun UserViewModel.runFetchUserFromDatabase(block: (user: NeonessUser?) -> Unit) {
    block(repository.fetchUserFromDatabase().value)
}
