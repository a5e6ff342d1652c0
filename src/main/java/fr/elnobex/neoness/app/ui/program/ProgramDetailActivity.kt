/*
 * Shows one program's details, lets the user start, stop, reset and favorite it, and keeps its
 * weekly schedule and indicator in step. The program comes from a parcelable extra and is drawn at
 * once. fetchProgram then replaces it and the views are redrawn. Every follow, stop or reset
 * callback also stores the returned program in `program` and re-runs the same init methods, so
 * that field is the state all views read. A satisfaction prompt may follow those actions, gated by
 * AppSatisfactionViewModel. Connectivity changes update the flag handed to the schedule pager and
 * the machine screen.
 */
package fr.elnobex.neoness.app.ui.program

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.google.android.play.core.tasks.Task
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.detail.machine.MachineDetailsActivity
import fr.elnobex.neoness.app.ui.detail.machine.adapter.MachineClubAdapter
import fr.elnobex.neoness.app.ui.detail.training.adapter.EquipmentAdapter
import fr.elnobex.neoness.app.ui.program.adapter.ProgramSchedulePager2Adapter
import fr.elnobex.neoness.app.ui.program.fragment.ProgramResetBottomSheetFragment
import fr.elnobex.neoness.app.ui.program.fragment.ProgramStopBottomSheetFragment
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.MainDifficultyIndicator
import fr.elnobex.neoness.app.view.ScrollingPagerIndicator
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.iniReviewFlow
import fr.elnobex.neoness.app.view.extension.makeIndicator
import fr.elnobex.neoness.app.view.extension.openNotSatisfiedView
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.extension.showSatisfactionView
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener
import fr.elnobex.neoness.app.viewmodel.AppSatisfactionViewModel
import fr.elnobex.neoness.app.viewmodel.ProgramViewModel
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Implements OnResetSubmitListener so a confirmed reset in ProgramResetBottomSheetFragment comes
 * back to onSubmitted. It is also registered as a LifecycleObserver on its own lifecycle in
 * onCreate.
 */
class ProgramDetailActivity : AppCompatActivity(), LifecycleObserver,
    ProgramResetBottomSheetFragment.OnResetSubmitListener {

    /**
     * Built lazily on first use. ViewModelProvider scopes it to this activity, so the same
     * instance survives configuration changes.
     */
    private val programViewModel by lazy {
        ViewModelProvider(this, ProgramViewModel.Factory(this))[ProgramViewModel::class.java]
    }

    /**
     * Both adapters are assigned in initClubsRecyclerView and initMachineRecyclerView. onCreate
     * calls those before updateUI writes their data; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var clubAdapter: MachineClubAdapter
    private lateinit var equipmentAdapter: EquipmentAdapter

    private var isProgramFollowed = false
    /**
     * Null until onCreate reads the extra. After that it is replaced by each non-null program
     * returned from fetch, start and stop callbacks.
     */
    private var program: Program? = null
    /**
     * Starts from the intent extra, then the connectivity observer updates it. It is read only
     * when the pager adapter is built and when a machine screen is opened, so the pages keep the
     * value they were built with.
     */
    private var isNetworkAvailable: Boolean = true

    private val satisfactionViewModel by lazy {
        ViewModelProvider(
            this,
            AppSatisfactionViewModel.Factory(this)
        )[AppSatisfactionViewModel::class.java]
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. A RESULT_OK reply rebuilds the week pager from the held
     * program.
     */
    val activityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                initProgramSchedule()
            }
        }

    /**
     * Runs after the reset sheet confirms. Resetting reuses startProgramToFollow, the call behind
     * the start buttons. The returned program is redrawn and the satisfaction prompt is tagged
     * "reset_program". Nothing happens when no program id is held.
     */
    override fun onSubmitted() {
        this.program?.id?.let {
            programViewModel.startProgramToFollow(it) {
                program = it
                isProgramFollowed = true
                initStartFollowProgram()
                initProgramSchedule()
                handleSatisfaction("reset_program")
            }
        }
    }

    /**
     * Sends a screen_view event with a category bundle on every resume, then one program event.
     * When the held program is null, the isCustomized check is not true, so eventTracking runs
     * with null id and name.
     */
    override fun onResume() {
        super.onResume()
        //firebase tracking
        val bundle = Bundle()
        bundle.putString("categorie", "Activit\u00e9s")
        bundle.putString(
            "sous_categorie",
            "Programmes"
        )
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
        if (program?.isCustomized == true) {
            //tracking
            NeonessApplication.analyticsFirebaseScreenTracking(
                "screen_program_OMG"
            )
        } else {
            eventTracking(
                program?.id, program?.name,
                "screen_program_detail", "program_detail"
            )
        }
    }

    /**
     * The order matters here. The layout is set before any findViewById. subscribeAppEvent runs
     * before fetchProgram so the Loading event shows the progress bar. Both adapters exist before
     * updateUI fills them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_program_detail)

        lifecycle.addObserver(this)

        program = intent.extras?.getParcelable<Program>(ARG_PROGRAM)
        Log.d("ProgramDetailActivity", "onCreate: ${program?.isCustomized}")
        // Bundle.getBoolean returns false for a missing key. The default true therefore applies
        // only when the intent carries no extras at all.
        isNetworkAvailable = intent.extras?.getBoolean("arg_network") ?: true
        subscribeAppEvent()

        initAppbar()
        initClubsRecyclerView()
        initMachineRecyclerView()

        initResetView()
        initStartFollowProgram()

        // Draws the extra's data immediately so the screen is filled while the fetch runs.
        program?.let { updateUI(it) }

        // A null fetch result leaves the extra-based views unchanged. A non-null one replaces
        // `program` and redraws the header, buttons and schedule.
        program?.id?.let {
            programViewModel.fetchProgram(it) {
                it?.let { program ->
                    this.program = program
                    updateUI(program)
                    initStartFollowProgram()
                    initProgramSchedule()
                }
            }
        }
    }

    /**
     * Sends each value as its own single-entry map, and the same list goes to both tracking calls.
     * A null id or name becomes the text "null" through Kotlin's nullable toString.
     */
    private fun eventTracking(
        integer: Int?,
        name: String?,
        fireBaseEvent: String,
        batchEvent: String
    ) {
        //firebase
        val listTrackerparam = mutableListOf<MutableMap<String, String>>()
        listTrackerparam.add(mutableMapOf("id" to integer.toString()))
        listTrackerparam.add(mutableMapOf("name" to name.toString()))
        NeonessApplication.analyticsFirebaseEvent(fireBaseEvent, listTrackerparam)
        NeonessApplication.trackingBatchEventwithData(batchEvent, listTrackerparam)
    }

    /**
     * Always finishes with RESULT_OK and the current favorite flag, so the caller can refresh its
     * list. The flag is false when no program is held.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("extra_key_is_favorite", program?.isFavorite ?: false)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Wires the four buttons and shows either the start pair or the stop pair. It is re-run after
     * each state change. setOnClickListener replaces the previous listener, so repeated calls do
     * not stack handlers.
     */
    private fun initStartFollowProgram() {
        findViewById<MaterialButton>(R.id.program_details_start_top_button).setOnClickListener {
            program?.id?.let {
                programViewModel.startProgramToFollow(it) {
                    program = it
                    isProgramFollowed = true
                    initStartFollowProgram()
                    initProgramSchedule()
                    // The held program is now the one returned by the start call. A customized
                    // program sends its own event instead of offering the satisfaction prompt.
                    if (program?.isCustomized == true) {
                        //tracking
                        NeonessApplication.analyticsFirebaseEvent("click_program_OMG_start")
                    } else {
                        handleSatisfaction("start_program")
                    }
                }
            }
            // Runs at click time, before the start callback, so it reports the program as it was
            // held before starting.
            program?.let { eventTracking(it.id, it.name, "click_start_program", "program") }
        }
        // Same behavior as the top start button. The layout offers both, and both stay in sync
        // through the visibility block below.
        findViewById<MaterialButton>(R.id.program_details_start_bottom_button).setOnClickListener {
            program?.id?.let {
                programViewModel.startProgramToFollow(it) {
                    program = it
                    isProgramFollowed = true
                    initStartFollowProgram()
                    initProgramSchedule()
                    if (program?.isCustomized == true) {
                        //tracking
                        NeonessApplication.analyticsFirebaseEvent("click_program_OMG_start")
                    } else {
                        handleSatisfaction("start_program")
                    }
                }
            }
            program?.let { eventTracking(it.id, it.name, "click_start_program", "program") }
        }
        findViewById<MaterialButton>(R.id.program_details_stop_top_button).setOnClickListener {
            showStopProgramDialog()
        }
        findViewById<MaterialButton>(R.id.program_details_stop_bottom_button).setOnClickListener {
            showStopProgramDialog()
        }

        // Stop program
        if (program?.isCurrent == true) {
            // A program that is currently followed shows only the stop buttons. The else branch
            // covers both false and null isCurrent, so with no program the start buttons are
            // shown.
            findViewById<MaterialButton>(R.id.program_details_stop_top_button).visibility =
                View.VISIBLE
            findViewById<MaterialButton>(R.id.program_details_stop_bottom_button).visibility =
                View.VISIBLE
            findViewById<MaterialButton>(R.id.program_details_start_top_button).visibility =
                View.GONE
            findViewById<MaterialButton>(R.id.program_details_start_bottom_button).visibility =
                View.GONE
        } else if (program?.isCurrent != true) {
            findViewById<MaterialButton>(R.id.program_details_start_top_button).visibility =
                View.VISIBLE
            findViewById<MaterialButton>(R.id.program_details_start_bottom_button).visibility =
                View.VISIBLE
            findViewById<MaterialButton>(R.id.program_details_stop_top_button).visibility =
                View.GONE
            findViewById<MaterialButton>(R.id.program_details_stop_bottom_button).visibility =
                View.GONE
        }
    }

    /**
     * Opens a confirmation sheet. Stopping happens only when the user confirms there.
     */
    private fun showStopProgramDialog() {
        val fragment = ProgramStopBottomSheetFragment.newInstance()
        fragment.setListener(object : ProgramStopBottomSheetFragment.OnStopListener {
            override fun onStopped() {
                program?.id?.let {
                    // A null result from stopFollowingProgram leaves the screen unchanged.
                    // Otherwise the returned program is stored and the header, schedule and
                    // buttons are redrawn in that order.
                    programViewModel.stopFollowingProgram(it) {
                        it?.let { program ->
                            this@ProgramDetailActivity.program = program
                            updateUI(program)
                            initProgramSchedule()
                            initStartFollowProgram()
                            handleSatisfaction("cancel_program")
                        }
                    }
                }
                // Runs right after the stop request is issued, not in its callback, so it tracks
                // the program as held before stopping.
                this@ProgramDetailActivity.program?.let {
                    eventTracking(it.id, it.name, "click_abandon_program", "abandon_program")
                }
            }
        })
        fragment.show(supportFragmentManager, "ProgramStopBottomSheetFragment")
    }

    private fun initResetView() {
        val resetTextView = findViewById<AppCompatTextView>(R.id.program_schedule_reset_text_view)

        val text = SpannableString(getString(R.string.program_schedule_reset_label))
        val underlineSpan = UnderlineSpan()
        // Underlines the whole label, from 0 to its length, with no span flags.
        text.setSpan(underlineSpan, 0, text.length, 0)
        resetTextView.text = text

        resetTextView.setOnClickListener {
            // A new sheet is shown on each click, under a fixed tag.
            ProgramResetBottomSheetFragment().show(
                supportFragmentManager,
                "ProgramResetBottomSheetFragment"
            )
        }
        // INVISIBLE rather than GONE, so the label keeps its layout space when the program is not
        // followed.
        resetTextView.visibility = if (program?.isCurrent == true) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Builds a fresh adapter on every call, so pages reflect the held program and the current
     * network flag. A null week count gives zero pages, and a null current week is passed as 0.
     */
    private fun initProgramSchedule() {
        val viewPager = findViewById<ViewPager2>(R.id.program_detail_view_pager)
        viewPager.adapter = ProgramSchedulePager2Adapter(
            this,
            program?.numberOfWeek ?: 0,
            program?.id,
            program?.isCurrent == true,
            true,
            program?.currentWeek ?: 0,
            isNetworkAvailable
        )

        val linearLayout = findViewById<LinearLayout>(R.id.program_detail_indicator_view)
        // Builds the indicator row from the week count. Each returned image, when not null, jumps
        // the pager to its own index when clicked.
        val arrayOfImages = linearLayout.makeIndicator(program?.numberOfWeek ?: 0, true)
        arrayOfImages.forEachIndexed { index: Int, imageView: ImageView? ->
            imageView?.setOnClickListener {
                findViewById<ViewPager2>(R.id.program_detail_view_pager).setCurrentItem(index)
            }
        }

        // Converts the 1-based current week to a page index: week 3 gives index 2. A null week
        // counts as 1 and gives index 0. A week of 0 gives -1, which matches no dash.
        val currentWeekIndex = (program?.currentWeek ?: 1) - 1
        // For a followed program, dashes before the current week are completed, the current one is
        // green and later ones are default. For example, 4 weeks with current week 2 gives
        // completed, green, default, default.
        if (program?.isCurrent == true) {
            arrayOfImages.forEachIndexed { index, imageView ->
                when {
                    index < currentWeekIndex -> {
                        imageView?.setImageResource(R.drawable.dash_completed)
                    }
                    index == currentWeekIndex -> {
                        imageView?.setImageResource(R.drawable.dash_selected_green)
                    }
                    else -> {
                        imageView?.setImageResource(R.drawable.dash_default)
                    }
                }
            }
        } else {
            // For a program that is not followed, only the current week's dash is marked selected.
            arrayOfImages.forEachIndexed { index, imageView ->
                if (index == currentWeekIndex) {
                    imageView?.setImageResource(R.drawable.dash_selected)
                } else {
                    imageView?.setImageResource(R.drawable.dash_default)
                }
            }
        }

        findViewById<ViewPager2>(R.id.program_detail_view_pager).setCurrentItem(currentWeekIndex)

        // Only writes the label when the indicator row has at least one dash. A null week count is
        // shown as 1.
        if (arrayOfImages.isNotEmpty()) {
            val tvSchedule = findViewById<AppCompatTextView>(R.id.program_schedule_week_text_view)
            // The label starts at the page selected above. A page change then rewrites it with
            // the new position.
            tvSchedule.text = getString(
                R.string.program_schedule_week_label, viewPager.currentItem + 1,
                program?.numberOfWeek ?: 1
            )
        }

        findViewById<ViewPager2>(R.id.program_detail_view_pager).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // For a followed program, every dash up to and including the current week
                    // turns completed, and the rest turn default. Then the shown page is marked:
                    // green if it is the current week, selected if it is later. Example: current
                    // index 1, 4 weeks, page 3 gives completed, completed, default, selected.
                    if (program?.isCurrent == true) {
                        for (i in arrayOfImages.indices) {
                            if (i <= currentWeekIndex) {
                                arrayOfImages[i]?.setImageResource(R.drawable.dash_completed)
                            } else {
                                arrayOfImages[i]?.setImageResource(R.drawable.dash_default)
                            }
                        }
                        if (position > currentWeekIndex) {
                            arrayOfImages[position]?.setImageResource(R.drawable.dash_selected)
                        } else if (position == currentWeekIndex) {
                            arrayOfImages[position]?.setImageResource(R.drawable.dash_selected_green)
                        }
                    } else {
                        // For a program that is not followed, the highlight simply follows the
                        // page shown.
                        for (i in arrayOfImages.indices) {
                            if (i == position) {
                                arrayOfImages[i]?.setImageResource(R.drawable.dash_selected)
                            } else {
                                arrayOfImages[i]?.setImageResource(R.drawable.dash_default)
                            }
                        }
                    }

                    if (arrayOfImages.isNotEmpty()) {
                        val tvSchedule =
                            findViewById<AppCompatTextView>(R.id.program_schedule_week_text_view)
                        tvSchedule.text = getString(
                            R.string.program_schedule_week_label, position + 1,
                            program?.numberOfWeek ?: 1
                        )
                    }
                }
            }
        )
    }

    /**
     * Fills the header and detail sections from the given program. Each chip group is cleared
     * first, so redrawing after a fetch or stop does not duplicate chips. The three chip loops
     * differ only in their source list, and the body-zone chips use the Main text appearance.
     */
    private fun updateUI(mainProgram: Program) {
        findViewById<AppCompatTextView>(R.id.program_details_name).text = mainProgram.name
        findViewById<AppCompatTextView>(R.id.program_details_description).text =
            mainProgram.description

        // Skips the image load while the activity is finishing, so Glide is not given a load tied
        // to a closing activity.
        if (!isFinishing) {
            GlideApp.with(this)
                .load(mainProgram.coverPicture)
                .into(findViewById<AppCompatImageView>(R.id.program_details_image_view))
        }

        // Disciplines
        val disciplineChipGroup =
            findViewById<ChipGroup>(R.id.program_details_discipline_chip_group)
        disciplineChipGroup.removeAllViews()
        mainProgram.sports?.let { it ->
            it.forEach {
                val chip = Chip(disciplineChipGroup.context)
                // Each chip is full-content wide with a fixed height of chip.dp(40).
                chip.layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, chip.dp(
                            40
                        )
                    )
                chip.setChipDrawable(ChipDrawable.createFromResource(
                    chip.context,
                    R.xml.chip_main_exercise_body_zone
                ))
                chip.setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
                chip.text = it.name
                disciplineChipGroup.addView(chip)
            }
        }

        // Objectives
        val objectiveChipGroup =
            findViewById<ChipGroup>(R.id.program_details_objective_chip_group)
        objectiveChipGroup.removeAllViews()
        mainProgram.goals?.let { it ->
            it.forEach {
                val chip = Chip(objectiveChipGroup.context)
                chip.layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, chip.dp(
                            40
                        )
                    )
                chip.setChipDrawable(ChipDrawable.createFromResource(
                    chip.context,
                    R.xml.chip_main_exercise_body_zone
                ))
                chip.setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
                chip.text = it.name
                objectiveChipGroup.addView(chip)
            }
        }

        // Body parts
        val bodyPartsChipGroup =
            findViewById<ChipGroup>(R.id.program_details_body_parts_chip_group)
        bodyPartsChipGroup.removeAllViews()

        mainProgram.bodyZones?.let { it ->
            it.forEach {
                val chip = Chip(bodyPartsChipGroup.context)
                chip.layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, chip.dp(
                            40
                        )
                    )
                chip.setChipDrawable(ChipDrawable.createFromResource(
                    chip.context,
                    R.xml.chip_main_exercise_body_zone
                ))
                chip.setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                chip.text = it.name
                bodyPartsChipGroup.addView(chip)
            }
        }
        (mainProgram.level)?.let {
            findViewById<LinearLayoutCompat>(R.id.program_details_level_row).visibility =
                View.VISIBLE
            findViewById<MainDifficultyIndicator>(R.id.program_details_level_text_indicator)
                .apply {
                    level = it
                    strokeColor =
                        getCompatColor(R.color.primaryColor)
                }
        }

        // Clubs and machines
        mainProgram.clubs?.let {
            // The club list is replaced only when it is not null. A null or empty list hides the
            // recycler and count label just below instead.
            clubAdapter.data = it
        }

        if (mainProgram.clubs.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.program_details_club_recycler_view).visibility =
                View.GONE
            findViewById<AppCompatTextView>(R.id.program_details_club_count_label).visibility =
                View.GONE
        } else {
            findViewById<RecyclerView>(R.id.program_details_club_recycler_view).visibility =
                View.VISIBLE
            findViewById<AppCompatTextView>(R.id.program_details_club_count_label).visibility =
                View.VISIBLE
        }
        // The count text comes from clubCount, which falls back to 0, not from the size of the
        // club list.
        findViewById<AppCompatTextView>(R.id.program_details_club_count_label).text = getString(
            R.string.exercise_details_club_count, mainProgram.clubCount ?: 0
        )

        if (mainProgram.machines.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.program_details_equipment_recycler_view).visibility =
                View.GONE
        } else {
            findViewById<RecyclerView>(R.id.program_details_equipment_recycler_view).visibility =
                View.VISIBLE
        }

        val equipmentChip = findViewById<Chip>(R.id.program_details_equipment_chip)
        // Answers no when the machine list is null or empty, and yes otherwise.
        equipmentChip.text = if (mainProgram.machines.isNullOrEmpty())
            getString(R.string.no_label) else
            getString(R.string.yes_label)

        mainProgram.machines?.let {
            equipmentAdapter.data = it
            // The fling listener is cleared and the scrolling indicator attached only when there
            // are two or more machines. With one machine or none, no indicator is attached here.
            if (it.size > 1) {
                findViewById<RecyclerView>(R.id.program_details_equipment_recycler_view).onFlingListener =
                    null
                findViewById<ScrollingPagerIndicator>(R.id.program_details_equipment_recycler_view_indicator).attachToRecyclerView(
                    findViewById<RecyclerView>(R.id.program_details_equipment_recycler_view),
                    0
                )
            }
        }

        // Favorite
        updateFavoriteIcon()

        findViewById<AppCompatImageView>(R.id.program_favorite_icon).setOnClickListener {
            // The favorite click is tracked only when the program is not yet a favorite.
            if (!(program ?: mainProgram).isFavorite) {
                //tracking
                NeonessApplication.analyticsFirebaseEvent(
                    "click_program_favorite",
                    mutableListOf<MutableMap<String, String>>().also {
                        it.add(
                            mutableMapOf(
                                "id" to mainProgram.id.toString()
                            )
                        )
                    }
                )
            }
            // Uses the held program when there is one, else the program being drawn. On a true
            // result, the local favorite flag flips, for example false to true. The icon is then
            // redrawn, and onBackPressed will report the new value.
            programViewModel.addOrRemoveFavoriteProgram(program ?: mainProgram) {
                if (it) {
                    program?.apply {
                        program?.isFavorite = !(program?.isFavorite ?: false)
                    }

                    updateFavoriteIcon()
                    handleSatisfaction("add_training_favorite")
                }
            }
        }
    }

    /**
     * The toolbar becomes the action bar. Its navigation click goes through onBackPressed, so the
     * favorite result is set as with the system back. The title is cleared so the default title is
     * not shown.
     */
    private fun initAppbar() {
        setSupportActionBar(findViewById(R.id.program_details_toolbar))
        findViewById<MaterialToolbar>(R.id.program_details_toolbar)?.setNavigationIcon(R.drawable.ic_arrow_black_back)
        findViewById<MaterialToolbar>(R.id.program_details_toolbar).setNavigationOnClickListener {
            this.onBackPressed()
        }
        title = null


        // verticalOffset runs from 0 when expanded to minus totalScrollRange when collapsed. With
        // a range of 400 and an offset of -200, value is 0.5×255 = 127.5, which rounds to 128. The
        // tint is then gray (127,127,127), going from white when expanded to black when collapsed.
        findViewById<AppBarLayout>(R.id.program_details_app_bar).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                appBarLayout.findViewById<MaterialToolbar>(R.id.program_details_toolbar)?.navigationIcon?.apply {
                    // Darken the back arrow as the app bar collapses
                    val value =
                        (abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange * 255).roundToInt()
                    setTint(Color.argb(255, 255 - value, 255 - value, 255 - value))

                    // The sum is 0 only when fully collapsed. Only then does the collapsing
                    // toolbar show the program name; otherwise it shows an empty title.
                    if (appBarLayout.totalScrollRange + verticalOffset == 0) {
                        findViewById<CollapsingToolbarLayout>(R.id.program_details_collapsing_toolbar).title = program?.name
                    } else {
                        findViewById<CollapsingToolbarLayout>(R.id.program_details_collapsing_toolbar).title = ""
                    }
                }
            }
        )
    }

    private fun initClubsRecyclerView() {
        findViewById<RecyclerView>(R.id.program_details_club_recycler_view).apply {
            clubAdapter = MachineClubAdapter()
            adapter = clubAdapter
            // The decoration is added only when none is present, so it is never added twice.
            if (itemDecorationCount == 0) {
                addItemDecoration(MachineClubAdapter.ItemDecoration())
            }
        }
    }

    private fun initMachineRecyclerView() {
        // A machine click opens its detail screen with the machine id and the network flag as held
        // at click time. The listener's second argument is ignored.
        equipmentAdapter = EquipmentAdapter(
            listener = { machine, _ ->
                val intent = Intent(this, MachineDetailsActivity::class.java).apply {
                    putExtra("extra_key_machine_id", machine.id)
                    putExtra("arg_network", isNetworkAvailable)
                }
                startActivity(intent)
            }
        )
        findViewById<RecyclerView>(R.id.program_details_equipment_recycler_view).apply {
            adapter = equipmentAdapter
        }
    }

    private fun subscribeAppEvent() {
        // Tied to this activity's lifecycle. Loading shows the progress bar and Success hides it.
        // Error hides it and shows a toast unless the message is one of the three generic ones
        // listed.
        programViewModel.networkEvent.observe(this) {
            when (it) {
                is NetworkEvent.Loading -> {
                    findViewById<ProgressBar>(R.id.program_details_progress_bar).visibility =
                        View.VISIBLE
                }
                is NetworkEvent.Success -> {
                    findViewById<ProgressBar>(R.id.program_details_progress_bar).visibility =
                        View.GONE
                }
                is NetworkEvent.Error -> {
                    findViewById<ProgressBar>(R.id.program_details_progress_bar).visibility =
                        View.GONE
                    if (it.res != R.string.api_error_data_empty_generic_message
                        && it.res != R.string.api_error_generic_message
                        && it.res != R.string.network_error_message)
                        Toast.makeText(this, it.res, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-subscribes on every start. subscribeNetworkConnectivity drops the previous LiveData's
        // observers first.
        subscribeNetworkConnectivity()
    }

    /**
     * Keeps the last connectivity LiveData so its observers can be removed before a new one is
     * created.
     */
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity() {
        networkCapabilityLiveData?.removeObservers(this)
        // The `when` has no else branch, so NoConnection and ConnectionActive are the only events.
        // They map to false and true.
        NetworkCapabilityLiveData(
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            this
        ).also { networkCapabilityLiveData = it }.observe(this) {
            isNetworkAvailable = when (it) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    true
                }
            }
        }
    }

    /*
    * ----------------- Satisfaction -----------------
    */

    @JvmName("satisfactionViewModelOf")
    private fun getSatisfactionViewModel() = satisfactionViewModel
    /**
     * Prompts only while isAppRated is false and compareVersionCode() returns true. If the user
     * chose "not yet" before, the prompt also needs notYetDifference and saves the current date.
     * If not, it is shown directly. With isRateNotYet true and notYetDifference false, nothing is
     * shown.
     */
    private fun handleSatisfaction(source: String) {
        // Display satisfaction if no rate
        if (!getSatisfactionViewModel().isAppRated &&
            getSatisfactionViewModel().compareVersionCode()
        ) {
            // Display satisfaction if yet difference
            if (getSatisfactionViewModel().isRateNotYet &&
                getSatisfactionViewModel().notYetDifference
            ) {
                getSatisfactionViewModel().saveCurrentDate()
                handleSatisfactionView(source)
            } else if (!getSatisfactionViewModel().isRateNotYet) {
                handleSatisfactionView(source)
            }
        }
    }

    /**
     * Each of the three answers is tracked with the source passed to handleSatisfaction.
     */
    private fun handleSatisfactionView(source: String) {
        showSatisfactionView(object : UserSatisfactionFragment.OnSubmitListener {
            override fun onPositiveClicked() {
                launchReviewFlow()
                eventTracking(source, "click_store_ranking_satisfied", "store_ranking_satisfied")
            }

            override fun onNegativeClicked() {
                // A negative answer stores the current version code and marks the app unrated
                // before opening the not-satisfied view. That view's suggestion callback does
                // nothing.
                getSatisfactionViewModel().setCurrentVersionCode()
                getSatisfactionViewModel().setAppRated(false)
                openNotSatisfiedView(
                    object : NotSatisfactionFragment.OnNonSatisfactionListener {
                        override fun onMoreSuggestion() {
                        }
                    }
                )
                eventTracking(
                    source,
                    "click_store_ranking_unsatisfied",
                    "store_ranking_unsatisfied"
                )
            }

            override fun onCancelClicked() {
                // Cancelling sets the "not yet" flag and saves the date. Later prompts are then
                // checked against notYetDifference in handleSatisfaction.
                getSatisfactionViewModel().setRateNotYet(true)
                getSatisfactionViewModel().saveCurrentDate()
                eventTracking(
                    source,
                    "click_store_ranking_undecided",
                    "store_ranking_undecided"
                )
            }
        })
    }

    /**
     * A successful launch marks the app rated, so handleSatisfaction stops prompting. A failure
     * shows the exception message as a toast.
     */
    private fun launchReviewFlow() {
        iniReviewFlow(object : OnLaunchFlowListener {
            override fun onLaunchFlowSuccess(result: Task<Void>) {
                Log.e("result", result.isSuccessful.toString() + "")
                Log.e("result", result.isComplete.toString() + "")
                getSatisfactionViewModel().setAppRated(true)
            }

            override fun onLaunchFlowFailed(exception: Exception) {
                Toast.makeText(this@ProgramDetailActivity, exception.message, Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Sends the prompt's source as a single-entry map to both tracking calls.
     */
    private fun eventTracking(source: String, firebaseTag: String, batchTag: String) {
        NeonessApplication.analyticsFirebaseEvent(firebaseTag, mutableListOf(mutableMapOf("source" to source)))
        NeonessApplication.trackingBatchEventwithData(batchTag, mutableListOf(mutableMapOf("source" to source)))
    }

    /**
     * Reads the held program, not the one passed to updateUI. With no program held, the inactive
     * icon is shown.
     */
    private fun updateFavoriteIcon() {
        when {
            program?.isFavorite == true -> {
                findViewById<AppCompatImageView>(R.id.program_favorite_icon)
                    .setImageResource(R.drawable.ic_favorite_active)
            }
            else -> {
                findViewById<AppCompatImageView>(R.id.program_favorite_icon)
                    .setImageResource(R.drawable.ic_favorite_inactive)
            }
        }
    }


    companion object {
        /**
         * Key under which callers put the Program parcelable that onCreate reads.
         */
        const val ARG_PROGRAM = "arg_program"
    }
}
