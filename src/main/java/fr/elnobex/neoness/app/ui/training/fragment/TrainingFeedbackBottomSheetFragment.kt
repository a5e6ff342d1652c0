/*
 * Collects the user's verdict on a finished training in a bottom sheet and either posts it to the
 * server through TrainingViewModel or stores it locally through OfflineViewModel, depending on
 * connectivity. Both view models come from the hosting TrainingResultsStatisticsActivity, which
 * must also supply the intent extras the sheet reads. Connectivity starts from an intent flag and
 * is then updated by a NetworkCapabilityLiveData observer, and every click handler checks that
 * shared flag at click time. Whichever path is taken, the result ends in goToRecapView, which
 * notifies the host listener and closes the sheet.
 */
package fr.elnobex.neoness.app.ui.training.fragment

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.training.TrainingResultsStatisticsActivity
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import fr.elnobex.neoness.app.viewmodel.TrainingViewModel
import fr.elnobex.neoness.data.database.scheme.TrainingDoneEntity
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import fr.elnobex.neoness.data.repository.OfflineRepository
import java.util.Calendar

//region TrainingFeedbackBottomSheetFragment
class TrainingFeedbackBottomSheetFragment : BottomSheetDialogFragment(), LifecycleObserver {

    var trainingId: Int = 0
    var duration: Int = 0

    /**
     * Resolved on first use, which is the hasExtra branch in onCreate or a click, and throws if
     * the host is not a TrainingResultsStatisticsActivity or the fragment is detached.
     */
    private val viewModel: TrainingViewModel by lazy {
        activity
            ?.let { it as? TrainingResultsStatisticsActivity }
            ?.viewModel ?: throw IllegalStateException("Activity is not attached")
    }

   internal val offlineViewModel: OfflineViewModel by lazy {
        activity
            ?.let { it as? TrainingResultsStatisticsActivity }
            ?.offlineViewModel ?: throw IllegalStateException("Activity is not attached")
    }

    /** IS NETWORK AVAILABLE **/
    var isNetworkAvailable = false
    /** IS NETWORK AVAILABLE **/

    private var listener: OnFeedbackSubmitListener? = null

    /**
     * The host activity implements this to learn whether the feedback was positive once it has
     * been sent or stored.
     */
    interface OnFeedbackSubmitListener {
        fun onFeedbackSubmitted(isLiked: Boolean)
    }

    // region FRAGMENT LIFECYCLE
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface is accepted, and the sheet then only
        // dismisses itself on submit.
        if (context is OnFeedbackSubmitListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)

        // The hasExtra check keeps getInt's default of 0 from overwriting the view model's id when
        // the extra is absent.
        if (activity?.intent != null && activity?.intent?.hasExtra("extra_key_activity_training_id") == true) {
            viewModel.trainingActivityId = activity?.intent?.extras?.getInt("extra_key_activity_training_id")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With cancel disabled, back presses and outside taps do not close the sheet, so it closes
        // only through the cancel button or a submitted answer.
        this.isCancelable = false
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_training_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // region GET DATA
        subscribeNetworkConnectivity(view.context)
        // The LiveData observer registered just above only receives events once the fragment is
        // started, so this intent value, defaulting to true, is used until the first connectivity
        // event replaces it.
        isNetworkAvailable = activity?.intent?.extras?.getBoolean("arg_network") ?: true
        trainingId = activity?.intent?.extras?.getInt("extra_key_training_id") ?: 0
        val timeSpent = activity?.intent?.extras?.getString("extra_key_total_spent_time")
        // The spent time is read as "m:s" or "h:m:s". For example, "1:05" gives 60 + 5 = 65
        // seconds and "1:02:03" gives 3600 + 120 + 3 = 3723 seconds; a missing extra or any other
        // number of parts leaves the duration at 0.
        val listTimeString: List<String>? = timeSpent?.split(":")
        var durationInSeconds = 0
        when (listTimeString?.size) {
            2 -> {
                val minute = listTimeString[0].toInt() * 60
                val sec = listTimeString[1].toInt()
                durationInSeconds = minute + sec
            }

            3 -> {
                val hr = listTimeString[0].toInt() * 60 * 60
                val minute = listTimeString[1].toInt() * 60
                val sec = listTimeString[2].toInt()
                durationInSeconds = hr + minute + sec
            }
        }
        // endregion

        // region LISTENERS
        view.findViewById<AppCompatTextView>(R.id.dialog_quit_training_positive_button).setOnClickListener {
            // The flag is read when the click happens, so a connectivity change after the view was
            // built still picks the right path.
            if(isNetworkAvailable) {
                // The trailing lambda is handed to postTrainingFeedback, which decides when to
                // invoke it, and it reports isLiked = true to the listener.
                viewModel.postTrainingFeedback(
                    trainingId = trainingId,
                    isGoodTraining = true,
                    comment = null,
                    duration = durationInSeconds
                ) { goToRecapView(isLiked = true) }
            }else{
                updateOffline(trainingId = trainingId, isGoodTraining = true, comment = null, durationInSeconds = durationInSeconds)
            }
        }

        // A negative answer does not submit anything yet; it swaps to the second panel, where the
        // reason buttons below send the feedback.
        view.findViewById<AppCompatTextView>(R.id.dialog_quit_training_negative_button).setOnClickListener {
            view.findViewById<ConstraintLayout>(R.id.layoutFeedbackFirstPopUp).visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.layoutFeedbackSecondPopUp).visibility = View.VISIBLE
        }

        // Closing here skips both the post and the listener call, so no feedback is recorded.
        view.findViewById<AppCompatTextView>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }

        // Each reason button sends isGoodTraining = false with a comment taken from string
        // resources, so the stored text follows the device language.
        view.findViewById<LinearLayoutCompat>(R.id.layoutDifficult).setOnClickListener {
            if(isNetworkAvailable) {
                viewModel.postTrainingFeedback(
                    trainingId = trainingId,
                    isGoodTraining = false,
                    comment = getString(R.string.training_feedback_comment_difficult),
                    duration = durationInSeconds
                ) { goToRecapView() }
            }else{
                updateOffline(trainingId = trainingId, isGoodTraining = false, comment = getString(R.string.training_feedback_comment_difficult), durationInSeconds = durationInSeconds)
            }
        }

        view.findViewById<LinearLayoutCompat>(R.id.layoutEasy).setOnClickListener {
            if(isNetworkAvailable) {
                viewModel.postTrainingFeedback(
                    trainingId = trainingId,
                    isGoodTraining = false,
                    comment = getString(R.string.training_feedback_comment_easy),
                    duration = durationInSeconds
                ) { goToRecapView() }
            }else{
                updateOffline(trainingId = trainingId, isGoodTraining = false, comment = getString(R.string.training_feedback_comment_easy), durationInSeconds = durationInSeconds)
            }
        }

        view.findViewById<LinearLayoutCompat>(R.id.layoutNotFun).setOnClickListener {
            if(isNetworkAvailable) {
                viewModel.postTrainingFeedback(
                    trainingId = trainingId,
                    isGoodTraining = false,
                    comment = getString(R.string.training_feedback_comment_boring),
                    duration = durationInSeconds
                ) { goToRecapView() }
            }else{
                updateOffline(trainingId = trainingId, isGoodTraining = false, comment = getString(R.string.training_feedback_comment_boring), durationInSeconds = durationInSeconds)
            }
        }

        // Same flow as the other reasons, with the generic "other" comment string.
        view.findViewById<AppCompatTextView>(R.id.other_comment_button).setOnClickListener {
            if(isNetworkAvailable) {
                viewModel.postTrainingFeedback(
                    trainingId = trainingId,
                    isGoodTraining = false,
                    comment = getString(R.string.training_feedback_comment_other),
                    duration = durationInSeconds
                ) { goToRecapView() }
            }else{
                updateOffline(trainingId = trainingId, isGoodTraining = false, comment = getString(R.string.training_feedback_comment_other), durationInSeconds = durationInSeconds)
            }
        }
        // endregion

    }
    // endregion

    private fun goToRecapView(isLiked: Boolean = false){
        // Notifies the listener before dismissing the sheet.
        listener?.onFeedbackSubmitted(isLiked)
        dismiss()
    }

    /**
     * The observer is bound to the fragment's lifecycle, and each event simply maps NoConnection
     * to false and ConnectionActive to true.
     */
    fun subscribeNetworkConnectivity(context: Context){
        NetworkCapabilityLiveData(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager, context).observe(
            this
        ) { event ->
            isNetworkAvailable = when (event) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                    false
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                    true
                }
            }
        }
    }

    /**
     * Method to store the feedback offline
     *
     * @param trainingId the current training
     * @param isGoodTraining true if the feedback is positive
     * @param comment the selected comment on the view
     * @param durationInSeconds the total time spent on the training, in seconds
     */
    private fun updateOffline(trainingId: Int, isGoodTraining: Boolean, comment: String? = null, durationInSeconds: Int){
        // The callback receives null when no done-training row exists yet for this id, which
        // selects between creating and updating.
        offlineViewModel.fetchDoneTrainingFromDatabase(trainingId){ trainingEntity ->
            val trainingDoneEntity = when (trainingEntity) {
                null -> {
                    // Create data local
                    val currentDateTime = OfflineRepository.dateAPIFormat.format(Calendar.getInstance().time)
                    // The positive or negative verdict is stored as 1 or 0 in the new entity.
                    TrainingDoneEntity(trainingId, currentDateTime, if(isGoodTraining) 1 else 0, comment, durationInSeconds.toLong())
                }
                else -> {
                    // Update existing
                    val currentDateTime = OfflineRepository.dateAPIFormat.format(Calendar.getInstance().time)
                    // The update branch changes date, comment and duration on the fetched object
                    // in place and hands that same object to the insert.
                    trainingEntity.date = currentDateTime
                    trainingEntity.comment = comment
                    trainingEntity.duration = durationInSeconds.toLong()
                    trainingEntity
                }
            }
            // The listener is called only after the insert has been requested, inside the fetch
            // callback.
            offlineViewModel.insertDoneTraining(trainingDoneEntity)
            // The offline path passes isGoodTraining on, so the listener receives the same
            // liked value as on the online path.
            goToRecapView(isLiked = isGoodTraining)
        }
    }
}
//endregion
