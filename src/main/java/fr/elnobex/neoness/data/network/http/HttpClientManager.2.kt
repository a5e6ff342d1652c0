package fr.elnobex.neoness.data.network.http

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

/**
 * T is reified so its class can be checked at runtime. Each call builds a new Retrofit instance on
 * the manager's client.
 */
inline fun <reified T> HttpClientManager.createApi(): T {
    // Retrofit services must be declared as interfaces
    require(T::class.java.isInterface)
    // The Boolean adapter applies to every Boolean field this converter parses, not only User
    // fields. The final create() infers the service type from T.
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

/**
 * Opens the database for this context and passes its DAOs to HttpClientManager.get.
 */
fun HttpClientManager.Companion.getFrom(context: Context) = context.run {
    val database = NeonessDatabase.get(this)

    HttpClientManager.get(
        database.oAuthTokenDao,
        database.installationDao,
        database.userDao,
        database.filterDao,
        database.trainingFilterDao
    )
}
