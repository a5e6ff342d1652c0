package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

/**
 * CreateSessionUnknownError
 *
 * @param repository [SessionRepositoryImpl]
 */
internal class CreateSessionUnknownError(
    private val repository: SessionRepositoryImpl
) {

    /**
     * createSessionUnknownError - Notify the network event with unknown error
     *
     */
    operator fun invoke() {
        // With no argument, Error falls back to whatever default message NetworkEvent.Error
        // declares.
        repository._networkEvents.postValue(NetworkEvent.Error())
    }
}
