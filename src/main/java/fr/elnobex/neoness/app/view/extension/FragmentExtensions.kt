/*
 * Fragment extensions that show the two satisfaction dialogs and a date picker as children of the
 * fragment, and run the Play in-app review. The review runs in two steps: iniReviewFlow asks the
 * ReviewManager for a ReviewInfo and, once that succeeds, hands it with the same manager to
 * callLaunchFlow. callLaunchFlow launches the dialog on the host activity and reports the outcome
 * to the OnLaunchFlowListener. Both steps stop silently when the fragment has no activity.
 */
package fr.elnobex.neoness.app.view.extension

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener

fun Fragment.showSatisfactionView(listener: UserSatisfactionFragment.OnSubmitListener) {
    val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
    val fragment = UserSatisfactionFragment.newInstance()
    fragment.listener = listener
    // Added with a tag but no container id, so the fragment is not placed in any layout slot and
    // can be found again by that tag.
    transaction.add(fragment, "UserSatisfactionFragment")
    // Commits even after the state was saved instead of throwing, accepting that the transaction
    // can be lost on restore.
    transaction.commitAllowingStateLoss()
}

fun Fragment.openNotSatisfiedView(listener: NotSatisfactionFragment.OnNonSatisfactionListener) {
    val fragment = NotSatisfactionFragment.newInstance()

    val transaction = childFragmentManager.beginTransaction()
    fragment.listener = listener
    transaction.add(fragment, "NotSatisfactionFragment")
    transaction.commitAllowingStateLoss()
}

@Suppress("DEPRECATION")
fun Fragment.iniReviewFlow(listener: OnLaunchFlowListener) {

    // When the fragment is not attached, nothing happens and the listener is never called.
    val context: Context = activity ?: return

    val manager: ReviewManager = ReviewManagerFactory.create(context)
    val request: Task<ReviewInfo> = manager.requestReviewFlow()
    // The listener hears only from callLaunchFlow, so a request that does not succeed ends here
    // without any callback.
    request.addOnCompleteListener { task: Task<ReviewInfo> ->
        if (task.isSuccessful) {
            // We got the ReviewInfo object
            val reviewInfo: ReviewInfo? = task.result
            callLaunchFlow(reviewInfo!!, manager, listener)
        }
    }
}

fun Fragment.callLaunchFlow(
    reviewInfo: ReviewInfo,
    manager: ReviewManager,
    listener: OnLaunchFlowListener
) {
    val activity = activity ?: return
    val flow: Task<Void>? = manager.launchReviewFlow(activity, reviewInfo)
    flow?.addOnCompleteListener { task ->
        // The flow has finished. The API does not indicate whether the user
        // reviewed or not, or even whether the review dialog was shown.
        if (task.isSuccessful) {
            Log.e("launchReviewFlow", "addOnCompleteListener ${task.result}")
            listener.onLaunchFlowSuccess(task)
        }
    }?.addOnFailureListener { e ->
        Log.e("launchReviewFlow", "addOnFailureListener ${e.message}")
        // This is the failure path of the same launch task, and the exception goes straight to the
        // listener.
        listener.onLaunchFlowFailed(e)
    }
}

fun Fragment.openCommonDatePicker(@StringRes title: Int, listener: (Long) -> Unit) {

    val builder = CalendarConstraints.Builder()

    // Empty constraints leave every date selectable, and the Long handed to listener is the
    // picker's selection in UTC milliseconds.
    val datePicker = MaterialDatePicker.Builder.datePicker()
        .setTheme(R.style.ThemeOverlay_Neoness_MaterialCalendar)
        .setTitleText(title)
        .setCalendarConstraints(builder.build())
        .build()

    datePicker.addOnPositiveButtonClickListener {
        listener.invoke(it)
    }

    // The picker is tagged with its own toString, so each shown instance gets its own tag.
    datePicker.show(childFragmentManager, datePicker.toString())
}
