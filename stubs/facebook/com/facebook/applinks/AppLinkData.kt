/*
 * Stand-in for Facebook's deferred app links (com.facebook.applinks.AppLinkData): the real lookup
 * asks Facebook's ad-attribution servers for the link an ad install came from. No such server can
 * be reached here, so the lookup finds no deferred link and answers null, as the SDK does when
 * the install came from no ad.
 */
package com.facebook.applinks

import android.content.Context
import android.os.Bundle

class AppLinkData private constructor(val argumentBundle: Bundle?) {

    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, completionHandler: CompletionHandler) {
            // Calls back at once on the caller's thread, unlike the SDK, which calls back from a
            // background thread.
            completionHandler.onDeferredAppLinkDataFetched(null)
        }
    }
}
