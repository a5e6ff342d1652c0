/*
 * Keeps the app-wide analytics helpers in one place. The Application instance fetches the
 * FirebaseAnalytics singleton in onCreate and stores it in the companion, and every Firebase
 * helper reads that field, so any call made before onCreate is dropped without error. Parameters
 * given as a list of maps are flattened into one Bundle of strings. The Batch helpers go straight
 * to Batch.User and do not depend on that field. The class also supplies a default WorkManager
 * configuration.
 */
package fr.elnobex.neoness.app.ui

import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import com.batch.android.Batch
import com.batch.android.BatchEventData
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The application: holds the analytics (Firebase) and CRM (Batch) tracking that every screen
 * reaches through the companion.
 */
class NeonessApplication : Application(), Configuration.Provider {

    /** WorkManager initialises on demand from this (the manifest's initializer is not relied on). */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Until this runs the field is null, so every Firebase helper in the companion is a no-op.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    companion object {
        /**
         * Written on the main thread in onCreate and read from whatever thread calls the helpers,
         * so the write is made visible to all of them.
         */
        @Volatile
        private var firebaseAnalytics: FirebaseAnalytics? = null

        /**
         * Setting this before onCreate stores the value but does not reach Firebase, and the
         * setter does not replay it later.
         */
        var userId: String? = null
            set(value) {
                field = value
                firebaseAnalytics?.setUserId(value)
            }

        fun analyticsFirebaseEvent(name: String, params: Bundle? = null) {
            firebaseAnalytics?.logEvent(name, params)
        }

        /**
         * All maps are merged into one Bundle, so a key that appears in two maps keeps the value
         * from the later map.
         */
        fun analyticsFirebaseEvent(name: String, params: List<Map<String, Any?>>) =
            analyticsFirebaseEvent(name, params.toBundle())

        fun analyticsFirebaseScreenTracking(screenName: String, params: Bundle? = null) {
            // "screen_view" comes with its own parameters; any other name is the screen's name.
            firebaseAnalytics?.logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                if (screenName == FirebaseAnalytics.Event.SCREEN_VIEW) params
                else (params ?: Bundle()).apply { putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName) }
            )
        }

        fun analyticsFirebaseScreenTrackingCommon(isUserLogged: Boolean) {
            firebaseAnalytics?.setUserProperty("user_logged", if (isUserLogged) "1" else "0")
        }

        fun analyticsFirebaseClickEvent(url: String) =
            analyticsFirebaseEvent("click", Bundle().apply { putString("url", url) })

        fun analyticsFirebaseUserProperty(name: String, value: String) {
            firebaseAnalytics?.setUserProperty(name, value)
        }

        fun trackingBatchEvent(event: String) = Batch.User.trackEvent(event)

        /**
         * Every value is stored as text: a null becomes the string "null", and a repeated key is
         * written again by a later map.
         */
        fun trackingBatchEventwithData(event: String, data: List<Map<String, Any?>>) =
            Batch.User.trackEvent(event, null, BatchEventData().apply {
                data.forEach { map -> map.forEach { (key, value) -> put(key, value.toString()) } }
            })

        /**
         * Replaces the whole tag collection: it is cleared first and then filled with the values
         * of every map, while the keys are ignored. An empty list leaves the collection empty once
         * save runs.
         */
        fun batchTagCollection(collection: String, values: List<Map<String, Any>>) =
            Batch.User.editor().apply {
                clearTagCollection(collection)
                values.forEach { map -> map.values.forEach { addTag(collection, it.toString()) } }
            }.save()

        /**
         * Unlike the Batch variant, a null value is stored as a null string entry rather than the
         * text "null".
         */
        private fun List<Map<String, Any?>>.toBundle() = Bundle().also { bundle ->
            forEach { map -> map.forEach { (key, value) -> bundle.putString(key, value?.toString()) } }
        }
    }
}
