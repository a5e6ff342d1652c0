package fr.elnobex.neoness.app.view

import android.view.View

/**
 * Kotlin extension that use a lambda argument instead of a listener object
 */
fun ProfilingClubItemView.onCheckChange(block: (view: View, isChecked: Boolean) -> Unit) {
    // Wraps the lambda in a listener. It replaces any earlier one and also fires on isFavorite
    // changes.
    setOnCheckedChangeListener(object : ProfilingClubItemView.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) = block(view, isChecked)
    })
}
