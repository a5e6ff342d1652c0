/*
 * Declares the contract for episode data, and its companion Provider builds an
 * EpisodeRepositoryImpl from untyped arguments. Player entities are stored, read and deleted
 * through an id and streamLink pair. Episode lookups, a paging flow of similar episodes and
 * finishEpisode sit beside a LiveData of NetworkEvent.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagingData
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.EpisodePlayerEntity
import fr.elnobex.neoness.data.model.Episode
import fr.elnobex.neoness.data.network.api.EpisodeApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider
import kotlinx.coroutines.flow.Flow

interface EpisodeRepository {

    companion object :
        Provider<EpisodeRepository>() {
        /**
         * The checks run in order: exactly two arguments, then an EpisodeApi first and a
         * NeonessDatabase second. Any mismatch throws IllegalArgumentException before the
         * repository is built.
         */
        override fun create(args: Array<out Any?>): EpisodeRepository {
            if (args.size != 2) throw IllegalArgumentException("args size must be 1")
            val api = args[0]
            if (api !is EpisodeApi) throw IllegalArgumentException("args[0] is not EpisodeApi")
            val database = args[1]
            if (database !is NeonessDatabase) throw IllegalArgumentException("args[1] is not NeonessDatabase")

            return EpisodeRepositoryImpl(
                api = api,
                database = database
            )
        }
    }

    suspend fun insertEpisodePlayerEntity(episodePlayerEntity: EpisodePlayerEntity)

    /**
     * Null when no entity is stored for this id and streamLink pair.
     */
    suspend fun getEpisodePlayerEntityFromDatabase(
        id: Int,
        streamLink: String
    ): EpisodePlayerEntity?

    suspend fun deleteEpisodePlayerEntityFromDatabase(id: Int, streamLink: String)

    /**
     * Callers must handle a null result as well as an empty paging stream.
     */
    suspend fun getSimilarEpisodes(episodeId: Int): Flow<PagingData<Episode>>?

    suspend fun getEpisode(episodeId: Int): Episode?


    val networkEvents: LiveData<NetworkEvent>
    suspend fun finishEpisode(jsonObject: JsonObject, episodeId: Int): Boolean
}
