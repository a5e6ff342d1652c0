/*
 * Declares how to fetch an app store update and observe network events, with a companion Provider
 * that builds an AppStoreRepositoryImpl from exactly one AppStoreApi argument.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData

import fr.elnobex.neoness.data.model.AppStoreUpdate
import fr.elnobex.neoness.data.network.api.AppStoreApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

interface AppStoreRepository {

    suspend fun getAppStoreUpdate(): AppStoreUpdate?

    val networkEvents: LiveData<NetworkEvent>

    companion object : Provider<AppStoreRepository>() {
        override fun create(args: Array<out Any?>): AppStoreRepository {
            require(args.size == 1) { "args size must be 1" }
            val api = args[0]
            // Throws IllegalArgumentException when the argument is not an AppStoreApi; passing the
            // check smart-casts api for the constructor call.
            require(api is AppStoreApi) { "args[0] is not MachinesAPI"}

            return AppStoreRepositoryImpl(api)
        }
    }
}
