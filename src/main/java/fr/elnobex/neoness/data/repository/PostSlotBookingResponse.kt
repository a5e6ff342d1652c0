package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.common.ApiResponse
import retrofit2.Response

/**
 * Return API response after calling post slot booking api
 */
internal suspend fun GroupCourseRepositoryImpl.postSlotBookingResponse(id: Int): Response<ApiResponse<Book>> =
    api.postSlotBooking(id)
