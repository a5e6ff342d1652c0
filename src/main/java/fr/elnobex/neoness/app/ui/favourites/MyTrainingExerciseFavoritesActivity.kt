/*
 * Shows up to five favourite exercises, trainings and programs in one list and keeps that list in
 * step with changes made here, in detail screens and in the see-all screen. onCreate builds the
 * adapter with click callbacks, reads the network flag from the launching intent and runs the
 * three fetches, each of which replaces its category in the adapter and then toggles between the
 * list and the no-result text. Every detail or see-all screen is started through a result
 * launcher, and the callback uses the remembered selection to delete an item that came back
 * unfavourited or to refetch one category. isNetworkAvailable is shared by all of these paths: it
 * picks remote or local data, is passed on as arg_network and changes only through connectivity
 * events. Unfavouriting online goes through the view models and may then open the satisfaction
 * prompt, while offline it writes a local favourite entity.
 */
package fr.elnobex.neoness.app.ui.favourites

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.play.core.tasks.Task
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.exercise.ExerciseDetailsActivity
import fr.elnobex.neoness.app.ui.detail.training.TrainingDetailsActivity
import fr.elnobex.neoness.app.ui.favourites.adapter.MyTrainingExerciseFavoritesAdapter
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import fr.elnobex.neoness.app.ui.program.ProgramDetailActivity
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.ExerciseViewModel
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.ProgramViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent
import androidx.activity.result.ActivityResult

/**
 * Also serves as the adapter's exercise listener, so exercise taps and heart taps arrive in
 * onExerciseClicked and onExerciseFavoriteClicked.
 */
class MyTrainingExerciseFavoritesActivity: AppCompatActivity(), LifecycleObserver, IndividualExerciseAdapter.ExerciseListener {

    /**
     * Runs on every return to the foreground, so both screen events are sent again each time the
     * user comes back from a detail screen.
     */
    override fun onResume() {
        super.onResume()
        val map = Bundle()
        map.putString("categorie", "Activités")
        map.putString("sous_categorie", "Favoris")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", map)
        NeonessApplication.analyticsFirebaseScreenTracking("screen_favorites")
    }

    /**
     * Assigned in onCreate before any fetch or result callback can use it; touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var trainingExerciseFavoritesAdapter: MyTrainingExerciseFavoritesAdapter
    /**
     * Each view model is created on first access through its factory and, through
     * ViewModelProvider, stays the same instance for this activity.
     */
    val trainingViewModel: TrainingViewModel by lazy {
        ViewModelProvider(this, TrainingViewModel.Factory(this)).get(TrainingViewModel::class.java)
    }
    private val exerciseViewModel: ExerciseViewModel by lazy {
        ViewModelProvider(this, ExerciseViewModel.Factory(this)).get(ExerciseViewModel::class.java)
    }
    private val programViewModel: ProgramViewModel by lazy {
        ViewModelProvider(this, ProgramViewModel.Factory(this)).get(ProgramViewModel::class.java)
    }
    val offlineViewModel: OfflineViewModel by lazy {
        ViewModelProvider(this, OfflineViewModel.Factory(this)).get(OfflineViewModel::class.java)
    }

    //region propriety for satisfaction
    private val satisfactionViewModel: AppSatisfactionViewModel by lazy {
        ViewModelProvider(this, AppSatisfactionViewModel.Factory(this)).get(AppSatisfactionViewModel::class.java)
    }
    //endregion

    private var selectedExercisePosition = -1
    /**
     * The selected fields record which item opened a detail screen, so the matching result
     * callback knows what to remove once that screen finishes.
     */
    private var selectedTrainingPosition = -1
    private var selectedExercise: MinimalExercise? = null
    private var selectedTraining: MinimalTraining? = null
    private var selectedProgram: Program? = null

    /**
     * Starts true, is replaced by the intent's arg_network in onCreate and then only flips on
     * connectivity events; it chooses remote or local fetches and is forwarded to every screen
     * launched from here.
     */
    private var isNetworkAvailable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_training_exercise_favorites)
        initToolBar()
        // A deep link skips this screen's list and opens the see-all screen at once, with
        // key_favorites 2 for trainings, 1 for exercises and 3 for programs, matching the ids
        // favoritesResult handles.
        if (intent != null && intent.hasExtra("argument_deep_link")){
            val uri = intent?.extras?.getString("argument_deep_link")
            if (uri != null && uri.contains("neoness://favorites/trainings")) {
                val intent = Intent(this, MyAllFavoritesActivity::class.java)
                intent.putExtra("key_favorites", 2)
                // At this point isNetworkAvailable still has its initial true, because the intent
                // flag is only read further down.
                intent.putExtra("arg_network", isNetworkAvailable)
                favoritesResult.launch(intent)
            } else if (uri != null && uri.contains("neoness://favorites/exercises")) {
                val intent = Intent(this, MyAllFavoritesActivity::class.java)
                intent.putExtra("key_favorites", 1)
                intent.putExtra("arg_network", isNetworkAvailable)
                intent.putExtra("arg_network", isNetworkAvailable)
                favoritesResult.launch(intent)
            } else if (uri != null && uri.contains("neoness://favorites/programs")) {
                val intent = Intent(this, MyAllFavoritesActivity::class.java)
                intent.putExtra("key_favorites", 3)
                intent.putExtra("arg_network", isNetworkAvailable)
                intent.putExtra("arg_network", isNetworkAvailable)
                favoritesResult.launch(intent)
            }
        }
        lifecycle.addObserver(this)
        val recyclerView = findViewById<RecyclerView>(R.id.favorites_recycler_view)
        // Each adapter callback receives an item and its position; for programs the position is
        // ignored.
        trainingExerciseFavoritesAdapter = MyTrainingExerciseFavoritesAdapter(
            programsClickListener = { program, _ ->
                selectedProgram = program
                programResult.launch(Intent(this, ProgramDetailActivity::class.java).apply {
                    putExtra("arg_program", program)
                    putExtra("arg_network", isNetworkAvailable)
                })
            },
            trainingClickListener = { minimalTraining, position ->
                selectedTraining = minimalTraining
                selectedTrainingPosition = position
                trainingResult.launch(Intent(recyclerView.context, TrainingDetailsActivity::class.java).apply {
                    putExtra("arg_network", isNetworkAvailable)
                    putExtra("extra_key_training_id", minimalTraining.id)
                    putExtra("key_from_my_favorites", true)
                })
            },
            trainingFavoriteListener = { minimalTraining, _ ->
                if (isNetworkAvailable) {
                    // Online, the view model toggles the favourite remotely and the callback gets
                    // true on success; only then is the row removed and the rating prompt
                    // considered.
                    trainingViewModel.addOrRemoveFavoriteTraining(minimalTraining) {
                        if (it) {
                            trainingExerciseFavoritesAdapter.deleteTraining(minimalTraining)
                            handleSatisfaction("add_training_favorite")
                        }
                    }
                } else{
                    // Offline, the change is kept as a local entity of type 2 (trainings), storing
                    // the inverse of the item's current flag, so a favourite training is saved as
                    // not favourite, and the row is removed immediately.
                    offlineViewModel.fetchFavoriteFromDatabase(minimalTraining.id, 2){ favoriteEntity ->
                        val updatedEntity = if (favoriteEntity != null){
                            favoriteEntity.isFavorite = !minimalTraining.isFavorite
                            favoriteEntity
                        } else{
                            OfflineFavoriteEntity(0, minimalTraining.id, 2, !minimalTraining.isFavorite)
                        }
                        offlineViewModel.insertOrUpdateFavoriteEntity(updatedEntity)
                        trainingExerciseFavoritesAdapter.deleteTraining(minimalTraining)
                    }
                }
            },
            exerciseListener = this,
            onSeeAllFavoritesClickListener = { itemId ->
                val intent = Intent(recyclerView.context, MyAllFavoritesActivity::class.java)
                intent.putExtra("key_favorites", itemId)
                intent.putExtra("arg_network", isNetworkAvailable)
                favoritesResult.launch(intent)
            }
        )
        recyclerView.adapter = trainingExerciseFavoritesAdapter
        subscribeNetworkState()
        // Bundle.getBoolean returns false for a missing key, so an intent that has extras but no
        // arg_network, such as a deep link carrying only argument_deep_link, starts in offline
        // mode; an intent without extras starts online.
        val isNetWorkAvailableArg = if (intent.extras != null) intent.extras!!.getBoolean("arg_network") else true
        isNetworkAvailable = isNetWorkAvailableArg
        // Each fetch replaces only its own category, so the three can complete in any order.
        subscribeFavoriteExercises(isNetworkAvailable)
        subscribeFavoriteTrainings(isNetworkAvailable)
        subscribeFavoritePrograms(isNetworkAvailable)
    }

    /**
     * Uses the toolbar as the action bar with a back arrow and clears the default title so only
     * the collapsing layout shows one.
     */
    private fun initToolBar() {
        setSupportActionBar(findViewById(R.id.favorites_tool_bar))
        findViewById<MaterialToolbar>(R.id.favorites_tool_bar).setNavigationIcon(R.drawable.ic_arrow_back)
        findViewById<MaterialToolbar>(R.id.favorites_tool_bar)
            .setNavigationOnClickListener { onBackPressed() }
        title = null
        // Adding ToolbarTitle animation on ScrollOffsetChanged
        findViewById<AppBarLayout>(R.id.app_bar_layout)
            .addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener {
                // Cached on the first offset callback, since totalScrollRange is only known after
                // layout; -1 means not measured yet.
                var scrollRange = -1

                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    if (scrollRange == -1) {
                        scrollRange = findViewById<AppBarLayout>(R.id.app_bar_layout).totalScrollRange
                    }
                    // verticalOffset runs from 0 when expanded down to minus scrollRange when
                    // fully collapsed, so the title appears only in the fully collapsed state,
                    // e.g. range 300 and offset -300.
                    if (scrollRange + verticalOffset == 0) {
                        findViewById<CollapsingToolbarLayout>(R.id.favorites_collapsing_toolbar)?.title = getString(
                            R.string.my_exercise_training_favorites_label)
                    } else {
                        findViewById<CollapsingToolbarLayout>(R.id.favorites_collapsing_toolbar)?.title = ""
                    }

                    // The header image fades in proportion to how far the bar has scrolled: with
                    // range 300 and offset -150 the alpha is 1 - 150/300 = 0.5, and it reaches 0
                    // when collapsed.
                    findViewById<AppCompatImageView>(R.id.favorites_image_view).alpha = 1 - (((if (verticalOffset >= 0) 1 else -1)
                            * verticalOffset).toFloat() / scrollRange.toFloat())
                }
            })
    }

    /**
     * A null result leaves the adapter's current programs and the visibility state unchanged.
     */
    private fun subscribeFavoritePrograms(isNetworkAvailable: Boolean){
        programViewModel.fetchFavoriteProgram(isNetworkAvailable) { favoritePrograms ->
            if (favoritePrograms != null) {
                // Only the first five are kept; the full list is reached through the see-all
                // callback, which opens MyAllFavoritesActivity.
                trainingExerciseFavoritesAdapter.programs = favoritePrograms.take(5).toMutableList()
                handleResultView()
            }
        }
    }

    private fun subscribeFavoriteTrainings(isNetworkAvailable: Boolean){
        trainingViewModel.fetchFavoriteTrainings(isNetworkAvailable) { favoriteTrainings ->
            if (favoriteTrainings != null) {
                trainingExerciseFavoritesAdapter.trainings = favoriteTrainings.take(5).toMutableList()
                handleResultView()
            }
        }
    }

    private fun subscribeFavoriteExercises(isNetworkAvailable: Boolean){
        exerciseViewModel.fetchFavoriteExercises(isNetworkAvailable) { favoriteExercises ->
            if (favoriteExercises != null) {
                trainingExerciseFavoritesAdapter.exercises = favoriteExercises.take(5).toMutableList()
                handleResultView()
            }
        }
    }

    /**
     * Decides from the adapter's total item count over all categories, so the no-result text shows
     * only when exercises, trainings and programs are all empty.
     */
    private fun handleResultView() {
        if (trainingExerciseFavoritesAdapter.itemCount > 0) {
            findViewById<RecyclerView>(R.id.favorites_recycler_view).visibility  = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility = View.GONE
        }
        else {
            // display text
            findViewById<RecyclerView>(R.id.favorites_recycler_view).visibility  = View.GONE
            findViewById<AppCompatTextView>(R.id.no_result_text_view).visibility = View.VISIBLE
        }
    }

    private fun subscribeNetworkState() {
        // Programs have no network-state observer, so the progress bar follows only exercise and
        // training requests.
        exerciseViewModel.networkStates.observe(this, Observer { handleApiResponse(it) })
        trainingViewModel.networkStates.observe(this, Observer { handleApiResponse(it) })
    }

    /**
     * An error carrying one of the three listed generic messages just refreshes the list or
     * no-result state, while any other error message is also shown as a toast.
     */
    private fun handleApiResponse(it: NetworkEvent) {
        when (it) {
            is NetworkEvent.Loading -> findViewById<ProgressBar>(R.id.my_favorites_progress_bar).visibility = View.VISIBLE
            is NetworkEvent.Success -> {
                handleResultView()
                findViewById<ProgressBar>(R.id.my_favorites_progress_bar).visibility = View.GONE
            }
            is NetworkEvent.Error -> {
                findViewById<ProgressBar>(R.id.my_favorites_progress_bar).visibility = View.GONE
                when (it.res) {
                    R.string.api_error_data_empty_generic_message, R.string.api_error_generic_message, R.string.network_error_message -> {
                        handleResultView()
                    }
                    else -> {
                        Toast.makeText(this, it.res, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * onStart runs every time the activity becomes visible, so the connectivity subscription is
     * rebuilt each time.
     */
    override fun onStart() {
        super.onStart()
        subscribeNetworkConnectivity()
    }

    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity() {
        // Detaches the observer of the previous live data before creating a new one; without this,
        // every restart would add another observer and refetch repeatedly on each connectivity
        // change.
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            this).also { networkCapabilityLiveData = it }.observe(this, { event ->
            when (event) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    // Refetches only on a real transition: a NoConnection event while already
                    // offline, or ConnectionActive while already online, changes nothing.
                    if (isNetworkAvailable){
                        subscribeFavoriteTrainings(false)
                        subscribeFavoriteExercises(false)
                        subscribeFavoritePrograms(false)
                    }
                    isNetworkAvailable = false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    if (!isNetworkAvailable){
                        subscribeFavoriteTrainings(true)
                        subscribeFavoriteExercises(true)
                        subscribeFavoritePrograms(true)
                    }
                    isNetworkAvailable = true
                }
            }
        })
    }

    /**
     * Launchers are registered as fields because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val exerciseResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // When result data is present but has no extra, getBooleanExtra yields false and the
            // item is deleted; the remembered item's own flag is used only when the result has no
            // data at all.
            val isFavorite = result.data?.getBooleanExtra("extra_key_is_favorite", false)
                ?: selectedExercise?.isFavorite ?: false
            if (!isFavorite) {
                trainingExerciseFavoritesAdapter.deleteExercise(selectedExercise!!)
            }
        }
    }

    /**
     * The same rule applies to trainings: a RESULT_OK with isFavorite false removes the training
     * that opened the details screen.
     */
    private val trainingResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val isFavorite = result.data?.getBooleanExtra("extra_key_is_favorite", false)
                ?: selectedTraining?.isFavorite ?: false
            if (!isFavorite) {
                trainingExerciseFavoritesAdapter.deleteTraining(selectedTraining!!)
            }
        }
    }

    /**
     * Drops the program that opened ProgramDetailActivity when the returned favourite flag is
     * false.
     */
    private val programResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val isFavorite = result.data?.getBooleanExtra("extra_key_is_favorite", false)
                    ?: selectedTraining?.isFavorite ?: false
            if (!isFavorite) {
                trainingExerciseFavoritesAdapter.deleteProgram(selectedProgram!!)
            }
        }
    }

    /**
     * The see-all screen reports whether any favourite changed and which category it showed; only
     * that category is refetched, using the current network state.
     */
    private val favoritesResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Both values default when data or extras are absent, so a result without data
            // triggers no refetch.
            val isUpdatedFavoriteInList = result.data?.getBooleanExtra("extra_key_favorite_updated_in_list", false) ?: false
            val itemID = result.data?.getIntExtra("key_favorites", -1) ?: -1
            if (isUpdatedFavoriteInList){
                when(itemID){
                    1 -> {
                        subscribeFavoriteExercises(isNetworkAvailable)
                    }
                    2 -> {
                        subscribeFavoriteTrainings(isNetworkAvailable)
                    }
                    3 -> {
                        subscribeFavoritePrograms(isNetworkAvailable)
                    }
                }
            }
        }
    }

    /**
     * The index is recorded but the details screen only receives the exercise id and the network
     * flag.
     */
    override fun onExerciseClicked(minimalExercise: MinimalExercise, index: Int, isLocked: Boolean) {
        selectedExercise = minimalExercise
        selectedExercisePosition = index
        exerciseResult.launch(Intent(this, ExerciseDetailsActivity::class.java).apply {
            putExtra("arg_network", isNetworkAvailable)
            putExtra("extra_key_exercise_id", minimalExercise.id)
        })
    }
    /**
     * Mirrors the training favourite toggle, with local entity type 1 for exercises; isLocked is
     * not used here.
     */
    override fun onExerciseFavoriteClicked(minimalExercise: MinimalExercise, index: Int, isLocked: Boolean) {
        if (isNetworkAvailable){
            exerciseViewModel.addOrRemoveFavoriteExercise(minimalExercise) {
                if (it){
                    trainingExerciseFavoritesAdapter.deleteExercise(minimalExercise)
                    handleSatisfaction("add_exercise_favorite")
                }
            }
        } else{
            offlineViewModel.fetchFavoriteFromDatabase(minimalExercise.id, 1){ favoriteEntity ->
                val updatedEntity = if (favoriteEntity != null){
                    favoriteEntity.isFavorite = !minimalExercise.isFavorite
                    favoriteEntity
                } else{
                    OfflineFavoriteEntity(0, minimalExercise.id, 1, !minimalExercise.isFavorite)
                }
                offlineViewModel.insertOrUpdateFavoriteEntity(updatedEntity)
                trainingExerciseFavoritesAdapter.deleteExercise(minimalExercise)
            }
        }
    }

    /**
     * The prompt needs both an unrated app and a true compareVersionCode; if the user earlier
     * chose not yet, it also needs notYetDifference, and the date is saved again before showing.
     */
    private fun handleSatisfaction(source: String) {
        if (!satisfactionViewModel.isAppRated && satisfactionViewModel.compareVersionCode()){
            if (!satisfactionViewModel.isRateNotYet) {
                handleSatisfactionView(source)
            } else{
                if (satisfactionViewModel.notYetDifference){
                    satisfactionViewModel.saveCurrentDate()
                    handleSatisfactionView(source)
                }
            }
        }
    }


    /**
     * Each answer sends the same source with its own Firebase and batch tags, so events can be
     * grouped by what triggered the prompt.
     */
    private fun handleSatisfactionView(source: String){
        showSatisfactionView(object : UserSatisfactionFragment.OnSubmitListener{
            override fun onPositiveClicked() {
                launchReviewFlow()
                eventTracking(source,"click_store_ranking_satisfied",
                    "store_ranking_satisfied")
            }
            override fun onNegativeClicked() {
                // A negative answer stores the current version code and leaves the app marked
                // unrated before opening the not-satisfied view.
                satisfactionViewModel.setCurrentVersionCode()
                satisfactionViewModel.isAppRated = false
                openNotSatisfiedView(object : NotSatisfactionFragment.OnNonSatisfactionListener {
                        override fun onMoreSuggestion() {
                            // not needed
                        }
                    })
                eventTracking(source,"click_store_ranking_unsatisfied",
                    "store_ranking_unsatisfied")
            }
            override fun onCancelClicked() {
                // Cancelling marks the prompt as not yet and stores today's date, which
                // handleSatisfaction later checks through notYetDifference.
                satisfactionViewModel.isRateNotYet = true
                satisfactionViewModel.saveCurrentDate()
                eventTracking(source,"click_store_ranking_undecided",
                    "store_ranking_undecided")
            }
        })
    }

    /**
     * Starts the review flow through the extension helper; the app is marked rated whenever the
     * launch callback succeeds, whatever the task's isSuccessful value.
     */
    private fun launchReviewFlow(){
        iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", "" + result.isSuccessful)
                Log.e("result", "" + result.isComplete)
                satisfactionViewModel.isAppRated = true
            }

            override fun onLaunchFlowFailed(exception: Exception) {
                // A failed launch only shows the exception message and leaves the rating state as
                // it was.
                Toast.makeText(this@MyTrainingExerciseFavoritesActivity, exception.message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Builds two separate single-entry lists with the same source value and sends one to each
     * analytics call.
     */
    private fun eventTracking(source: String, firebaseTag: String, batchTag: String){
        val categoryTrackingList = ArrayList<MutableMap<String, String>>()
        categoryTrackingList.add(mutableMapOf(Pair("source", source)))
        NeonessApplication.analyticsFirebaseEvent(firebaseTag, categoryTrackingList)
        val batchCategoryTracking = ArrayList<MutableMap<String, String>>()
        batchCategoryTracking.add(mutableMapOf(Pair("source", source)))
        NeonessApplication.trackingBatchEventwithData(batchTag, batchCategoryTracking)
    }
}
