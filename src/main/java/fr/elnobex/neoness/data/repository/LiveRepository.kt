package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import fr.elnobex.neoness.data.model.LiveResponse
import fr.elnobex.neoness.data.network.api.LiveApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

interface LiveRepository {
    /**
     * networkEvents returns the network fetches situations
     * including a possible error
     * @return LiveData
     */
    val networkEvents: LiveData<NetworkEvent>

    /**
     * getLives() fetch the lives
     * @return LiveResponse
     */
    suspend fun getLives(): LiveResponse?

    companion object : Provider<LiveRepository>() {
        /**
         * Creates the implementation from a [LiveApi]
         */
        override fun create(args: Array<out Any?>): LiveRepository {
            // The only argument must be the LiveApi; any other count throws
            // IllegalArgumentException.
            require(args.size == 1) { "args size must be 1" }

            val api = args[0]
            // A failed type check throws before anything is built; a passing one smart-casts api
            // for the constructor.
            if (api !is LiveApi)
                throw IllegalArgumentException("args[0] is not MachinesAPI")

            return LiveRepositoryImpl(api)
        }
    }
}
