/*
 * Displays a web page inside a bottom sheet that the user cannot cancel by tapping outside it or
 * pressing back, and sizes the sheet to the device screen height once the dialog appears. The web
 * page is loaded from onViewCreated. The toolbar's navigation button is the way out. It queues a
 * "logout" analytics event on the main looper. It then clears the tokens through the hosting
 * MainActivity's authentication view model. Finally it starts AuthenticationActivity as the root
 * of a new task and finishes the main activity.
 */
package fr.elnobex.neoness.app.ui.main.today.bottomSheet

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import fr.elnobex.neoness.app.ui.main.MainActivity

class HomeWebViewBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "HomeWebViewBottomSheetFragment"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the dialog with the app's bottom sheet theme, so the sheet takes that style
        // instead of the default dialog look.
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    // Material 1.4's BottomSheetDialogFragment has no layout-id constructor, so the layout is
    // inflated here.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home_web_view_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (dialog as BottomSheetDialog?)?.apply {
            // With cancelable off, back presses and taps outside the sheet do not dismiss it, so
            // the toolbar button is how the user leaves.
            setCancelable(false)
        }

        // Expand the bottom sheet to the full screen height once shown
        (dialog as BottomSheetDialog?)?.setOnShowListener {
            (dialog as BottomSheetDialog?)?.apply {
                // design_bottom_sheet is the id of the Material library's sheet container inside
                // BottomSheetDialog; the null check covers a layout where that container is
                // absent.
                val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    behavior.isDraggable = true
                    // The peek height equals the full display height, so the collapsed state
                    // already shows the whole sheet. For example, on a 2340 px tall display the
                    // sheet opens 2340 px tall. Resources.getSystem() reports the whole display's
                    // metrics, not the window's.
                    behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
                    // The container's own height is set to the same value so the content fills it,
                    // not just the visible peek area.
                    bottomSheet.layoutParams.height = Resources.getSystem().displayMetrics.heightPixels
                }
            }
        }
        webViewLoadUrl()
        initUI()

    }

    private fun initUI() {
        requireView().findViewById<MaterialToolbar>(R.id.web_view_tool_bar).setNavigationOnClickListener {
            // The analytics event is posted to the main looper, so it runs on a later pass after
            // authNavigation has already started the sign-in screen.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                val bundle = Bundle().apply {
                    putString("logout", "logout")
                }
                NeonessApplication.analyticsFirebaseEvent(
                    "logout",
                    bundle
                )
            }
            authNavigation()
        }
    }

    private fun authNavigation() {
        run {
            // The safe cast means that in any host other than MainActivity the click does nothing:
            // tokens stay stored and no navigation happens.
            val mainActivity = activity as? MainActivity
            mainActivity?.let { activity ->
                activity.authenticationViewModel.removeAllToken()
                val authIntent = Intent(activity, AuthenticationActivity::class.java)
                    .apply {
                        // CLEAR_TASK together with NEW_TASK empties the existing task, so
                        // AuthenticationActivity becomes its root and back cannot return to the
                        // main screen.
                        flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                activity.startActivity(authIntent)
                activity.finish()
            }
        }
    }

    private fun webViewLoadUrl() {
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to an external browser.
        requireView().findViewById<WebView>(R.id.subscribe_webView).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(R.id.subscribe_webView).loadUrl("https://fitclub.example/coach_new_look")
        requireView().findViewById<WebView>(R.id.subscribe_webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.subscribe_webView).settings.setSupportZoom(true)
        // A transparent background lets the sheet's own background show wherever the page does not
        // paint.
        requireView().findViewById<WebView>(R.id.subscribe_webView).setBackgroundColor(Color.TRANSPARENT)
    }

}
