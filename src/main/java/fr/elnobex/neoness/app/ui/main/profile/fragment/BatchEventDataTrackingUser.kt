/*
 * Sends a tracking event under the given key. The event carries the user's first name and
 * subscription expiry date as a list of single-entry string maps.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.extension.convertDateToAppFormat
import fr.elnobex.neoness.data.model.User

private class BatchEventDataTrackingUser(private val key: String) : (User?) -> Unit {
    override fun invoke(user: User?) {
        val metadata = mutableListOf<Map<String, String>>()
        with(metadata) {
            // If the user or name is null, toString produces the text "null" rather than an empty
            // value.
            add(mutableMapOf("sub_name" to user?.firstName.toString()))
            add(
                mutableMapOf(
                    "sub_expire_at" to (
                        user?.subscription?.validThrough?.let {
                            it.convertDateToAppFormat("dd/MM/yyyy")
                        }
                    ).toString()
                )
            )
        }
        NeonessApplication.trackingBatchEventwithData(key, metadata)
    }
}
