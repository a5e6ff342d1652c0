/*
 * Provides a function-call style way to set the option adapter's tap listener.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import fr.elnobex.neoness.data.model.SubscriptionOption

fun SubscriptionOptionAdapter.attachItemListener(
    block: (SubscriptionOption) -> Unit
) {
    // This overwrites any earlier listener.
    listener = block
}
