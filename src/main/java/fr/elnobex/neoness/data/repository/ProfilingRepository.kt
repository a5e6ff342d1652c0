/*
 * Declares the profiling data contract: the stored user, the main club, option lists for levels,
 * goals, motivations, training places and sports, paged clubs, and a save call. The companion, a
 * Provider subclass, builds ProfilingRepositoryImpl from a database and an API passed as untyped
 * arguments.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagingData
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.NeonessUser
import fr.elnobex.neoness.data.database.scheme.UserClubEntity
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.model.ScheduleDay
import fr.elnobex.neoness.data.network.api.ProfilingApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider
import kotlinx.coroutines.flow.Flow

interface ProfilingRepository {

    // Expects exactly two arguments: the NeonessDatabase and the ProfilingApi
    companion object : Provider<ProfilingRepository>() {
        override fun create(args: Array<out Any?>): ProfilingRepository {
            // The size is checked first, so three arguments are rejected even when the first two
            // have valid types.
            if (args.size != 2) throw IllegalArgumentException("args size must be 2")
            // The safe cast yields null on a type mismatch, which becomes an
            // IllegalArgumentException instead of a ClassCastException.
            val dataBase = args[0] as? NeonessDatabase
                ?: throw IllegalArgumentException("args[0] is not NeonessDatabase")
            val api = args[1] as? ProfilingApi
                ?: throw IllegalArgumentException("args[1] is not ProfilingApi")
            return ProfilingRepositoryImpl(dataBase, api)
        }
    }

    val networkEvent: LiveData<NetworkEvent>
    fun fetchUserFromDatabase(): LiveData<NeonessUser?>
    suspend fun getMainClub(): ProfilingClub?
    suspend fun fetchUserClub(): List<UserClubEntity>
    suspend fun getLevels(): List<ProfilingLevel>
    suspend fun getGoals(): List<ProfilingItem>
    suspend fun getMotivations(): List<ProfilingItem>
    suspend fun getTrainingPlaces(): List<ProfilingItem>
    suspend fun getSports(): List<ProfilingItem>
    /**
     * Not suspending: it returns a Flow of paged clubs that callers collect.
     */
    fun getClubs(): Flow<PagingData<ProfilingClub>>
    /**
     * Each selection map pairs an item with a Boolean flag, and the call reports its result as a
     * Boolean.
     */
    suspend fun saveProfiling(selectedGoals: Map<ProfilingItem, Boolean>, selectedMotivations: Map<ProfilingItem, Boolean>, selectedTrainingPlaces: Map<ProfilingItem, Boolean>, selectedSports: Map<ProfilingItem, Boolean>, frequency: Int, selectedClubs: Set<ProfilingClub>, selectedLevel: Int, scheduler: List<ScheduleDay>): Boolean
}
