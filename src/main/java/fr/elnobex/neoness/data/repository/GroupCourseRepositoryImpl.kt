/*
 * Wraps a GroupCourseApi to list, load, book and cancel group courses and free trainings, and
 * reports every call's progress through one shared LiveData of NetworkEvent. Each method posts
 * Loading first, runs the request on Dispatchers.IO, then either returns the result or sends the
 * failure to a helper invoked on Dispatchers.Main and returns null or false. The helpers receive
 * this repository, which lets them post to the same stream. The paged listing goes through a
 * Pager, and the page-number listings go through liveData builders.
 */
package fr.elnobex.neoness.data.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.network.api.GroupCourseApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrapApiError
import fr.elnobex.neoness.data.network.common.unwrapError
import fr.elnobex.neoness.data.network.common.unwrapSuccess
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

internal class GroupCourseRepositoryImpl(internal val api: GroupCourseApi) : GroupCourseRepository {

	/**
	 * Backing stream for networkStates. It is internal, so the helpers given this repository can
	 * post to it; postValue is used because callers may be off the main thread.
	 */
	internal val _networkStates = MutableLiveData<NetworkEvent>()
	/**
	 * Read-only view shared by all methods, so an observer sees events from whichever call posted
	 * last.
	 */
	override val networkStates: LiveData<NetworkEvent> = _networkStates

	override suspend fun getAllGroupCourses(
		requestBody: JsonObject,
		onSuccess: () -> Unit,
		onError: (Int) -> Unit
	): Flow<PagingData<Book>> {

		// Pages and the first load are both 15 items, instead of Paging's default first load of
		// three pages. A prefetchDistance of 1 asks for the next page only when the last loaded
		// item is reached. The factory builds a new source for each Paging generation, such as
		// after a refresh, from the same body and callbacks.
		return Pager(
			config = PagingConfig(
				pageSize = 15,
				initialLoadSize = 15,
				enablePlaceholders = true,
				prefetchDistance = 1
			),
			initialKey = null,
			pagingSourceFactory = {
				getAllGroupCoursesSource(this@GroupCourseRepositoryImpl, requestBody, onSuccess, onError)()
			}
		).flow
	}

	override suspend fun getAllGroupCourses(
		page: Int,
		requestBody: JsonObject?
	): LiveData<Pair<Int, List<Book>>> {
		// Loading is posted when this is called, even though the builder below runs only once its
		// LiveData becomes active.
		_networkStates.postValue(NetworkEvent.Loading)
		return liveData<Pair<Int,List<Book>>> (Dispatchers.IO){
			// The block is given the builder's scope, which is the only way values reach
			// observers; failures go to notifyGroupCoursesError on this repository.
			return@liveData GetAllGroupCoursesBlock(requestBody, LoadAllGroupCoursesOnMain(), { repository, e -> repository.notifyGroupCoursesError(e) }, this@GroupCourseRepositoryImpl, page).invoke(this)
		}
	}


	override suspend fun getAllFreeTrainings(
		page: Int,
		requestBody: JsonObject?
	): LiveData<Pair<Int, List<Book>>> {
		_networkStates.postValue(NetworkEvent.Loading)
		return liveData<Pair<Int,List<Book>>> (Dispatchers.IO){
			// Same pattern as the page listing above, with the free-training helper and no
			// separate error callback.
			return@liveData getAllFreeTrainingsBlock(this@GroupCourseRepositoryImpl, requestBody, page)
		}
	}

	override suspend fun getHomeGroupCourses(): Book? {
		_networkStates.postValue(NetworkEvent.Loading)
		// The inner return leaves with the book directly; any exception from the IO block instead
		// reports a generic error and yields null.
		return try {
			return withContext(Dispatchers.IO) { getHomeGroupCoursesBook() }
		} catch (e: Exception) {
			withContext(Dispatchers.Main) { _networkStates.unwrapError() }
			null
		}
	}

	override suspend fun getGroupCourse(
		id: String,
		isFreeTraining: Boolean
	): Book? {
		_networkStates.postValue(NetworkEvent.Loading)
		// loadGroupCourse reports every failure itself and then returns null.
		return withContext(Dispatchers.IO) { loadGroupCourse(isFreeTraining, id) }
	}

	override suspend fun getSimilarBooks(id: String): List<Book>? {
		// Whatever the helper returns, null included, is passed through unchanged.
		_networkStates.postValue(NetworkEvent.Loading)
		return withContext(Dispatchers.IO) { getSimilarBooksOrNull(id) }
	}

	override suspend fun getLinkedBooks(id: String): List<Book>? {
		_networkStates.postValue(NetworkEvent.Loading)
		return withContext(Dispatchers.IO) { getLinkedBooksOrNull(id) }
	}

	override suspend fun cancelBook(id: Int, isFreeTraining: Boolean,isCancellingFromMyProfile:Boolean): Boolean {
		this._networkStates.postValue(NetworkEvent.Loading)
		return try {
            // Outcomes: a successful status gives true; 422 may show the server's message and
            // gives false; any other status throws ApiException and is caught below.
            val res = withContext(Dispatchers.IO) { CancelBookResponseLambda(this@GroupCourseRepositoryImpl, isFreeTraining, id).invoke() }
            if (res.isSuccessful) {
                _networkStates.postValue(NetworkEvent.Success)
                true
            }else{
                if (res.code() == 422)
				{
					// A 422 body is expected to look like {"data":{"message":"..."}}, and that
					// message is shown. A body that cannot be read this way throws, and the last
					// catch handles it.
					var err: String? = res.errorBody()?.string()
					val elementErr = JsonParser.parseString(err)
					var errMessage: String? = null

					elementErr.asJsonObject?.let { errNode ->
						errMessage = errNode.get("data")
							.asJsonObject
							?.get("message")
							?.asString
					}

					// A blank or missing message shows nothing, and false is still returned.
					if (!errMessage.isNullOrEmpty()){
						withContext(Dispatchers.Main) { CancelBookApiMessageLambda(this@GroupCourseRepositoryImpl, errMessage!!).invoke() }
					}
				}else{
                	throw ApiException(res.code())
				}
                false
            }

        }catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) { CancelBookNetworkErrorLambda(this@GroupCourseRepositoryImpl).invoke() }
            false
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) { CancelBookGenericErrorLambda(this@GroupCourseRepositoryImpl).invoke() }
            false
        } catch (e: ApiException) {
            // Which error the user sees depends on whether the cancel started from the profile
            // screen.
            withContext(Dispatchers.Main) { CancelBookProfileErrorLambda(this@GroupCourseRepositoryImpl, isCancellingFromMyProfile).invoke() }
            false
        } catch (e: Exception){
            withContext(Dispatchers.Main) { CancelBookProfileErrorAltLambda(this@GroupCourseRepositoryImpl, isCancellingFromMyProfile).invoke() }
			false
        }
	}

	/**
	 * The result is null on every path except a 200 response with a non-null data payload.
	 */
	override suspend fun postSlotBooking(id: Int): Book? {
		this._networkStates.postValue(NetworkEvent.Loading)
		try {
			// Execute booking operation in IO thread
			val res = withContext(Dispatchers.IO) { postSlotBookingResponse(id) }
			if (res.isSuccessful) {
				// Booking saved successfully : Execute global success operation in Main thread
				withContext(Dispatchers.Main) { PostSlotBookingSuccess(this@GroupCourseRepositoryImpl)() }
				// Parse result to return the new Book object
				return try {
					// Only 200 counts here. A 201, for example, runs the success helper above and
					// then reaches unwrapApiError, returning null.
					if (res.isSuccessful && res.code() == 200) {
						// return parse new Booking body (with operation success event)
						res.body()?.data?.let {
							withContext(Dispatchers.Main) { _networkStates.unwrapSuccess() }
							return it
						}
						throw IllegalStateException("Body is null")
					} else {
						throw ApiException(res.code())
					}
				} catch (e: ApiException) {
					// Error parse result : Execute global error operation in Main thread
					e.printStackTrace()
					Log.e("InstallationRepository", "unwrap: code: ${e.httpCode}", e)
					withContext(Dispatchers.Main) { _networkStates.unwrapApiError(e) }
					null
				} catch (e: Exception) {
					// Error parse result : Execute global error operation in Main thread
					e.printStackTrace()
					Log.e("InstallationRepository", "unwrap: ", e)
					withContext(Dispatchers.Main) { _networkStates.unwrapError() }
					null
				}
			} else {
				// As in cancelBook, a 422 shows the server's data.message, if any, and then
				// reaches the final return null.
				if (res.code() == 422)
				{
					var err: String? = res.errorBody()?.string()
					val elementErr = JsonParser.parseString(err)
					var errMessage: String? = null

					elementErr.asJsonObject?.let { errNode ->
						errMessage = errNode.get("data")
							.asJsonObject
							?.get("message")
							?.asString
					}

					if (!errMessage.isNullOrEmpty()){
						withContext(Dispatchers.Main) { PostSlotBookingServerMessage(this@GroupCourseRepositoryImpl, errMessage!!)() }
					}
				} else {
					// Any other status goes to the ApiException catch, which passes the exception
					// and its code to the helper.
					throw ApiException(res.code())
				}
			}

		} catch (e: SocketTimeoutException){
			// Booking error : Execute global error operation in Main thread
			withContext(Dispatchers.Main) { PostSlotBookingTimeout(this@GroupCourseRepositoryImpl)() }
		}catch (e: UnknownHostException){
			// Booking error : Execute global error operation in Main thread
			withContext(Dispatchers.Main) { PostSlotBookingUnknownHost(this@GroupCourseRepositoryImpl)() }
		}catch (e: ApiException){
			// Booking error : Execute global error operation in Main thread
			withContext(Dispatchers.Main) { PostSlotBookingApiError(this@GroupCourseRepositoryImpl, e)() }
		}catch (e: Exception){
			// Booking error : Execute global error operation in Main thread
			withContext(Dispatchers.Main) { PostSlotBookingError(this@GroupCourseRepositoryImpl)() }
		}
		// Every caught failure and the 422 path end here.
		return null
	}

	/**
	 * Unlike the other two calls, any unsuccessful status here, 422 included, becomes an
	 * ApiException, and no server message is read.
	 */
	override suspend fun postBooking(id: Int): Boolean {
		this._networkStates.postValue(NetworkEvent.Loading)
		return try {
			// Execute booking operation in IO thread
			val res = withContext(Dispatchers.IO) { PostBookingResponseLambda(this@GroupCourseRepositoryImpl, id)() }
			// This return leaves with true directly; the catches below turn each failure into
			// false after reporting it on Main.
			return if (res.isSuccessful) {
				// Booking saved successfully
				_networkStates.postValue(NetworkEvent.Success)
				true
			} else {
				throw ApiException(res.code())
			}
		}catch (e: SocketTimeoutException){
			// Booking error : Execute global error operation in Main thread
			withContext(Dispatchers.Main) { PostBookingTimeout(this@GroupCourseRepositoryImpl)() }
			false
		}catch (e: UnknownHostException){
			// Booking error : Execute global error operation in Main thread
			withContext(Dispatchers.Main) { PostBookingUnknownHost(this@GroupCourseRepositoryImpl)() }
			false
		}catch (e: ApiException){
			// Booking error : Execute global error operation in Main thread
			withContext(Dispatchers.Main) { PostBookingApiError(this@GroupCourseRepositoryImpl)() }
			false
		}catch (e: Exception){
			// Booking error : Execute global error operation in Main thread
			withContext(Dispatchers.Main) { PostBookingError(this@GroupCourseRepositoryImpl)() }
			false
		}
	}

}
