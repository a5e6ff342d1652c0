/*
 * Holds the resource ids a MainTrainingItemView binds; bind reads every property except actionId.
 */
package fr.elnobex.neoness.app.view

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

interface MainTrainingResources {
    @get:DrawableRes
    val imageRes: Int
    @get:StringRes
    val titleRes: Int
    @get:StringRes
    val subtitleRes: Int
    val backgroundColor: MainTrainingItemView.BackgroundMode
    @get:IdRes
    val actionId: Int
}
