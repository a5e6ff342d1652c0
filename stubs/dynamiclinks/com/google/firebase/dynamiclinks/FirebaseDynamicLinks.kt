/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks), which resolves links
 * through Google Play services and a configured FirebaseApp, neither of which is on this machine:
 * it resolves a long link locally, to its `link` query parameter, or to the URI itself when it
 * has none. Only the members the app calls.
 */
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PendingDynamicLinkData(val link: Uri?)

object FirebaseDynamicLinks {
    @JvmStatic
    fun getInstance() = this

    fun getDynamicLink(dynamicLink: Uri): Task<PendingDynamicLinkData> =
        Tasks.forResult(PendingDynamicLinkData(dynamicLink.getQueryParameter("link")?.let(Uri::parse) ?: dynamicLink))
}
