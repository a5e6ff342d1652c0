/*
 * Builds and shows the list of training destinations on the training screen as cards in a
 * RecyclerView. updateList picks the entries from the network flag, the optional live response and
 * the free-training flag. Each entry is a singleton of one of two sealed classes that supplies the
 * card's title, subtitle, image, background and navigation action id. Binding casts each row to
 * the sealed class for the current network mode and sets a click that either calls the live
 * callback or passes the action id to the navigation callback, then logs analytics for some
 * destinations. Decoration adds card spacing, and ItemViewHolder builds the card view in code.
 */
package fr.elnobex.neoness.app.ui.main.training.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.MainTrainingItemView
import fr.elnobex.neoness.app.view.MainTrainingResources
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.data.model.LiveResponse
import fr.elnobex.neoness.data.utility.CaseIterable

/**
 * The caller owns both callbacks: onTrainingNavigationChoiceClick receives the tapped card view
 * and the choice's action id, while neonessLiveClick takes no argument. isNetworkAvailable decides
 * at construction which sealed class the rows hold, so data and onBindViewHolder must agree with
 * it.
 */
class TrainingChoiceAdapter(
    private val onTrainingNavigationChoiceClick: (View, Int) -> Unit,
    private val neonessLiveClick: () -> Unit,
    private var isNetworkAvailable: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a response rebuilds the rows through updateList, which also reassigns data. A null
     * response falls back to the list without the live entry.
     */
    var liveResponse: LiveResponse? = null
        set(value) {
            field = value
            updateList()
            notifyDataSetChanged()
        }

    /**
     * Toggling this adds or removes FreeGroupTraining at the head of the online list. It has no
     * effect offline, because updateList does not read it in that branch.
     */
    var hasFreeTraining = false
        set(value) {
            field = value
            updateList()
            notifyDataSetChanged()
        }

    /**
     * These are the rows the adapter shows, and each assignment refreshes the whole list. Values
     * set here must be NavigationChoice when isNetworkAvailable is true and
     * NavigationChoiceOffline otherwise, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    var data: List<Any> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Property initializers and init blocks run in textual order, so data already holds its empty
     * default before updateList replaces it. If this block sat above data's declaration, its
     * result would be overwritten with an empty list. Here liveResponse is null and
     * hasFreeTraining is false, so an online adapter starts with 6 entries and an offline one with
     * 4.
     */
    init {
        updateList()
    }

    // The live training entry is only shown while a live is running and more are scheduled
    private fun updateList() {
        // Each call builds a fresh list and assigns it, instead of editing the list RecyclerView
        // is currently reading.
        val list = ArrayList<Any>()
        if (isNetworkAvailable) {
            liveResponse?.run {
                // Example: online with hasFreeTraining true, a current live and two upcoming lives
                // gives 8 entries, with LiveTraining at index 5. The same flags with no current
                // live, or with a null or empty upcoming list, give 7 entries.
                if (currentLive == null || upcomingLives.isNullOrEmpty()) {
                    if (hasFreeTraining) {
                        list.add(NavigationChoice.FreeGroupTraining)
                    }
                    list.add(NavigationChoice.Programs)
                    list.add(NavigationChoice.NeonessTraining)
                    list.add(NavigationChoice.MachineManual)
                    list.add(NavigationChoice.IndividualExercise)
                    list.add(NavigationChoice.MyFavorites)
                    list.add(NavigationChoice.MasterClass)
                } else {
                    if (hasFreeTraining) {
                        list.add(NavigationChoice.FreeGroupTraining)
                    }
                    list.add(NavigationChoice.Programs)
                    list.add(NavigationChoice.NeonessTraining)
                    list.add(NavigationChoice.MachineManual)
                    list.add(NavigationChoice.IndividualExercise)
                    list.add(NavigationChoice.LiveTraining)
                    list.add(NavigationChoice.MyFavorites)
                    list.add(NavigationChoice.MasterClass)
                }
            } ?: run {
                if (hasFreeTraining) {
                    list.add(NavigationChoice.FreeGroupTraining)
                }
                list.add(NavigationChoice.Programs)
                list.add(NavigationChoice.NeonessTraining)
                list.add(NavigationChoice.MachineManual)
                list.add(NavigationChoice.IndividualExercise)
                list.add(NavigationChoice.MyFavorites)
                list.add(NavigationChoice.MasterClass)
            }
        } else {
            // Offline mode keeps four entries and uses the offline sealed class, whose objects
            // reuse the online resources and action ids.
            list.add(NavigationChoiceOffline.NeonessTraining)
            list.add(NavigationChoiceOffline.MachineManual)
            list.add(NavigationChoiceOffline.IndividualExercise)
            list.add(NavigationChoiceOffline.MyFavorites)
        }

        data = list
    }

    /**
     * viewType is ignored because every row uses the same card view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder.createHolder(parent)

    override fun getItemCount() = data.size

    /**
     * This relies on createHolder having built a MainTrainingItemView. The isNetworkAvailable
     * branch decides which sealed class data[position] is cast to.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as MainTrainingItemView).apply {
            if (isNetworkAvailable) {
                val choice = data[position] as NavigationChoice
                bind(choice)
                // The listener is replaced on every bind, so a recycled card never keeps the
                // choice from its previous position.
                setOnClickListener {
                    // Objects compare by identity, so only the NeonessLive singleton takes the
                    // live callback, and every other choice passes its action id to navigation.
                    if (NavigationChoice.NeonessLive == choice) {
                        neonessLiveClick()
                    } else {
                        onTrainingNavigationChoiceClick(this, choice.actionId)
                    }
                    // Analytics runs after the callback and only for the ids listed here. Other
                    // destinations, such as Programs, MyFavorites or MasterClass, log nothing.
                    // Each event is sent with an empty parameter list.
                    when (choice.actionId) {
                        R.id.action_training_fragment_to_individual_exercise_fragment -> {
                            val dataMap = ArrayList<Map<String, String>>()
                            NeonessApplication.analyticsFirebaseEvent("training_exercices", dataMap)
                            NeonessApplication.trackingBatchEvent("training_exercices")
                        }
                        R.id.action_training_fragment_to_episod_bottom_sheet_dialog -> {
                            val dataMap = ArrayList<Map<String, String>>()
                            NeonessApplication.analyticsFirebaseEvent("training_episod", dataMap)
                            NeonessApplication.trackingBatchEvent("training_episod")
                        }
                        R.id.action_training_fragment_to_neoness_training_fragment -> {
                            val dataMap = ArrayList<Map<String, String>>()
                            NeonessApplication.analyticsFirebaseEvent("training_trainings", dataMap)
                            NeonessApplication.trackingBatchEvent("training_trainings")
                        }
                        R.id.action_training_fragment_to_machine_manual_fragment -> {
                            val dataMap = ArrayList<Map<String, String>>()
                            NeonessApplication.analyticsFirebaseEvent("training_machines", dataMap)
                            NeonessApplication.trackingBatchEvent("training_machines")
                        }
                    }
                }
            } else {
                // The flow matches the online branch minus the live check, since no offline choice
                // is NeonessLive.
                val choice = data[position] as NavigationChoiceOffline
                bind(choice)
                setOnClickListener {
                    onTrainingNavigationChoiceClick(this, choice.actionId)
                    // The event names match the online branch, so a shared destination logs the
                    // same event whatever the network state.
                    when (choice.actionId) {
                        R.id.action_training_fragment_to_individual_exercise_fragment -> {
                            val dataMap = ArrayList<Map<String, String>>()
                            NeonessApplication.analyticsFirebaseEvent("training_exercices", dataMap)
                            NeonessApplication.trackingBatchEvent("training_exercices")
                        }
                        R.id.action_training_fragment_to_episod_bottom_sheet_dialog -> {
                            val dataMap = ArrayList<Map<String, String>>()
                            NeonessApplication.analyticsFirebaseEvent("training_episod", dataMap)
                            NeonessApplication.trackingBatchEvent("training_episod")
                        }
                        R.id.action_training_fragment_to_neoness_training_fragment -> {
                            val dataMap = ArrayList<Map<String, String>>()
                            NeonessApplication.analyticsFirebaseEvent("training_trainings", dataMap)
                            NeonessApplication.trackingBatchEvent("training_trainings")
                        }
                        R.id.action_training_fragment_to_machine_manual_fragment -> {
                            val dataMap = ArrayList<Map<String, String>>()
                            NeonessApplication.analyticsFirebaseEvent("training_machines", dataMap)
                            NeonessApplication.trackingBatchEvent("training_machines")
                        }
                    }
                }
            }
        }
    }

    /**
     * Spacing for the training list: 16dp on both sides, 16dp above the first card, 72dp below the
     * last card and 8dp between cards on each side.
     */
    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // NO_POSITION (-1) comes back for a view not bound to an adapter position. It matches
            // neither the first nor the last check, so it gets the 8dp defaults.
            val position = parent.getChildAdapterPosition(view)

            // The elvis operator binds tighter than ==, so the bottom test compares position with
            // itemCount - 1, or with 0 when no adapter is attached. Example: with 6 items,
            // position 5 gets a 72dp bottom. A single item at position 0 gets both the 16dp top
            // and the 72dp bottom.
            outRect.set(
                view.dp(16),
                if (position == 0) view.dp(16) else view.dp(8),
                view.dp(16),
                if (position == parent.adapter?.itemCount?.minus(1) ?: 0) view.dp(72) else view.dp(8)
            )
        }
    }

    /**
     * The holder keeps no state of its own; MainTrainingItemView holds everything, and
     * onBindViewHolder sets it.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * Builds the card in code from the parent's context instead of inflating a layout.
             */
            internal fun createHolder(parent: ViewGroup) = ItemViewHolder(MainTrainingItemView(parent.context))
        }
    }

    /**
     * Online destinations. Each object supplies resources that MainTrainingItemView.bind turns
     * into a card, plus the action id forwarded on tap.
     */
    sealed class NavigationChoice : MainTrainingResources {
        object FreeGroupTraining : NavigationChoice() {
            override val titleRes = R.string.main_training_choice_free_training_title
            override val subtitleRes = R.string.main_training_choice_free_training_subtitle
            override val imageRes = R.drawable.ic_club
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_book_free_training_bottom_sheet_dialog
        }

        object Programs : NavigationChoice() {
            override val titleRes = R.string.main_training_choice_program_title
            override val subtitleRes = R.string.main_training_choice_program_subtitle
            override val imageRes = R.drawable.ic_plan
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_programs_activity
        }

        object NeonessTraining : NavigationChoice() {
            override val titleRes = R.string.main_training_choice_neoness_training_title
            override val subtitleRes = R.string.main_training_choice_neoness_training_subtitle
            override val imageRes = R.drawable.ic_training_training
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_neoness_training_fragment
        }

        object MachineManual : NavigationChoice() {
            override val titleRes = R.string.main_training_choice_machine_manual_title
            override val subtitleRes = R.string.main_training_choice_machine_manual_subtitle
            override val imageRes = R.drawable.ic_training_machine_manual
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_machine_manual_fragment
        }

        object IndividualExercise : NavigationChoice() {
            override val titleRes = R.string.main_training_choice_individual_training_title
            override val subtitleRes = R.string.main_training_choice_individual_training_subtitle
            override val imageRes = R.drawable.ic_training_exercises
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_individual_exercise_fragment
        }

        object LiveTraining : NavigationChoice() {
            override val titleRes = R.string.main_training_choice_live_training_title
            override val subtitleRes = R.string.main_training_choice_live_training_subtitle
            override val imageRes = R.drawable.ic_live
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_live_fragment
        }

        object MyFavorites : NavigationChoice() {
            override val titleRes = R.string.my_favorites_label
            override val subtitleRes = R.string.main_training_choice_my_favorites_subtitle
            override val imageRes = R.drawable.ic_favoris
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_my_training_exercise_favorites_activity
        }

        object MasterClass : NavigationChoice() {
            override val titleRes = R.string.main_training_choice_master_class_title
            override val subtitleRes = R.string.main_training_choice_master_class_sub_title
            override val imageRes = R.drawable.ic_training_master_class
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_master_class_bottom_sheet_dialog
        }

        /**
         * Its action id of 0 is never forwarded, because onBindViewHolder sends a tap on this
         * object to neonessLiveClick.
         */
        object NeonessLive : NavigationChoice() {
            override val actionId = 0
            override val titleRes = R.string.main_training_choice_neoness_live_title
            override val subtitleRes = R.string.main_training_choice_neoness_live_subtitle
            override val imageRes = R.drawable.ic_neoness_live_group_training_detail
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
        }

        /**
         * Lists all 9 cases. The first 8 follow the order in which updateList places them, and
         * NeonessLive comes last.
         */
        companion object :
            CaseIterable<NavigationChoice> {
            override val values: List<NavigationChoice> = mutableListOf(
                FreeGroupTraining,
                Programs,
                NeonessTraining,
                MachineManual,
                IndividualExercise,
                LiveTraining,
                MyFavorites,
                MasterClass,
                NeonessLive
            )
        }
    }

    /**
     * Offline versions of four online destinations, with the same resources and action ids. Being
     * a separate type lets the offline cast in onBindViewHolder reject an online choice.
     */
    sealed class NavigationChoiceOffline : MainTrainingResources {
        object NeonessTraining : NavigationChoiceOffline() {
            override val titleRes = R.string.main_training_choice_neoness_training_title
            override val subtitleRes = R.string.main_training_choice_neoness_training_subtitle
            override val imageRes = R.drawable.ic_training_training
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_neoness_training_fragment
        }

        object MachineManual : NavigationChoiceOffline() {
            override val titleRes = R.string.main_training_choice_machine_manual_title
            override val subtitleRes = R.string.main_training_choice_machine_manual_subtitle
            override val imageRes = R.drawable.ic_training_machine_manual
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_machine_manual_fragment
        }

        object IndividualExercise : NavigationChoiceOffline() {
            override val titleRes = R.string.main_training_choice_individual_training_title
            override val subtitleRes = R.string.main_training_choice_individual_training_subtitle
            override val imageRes = R.drawable.ic_training_exercises
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_individual_exercise_fragment
        }

        object MyFavorites : NavigationChoiceOffline() {
            override val titleRes = R.string.my_favorites_label
            override val subtitleRes = R.string.main_training_choice_my_favorites_subtitle
            override val imageRes = R.drawable.ic_favoris
            override val backgroundColor = MainTrainingItemView.BackgroundMode.WHITE
            override val actionId = R.id.action_training_fragment_to_my_training_exercise_favorites_activity
        }

        /**
         * Lists all 4 offline cases in the order updateList adds them.
         */
        companion object :
            CaseIterable<NavigationChoiceOffline> {
            override val values: List<NavigationChoiceOffline> =
                mutableListOf(
                    NeonessTraining,
                    MachineManual,
                    IndividualExercise,
                    MyFavorites
                )
        }
    }
}
