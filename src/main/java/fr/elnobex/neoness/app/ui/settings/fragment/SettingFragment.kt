/*
 * Shows the settings list inside SettingActivity and turns each tapped row into navigation, an
 * external intent, a dialog or a logout. onViewCreated wires SettingAdapter's click callback to a
 * dispatch on SettingActionItem. onStart refreshes the stored notification flag, sets up the
 * toolbar and starts watching connectivity. The UserViewModel, taken from the host activity,
 * drives the progress bar through networkEvents and performs the user fetch and account deletion.
 * A single activity-result launcher serves both the profiling screen and the no-network screen,
 * and an OK result from either marks profiling as updated and refetches the user.
 */
package fr.elnobex.neoness.app.ui.settings.fragment

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.main.profile.adapter.MyProfileTabAdapter
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.settings.SettingActivity
import fr.elnobex.neoness.app.ui.settings.adapter.SettingActionItem
import fr.elnobex.neoness.app.ui.settings.adapter.SettingAdapter
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.setPadding
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent
import java.lang.reflect.InvocationTargetException

/**
 * Registers itself as an observer of its own lifecycle in onCreate, and acts as the LifecycleOwner
 * for the connectivity LiveData.
 */
class SettingFragment : Fragment(), LifecycleObserver {

    /**
     * Name of the AppOpsManager method that isNotificationEnabled looks up by reflection.
     */
    private val CHECK_OP_NO_THROW = "checkOpNoThrow"
    /**
     * Name of the AppOpsManager static field read by reflection to get the op code passed to that
     * method.
     */
    private val OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"
    /**
     * Filled from the host activity's intent extra in initAppBar, which runs in onStart, and empty
     * until then. It is forwarded to the personal info screen on row taps, and only this class can
     * set it.
     */
    var mostVisitedClubName: String = ""
        private set

    /**
     * Keeps the current connectivity LiveData so a later onStart can remove this fragment's
     * observers from it before creating a new one.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    /**
     * Resolved lazily on first use and scoped to the host activity, so the instance is shared with
     * anything else using that activity and factory. Touching it before attachment throws
     * IllegalStateException.
     */
    val viewModel: UserViewModel by lazy {
        activity?.let {
            val factory = UserViewModel.Factory(it)
            ViewModelProvider(it, factory).get(UserViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    /**
     * Registered at construction because the activity result API needs registration before the
     * fragment starts. Results from both ProfilingActivity and NoNetworkActivity arrive here, and
     * any code other than RESULT_OK is ignored.
     */
    private val settingsResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == Activity.RESULT_OK) {
                (activity as? SettingActivity)?.setProfilingUpdated(true)
                // Refetches so the screen picks up user data changed by the launched activity.
                viewModel.fetchUser()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opts into onOptionsItemSelected so the toolbar home button is delivered to this
        // fragment.
        setHasOptionsMenu(true)
        lifecycle.addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Screen view event carrying a category and subcategory pair. It is sent on every resume,
        // so returning from any launched activity counts again.
        val bundleFirebase = Bundle()
        bundleFirebase.putString("categorie", "Mon compte")
        bundleFirebase.putString("sous_categorie", "Paramètres")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundleFirebase)
        // Second, key-only screen tracking call that is sent alongside the bundled one.
        screenTracking("parameters")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView() is valid here because onCreateView has already returned the inflated
        // layout.
        val rvSetting = requireView().findViewById<RecyclerView>(R.id.rvSetting)
        // The callback receives the tapped action and the row view. The row view supplies the
        // title text and the dialog context.
        rvSetting.adapter = SettingAdapter { action, view ->
            when (action) {
                // The NavController is found from the RecyclerView's view tree, so this navigates
                // within the activity's nav graph.
                SettingActionItem.TRAINING_SETTING -> {
                    rvSetting.findNavController()
                        .navigate(R.id.action_setting_fragment_to_fragment_training_settings)
                }
                // Goes through the result launcher, so an OK result from profiling triggers a user
                // refetch.
                SettingActionItem.FITNESS_TEST -> {
                    redirectToInitialProfilingMainView(rvSetting.context)
                }
                // These actions share one branch and are dispatched again by the inner when.
                SettingActionItem.HELP_CENTER,
                SettingActionItem.TERM_CONDITION,
                SettingActionItem.LOG_OUT,
                SettingActionItem.DELETE_ACCOUNT,
                SettingActionItem.CONFIDENTIALITY,
                SettingActionItem.SUBMIT_BUG,
                SettingActionItem.NOTIFICATION -> {

                    when (action) {
                        SettingActionItem.LOG_OUT -> {
                            // The analytics event is posted to the main looper, so it runs after
                            // disconnectAPP has already started the authentication screen and
                            // finished the activity.
                            Handler(Looper.getMainLooper()).post {
                                val eventBundle = Bundle()
                                eventBundle.putString("logout", "logout")
                                NeonessApplication.analyticsFirebaseEvent("logout", eventBundle)
                            }
                            disconnectAPP()
                        }
                        SettingActionItem.DELETE_ACCOUNT -> {
                            // Posted like the logout event, so it runs after the confirmation
                            // dialog is shown. The event is sent even if the user then declines.
                            Handler(Looper.getMainLooper()).post {
                                val eventBundle = Bundle()
                                eventBundle.putString("delete_account", "delete_account")
                                NeonessApplication.analyticsFirebaseEvent("delete_account", eventBundle)
                            }
                            deleteAccount(view.context)
                        }
                        SettingActionItem.HELP_CENTER -> {
                            // Each link row opens its URL first, then reports a row-specific key
                            // to both trackers.
                            redirectToNeonessWebsite(action)
                            eventTracking("parameters_helpcenter")
                            batchEvent("parameters_helpcenter")
                        }
                        SettingActionItem.TERM_CONDITION -> {
                            redirectToNeonessWebsite(action)
                            eventTracking("parameters_legal")
                            batchEvent("parameters_legal")
                        }
                        SettingActionItem.SUBMIT_BUG -> {
                            redirectToNeonessWebsite(action)
                            eventTracking("parameters_ideas")
                            batchEvent("parameters_ideas")
                        }
                        SettingActionItem.CONFIDENTIALITY -> {
                            redirectToNeonessWebsite(action)
                            eventTracking("parameters_confidentiality")
                            batchEvent("parameters_confidentiality")
                        }
                        SettingActionItem.NOTIFICATION -> {
                            eventTracking("parameters_notifications")
                            batchEvent("parameters_notifications")

                            // Builds an intent that opens this app's page in the system
                            // notification settings.
                            try {
                                val intent = Intent()

                                // Above API 25, the public settings action and the package extra
                                // are used.
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
                                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                    intent.putExtra(
                                        Settings.EXTRA_APP_PACKAGE,
                                        requireActivity().packageName
                                    )
                                } else {
                                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                    }
                                    // Older releases receive the package and uid as plain
                                    // string-keyed extras.
                                    intent.putExtra("app_package", requireActivity().packageName)
                                    intent.putExtra(
                                        "app_uid",
                                        requireActivity().applicationInfo.uid
                                    )
                                }

                                startActivity(intent)

                            } catch (e: Exception) {
                            }
                        }
                        else -> redirectToNeonessWebsite(action)
                    }
                }
                else -> {
                    // Every other action, member info included, opens the personal info screen.
                    // The tapped row's tvNotificationName text becomes its title, and the most
                    // visited club name is passed along as a navigation argument.
                    val name = view.findViewById<TextView>(R.id.tvNotificationName)
                    rvSetting.findNavController().navigate(
                        R.id.action_setting_fragment_to_personal_info_fragment,
                        bundleOf(
                            KEY_SETTING_TITLE to name.text,
                            "key_most_visited_club" to mostVisitedClubName
                        )
                    )
                    // Only the member info row is tracked. Other rows reaching this branch
                    // navigate without tracking.
                    if (action == SettingActionItem.MEMBER_INFO) {
                        eventTracking("parameters_infos")
                        batchEvent("parameters_infos")
                    }
                }
            }
        }

        // The guard keeps at most one decoration if this runs more than once on the same list.
        if (rvSetting.itemDecorationCount == 0) {
            rvSetting.addItemDecoration(SettingAdapter.SettingItemDecoration())
        }

        // Observed with viewLifecycleOwner so the observer is dropped with the view. The progress
        // bar lives in the activity layout and is looked up there, so a missing bar is just
        // skipped.
        viewModel.networkEvents.observe(viewLifecycleOwner, { networkEvent ->
            activity?.let { mainActivity ->
                if (networkEvent == NetworkEvent.Loading) {
                    // The bar is visible only while the event is Loading, and every other event
                    // hides it.
                    mainActivity.findViewById<ProgressBar>(R.id.settings_progress_bar)
                        ?.setVisibility(View.VISIBLE)
                } else {
                    mainActivity.findViewById<ProgressBar>(R.id.settings_progress_bar)
                        ?.setVisibility(View.GONE)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, so returning from the system notification settings refreshes the
        // stored flag and the switch.
        updateNotification()
        initAppBar()
        // Re-subscribed on each start, after the previous LiveData's observers are removed.
        subscribeNetworkConnectivity()
    }

    private fun updateNotification() {
        // Falls back to false when no activity is attached.
        val isNotificationEnabled = if (activity != null) {
            isNotificationEnabled(requireActivity())
        } else {
            false
        }
        (activity?.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)?.edit {
            putBoolean("is_notification_checked", isNotificationEnabled)
        })
        // Needs the view, so this must run after onViewCreated, as it does from onStart. The cast
        // expects the adapter set in onViewCreated.
        val rvSetting = requireView().findViewById<RecyclerView>(R.id.rvSetting)
        (rvSetting.adapter as SettingAdapter).updateNotificationSwitch()
    }

    /**
     * With any host other than SettingActivity, only the batch event is sent.
     */
    fun initAppBar() {
        (activity as? SettingActivity)?.let {
            // The club name is only overwritten when the extra is present, and otherwise keeps its
            // previous value.
            if (it.intent.hasExtra("key_most_visited_club")) {
                mostVisitedClubName = it.intent.getStringExtra(("key_most_visited_club"))!!
            }
            it.supportActionBar?.apply {
                title = it.getString(R.string.my_neoness_setting_title_label)
                // Removes the action bar icon, leaving only the title.
                setIcon(null)
            }
            // If the toolbar lookup returns null, the back icon is simply not set.
            it.findViewById<MaterialToolbar>(R.id.setting_toolbar)
                ?.setNavigationIcon(R.drawable.ic_back_grey)
        }
        // Sent every time the app bar is initialised, which happens on every onStart.
        batchEvent("parameters")
    }

    private fun screenTracking(screenkey: String) {
        NeonessApplication.analyticsFirebaseScreenTracking(screenkey)
    }

    fun eventTracking(key: String) {
        // Sends the key with an empty parameter list.
        NeonessApplication.analyticsFirebaseEvent(key, ArrayList<HashMap<String, String>>())
    }

    fun batchEvent(key: String) {
        NeonessApplication.trackingBatchEvent(key)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow is handled as a back press on the host activity.
            android.R.id.home -> {
                activity?.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Tracks the profiling tap, then launches ProfilingActivity with a flag marking settings as
     * the entry point.
     */
    private fun redirectToInitialProfilingMainView(context: Context) {
        eventTracking("parameters_profiling")
        batchEvent("parameters_profiling")
        val intent = Intent(context, ProfilingActivity::class.java)
        intent.putExtra("key_is_from_setting", true)
        settingsResult.launch(intent)
    }

    private fun redirectToNeonessWebsite(action: SettingActionItem) {
        // Maps the four link actions to URLs from string resources, and any other action to an
        // empty string.
        val url = when (action) {
            SettingActionItem.HELP_CENTER -> resources.getString(R.string.url_neoness_help_center_redirection)

            SettingActionItem.CONFIDENTIALITY -> resources.getString(R.string.url_neoness_mention_legales)

            SettingActionItem.TERM_CONDITION -> resources.getString(R.string.url_neoness_terms_condition_redirection)
            SettingActionItem.SUBMIT_BUG -> resources.getString(R.string.url_neoness_submit_bug_redirection)
            else -> {
                ""
            }
        }
        // The URL itself is reported as the click event before the view intent starts.
        NeonessApplication.analyticsFirebaseClickEvent(url)
        val settingsWeb = Intent(Intent.ACTION_VIEW)
        val myUri: Uri = Uri.parse(url)
        settingsWeb.data = myUri
        // startActivity throws ActivityNotFoundException if no installed app handles the URL.
        startActivity(settingsWeb)
    }

    /**
     * Used both by the logout row and by the OK button after a successful account deletion.
     */
    private fun disconnectAPP() {
        // The map belongs to an enum constant, so it lives as long as the process. Removing the
        // entry keyed 5 keeps it from carrying over to the next login.
        if (MyProfileTabAdapter.MyProfileTabChoice.MyPlanning.data.containsKey(5)) {
            MyProfileTabAdapter.MyProfileTabChoice.MyPlanning.data.remove(5)
        }
        eventTracking("parameters_deconnexion")
        batchEvent("parameters_deconnexion")
        (activity as? SettingActivity)?.let {
            // Tokens are removed before the authentication screen is started.
            it.authenticationViewModel.removeAllToken()
            Intent(it, AuthenticationActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK starts authentication in a fresh task, so back
                // cannot return to the signed-in screens.
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                )
                it.startActivity(this)
            }
            // Also finishes the settings activity. With a non-SettingActivity host, only the
            // tracking above happens.
            it.finish()
        }
    }

    /**
     * Deletion only starts after the user confirms. The view model callback reports success as a
     * Boolean, and a false result shows nothing.
     */
    private fun deleteAccount(context: Context) {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.alert_delete_account_title)
            .setMessage(R.string.alert_delete_account_description)
            .setCancelable(true)
            .setPositiveButton(R.string.yes_label) { _, _ ->
                viewModel.deleteAccount { deleteResult: Boolean ->
                    if (deleteResult) {
                        displayDeleteAccountSuccessAlert(context)
                    }
                }
            }
            .setNegativeButton(R.string.no_label, null)
            .create().show()
    }

    /**
     * Because the dialog is not cancelable, OK is the only way out, and it logs out through
     * disconnectAPP.
     */
    private fun displayDeleteAccountSuccessAlert(context: Context) {
        val content = TextView(context)
        content.text = context.getString(R.string.alert_delete_account_success_description)
        content.setPadding(context.dp(12))
        // Linkify turns URLs, emails and phone numbers in the message into link spans. The
        // LinkMovementMethod set below makes them respond to taps.
        Linkify.addLinks(content, Linkify.ALL)
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.app_name)
            .setView(content)
            .setCancelable(false)
            .setPositiveButton(R.string.ok_button) { _, _ -> disconnectAPP() }
            .create().show()

        content.movementMethod = LinkMovementMethod.getInstance()
    }

    // Reads the post-notification app op through reflection on AppOpsManager
    private fun isNotificationEnabled(activity: Activity): Boolean {
        // Stays false unless the reflective check completes, so any of the caught reflection
        // failures yields false.
        var notificationEnabled = false
        val mAppOps = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo: ApplicationInfo = activity.applicationInfo
        val pkg: String = activity.applicationContext.packageName
        val uid: Int = appInfo.uid

        try {
            // Class.forName on the class's own name yields AppOpsManager. The method is looked up
            // with its (int, int, String) signature.
            val appOpsClass = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = appOpsClass.getMethod(
                CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                String::class.java
            )
            // For a static field, Field.get ignores the receiver argument, so this simply reads
            // the op code.
            val opPostNotificationValue =
                appOpsClass.getDeclaredField(OP_POST_NOTIFICATION)[Int::class.java] as Int

            // Invoked on the system AppOpsManager with the op code, this app's uid and its package
            // name, returning an AppOpsManager mode.
            val invoke =
                checkOpNoThrowMethod.invoke(mAppOps, opPostNotificationValue, uid, pkg) as Int
            // Only MODE_ALLOWED counts as enabled, so any other mode gives false.
            notificationEnabled = invoke == AppOpsManager.MODE_ALLOWED
            return notificationEnabled
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return notificationEnabled
    }

    /**
     * Observed with the fragment as owner rather than viewLifecycleOwner, so observers last until
     * onDestroy; onStart replaces them each time.
     */
    private fun subscribeNetworkConnectivity() {
        // Without this, each onStart would add another live observer, and a lost connection could
        // launch NoNetworkActivity once per earlier LiveData.
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context
        ).also { networkCapabilityLiveData = it }
            .observe(this) { event ->
                when (event) {
                    // A lost connection opens NoNetworkActivity through the shared result
                    // launcher, so an OK result from it also triggers a user refetch.
                    NetworkCapabilityLiveData.Event.NoConnection -> {
                        val intent = Intent(activity, NoNetworkActivity::class.java)
                        settingsResult.launch(intent)
                    }
                    // A restored connection needs no action here.
                    NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    }
                }
            }
    }

    companion object {
        /**
         * Argument key for the title passed to the personal info screen.
         */
        const val KEY_SETTING_TITLE = "key_setting_title"
    }

}
