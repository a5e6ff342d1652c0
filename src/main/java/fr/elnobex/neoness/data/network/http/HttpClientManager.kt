/*
 * Wires up the app's HTTP layer around the shared database DAOs. The companion builds the manager
 * from five DAOs passed positionally, and getFrom takes those DAOs from the app database for a
 * given Context. createApi then turns the manager's OkHttpClient into a Retrofit service with Gson
 * adapters for the app's model types. The manager is itself an OkHttp Authenticator.
 */
package fr.elnobex.neoness.data.network.http

import fr.elnobex.neoness.data.database.dao.FilterDao
import fr.elnobex.neoness.data.database.dao.InstallationDao
import fr.elnobex.neoness.data.database.dao.OAuthTokenDao
import fr.elnobex.neoness.data.database.dao.TrainingFilterDao
import fr.elnobex.neoness.data.database.dao.UserDao
import fr.elnobex.neoness.data.utility.Provider
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import android.content.Context
import com.google.gson.GsonBuilder
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

interface HttpClientManager: Authenticator {
    /**
     * Mutable, so the OkHttpClient that createApi attaches is whatever is assigned here when
     * createApi is called.
     */
    var client: OkHttpClient
    companion object: Provider<HttpClientManager>() {
        /**
         * Takes untyped varargs, so each slot is checked and cast by position; a wrong type in any
         * slot fails with an IllegalArgumentException naming that index.
         */
        override fun create(args: Array<out Any?>): HttpClientManager {
            require(args.size == 5) {
                "args size must be 5"
            }
            return HttpClientManagerImpl(
                args[0] as? OAuthTokenDao
                    ?: throw IllegalArgumentException("args[0] is not OAuthTokenDao"),
                args[1] as? InstallationDao
                    ?: throw IllegalArgumentException("args[1] is not InstallationDao"),
                args[2] as? UserDao
                    ?: throw IllegalArgumentException("args[2] is not UserDao"),
                args[3] as? FilterDao
                    ?: throw IllegalArgumentException("args[3] is not FilterDao"),
                args[4] as? TrainingFilterDao
                    ?: throw IllegalArgumentException("args[4] is not TrainingFilterDao"),
            )
        }
    }
}

/**
 * Builds a fresh Retrofit instance on each call, and the reified T lets retrofit2's create
 * extension infer the service class.
 */
inline fun <reified T> HttpClientManager.createApi(): T {
    // Retrofit services must be declared as interfaces
    require(T::class.java.isInterface)
    // Retrofit needs the base URL to end with a slash; relative endpoint paths declared on T
    // resolve against it.
    return Retrofit.Builder()
        .baseUrl("https://app.fitness-api.example/api/")
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder()
                    .registerTypeAdapter(
                        TrainingCategory::class.java,
                        TrainingCategory.Companion
                    )
                    .registerTypeAdapter(
                        StepType::class.java,
                        StepType.Companion
                    )
                    .registerTypeAdapter(
                        Boolean::class.java,
                        User.Companion
                    )
                    .registerTypeAdapter(
                        Coach::class.java,
                        Coach.Companion
                    )
                    .registerTypeAdapter(
                        TrainingRepetition::class.java,
                        TrainingRepetition.Companion
                    )
                    .create()
            )
        )
        .client(client)
        .build()
        .create()
}

fun HttpClientManager.Companion.getFrom(context: Context) = context.run {
    val database = NeonessDatabase.get(this)

    // The argument order must match the indices that create checks.
    HttpClientManager.get(
        database.oAuthTokenDao,
        database.installationDao,
        database.userDao,
        database.filterDao,
        database.trainingFilterDao
    )
}
