/*
 * Runs the profiling navigation flow. It sets up the toolbar, fills the shared
 * ProfilingViewModel's selected level and clubs from its user data, and turns network events into
 * progress-bar changes and toasts. The KEY_IS_FROM_SETTING launch extra switches the mode: a close
 * icon that asks for confirmation before finishing and a hidden "later" item, or a back icon and a
 * visible "later" item that opens the skip sheet. isViewFromSetting is read from the intent before
 * the icon is set, and onCreateOptionsMenu relies on it too.
 */
package fr.elnobex.neoness.app.ui.profiling

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont
import fr.elnobex.neoness.app.viewmodel.ProfilingViewModel
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.toClubEntity
import fr.elnobex.neoness.data.network.common.NetworkEvent
import java.util.Locale

class ProfilingActivity : AppCompatActivity() {

    companion object {
        /**
         * Boolean intent extra read in onCreate; when it is absent the activity keeps the
         * non-settings behaviour.
         */
        const val KEY_IS_FROM_SETTING = "key_is_from_setting"
    }

    /**
     * Captured once in onCreate from the nav controller; nothing shown here updates it after later
     * navigation.
     */
    var currentDestination: NavDestination? = null

    private var isViewFromSetting = false

    /**
     * Built on first access with a factory that receives this activity; ViewModelProvider keys it
     * to this activity's ViewModelStore.
     */
    val profilingViewModel: ProfilingViewModel by lazy {
        ViewModelProvider(this, ProfilingViewModel.Factory(this)).get(ProfilingViewModel::class.java)
    }

    /**
     * The getter repeats the lookup on each access, and the cast throws if the layout has no
     * NavHostFragment with that id.
     */
    private val navHostFragment
        get() = supportFragmentManager.findFragmentById(R.id.profiling_nav_host) as NavHostFragment

    private val navController
        get() = navHostFragment.navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profiling)

        setSupportActionBar(findViewById<Toolbar>(R.id.profiling_toolbar))

        profilingViewModel.user.observe(
            this@ProfilingActivity, Observer {
                // Only a positive level overwrites selectedLevel, so a missing or zero level keeps
                // the current selection.
                it.user?.level?.level?.let {
                    if (it > 0) {
                        profilingViewModel.selectedLevel = it
                    }
                }

                // Customers get clubs from the user payload itself, while other users need a
                // separate fetchUserClubs request whose callback adds them.
                if (it.user?.isCustomer == true) {
                    val listclubs = it.clubs?.toClubEntity()
                    if (null != listclubs) {
                        for (club in listclubs) {
                            // A club whose id is already in selectedClubs is skipped, so repeated
                            // emissions of user do not add duplicates.
                            val userClub = profilingViewModel.selectedClubs.toList()
                                .find { (id) -> id == club.id }
                            if (null == userClub) {
                                // Only the id and name are known here, so the other three fields
                                // are empty strings.
                                profilingViewModel.selectedClubs.add(ProfilingClub(club.id, "", "", club.name, ""))
                            }
                        }
                    }

                } else {
                    profilingViewModel.fetchUserClubs {
                        Log.d("non customer clubs", "${it?.size}")
                        // A null or empty result leaves selectedClubs unchanged.
                        if (!it.isNullOrEmpty()) {
                            val clubs = it.toClubEntity()
                            for (club in clubs) {
                                if (profilingViewModel.selectedClubs.toList().none { (id) -> id == club.id })
                                    profilingViewModel.selectedClubs.add(ProfilingClub(club.id, "", "", club.name, ""))
                            }
                        }
                    }
                }
            }
        )
        intent?.run {
            if (hasExtra(KEY_IS_FROM_SETTING)) {
                isViewFromSetting = getBooleanExtra(KEY_IS_FROM_SETTING, false)
            }
        }

        navController.navigatorProvider
        currentDestination = navHostFragment.navController.currentDestination

        // Every branch calls updateActionBarIcon, which picks the close or back icon from
        // isViewFromSetting itself.
        if (!isViewFromSetting) {
            updateActionBarIcon()
        } else {
            when (currentDestination?.id) {
                R.id.goals_fragment -> {
                    updateActionBarIcon()
                }

                else -> {
                    updateActionBarIcon()
                }
            }
        }


        findViewById<Toolbar>(R.id.profiling_toolbar).setNavigationOnClickListener {
            handleHomeIcon()
        }

        // A null title keeps the activity label off the toolbar.
        title = null

        profilingViewModel.networkEvents.observe(this, Observer {
            when (it) {
                NetworkEvent.Success -> {
                    // Success, Error and ApiMessage all hide the progress bar; only Loading shows
                    // it.
                    findViewById<ProgressBar>(R.id.profiling_progress_bar)?.visibility = View.GONE
                }
                NetworkEvent.Loading -> {
                    findViewById<ProgressBar>(R.id.profiling_progress_bar)?.visibility = View.VISIBLE
                }
                is NetworkEvent.Error -> {
                    findViewById<ProgressBar>(R.id.profiling_progress_bar)?.visibility = View.GONE
                    when (it.res) {
                        // exempt errors for empty data or generic messages from showing here
                        R.string.api_error_data_empty_generic_message,
                        R.string.api_error_generic_message,
                        R.string.network_error_message -> {}
                        else -> Toast.makeText(this@ProfilingActivity, it.res, Toast.LENGTH_SHORT).show()
                    }
                }
                is NetworkEvent.ApiMessage -> {
                    findViewById<ProgressBar>(R.id.profiling_progress_bar)?.visibility = View.GONE
                    // Server messages are always toasted, unlike Error, where generic and network
                    // messages are muted.
                    Toast.makeText(this@ProfilingActivity, it.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * For example, isViewFromSetting = true gives ic_close_grey and false gives ic_back_grey.
     */
    fun updateActionBarIcon() {
        if (isViewFromSetting) {
            findViewById<Toolbar>(R.id.profiling_toolbar).setNavigationIcon(R.drawable.ic_close_grey)
        } else {
            findViewById<Toolbar>(R.id.profiling_toolbar).setNavigationIcon(R.drawable.ic_back_grey)
        }
    }

    private fun handleHomeIcon() {
        if (isViewFromSetting) {
            openDialogSetting()
        } else {
            // Calls super.onBackPressed directly, so the toolbar back acts like the system back of
            // the base class.
            super.onBackPressed()
        }
    }

    /**
     * OK finishes the activity, and Cancel only dismisses the dialog.
     */
    private fun openDialogSetting() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.my_neoness_setting_quit_dialog_message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                finish()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_login_profiling, menu)
        val item = menu.findItem(R.id.menu_later)
        item?.actionView?.run {
            if (this is AppCompatTextView) {
                // The label is upper-cased with the device's default locale.
                text = getString(R.string.later_label).toUpperCase(Locale.getDefault())
                typeface = context.getCompatFont(R.font.gilroy_bold)
                setTextColor(context.getCompatColor(R.color.brownish_grey))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                // setPadding takes raw pixels, so the spacing is not scaled by screen density.
                setPadding(4, 4, 32, 4)
                setOnClickListener {
                    // Tapping "later" opens the skip-profiling bottom sheet through the nav graph.
                    navController.navigate(R.id.skip_profiling_bottom_sheet_fragment)
                }

            }
        }
        // Hidden in settings mode, so "later" is only offered in the first-time flow.
        item?.isVisible = !isViewFromSetting

        // Returns the base class result after the menu has been inflated and styled.
        return super.onCreateOptionsMenu(menu)
    }
}
