/*
 * Retrofit endpoints for fetching one episode, paging through similar episodes and marking an
 * episode finished. Paths come from the companion constants, with the episode_id placeholder
 * filled from the Int argument.
 */
package fr.elnobex.neoness.data.network.api

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.model.Episode
import fr.elnobex.neoness.data.network.common.ApiResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EpisodeApi {

    companion object {
        @Deprecated(message = "Deprecated to >= V1")
        const val URL_FINISH = "v1/episodes/{episode_id}/finish"
        @Deprecated(message = "Deprecated to >= V1")
        const val URL_LIVE = "v1/episodes/{episode_id}"

        @Deprecated(message = "Deprecated to >= V1")
        const val URL_GET_EPISODE = "v1/episodes/{episode_id}"

        @Deprecated(message = "Deprecated to >= V1")
        const val URL_GET_SIMILAR_EPISODES = "v1/episodes/{episode_id}/similar"
    }

    /**
     * Pages start at 1 by default, so a caller that omits page gets the first page.
     */
    @GET(value = URL_GET_SIMILAR_EPISODES)
    suspend fun getSimilarEpisodes(
            @Path("episode_id") episodeId: Int,
            @Query("page") page: Int = 1
    ): Response<ApiResponse<List<Episode>>>

    @GET(value = URL_GET_EPISODE)
    suspend fun getEpisode(
            @Path("episode_id") episodeId: Int
    ): Response<ApiResponse<Episode>>

    /**
     * Sends a raw JsonObject payload and expects no decoded body, only the Response status.
     */
    @POST(value = URL_FINISH)
    suspend fun finishEpisode(
            @Path("episode_id") episodeId: Int,
            @Body jsonObject: JsonObject
    ): Response<Unit>
}
