package fr.elnobex.neoness.app.ui.training

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment

import fr.elnobex.neoness.R

/**
 * Stand-alone host of the training catalogue (NeonessTrainingFragment), reached from the main
 * shortcut sheet (nav destination neoness_training_activity). The fragment is the start
 * destination of its own graph, since it checks its nav destination, and it sets up the
 * training_toolbar as this activity's action bar. The intent extras (arg_network,
 * argument_deep_link, argument_home_training) become the fragment's arguments.
 */
class NeonessTrainingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neoness_training)
        setSupportActionBar(findViewById(R.id.training_toolbar))

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.neoness_training_nav_host) as NavHostFragment
        navHostFragment.navController.setGraph(R.navigation.nav_neoness_training, intent.extras)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
