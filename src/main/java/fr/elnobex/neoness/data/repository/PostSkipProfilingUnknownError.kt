/*
 * Posts an error event built with no arguments, so it carries whatever NetworkEvent.Error defaults
 * to instead of a specific message.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal fun UserRepositoryImpl.postSkipProfilingUnknownError() {
    _networkStates.postValue(NetworkEvent.Error())
}
