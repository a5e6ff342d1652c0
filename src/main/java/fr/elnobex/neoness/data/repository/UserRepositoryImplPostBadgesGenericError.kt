/*
 * Posts an Error with the generic API error string to _networkStates; getBadgesBody calls this for
 * unmatched request exceptions.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postBadgesGenericError() {
    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
}
