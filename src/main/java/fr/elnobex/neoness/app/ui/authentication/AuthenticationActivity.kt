/*
 * Runs the app's entry screen: it checks the installation, decides whether to open the main
 * activity or show the tutorial or landing screen, and offers store updates through Play Core.
 * onCreate starts the installation check and inflates the navigation host. updateView then picks a
 * destination from the login and profiling flags held by AuthenticationViewModel. onStart watches
 * connectivity and installation errors, and onResume picks up downloads or immediate updates that
 * were still pending when the user left. The lazy appUpdateManager and appUpdatedListener are
 * shared by the update steps, so one listener instance is registered and later unregistered.
 */
package fr.elnobex.neoness.app.ui.authentication

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.viewmodel.AppStoreViewModel
import fr.elnobex.neoness.app.viewmodel.AuthenticationViewModel
import fr.elnobex.neoness.app.viewmodel.InstallationViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.AppStoreUpdate
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent

import java.net.HttpURLConnection
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AuthenticationActivity : AppCompatActivity(), LifecycleObserver {

    /**
     * Each view model is built lazily through its own Factory and kept in the activity's
     * ViewModelProvider, so every access returns the same instance across configuration changes.
     */
    internal val installationViewModel by lazy {
        ViewModelProvider(
            this,
            InstallationViewModel.Factory(this)
        ).get(InstallationViewModel::class.java)
    }

    internal val authenticationViewModel by lazy {
        ViewModelProvider(
            this,
            AuthenticationViewModel.Factory(this)
        ).get(AuthenticationViewModel::class.java)
    }

    internal val userViewModel by lazy {
        ViewModelProvider(
            this,
            UserViewModel.Factory(this)
        ).get(UserViewModel::class.java)
    }

    private val appStoreViewModel by lazy {
        ViewModelProvider(
            this,
            AppStoreViewModel.Factory(this)
        ).get(AppStoreViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        // The check result is read as a Boolean with a safe cast. For example, true with no logged
        // user triggers the store check, and unfinished profiling triggers it whatever the result
        // is. A non-Boolean result only matters through the profiling flag.
        installationViewModel.checkInstallation(onSuccess = {
            if ((it as? Boolean == true && !authenticationViewModel.isUserLogged()) || !authenticationViewModel.isProfilingDone()) {
                appStoreViewModel.fetchAppStoreUpdate { appStoreUpdate ->
                    appStoreUpdate(appStoreUpdate)
                }
            }
        })

        // The layout must be set before navController is used, because navHostFragment is looked
        // up in it.
        setContentView(R.layout.activity_authentication)

        initToolbar()

        navController.navigatorProvider
    }

    /**
     * Builds the whole navigation decision on the main thread. A logged and profiled user is
     * checked with a ping before entering the main activity. Anyone else goes to the tutorial on
     * first launch or to the landing screen, and the window is recoloured.
     */
    fun updateView() {
        GlobalScope.launch(Dispatchers.Main) {
            NeonessApplication.analyticsFirebaseScreenTrackingCommon(authenticationViewModel.isUserLogged())
            if (authenticationViewModel.isUserLogged() && authenticationViewModel.isProfilingDone()) {
                // On success, the new-task and clear-task flags make the main activity the only
                // one on the back stack.
                userViewModel.ping(block = {
                    navController.navigate(
                        R.id.action_splash_fragment_to_main_activity,
                        null,
                        null,
                        ActivityNavigator.Extras.Builder()
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .build(),
                    )
                }, status = { code, message ->
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED ||
                        code == HttpURLConnection.HTTP_FORBIDDEN
                    ) {
                        // Only 401 and 403 drop the stored tokens and restart this activity from a
                        // clean task. Other status codes leave the screen as it is.
                        authenticationViewModel.removeAllToken()
                        startActivity(
                            Intent(
                                this@AuthenticationActivity,
                                AuthenticationActivity::class.java
                            ).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                        )
                        finish()
                    }
                })

            } else {
                if (authenticationViewModel.isFirstLaunch()) {
                    // Popping splash_fragment inclusively means Back from the tutorial or landing
                    // screen does not return to the splash.
                    navController.navigate(R.id.tutorial_fragment, null, navOptions {
                        popUpTo(R.id.splash_fragment) {
                            inclusive = true
                        }
                    })
                } else {
                    navController.navigate(R.id.landing_fragment, null, navOptions {
                        popUpTo(R.id.splash_fragment) {
                            inclusive = true
                        }
                    })
                }

                window.apply {
                    val primaryDarkColor = getCompatColor(R.color.authentication_status_bar_color)
                    setBackgroundDrawable(ColorDrawable(getCompatColor(R.color.primaryColor)))
                    navigationBarColor = primaryDarkColor
                    statusBarColor = primaryDarkColor
                    // Clearing the light-status-bar bit with and-inv keeps every other flag
                    // unchanged, so status bar icons draw light on the dark colour. This flag
                    // exists only from API 23 (M) onward.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val decorView = decorView
                        decorView.systemUiVisibility =
                            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }
            }
        }
    }

    /**
     * The fragment is looked up again on each access. The cast throws if the layout has no
     * NavHostFragment under that id.
     */
    private val navHostFragment: NavHostFragment
        get() = supportFragmentManager.findFragmentById(R.id.authentication_nav_host) as NavHostFragment
    private val navController: NavController
        get() = navHostFragment.navController

    /**
     * Both toolbar clicks and the system up action are routed through the navigation graph of the
     * authentication host.
     */
    override fun onNavigateUp(): Boolean {
        return findNavController(R.id.authentication_nav_host).navigateUp()
    }

    private fun initToolbar() =
        findViewById<Toolbar>(R.id.authentication_toolbar).setNavigationOnClickListener {
            onNavigateUp()
        }

    /**
     * Both subscriptions are renewed on every start. Each one removes its previous observers
     * first, so repeated starts do not stack callbacks.
     */
    override fun onStart() {
        super.onStart()
        subscribeNetworkConnectivity()
        subscribeUi()
    }

    /**
     * Holds the last connectivity LiveData so that its observers can be removed before a new
     * instance replaces it.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity() {
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager, this)
            .also { networkCapabilityLiveData = it }
            .observe(this, Observer { event ->
                when (event) {
                    // Losing the connection opens NoNetworkActivity for a result under its own
                    // request code. Other events are ignored.
                    NetworkCapabilityLiveData.Event.NoConnection -> {
                        startActivityForResult(
                            Intent(this, NoNetworkActivity::class.java),
                            NoNetworkActivity.REQUEST_CODE_NO_NETWORK
                        )
                    }
                }
            })
    }

    private fun subscribeUi() {
        installationViewModel.networkState.removeObservers(this)
        installationViewModel.networkState.observe(this, Observer { networkEvent ->
            when (networkEvent) {
                is NetworkEvent.Error -> {
                    // Network errors carrying the generic network message are not toasted. Every
                    // other error resource is shown as a short toast.
                    if (networkEvent.res != R.string.network_error_message) {
                        Toast.makeText(this, networkEvent.res, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    // 3135 is the version code of this build
    private fun appStoreUpdate(appStoreUpdate: AppStoreUpdate?) {
        Log.d("Neoness Curr VCode Au", "3135")
        // The store flow starts only when the server reports a newer version code than 3135.
        if (appStoreUpdate != null && 3135 < appStoreUpdate.appStoreVersionCode) {
            val appUpdateManager = appUpdateManager
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                Log.d("Neoness Stor VCode Au", appUpdateInfo.availableVersionCode().toString())
                Log.d("Neoness Stor Status Au", appUpdateInfo.updateAvailability().toString())
                // The Play version must equal the server's code exactly. For example, a server
                // code of 3140 with Play offering 3138 does nothing, and 3140 with
                // UPDATE_AVAILABLE starts the flow.
                if (appUpdateInfo.availableVersionCode() == appStoreUpdate.appStoreVersionCode) {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        try {
                            // Important updates block the app with IMMEDIATE. Others download in
                            // the background as FLEXIBLE, and only those need the install-state
                            // listener.
                            val updateType = if (appStoreUpdate.isImportant) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
                            if (updateType == AppUpdateType.FLEXIBLE) {
                                appUpdateManager.registerListener(appUpdatedListener)
                            }
                            // 2000 is the request code under which the update flow reports back to
                            // this activity.
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, this, 2000)
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }

    /**
     * Being lazy, the same listener object is both registered in appStoreUpdate and unregistered
     * here once installation finishes.
     */
    private val appUpdatedListener: InstallStateUpdatedListener by lazy {
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                when (installState.installStatus()) {
                    InstallStatus.FAILED -> showToast(R.string.app_store_update_failed_text)
                    InstallStatus.CANCELED -> showToast(R.string.app_store_update_cancelled_text)
                    // A finished flexible download needs the user to confirm the restart through
                    // the snackbar.
                    InstallStatus.DOWNLOADED -> popupSnackbarForCompleteUpdate()
                    InstallStatus.INSTALLED -> appUpdateManager.unregisterListener(this)
                    else -> Log.d("Neoness State Lnr Au:", installState.installStatus().toString())
                }
            }
        }
    }

    /**
     * The snackbar stays until it is acted on. Its action calls completeUpdate, which installs the
     * downloaded update and restarts the app.
     */
    private fun popupSnackbarForCompleteUpdate() {
        val snackbar = Snackbar.make(
            findViewById<View>(R.id.authentication_root_layout),
            getString(R.string.app_store_update_downloaded_text),
            Snackbar.LENGTH_INDEFINITE
        )

        snackbar.setAction(getString(R.string.app_store_update_restart_text).uppercase(Locale.getDefault())) {
            appUpdateManager.completeUpdate()
        }
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor))
        snackbar.show()
    }

    fun showToast(textRes: Int) {
        Toast.makeText(this, getString(textRes), Toast.LENGTH_SHORT).show()
    }

    /**
     * On each resume, Play is asked for the current update state, so a download that finished in
     * the background or an interrupted immediate update is picked up again.
     */
    override fun onResume() {
        super.onResume()

        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                }

                try {
                    // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS means an update started by the app is
                    // still running, so the IMMEDIATE flow is restarted under the same request
                    // code, 2000.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            2000
                        )
                    }
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
    }
}
