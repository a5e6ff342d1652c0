/*
 * Fetches the user's upcoming booked slots and turns each failure into a NetworkEvent.Error posted
 * to the shared networkStates LiveData. It returns null on any caught exception, so callers can
 * tell a failed request from an empty list.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.MutableLiveData
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.api.UserApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getUpcomingSlots(api: UserApi, networkStates: MutableLiveData<NetworkEvent>): List<Book>? {
	return try {

		// unwrap reports HTTP and body errors itself and yields null, which becomes an empty list
		api.getUpcomingSlots().unwrap(networkStates) ?: emptyList()

	} catch (e: SocketTimeoutException) {

		// Timeouts and unresolved hosts post an Error with no message. The ApiException branch
		// below carries the server's apiMessage instead.
		withContext(Dispatchers.Main) { networkStates.postValue(NetworkEvent.Error()) }
		null

	} catch (e: UnknownHostException) {

		withContext(Dispatchers.Main) { networkStates.postValue(NetworkEvent.Error()) }
		null

	} catch (e: ApiException) {

		withContext(Dispatchers.Main) { networkStates.postValue(NetworkEvent.Error(e.apiMessage)) }
		null

	} catch (e: Exception) {

		// Any other exception posts the generic error string resource.
		networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
		null
	}
}
