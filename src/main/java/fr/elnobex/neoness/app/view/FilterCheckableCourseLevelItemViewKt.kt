/*
 * Adapts a two-argument lambda into the row's OnCheckedChangeListener, replacing any listener
 * already set, and JvmName fixes the class name Java callers use.
 */
@file:JvmName("FilterCheckableCourseLevelItemViewKt")

package fr.elnobex.neoness.app.view

import android.view.View

inline fun FilterCheckableCourseLevelItemView.onCheckChange(crossinline block: (View, Boolean) -> Unit) {
    setOnCheckedChangeListener(object : FilterCheckableCourseLevelItemView.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) {
            block(view, isChecked)
        }
    })
}
