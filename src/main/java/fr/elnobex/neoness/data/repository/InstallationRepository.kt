package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import fr.elnobex.neoness.data.database.dao.InstallationDao
import fr.elnobex.neoness.data.model.InstallationId
import fr.elnobex.neoness.data.network.api.InstallationApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

interface InstallationRepository {
    /**
     * Store the current installation and return its id, or null when the request fails
     */
    suspend fun storeInstallation(): InstallationId?
    suspend fun hasInstallationChanged(): Boolean
    /**
     * networkStates returns the network fetches situations
     * including a possible error
     * @return LiveData
     */
    val networkStates: LiveData<NetworkEvent>

    companion object : Provider<InstallationRepository>() {
        const val TAG = "InstallationRepository"


        /**
         * Creates the implementation from an [InstallationDao] and an [InstallationApi]
         */
        override fun create(args: Array<out Any?>): InstallationRepository {
            // Arguments are positional: index 0 must be the dao and index 1 the api. A wrong count
            // throws IllegalArgumentException before any type is checked.
            require(args.size == 2) { "args size must be 2" }

            val dao = args[0]
            // The is-check smart-casts dao, so it reaches the constructor typed without an
            // explicit cast.
            if (dao !is InstallationDao)
                throw IllegalArgumentException("args[0] is not InstallationDao")

            val api = args[1]
            if (api !is InstallationApi)
                throw IllegalArgumentException("args[1] is not InstallationApi")

            return InstallationRepositoryImpl(dao, api)
        }
    }
}
