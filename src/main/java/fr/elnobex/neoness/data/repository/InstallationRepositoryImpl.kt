/*
 * Keeps this installation's record in step between a local database and a remote API, and reports
 * progress and failures as events on an observable stream. storeInstallation posts Loading, then
 * creates or updates the record on the IO dispatcher. It passes unwrap a block that writes the
 * result to the database. hasInstallationChanged compares the stored information with a freshly
 * built InstallationInformation, so callers can skip a store when nothing differs.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.database.dao.InstallationDao
import fr.elnobex.neoness.data.database.scheme.InstallationEntity
import fr.elnobex.neoness.data.model.InstallationId
import fr.elnobex.neoness.data.model.InstallationInformation
import fr.elnobex.neoness.data.network.api.InstallationApi
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.common.unwrap
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InstallationRepositoryImpl(private val dao: InstallationDao, private val api: InstallationApi) :
    InstallationRepository {

    /**
     * Mutable backing field that only this class posts to; observers see it read-only through
     * networkStates.
     */
    private val _networkStates = MutableLiveData<NetworkEvent>()

    override val networkStates: LiveData<NetworkEvent>
        get() = _networkStates

    /**
     * Creates the installation on the server when none is stored locally, otherwise updates it.
     * Returns null when the call failed; the failure is reported through [networkStates].
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun storeInstallation(): InstallationId? {
        // postValue may be called from any thread, so Loading is queued before work moves to the
        // IO dispatcher.
        _networkStates.postValue(NetworkEvent.Loading)
        return withContext(Dispatchers.IO) {
            try {
                // Built once so the same values go to the server and into the stored entity.
                val installationInformation = InstallationInformation()
                // No stored row means the installation is created rather than updated.
                if (dao.getCount() == 0) {
                    api.postInstallation(installationInformation).unwrap(_networkStates) {
                        dao.insertInstallation(InstallationEntity(it, installationInformation))
                    }
                } else {
                    api.updateInstallation(dao.getInstallationId().toString(), installationInformation)
                        .unwrap(_networkStates) {
                            // The !! relies on the earlier count check having found a row; copy
                            // keeps the stored entity and swaps only its information.
                            dao.insertInstallation(
                                dao.getInstallation()!!.copy(installationInformation = installationInformation)
                            )
                        }
                }
            } catch (e: SocketTimeoutException) {
                // Every catch branch posts an Error event and makes the call return null.
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                null
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.network_error_message))
                }
                null
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    // Uses the message carried by the API exception instead of a fixed string
                    // resource.
                    _networkStates.postValue(NetworkEvent.Error(e.apiMessage))
                    null
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _networkStates.postValue(NetworkEvent.Error(R.string.api_error_generic_message))
                }
                null
            }
        }
    }

    override suspend fun hasInstallationChanged(): Boolean {
        return withContext(Dispatchers.IO) {
            if (dao.getCount() == 0) {
                true
            } else {
                // With a stored row, it counts as changed only when its information is not equal
                // to a newly built InstallationInformation.
                dao.getInstallation()?.installationInformation != InstallationInformation()
            }
        }
    }

    private companion object {
        private const val TAG = "InstallationRepository"
    }

}
