/*
 * Lets callers pass a Kotlin lambda as the card's check listener by wrapping it in an
 * OnCheckedChangeListener, which replaces any earlier listener.
 */
@file:JvmName("ProfilingItemViewKt")

package fr.elnobex.neoness.app.view

import android.view.View

fun ProfilingItemView.onCheckChange(block: ((View, Boolean) -> Unit)) {
    setOnCheckedChangeListener(object : ProfilingItemView.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) {
            block.invoke(view, isChecked)
        }
    })
}
