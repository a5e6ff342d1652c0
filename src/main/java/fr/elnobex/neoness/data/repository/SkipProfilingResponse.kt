/*
 * Calls the API's skipProfiling endpoint and returns the raw Retrofit response, leaving status
 * checks to callers.
 */
package fr.elnobex.neoness.data.repository

import retrofit2.Response

internal suspend fun UserRepositoryImpl.skipProfilingResponse(): Response<Unit> = api.skipProfiling()
