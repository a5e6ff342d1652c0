/*
 * Hosts the app's main screen: a navigation host with a bottom tab bar, a toolbar, and a hidden
 * bottom sheet of shortcuts that a floating button opens. onCreate loads the user to set the
 * isCustomer, hasDuopass and userStatus fields. Those fields later gate the scan shortcut and the
 * duo pass row. onCreate then routes launch extras and view deep links to a destination through
 * the NavController and marks the tab with updateSelectedBottomTabBar. Child fragments and
 * bottom-sheet dialogs call back into the activity, which forwards each call to whichever matching
 * fragment the nav host currently holds. The activity also drives in-app store updates, a
 * connectivity receiver registered in onResume and unregistered in onPause, and a network LiveData
 * that toggles the settings menu item.
 */
package fr.elnobex.neoness.app.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.FirebaseApp
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.main.profile.fragment.AddRatingBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.profile.fragment.MyProfileFragment
import fr.elnobex.neoness.app.ui.main.profile.fragment.MyUpcomingPlanningBottomSheetFragment
import fr.elnobex.neoness.app.ui.main.today.fragment.TodayFragment
import fr.elnobex.neoness.app.ui.main.today.fragment.TutorialVideoDialogFragment
import fr.elnobex.neoness.app.ui.main.training.fragment.MachineManualFragment
import fr.elnobex.neoness.app.ui.program.fragment.ProgramResetBottomSheetFragment
import fr.elnobex.neoness.app.ui.session.MySessionActivity
import fr.elnobex.neoness.app.ui.settings.SettingActivity
import fr.elnobex.neoness.app.view.NeonessBottomAppTabBar
import fr.elnobex.neoness.app.view.attachOnTabClickListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.AuthenticationViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.AppStoreUpdate
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.Feedback
import fr.elnobex.neoness.data.model.TutorialVideoResponse
import fr.elnobex.neoness.data.model.UserStatus
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.receiver.NetworkChangeReceiver
import java.util.Locale

/**
 * Implements the listener interfaces of three bottom-sheet fragments so their results can reach
 * fragments inside the nav host; the companion's currentActivity lets a new instance finish the
 * previous one.
 */
class MainActivity : AppCompatActivity(),
    MyUpcomingPlanningBottomSheetFragment.OnDeletePlanningListener,
    AddRatingBottomSheetFragment.OnRatingGroupTrainingListener,
    ProgramResetBottomSheetFragment.OnResetSubmitListener {


    /**
     * Set by requestCameraPermissionForScan and read back when the permission result arrives,
     * since the system callback carries no such flag.
     */
    private var fromShortcut = false

    /**
     * Created on first access with this activity as owner, so every access during this activity's
     * lifetime returns the same ViewModel.
     */
    internal val userViewModel by lazy {
        ViewModelProvider(
            this,
            UserViewModel.Factory(this)
        )[UserViewModel::class.java]
    }

    internal val authenticationViewModel by lazy {
        ViewModelProvider(
            this,
            AuthenticationViewModel.Factory(this)
        )[AuthenticationViewModel::class.java]
    }

    private val satisfactionViewModel by lazy {
        ViewModelProvider(
            this,
            AppSatisfactionViewModel.Factory(this)
        )[AppSatisfactionViewModel::class.java]
    }

    /**
     * Built lazily on first use; appStoreUpdate, the install listener and onResume share this one
     * manager, so the listener is unregistered from the same manager it was registered on.
     */
    private val appUpdateManager by lazy { AppUpdateManagerFactory.create(this) }
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so its registration
     * follows the foreground period.
     */
    var connectivityBroadcastReceiver: NetworkChangeReceiver? = null
    var intentFilter: IntentFilter? = null
    private var currentDestination: NavDestination? = null
    /**
     * Filled by the fetchUser callback and false until then, so the duo pass row stays hidden
     * before the user loads.
     */
    private var hasDuopass: Boolean = false
    /**
     * When false, tapping the scan shortcut shows the non-customer toast instead of requesting the
     * camera.
     */
    private var isCustomer: Boolean = false
    /**
     * Null until the user loads; a loaded user with no status falls back to the Customer status
     * value.
     */
    var userStatus: String? = null
    /**
     * Written both by updateToolBar and by network events, so the latest write wins;
     * onCreateOptionsMenu reads it whenever the menu is rebuilt.
     */
    private var canShowSettingsMenu = true

    /**
     * Registered only for non-important updates, which run the FLEXIBLE flow and download in the
     * background. A finished download prompts the restart snackbar, and the listener removes
     * itself once the update is installed. Other states are only logged.
     */
    private val appUpdatedListener by lazy {
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                when {
                    state.installStatus() == InstallStatus.FAILED -> {
                        showToast(R.string.app_store_update_failed_text)
                    }
                    state.installStatus() == InstallStatus.CANCELED -> {
                        showToast(R.string.app_store_update_cancelled_text)
                    }
                    state.installStatus() == InstallStatus.DOWNLOADED -> {
                        popupSnackbarForCompleteUpdate()
                    }
                    state.installStatus() == InstallStatus.INSTALLED -> {
                        appUpdateManager.unregisterListener(this)
                    }
                    else -> {
                        Log.d("Neoness State Lnr Au:", state.installStatus().toString())
                    }
                }
            }
        }
    }

    /**
     * Registered as a field initializer, which runs before the activity starts, as the result API
     * requires. RESULT_OK from settings makes every MyProfileFragment currently in the nav host
     * resubscribe its UI.
     */
    val settingsResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                for (fragment in getNavHostFragment().childFragmentManager.fragments) {
                    if (fragment is MyProfileFragment) {
                        fragment.subscribeUi()
                    }
                }
            }
        }

    /**
     * Checks the live permission state instead of the grantResults array; all over an empty
     * permission array returns true.
     */
    private fun getAllPermissionGranted(): Boolean {
        return MachineManualFragment.requiredPermission.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Casts without a null check, so it throws if activity_main has no main_nav_host fragment or
     * if it is called before setContentView.
     */
    private fun getNavHostFragment(): NavHostFragment =
        (supportFragmentManager.findFragmentById(R.id.main_nav_host) as NavHostFragment)

    private fun getNavController(): NavController = getNavHostFragment().navController

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The receiver and filter are only built here; registration waits for onResume.
        connectivityBroadcastReceiver = NetworkChangeReceiver()
        intentFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }

        // Firebase is initialised before the fetchUser callback below posts analytics user
        // properties.
        FirebaseApp.initializeApp(applicationContext)

        // The layout must be set before any findViewById or nav host lookup below, including the
        // ones inside the fetchUser callback.
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.tool_bar))

        // Finishes whatever activity the companion still references, so at most one such instance
        // stays alive; onDestroy clears the reference.
        currentActivity?.finish()
        currentActivity = this

        // The callback may receive null, in which case the fields fall back to false and the
        // Customer status. Example: a Customer-status user with hasDuopass true shows the duo pass
        // row, while any other status hides it even with a duo pass.
        userViewModel.fetchUser { user ->
            isCustomer = user?.isCustomer ?: false
            hasDuopass = user?.hasDuopass ?: false
            userStatus = user?.customerStatus ?: UserStatus.Customer.status

            if (userStatus == UserStatus.Customer.status && hasDuopass) {
                findViewById<ConstraintLayout>(R.id.layout_duo_pass).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.layout_duo_pass).visibility = View.GONE
            }
            // Each analytics update is posted separately to the main looper, so the updates run
            // after the current callback returns, in posting order.
            user?.let {
                Handler(Looper.getMainLooper()).post {
                    NeonessApplication.userId = it.neonessContactId.toString()
                }
                Handler(Looper.getMainLooper()).post {
                    NeonessApplication.analyticsFirebaseUserProperty(
                        "user_status",
                        it.customerStatus.toString()
                    )
                }
                Handler(Looper.getMainLooper()).post {
                    NeonessApplication.analyticsFirebaseUserProperty(
                        "user_formule",
                        it.subscription?.name.toString()
                    )
                }
                Handler(Looper.getMainLooper()).post {
                    NeonessApplication.analyticsFirebaseUserProperty(
                        "user_options",
                        it.options.toString()
                    )
                }
                Handler(Looper.getMainLooper()).post {
                    NeonessApplication.analyticsFirebaseUserProperty(
                        "user_last_club",
                        it.lastClubEntry.toString()
                    )
                }
                // Reports whether the profiling form is done, read from the private preference
                // is_done_profiling and sent as the text Oui or Non.
                Handler(Looper.getMainLooper()).post {
                    NeonessApplication.analyticsFirebaseUserProperty(
                        "form_profil_sportif",
                        if (getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)
                                .getBoolean("is_done_profiling", false)
                        )
                            "Oui"
                        else "Non"
                    )
                }
            }
        }

        // The flags are set before fullyInitialize so the SDK starts with auto-logging and
        // advertiser-ID collection on.
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()

        // Deferred app link data is only logged; no navigation depends on it.
        AppLinkData.fetchDeferredAppLinkData(this) { data ->
            Log.d("Received ad link", (data?.argumentBundle).toString())
        }

        getNavController().navigatorProvider
        currentDestination = getNavController().currentDestination

        // Launch extras are checked in order and only the first one present is acted on. The first
        // three cases click a bar tab view (4 for profile, 3 for training). Their navOptions block
        // runs at once and pops today_fragment, inclusive, before the navigate call.
        if (intent?.hasExtra("extra_key_navigate_to_profile") == true) {
            val tab = findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar).getChildAt(0)
                    as LinearLayoutCompat
            tab.getChildAt(4).performClick()
            val navBuilder = navOptions {
                getNavController().popBackStack(R.id.today_fragment, true)
            }
            getNavController().navigate(R.id.my_profile_fragment, null, navBuilder)
        } else if (intent?.hasExtra("extra_key_navigate_to_profile_history") == true) {
            val tab = findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar).getChildAt(0)
                    as LinearLayoutCompat
            tab.getChildAt(4).performClick()
            val navBuilder = navOptions {
                getNavController().popBackStack(R.id.today_fragment, true)
            }
            getNavController().navigate(
                R.id.my_profile_fragment, bundleOf(
                    "extra_key_navigate_to_profile_history"
                            to true
                ), navBuilder
            )
        } else if (intent?.hasExtra("extra_key_navigate_to_main_training") == true) {
            val tab = findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar).getChildAt(0)
                    as LinearLayoutCompat
            tab.getChildAt(3).performClick()
            val navBuilder = navOptions {
                getNavController().popBackStack(R.id.today_fragment, true)
            }
            getNavController().navigate(R.id.training_fragment, null, navBuilder)
        } else if (intent?.hasExtra(ARGUMENT_HOME_TRAINING) == true) {
            getNavController().navigate(
                R.id.training_fragment,
                bundleOf(ARGUMENT_HOME_TRAINING to true),
                null
            )
            updateSelectedBottomTabBar(3)
        }

        // Deep links are handled after the extras, so a launch that carries both can navigate
        // twice.
        handleDeepLink()

        // initUI runs last and attaches the bottom bar to the same NavController used above.
        initUI()
    }

    /**
     * isFinishing is checked again inside the callback because the activity can finish while the
     * request is pending; a null result shows no dialog.
     */
    fun callTutorialVideoApi(from: Int) {
        if (!isFinishing) {
            userViewModel.fetchTutorialVideo { result ->
                if (result != null) {
                    if (!isFinishing) {
                        val tutorialVideoDialog = TutorialVideoDialogFragment.newInstance(
                            result,
                            from
                        )
                        tutorialVideoDialog.show(
                            supportFragmentManager,
                            "TutorialVideoDialogFragment"
                        )

                    }
                }
            }
        }
    }

    /**
     * Removing the login-or-profiling extra means later reads of this intent no longer see it.
     * Every TodayFragment in the nav host then gets the response, which may be null.
     */
    fun onTutorialVideoPopUpDismissed(tutorialVideoResponse: TutorialVideoResponse?) {
        for (fragment in getNavHostFragment().childFragmentManager.fragments) {
            if (fragment is TodayFragment) {
                if (intent?.extras?.containsKey(ARGUMENT_FROM_LOGIN_OR_PROFILING) == true) {
                    intent?.removeExtra(ARGUMENT_FROM_LOGIN_OR_PROFILING)
                }
                fragment.showTutorialBlockOnPopUpDismiss(tutorialVideoResponse)
            }
        }
    }

    /**
     * Starts the store flow only when the server's appStoreVersionCode is above currentCode and
     * the store reports exactly that version as available; a null argument does nothing.
     */
    fun appStoreUpdate(appStoreUpdate: AppStoreUpdate?) {
        val currentCode = 3135
        Log.d("Neoness Current VCode", currentCode.toString())
        appStoreUpdate?.let {
            if (currentCode < it.appStoreVersionCode) {
                // Asks the store for the update info of this app.
                val appUpdateInfoTask = appUpdateManager.appUpdateInfo
                // Starts the update only if the store offers the expected version and an update is available.
                appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                    Log.d("Neoness Store VCode", appUpdateInfo.availableVersionCode().toString())
                    Log.d("Neoness Store Status", appUpdateInfo.updateAvailability().toString())
                    // Example: a server code equal to currentCode never gets here; a server code
                    // above it that differs from the store's availableVersionCode also starts
                    // nothing.
                    if (appUpdateInfo.availableVersionCode() == it.appStoreVersionCode
                        && appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE
                    ) {
                        try {
                            val isImportant = it.isImportant
                            if (!isImportant) {
                                // Register a listener for update completion if not important
                                appUpdateManager.registerListener(appUpdatedListener)
                            }
                            // Important updates use the IMMEDIATE flow and others the FLEXIBLE
                            // flow; APP_UPDATE_REQUEST_CODE identifies the flow's result.
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                if (isImportant) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE,
                                this,
                                APP_UPDATE_REQUEST_CODE
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    fun showToast(textRes: Int) {
        Toast.makeText(this, getString(textRes), Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("StringFormatInvalid")
    private fun popupSnackbarForCompleteUpdate() {
        // Indefinite, so the restart prompt stays until acted on; its action calls completeUpdate,
        // which installs the downloaded update and restarts the app.
        val snackbar = Snackbar.make(
            findViewById(fr.elnobex.neoness.R.id.main_root_layout),
            getString(R.string.app_store_update_downloaded_text),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(
            getString(R.string.app_store_update_restart_text).uppercase(Locale.getDefault())
        ) {
            appUpdateManager.completeUpdate()
        }
        snackbar.setActionTextColor(
            ContextCompat.getColor(
                this,
                R.color.primaryColor
            )
        )
        snackbar.show()
    }

    /**
     * Routes only ACTION_VIEW intents that carry data; handleViewWithDeepLink matches the full URI
     * text by substring.
     */
    private fun handleDeepLink() {
        if (intent?.action == Intent.ACTION_VIEW) {
            intent?.data?.let { uri ->
                uri.toString()?.let { deepLink ->
                    handleViewWithDeepLink(deepLink, uri)
                }
            }
        }
    }

    fun handleViewWithDeepLink(data: String, uri: Uri?) {
        // Branches are tried top to bottom and the first match wins. A longer link such as the
        // card link already matches through its shorter prefix. The card link also opens the card
        // screen before tab 0 is selected; courses and training links pass their full text to the
        // destination under ARGUMENT_DEEP_LINK. Text that matches no branch does nothing.
        when {
            data.contains("neoness://home", false) || data.contains(
                "neoness://home/card",
                false
            ) -> {
                if (data.contains("neoness://home/card")) {
                    getNavController().navigate(R.id.my_neoness_card_activity)
                }
                updateSelectedBottomTabBar(0)
            }

            data.contains("neoness://courses", false) || data.contains(
                "neoness://courses/free_trainings",
                false
            ) -> {
                getNavController().navigate(
                    R.id.main_group_courses_fragment,
                    bundleOf(ARGUMENT_DEEP_LINK to data),
                    null
                )
                updateSelectedBottomTabBar(1)
            }

            data.contains("neoness://training", false) || data.contains(
                "neoness://training/list",
                false
            ) ||
                    data.contains("neoness://training/exercises", false) || data.contains(
                "neoness://training/machines",
                false
            ) ||
                    data.contains("neoness://live", false) || data.contains(
                "neoness://favorites",
                false
            ) -> {
                getNavController().navigate(
                    R.id.training_fragment,
                    bundleOf(ARGUMENT_DEEP_LINK to data),
                    null
                )
                updateSelectedBottomTabBar(3)
            }

            // The tab query parameter is passed as text and defaults to 1. Example: a profile link
            // with tab=2 passes 2, and one without a tab query passes 1.
            data.contains("neoness://profile", false) -> {
                val tab = uri?.getQueryParameter("tab") ?: "1"
                getNavController().navigate(
                    R.id.my_profile_fragment,
                    bundleOf(ARGUMENT_DEEP_LINK to tab),
                    null
                )
                updateSelectedBottomTabBar(4)
            }
        }
    }

    /**
     * Assumes the bar's first child is a LinearLayoutCompat whose children are NeonessTabView
     * items in tab order. It only passes that view to updateTab; the caller does the navigation
     * separately.
     */
    private fun updateSelectedBottomTabBar(position: Int) {
        val tab = findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar).getChildAt(0)
        val tabView = (tab as LinearLayoutCompat).getChildAt(position)
                as NeonessBottomAppTabBar.NeonessTabView
        findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar).updateTab(tabView)
    }

    /**
     * Clears the navigation icon and the up arrow, then chooses a title by fragment tag. An
     * unknown tag leaves the title and colours as they were. The no-network and training tags also
     * hide the settings item.
     */
    fun setToolBarAttributes(TAG: String) {
        findViewById<Toolbar>(R.id.tool_bar).navigationIcon = null
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(false)
        }
        when (TAG) {
            "TodayFragment" -> {
                updateToolBar(
                    toolBarTitle = getString(
                        R.string.home_title
                    )
                )
            }

            "MainGroupCourseFragment" -> {
                updateToolBar(
                    toolBarTitle = getString(R.string.group_courses_title)
                )
            }

            "MyProfileFragment" -> {
                updateToolBar(
                    toolBarTitle = getString(R.string.main_tab_user_profile)
                )
            }

            "NoNetworkFragment" -> {
                updateToolBar(
                    toolBarTitle = getString(R.string.no_connection_title),
                    isShowSettingsMenu = false
                )
            }

            "MainTrainingFragment" -> {
                updateToolBar(
                    toolBarTitle = getString(R.string.main_tab_training),
                    isShowSettingsMenu = false
                )
            }

            else -> {

            }
        }
    }

    /**
     * Logs an analytics event with an empty parameter list.
     */
    private fun eventTrack(eventName: String) {
        NeonessApplication.analyticsFirebaseEvent(eventName, mutableListOf())
    }

    private fun registerReceiver() {
        registerReceiver(connectivityBroadcastReceiver, intentFilter)
    }

    private fun unRegisterReceiver() {
        unregisterReceiver(connectivityBroadcastReceiver)
    }

    /**
     * Pairs with the registration in onResume.
     */
    override fun onPause() {
        super.onPause()
        unRegisterReceiver()
    }

    /**
     * Wires the bottom bar to navigation and sets up the shortcut sheet and its FAB; each shortcut
     * row hides the sheet before acting.
     */
    private fun initUI() {
        findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar).attachNavController(
            getNavController()
        )

        // Starts hidden; skipCollapsed sends a downward drag straight to hidden instead of resting
        // at the peek height.
        val behaviour =
            BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottomSheetLayout)).apply {
                isHideable = true
                skipCollapsed = true
                setPeekHeight(280, true)
                state = BottomSheetBehavior.STATE_HIDDEN
            }

        // Any tab click hides the shortcut sheet before logging one event per tab; other tab
        // entities log nothing.
        findViewById<NeonessBottomAppTabBar>(R.id.bottom_bar).attachOnTabClickListener {
            behaviour.state = BottomSheetBehavior.STATE_HIDDEN
            when (it.tabEntity) {
                NeonessBottomAppTabBar.TabEntity.Home -> {
                    eventTrack("navigation_home")
                }

                NeonessBottomAppTabBar.TabEntity.Lesson -> {
                    eventTrack("navigation_coursco")
                }

                NeonessBottomAppTabBar.TabEntity.Training -> {
                    eventTrack("navigation_training")
                }

                NeonessBottomAppTabBar.TabEntity.Profile -> {
                    eventTrack("navigation_profile")
                }

                else -> {}
            }
        }

        // Resets the FAB rotation whenever the sheet hides by any path, such as a drag or a tab
        // click, not only through the FAB.
        behaviour.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    fabRotateAnimation(0f)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Toggles the sheet: any state but expanded opens it and rotates the FAB to 45 degrees;
        // expanded hides it and rotates the FAB back to 0.
        findViewById<FloatingActionButton>(R.id.fab_options).setOnClickListener {
            eventTrack("navigation_shortcut")
            screenTracking("shortcuts_nav")
            if (behaviour.state != BottomSheetBehavior.STATE_EXPANDED) {
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
                fabRotateAnimation(45f)
                NeonessApplication.analyticsFirebaseScreenTracking(
                    "screen_view", Bundle().apply {
                        putString("categorie", "Menu")
                        putString("sous_categorie", "Menu addi")
                    }
                )
            } else {
                behaviour.state = BottomSheetBehavior.STATE_HIDDEN
                fabRotateAnimation(0f)
            }
        }

        findViewById<ConstraintLayout>(R.id.layoutSeekTraining).setOnClickListener {
            behaviour.state = BottomSheetBehavior.STATE_HIDDEN
            getNavController().navigate(R.id.neoness_training_activity)
            screenTracking("shortcuts_nav_trainings_search")
        }

        // Scanning goes through the customer check and then the camera permission request rather
        // than navigating directly.
        findViewById<ConstraintLayout>(R.id.layoutScanMachine).setOnClickListener {
            behaviour.state = BottomSheetBehavior.STATE_HIDDEN
            checkUserIsCustomerForScanning()
        }

        findViewById<ConstraintLayout>(R.id.layoutMyNeonessPass).setOnClickListener {
            behaviour.state = BottomSheetBehavior.STATE_HIDDEN
            getNavController().navigate(R.id.my_neoness_card_activity)
            screenTracking("shortcuts_nav_pass_neoness")
        }
        findViewById<ConstraintLayout>(R.id.layout_duo_pass).setOnClickListener {
            behaviour.state = BottomSheetBehavior.STATE_HIDDEN
            startActivity(Intent(this, MySessionActivity::class.java))
            screenTracking("shortcuts_nav_pass_neoness")
        }

        // Applies the same rule as the fetchUser callback with whatever values the fields hold
        // now; the callback applies it again when the user arrives.
        if (userStatus == UserStatus.Customer.status && hasDuopass) {
            findViewById<ConstraintLayout>(R.id.layout_duo_pass).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.layout_duo_pass).visibility = View.GONE
        }

        // Tapping the root layout outside other clickable views closes the sheet.
        findViewById<CoordinatorLayout>(R.id.main_root_layout).setOnClickListener {
            behaviour.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Non-customers only get a toast; customers go on to the permission request with isShortcut
     * true.
     */
    private fun checkUserIsCustomerForScanning() {
        if (isCustomer) {
            requestCameraPermissionForScan(true)
            screenTracking("shortcuts_nav_scan_machines")
        } else {
            Toast.makeText(
                this,
                getString(R.string.dialog_you_are_non_customer_text),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Sends the name both as a Firebase event and through trackingBatchEvent.
     */
    private fun screenTracking(screenName: String) {
        NeonessApplication.analyticsFirebaseEvent(
            screenName, mutableListOf()
        )
        NeonessApplication.trackingBatchEvent(screenName)
    }

    /**
     * Stores the caller's flag before asking; navigation to the scanner happens in
     * onRequestPermissionsResult. The request is made only on API 23 and up.
     */
    fun requestCameraPermissionForScan(isShortcut: Boolean) {
        fromShortcut = isShortcut
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                MachineManualFragment.requiredPermission,
                MachineManualFragment.CAMERA_REQUEST_CODE_PERMISSION
            )
        }
    }

    @SuppressLint("RestrictedApi")
    private fun fabRotateAnimation(value: Float) {
        ViewCompat.animate(findViewById<FloatingActionButton>(R.id.fab_options))
            .rotation(value)
            .setDuration(400)
            .start()
    }

    /**
     * The defaults give the white logo icon, the primary toolbar colour, a white title and a
     * cherry status bar, with the settings item shown. invalidateOptionsMenu makes
     * onCreateOptionsMenu run again and read the new canShowSettingsMenu.
     */
    fun updateToolBar(
        @DrawableRes icon: Int = R.drawable.ic_logo_neoness_white,
        toolBarTitle: String,
        @ColorRes toolBarColor: Int = R.color.primaryColor,
        @ColorRes titleTextColor: Int = android.R.color.white,
        @ColorRes statusBarColor: Int = R.color.cherry,
        isLightStatusBar: Boolean = false,
        isShowSettingsMenu: Boolean = true
    ) {
        canShowSettingsMenu = isShowSettingsMenu
        invalidateOptionsMenu()
        supportActionBar?.apply {
            title = toolBarTitle
            setIcon(icon)
            findViewById<Toolbar>(R.id.tool_bar).setBackgroundColor(
                ContextCompat.getColor(applicationContext, toolBarColor)
            )
            findViewById<Toolbar>(R.id.tool_bar)
                .setTitleTextColor(ContextCompat.getColor(applicationContext, titleTextColor))
        }
        changeStatusBarColor(statusBarColor, isLightStatusBar)
    }

    /**
     * Inflated again on each invalidation, so the settings item's visibility follows
     * canShowSettingsMenu at that moment.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_my_profile, menu)
        menu.findItem(R.id.action_settings).isVisible = canShowSettingsMenu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // action settings icon for profile
            R.id.action_settings -> {
                // Launched through settingsResult so that a RESULT_OK return refreshes the profile
                // fragment.
                val intent = Intent(this, SettingActivity::class.java)
                settingsResult.launch(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Example: for a light bar the light-status flag is ORed into systemUiVisibility; otherwise it
     * is cleared by ANDing with its inverse, which leaves the other flags as they were. Below API
     * 23 only the system-bar-background flag is added.
     */
    internal fun changeStatusBarColor(@ColorRes color: Int, isLightStatusBar: Boolean = false) {
        val window: Window = window
        // toggle dark status bar icons where supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = if (isLightStatusBar) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // finally change the color
        window.statusBarColor = ContextCompat.getColor(this, color)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Checks the permission state again instead of reading grantResults. When granted, the
            // scanner opens with key_from_shortcut from the last request. Otherwise an indefinite
            // snackbar offers to ask again, and that request comes back here.
            MachineManualFragment.CAMERA_REQUEST_CODE_PERMISSION -> {
                if (getAllPermissionGranted()) {
                    getNavController().navigate(
                        R.id.action_to_scan_machine_fragment,
                        bundleOf("key_from_shortcut" to fromShortcut)
                    )
                } else {
                    Snackbar.make(
                        findViewById<CoordinatorLayout>(R.id.main_root_layout),
                        R.string.permission_camera_not_allowed,
                        Snackbar.LENGTH_INDEFINITE
                    ).setAction(R.string.scan_ask_permission) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                MachineManualFragment.requiredPermission,
                                MachineManualFragment.CAMERA_REQUEST_CODE_PERMISSION
                            )
                        }
                    }.show()
                }
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Checks the store each time the screen returns. A download finished in the background shows
     * the restart prompt again, and an immediate update already in progress is resumed in the
     * IMMEDIATE flow.
     */
    override fun onResume() {
        super.onResume()
        NeonessApplication.analyticsFirebaseScreenTracking(
            "Home", bundleOf("categorie" to "Home")
        )

        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate()
            }

            try {
                if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                ) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        APP_UPDATE_REQUEST_CODE
                    )
                }
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }
        }

        // Registered here to match the unregister call in onPause.
        registerReceiver()
    }

    /**
     * The four tab root destinations close the activity instead of popping the back stack.
     */
    override fun onBackPressed() {
        if (getNavController().currentDestination?.id == R.id.today_fragment
            || getNavController().currentDestination?.id == R.id.main_group_courses_fragment
            || getNavController().currentDestination?.id == R.id.training_fragment
            || getNavController().currentDestination?.id == R.id.my_profile_fragment
        ) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Clears the static reference so it does not keep a destroyed activity.
        currentActivity = null
        super.onDestroy()
    }

    /**
     * Forwards to every MyProfileFragment currently in the nav host; if no profile fragment is
     * there, nothing is done.
     */
    override fun onDeletePlanning(book: Book?, isSlot: Boolean) {
        for (fragment in getNavHostFragment().childFragmentManager.fragments) {
            if (fragment is MyProfileFragment) {
                fragment.callDeletePlanningApi(book, isSlot)
            }
        }
    }

    /**
     * Same forwarding as onDeletePlanning, for a rating submitted from the bottom sheet.
     */
    override fun onRatingGroupTraining(book: Book?, feedback: Feedback) {
        for (fragment in getNavHostFragment().childFragmentManager.fragments) {
            if (fragment is MyProfileFragment) {
                fragment.callPostRatingApi(book, feedback)
            }
        }
    }

    /**
     * Passes the number 2 under extras_is_free_training and selects the courses tab.
     */
    fun navigateToFreeTrainingListing() {
        getNavController().navigate(
            R.id.main_group_courses_fragment,
            bundleOf("extras_is_free_training" to 2),
            null
        )
        updateSelectedBottomTabBar(1)
    }


    /**
     * Reaches the free-trainings list through the same deep-link argument that courses deep links
     * use, then selects tab 1.
     */
    fun navigateToFreeGroupCourse() {
        getNavController().navigate(
            R.id.main_group_courses_fragment,
            bundleOf(ARGUMENT_DEEP_LINK to "neoness://courses/free_trainings"),
            null
        )
        updateSelectedBottomTabBar(1)
    }

    /**
     * Holds the current connectivity LiveData so the next subscribe can remove its observers.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    /**
     * Called from each onStart; removing the old observers first keeps a single live observer
     * across repeated starts. Events are observed with this activity as lifecycle owner, so they
     * arrive only while it is started. NoConnection hides the settings item, ConnectionActive
     * shows it, and other events change nothing.
     */
    fun subscribeNetworkConnectivity() {
        networkCapabilityLiveData?.removeObservers(this)
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        NetworkCapabilityLiveData(
            connectivityManager,
            this
        ).also { networkCapabilityLiveData = it }.observe(
            this
        ) { event ->
            when (event) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    canShowSettingsMenu = false
                    invalidateOptionsMenu()
                }

                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    canShowSettingsMenu = true
                    invalidateOptionsMenu()
                }

                else -> {
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        subscribeNetworkConnectivity()
    }

    /**
     * A program reset submitted from the bottom sheet goes to every TodayFragment in the nav host.
     */
    override fun onSubmitted() {
        for (fragment in getNavHostFragment().childFragmentManager.fragments) {
            if (fragment is TodayFragment) {
                fragment.onProgramResetSubmitted()
            }
        }
    }

    fun showProgramResetDialog() {
        val bottomSheetDialogFragment = ProgramResetBottomSheetFragment()
        bottomSheetDialogFragment.show(
            supportFragmentManager,
            "ProgramResetBottomSheetFragment"
        )
    }

    /**
     * Launches through the TodayFragment's own launcher so the result returns to that fragment; if
     * no TodayFragment is present, nothing starts.
     */
    fun launchIntent(intent: Intent) {
        for (fragment in getNavHostFragment().childFragmentManager.fragments) {
            if (fragment is TodayFragment) {
                fragment.programResult.launch(intent)
            }
        }
    }

    companion object {
        /**
         * Static and set in onCreate, which lets a new MainActivity finish the previous one.
         */
        var currentActivity: Activity? = null
        /**
         * Request code passed to startUpdateFlowForResult in appStoreUpdate and onResume.
         */
        const val APP_UPDATE_REQUEST_CODE = 2000
        const val ARGUMENT_HOME_TRAINING = "argument_home_training"
        const val ARGUMENT_FROM_LOGIN_OR_PROFILING = "argument_from_login_or_profiling"
        /**
         * Bundle key for the deep link text, or for the profile tab value.
         */
        const val ARGUMENT_DEEP_LINK = "argument_deep_link"
        const val ARGUMENT_FROM_LOGIN = 1
        const val ARGUMENT_FROM_PROFILING = 2
    }
}
