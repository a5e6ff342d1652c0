/*
 * Declares the offer data contract: callers observe network states and fetch offers, while the
 * companion builds the implementation from one NewsApi argument.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData

import fr.elnobex.neoness.data.model.Offer
import fr.elnobex.neoness.data.network.api.NewsApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

interface OfferRepository {
    val networkStates: LiveData<NetworkEvent>
    suspend fun getOffers(): List<Offer>?

    companion object : Provider<OfferRepository>() {
        override fun create(args: Array<out Any?>): OfferRepository {
            // A wrong argument count or a non-NewsApi value throws IllegalArgumentException from
            // require.
            require(args.size == 1) { "args size must be 1" }
            val offerApi = args[0]
            require(offerApi is NewsApi) { "args[0] must be a NewsApi" }
            return OfferRepositoryImpl(offerApi)
        }
    }
}
