/*
 * Lets an activity show two satisfaction fragments and run the Play in-app review flow. Each
 * fragment helper adds its fragment by tag with no container, but only while the activity is not
 * finishing. iniReviewFlow asks for a ReviewInfo and passes it to callLaunchFlow only when that
 * request succeeds. callLaunchFlow then launches the review and reports success or failure to the
 * listener.
 */
package fr.elnobex.neoness.app.view.extension

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment
import fr.elnobex.neoness.app.ui.satisfaction.UserSatisfactionFragment
import fr.elnobex.neoness.app.view.listener.OnLaunchFlowListener

fun AppCompatActivity.showSatisfactionView(listener: UserSatisfactionFragment.OnSubmitListener) {
    if (!isFinishing)
        // commitAllowingStateLoss lets the transaction go through even after state was saved,
        // although the change may be lost on restore.
        supportFragmentManager.beginTransaction().run {
            add(UserSatisfactionFragment.newInstance().apply {
                this.listener = listener
            }, "UserSatisfactionFragment")
            commitAllowingStateLoss()
        }
}

fun AppCompatActivity.openNotSatisfiedView(listener: NotSatisfactionFragment.OnNonSatisfactionListener) {
    if (!isFinishing)
        supportFragmentManager.beginTransaction().run {
            add(NotSatisfactionFragment.newInstance().apply {
                this.listener = listener
            }, "NotSatisfactionFragment")
            commitAllowingStateLoss()
        }
}

fun AppCompatActivity.iniReviewFlow(listener: OnLaunchFlowListener) {
    val manager = ReviewManagerFactory.create(this)
    val request = manager.requestReviewFlow()
    // Here request and task are the same Task, so task.result is read only after success. A failed
    // request does nothing and never calls the listener.
    request.addOnCompleteListener { task ->
        if (request.isSuccessful) {
            callLaunchFlow(task.result, manager, listener)
        }
    }
}

fun AppCompatActivity.callLaunchFlow(reviewInfo: ReviewInfo, manager: ReviewManager, listener: OnLaunchFlowListener) {
    val flow = manager.launchReviewFlow(this, reviewInfo)
    // A completed flow that did not succeed falls through silently; failures reach the listener
    // only through the failure callback chained below.
    flow.addOnCompleteListener {
        if (it.isSuccessful) {
            Log.e("launchReviewFlow", "addOnCompleteListener ${it.result}")
            listener.onLaunchFlowSuccess(it)
        }
    }.addOnFailureListener {
        Log.e("launchReviewFlow", "addOnFailureListener ${it.message}")
        listener.onLaunchFlowFailed(it)
    }
}
