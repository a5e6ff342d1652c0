/*
 * Sends the cancellation request for one id through the repository's api and returns the raw
 * Retrofit response without checking it.
 */
package fr.elnobex.neoness.data.repository

import retrofit2.Response

internal class CancelBookResponseLambda(
    private val repository: GroupCourseRepositoryImpl,
    private val isFreeTraining: Boolean,
    private val id: Int
) {
    suspend fun invoke(): Response<Unit> {
        // Free trainings go to cancelSlot and all other bookings go to cancelBook, with the same
        // id in both cases.
        return if (isFreeTraining) repository.api.cancelSlot(id)
        else repository.api.cancelBook(id)
    }
}
