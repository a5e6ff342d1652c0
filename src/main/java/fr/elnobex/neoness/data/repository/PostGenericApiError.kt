/*
 * Posts an error event holding the generic api error string resource, with no other detail.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.reportFailure() {
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}
