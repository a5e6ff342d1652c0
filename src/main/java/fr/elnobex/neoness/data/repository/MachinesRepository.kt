/*
 * Defines the machine data contract: an event stream for network state, lookups against the local
 * database, and remote calls for suggestions, paged listings and details by id or code. Its
 * companion is a `Provider` that builds `MachinesRepositoryImpl` from a two-element argument
 * array, with the API first and the database second. It throws `IllegalArgumentException` for any
 * other size or order.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagingData
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.SuggestedExercise
import fr.elnobex.neoness.data.network.api.MachinesAPI
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider
import kotlinx.coroutines.flow.Flow

interface MachinesRepository {

    val mDatabase: NeonessDatabase

    suspend fun getMachineByIdFromDB(machineId: Int): Machines?

    suspend fun getMachineExerciseByIdFromDB(machineId: Int): List<SuggestedExercise>

    suspend fun getMachineTrainingByIdFromDB(machineId: Int): List<MinimalTraining>

    val networkStates: LiveData<NetworkEvent>

    /**
     * The remote suggestion calls return nullable lists, unlike the database lookups above, which
     * return non-null lists.
     */
    suspend fun getSuggestedExerciseForMachines(id: Int): List<SuggestedExercise>?

    suspend fun getSuggestedTrainingForMachines(id: Int): List<MinimalTraining>?

    suspend fun getAllMachines(requestBody: JsonObject?): Flow<PagingData<MinimalMachine>>

    /**
     * Overloaded so details can be requested by numeric id or by string code.
     */
    suspend fun getMachinesDetails(id: Int): Machines?

    suspend fun getMachinesDetails(code: String): Machines?

    companion object : Provider<MachinesRepository>() {
        // For example, `arrayOf(api, db)` yields an implementation, while `arrayOf(db, api)` fails
        // at the args[0] cast check.
        override fun create(args: Array<out Any?>): MachinesRepository {
            // The size is checked first so the indexed casts below cannot go out of bounds.
            if (args.size != 2) throw IllegalArgumentException("args size must be 2")
            val api = args[0] as? MachinesAPI
                ?: throw IllegalArgumentException("args[0] is not MachinesAPI")
            val database = args[1] as? NeonessDatabase
                ?: throw IllegalArgumentException("args[1] is not NeonessDatabase")
            return MachinesRepositoryImpl(api,database)
        }
    }

}
