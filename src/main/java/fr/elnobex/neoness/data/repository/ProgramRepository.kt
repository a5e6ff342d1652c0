/*
 * Declares suspend operations for listing, fetching, following, scheduling and favouriting
 * programs. Long lists come back as Paging flows, and most single-item calls return nullable
 * results. Network events are exposed separately as LiveData. The companion Provider builds the
 * implementation from exactly one ProgramApi argument.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagingData

import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.model.ProgramSchedule
import fr.elnobex.neoness.data.network.api.ProgramApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

import kotlinx.coroutines.flow.Flow

interface ProgramRepository {

    /**
     * Both parameters have defaults, so a bare call passes an empty goal list and isCustomised
     * false, and the results stream as PagingData pages rather than as one list.
     */
    suspend fun getPrograms(
        goals: List<ProfilingItem> = emptyList(),
        isCustomised: Boolean = false,
    ): Flow<PagingData<Program>>

    suspend fun getFavoritePrograms(): List<Program>?

    /** The first page of the programs a non-customer sees locked (`is_locked`); null on failure. */
    suspend fun getLockedPrograms(): List<Program>?

    suspend fun getFavoriteProgramPaging(): Flow<PagingData<Program>>

    suspend fun getProgram(id: Int): Program?

    suspend fun startProgramToFollow(id: Int): Program?

    suspend fun stopFollowingProgram(id: Int): Program?

    suspend fun getCurrentProgram(): Program?

    suspend fun getProgramScheduleOfWeek(id: Int, order: Int): List<ProgramSchedule>?

    suspend fun fetchProgramSchedule(
        id: Int,
        order: Int,
    ): List<ProgramSchedule>?

    suspend fun changeProgram(programId: Int, oldId: Int, newId: Int): List<ProgramSchedule>?

    suspend fun toggleProgramFavorite(id: Int): Boolean

    val networkEvents: LiveData<NetworkEvent>

    companion object : Provider<ProgramRepository>() {
        override fun create(args: Array<out Any?>): ProgramRepository {
            // The arguments are checked before construction: arrayOf(api) passes both checks,
            // while an empty array or a first element that is not a ProgramApi makes require throw
            // IllegalArgumentException with the given message.
            require(args.size == 1) { "args size must be 1" }
            require(args[0] is ProgramApi) { "args[0] is not ProgramApi" }
            return ProgramRepositoryImpl(args[0] as ProgramApi)
        }
    }
}
