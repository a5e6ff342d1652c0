/*
 * Stand-in for the Facebook SDK (com.facebook.FacebookSdk), whose ad attribution reports to
 * Facebook's servers, which no run here may reach: it keeps the settings the app makes and sends
 * nothing. Only the members the app calls.
 */
package com.facebook

object FacebookSdk {
    internal val settings = mutableMapOf<String, Boolean>()

    @JvmStatic
    fun setAutoLogAppEventsEnabled(enabled: Boolean) { settings["autoLogAppEvents"] = enabled }

    @JvmStatic
    fun setAdvertiserIDCollectionEnabled(enabled: Boolean) { settings["advertiserIDCollection"] = enabled }

    @JvmStatic
    fun setAutoInitEnabled(enabled: Boolean) { settings["autoInit"] = enabled }

    /**
     * Only sets a flag here, whereas the Facebook SDK starts its own initialization.
     */
    @JvmStatic
    fun fullyInitialize() { settings["initialized"] = true }
}
