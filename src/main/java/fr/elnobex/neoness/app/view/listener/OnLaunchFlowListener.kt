/*
 * Callback pair reporting whether a Play Core launch flow task succeeded or failed.
 */
package fr.elnobex.neoness.app.view.listener

import com.google.android.play.core.tasks.Task

interface OnLaunchFlowListener {
    fun onLaunchFlowSuccess(result: Task<Void>)
    fun onLaunchFlowFailed(exception : Exception)
}
