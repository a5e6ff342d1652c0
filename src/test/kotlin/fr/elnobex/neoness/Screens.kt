/*
 * Helpers shared by the Robolectric screen tests. They drive the paused main looper until a
 * condition holds, force a fixed 720×1280 px layout so a view can be scrolled or drawn, collect a
 * view tree's visible texts, run blocking work on one background thread, and fake connectivity
 * broadcasts. idleUntil is the usual wait after any action. The connectivity helpers end by
 * delivering their broadcast on the main looper.
 */
package fr.elnobex.neoness

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream

/**
 * Runs the main looper until [done] holds, letting the IO threads (network, Room) work; its clock
 * moves a frame each pass, so lists lay out and animations end.
 */
fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    // The deadline uses wall-clock time, not the looper's clock. idleFor only advances
    // Robolectric's clock, so a wait measured on that clock alone would never time out while the
    // background threads stall.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Each pass advances the paused main looper by 16 ms and runs whatever falls due. The
        // condition is checked afterwards, so even a condition that is already true costs one
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
        if (done()) return
        // With the default timeout, this throws IllegalStateException once 15 s of real time have
        // passed.
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        // The real sleep gives time to the IO threads whose results post back to the main looper.
        Thread.sleep(20)
    }
}

/** Scrolls [this] to its end, as the member does to get the next page. */
fun NestedScrollView.scrollToEnd() {
    // Fixed 720×1280 px bounds give the view a height of 1280. The end offset is the last child's
    // bottom minus that height: a child ending at 3000 gives scrollTo(0, 1720).
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 1280)
    scrollTo(0, getChildAt(childCount - 1).bottom - height)
    // the frame that follows a scroll dispatches the scroll-changed listeners
    ReflectionHelpers.callInstanceMethod<Unit>(viewTreeObserver, "dispatchOnScrollChanged")
}

/** Draws [view] into target/screenshots/[name].png. */
fun snapshot(view: View, name: String): File {
    // Only a view that has never been laid out is measured at 720×1280; a view that already has a
    // size keeps it.
    if (view.width == 0 || view.height == 0) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
    // coerceAtLeast(1) keeps createBitmap from receiving a zero dimension if measuring still left
    // the view empty.
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    // The path is relative to the test run's working directory, and the directory is created on
    // first use.
    return File("target/screenshots/$name.png").also { file ->
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The texts a screen shows, in layout order. */
fun View.texts(): List<String> = when {
    // An invisible or gone view hides its whole subtree, so none of its texts count.
    visibility != View.VISIBLE -> emptyList()
    // Null or blank text gives no entry. This TextView check comes before the ViewGroup one, so a
    // TextView's own text is all it contributes.
    this is TextView -> listOfNotNull(text?.toString()?.takeIf { it.isNotBlank() })
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * A single thread serves every offMain call, so blocks run one after another in call order.
 * Nothing here shuts it down.
 */
private val background = java.util.concurrent.Executors.newSingleThreadExecutor()

/** Runs [block] off the main thread, as Room wants its queries. */
fun <T> offMain(block: () -> T): T = background.submit(block).get()

/**
 * Sends the system's sticky connectivity broadcast for the active network, which the screens'
 * NetworkCapabilityLiveData waits for before loading.
 */
fun announceConnection(context: android.content.Context) {
    // Reads the active network info already set, so the broadcast repeats the current state rather
    // than changing it.
    val connectivity = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
    @Suppress("DEPRECATION")
    context.sendStickyBroadcast(android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.activeNetworkInfo))
}

/** The system's connectivity changes: the active network and its sticky broadcast, delivered. */
fun connectivity(context: android.content.Context, online: Boolean) {
    // Builds a Wi-Fi network info whose detailed state and coarse state both follow online.
    val info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
        if (online) android.net.NetworkInfo.DetailedState.CONNECTED else android.net.NetworkInfo.DetailedState.DISCONNECTED,
        android.net.ConnectivityManager.TYPE_WIFI, 0, true,
        if (online) android.net.NetworkInfo.State.CONNECTED else android.net.NetworkInfo.State.DISCONNECTED)
    // The manager's active network is set before the broadcast, so a receiver that queries the
    // manager on receipt sees the same state as the intent extra.
    shadowOf(context.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(info)
    @Suppress("DEPRECATION")
    context.sendStickyBroadcast(android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, info))
    // Runs the main looper so receivers registered on it get the broadcast before this returns.
    shadowOf(Looper.getMainLooper()).idle()
}
