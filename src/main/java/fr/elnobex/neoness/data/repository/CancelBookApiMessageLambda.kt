/*
 * Posts the stored errorMessage text, unchanged, as an ApiMessage event on the repository's
 * _networkStates each time invoke is called.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

internal class CancelBookApiMessageLambda(
    private val repository: GroupCourseRepositoryImpl,
    private val errorMessage: String
) {
    fun invoke() {
        repository._networkStates.postValue(NetworkEvent.ApiMessage(errorMessage))
    }
}
