/*
 * Hosts the favourites screen: a navigation graph whose start destination, along with the
 * subtitle, is chosen from an int extra under KEY_FAVORITES_REQUEST, giving exercise, program or
 * training favourites. While open, it collects the signed-in customer's clubs into userClubs from
 * the user LiveData. Its toolbar offers back navigation and a settings screen. Leaving through
 * back returns RESULT_OK with isFavoriteUpdated and the same request type, so the caller can tell
 * which list was shown and whether it changed. Each resume logs a screen_view analytics event.
 */
package fr.elnobex.neoness.app.ui.favourites

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.appbar.MaterialToolbar
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.settings.SettingActivity
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.toClubEntity

class MyAllFavoritesActivity : AppCompatActivity() {
    /**
     * Built lazily on first access through its Factory and scoped to this activity.
     */
    internal val offlineViewModel: OfflineViewModel by lazy {
        ViewModelProvider(
            this,
            OfflineViewModel.Factory(this),
        )[OfflineViewModel::class.java]
    }

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(
            this,
            UserViewModel.Factory(this),
        )[UserViewModel::class.java]
    }
    /**
     * Starts false and is handed back to the caller in onBackPressed; it is public, so other code
     * can set it.
     */
    var isFavoriteUpdated = false
    /**
     * Filled asynchronously whenever the user LiveData emits, so it can still be empty right after
     * onCreate.
     */
    var userClubs = arrayListOf<ProfilingClub>()

    override fun onResume() {
        super.onResume()
        val params =
            Bundle().apply {
                // Category and subcategory labels sent with the screen_view event so this screen
                // is grouped under activities and favourites.
                putString("categorie", "Activités")
                putString("sous_categorie","Favoris")
            }
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        initAppBar()
        addUserClubs()
        // The container is cast to NavHostFragment, and the graph is inflated here so its start
        // destination can be changed before it is assigned.
        supportFragmentManager.findFragmentById(R.id.favorites_nav_host).let { fragment ->
            val navController = (fragment as NavHostFragment).navController
            val graph = navController.navInflater.inflate(R.navigation.nav_favorites)
            if (this.intent != null && this.intent.hasExtra(KEY_FAVORITES_REQUEST)) {
                // Values are checked in order: 1 opens exercises, 3 opens programs, and any other
                // value, such as 2, falls through to trainings.
                when (this.intent?.extras?.getInt(KEY_FAVORITES_REQUEST) == KEY_EXERCISES_FAVORITES) {
                    true -> {
                        this.findViewById<AppCompatTextView>(R.id.sub_title_text_view).text =
                            this.getString(R.string.my_profile_tab_favorite_exercise_header)
                        graph.setStartDestination(R.id.exercise_favorite_fragment)
                        // The graph is assigned only after setStartDestination, so navigation
                        // begins at the chosen list.
                        navController.graph = graph
                    }
                    false -> {
                        when (this.intent?.extras?.getInt(KEY_FAVORITES_REQUEST) == KEY_PROGRAM_FAVORITES) {
                            true -> {
                                this.findViewById<AppCompatTextView>(R.id.sub_title_text_view).text =
                                    this.getString(R.string.my_profile_tab_favorite_program_header)

                                graph.setStartDestination(R.id.program_favorites_fragment)
                                navController.graph = graph
                            }
                            false -> {
                                this.findViewById<AppCompatTextView>(R.id.sub_title_text_view).text =
                                    this.getString(R.string.my_profile_tab_favorite_training_header)
                                graph.setStartDestination(R.id.training_favorites_fragment)
                                navController.graph = graph
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initAppBar() {
        findViewById<MaterialToolbar>(R.id.favorites_toolbar).apply {
            setNavigationOnClickListener {
                onBackPressed()
            }
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.action_settings ->
                        {
                            val startDetailActivityIntent =
                                Intent(this@MyAllFavoritesActivity, SettingActivity::class.java)
                            // Opens settings for a result, using request code 100.
                            this@MyAllFavoritesActivity.startActivityForResult(
                                startDetailActivityIntent,
                                100,
                            )
                            // Returning true marks the settings item as handled; every other item
                            // falls through to false.
                            return@setOnMenuItemClickListener true
                        }
                }
                false
            }
        }
    }

    /**
     * The toolbar's navigation icon also calls this, so each exit through back returns a result
     * rather than just finishing.
     */
    override fun onBackPressed() {
        Intent().apply {
            putExtra(EXTRA_KEY_FAVORITE_UPDATED_IN_LIST, isFavoriteUpdated)
            // Echoes the request type from the launching intent, or null when that intent has no
            // extras.
            putExtra(KEY_FAVORITES_REQUEST, this@MyAllFavoritesActivity.intent?.extras?.getInt(KEY_FAVORITES_REQUEST))
            setResult(RESULT_OK, this)
            finish()
        }
    }

    private fun addUserClubs() {
        userClubs.clear()
        userViewModel.user.observe(this) {
            // Only customers add clubs; for other users, or when clubs is null, nothing is added.
            if (it.user?.isCustomer == true) {
                // Each club goes through toClubEntity and is then copied into a ProfilingClub with
                // its id, address, city, name and zip code.
                it.clubs?.let { clubs ->
                    clubs.toClubEntity().let { clubEntities ->
                        clubEntities.forEach { club ->
                            userClubs.add(
                                ProfilingClub(
                                    club.id,
                                    club.address,
                                    club.city,
                                    club.name,
                                    club.zipCode,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val KEY_FAVORITES_REQUEST = "key_favorites"
        /**
         * Values of the KEY_FAVORITES_REQUEST extra that choose which favourites list opens.
         */
        const val KEY_EXERCISES_FAVORITES = 1
        const val KEY_TRAINING_FAVORITES = 2
        const val KEY_PROGRAM_FAVORITES = 3
        const val REQUEST_CODE_SEE_ALL_FAVORITES = 1003
        const val EXTRA_KEY_FAVORITE_UPDATED_IN_LIST = "extra_key_favorite_updated_in_list"
        const val EXTRA_KEY_IS_FAVORITE = "extra_key_is_favorite"
    }
}
