/*
 * Lets callers replace the adapter's internal item listener with an extension function.
 */
@file:JvmName("ChooserAdapterKt")

package fr.elnobex.neoness.app.ui.profiling.adapter

import android.view.View
import fr.elnobex.neoness.data.model.ProfilingItem

internal fun ChooserAdapter.attachItemListener(block: (View, Boolean, ProfilingItem) -> Unit) {
    this.listener = block
}
