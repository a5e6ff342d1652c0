/*
 * Wraps a lambda in the view's OnCheckedChangeListener, so callers can register for check changes
 * with a trailing lambda; it replaces any listener set before.
 */
@file:JvmName("FilterCheckableLevelItemViewKt")

package fr.elnobex.neoness.app.view

import android.view.View

inline fun FilterCheckableLevelItemView.onCheckChange(crossinline block: (view: View, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener(object : FilterCheckableLevelItemView.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) {
            block(view, isChecked)
        }
    })
}
