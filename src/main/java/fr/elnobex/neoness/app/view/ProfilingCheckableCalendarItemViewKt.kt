package fr.elnobex.neoness.app.view

import android.view.View

/**
 * Kotlin extension that use a lambda argument instead of a listener object
 */
fun CheckableCalendarItemView.setOnCheckedChangeListener(block: (v: View, isCheck: Boolean) -> Unit) {
    // Replaces any listener set earlier. The lambda gets the view and its new checked state.
    setOnCheckedChangeListener(object : CheckableCalendarItemView.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isCheck: Boolean) = block(view, isCheck)
    })
}
