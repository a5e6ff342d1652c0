/*
 * Wraps a booking request for one stored id as a suspend call through the repository's api.
 */
package fr.elnobex.neoness.data.repository

import retrofit2.Response

internal class PostBookingResponseLambda(private val repository: GroupCourseRepositoryImpl, private val id: Int) {

    suspend operator fun invoke(): Response<Unit> {
        return repository.api.postBooking(id)
    }
}
