/*
 * Shows the member's gym pass. For a customer it fills the card layout with styled text for the
 * ID, subscription, name, dates and options, draws the barcode and forces the screen to full
 * brightness; a non-customer sees another layout whose button opens a subscription web page. Every
 * onStart re-attaches the user LiveData observer and a fresh connectivity observer, and every
 * customer emission renders the card again. Forcing brightness needs write-settings permission
 * from API 23 up; without it a dialog, shown once per instance, leads to the system screen. The
 * first brightness level and mode read are kept in fields and written back in onDestroy.
 */
package fr.elnobex.neoness.app.ui.main.profile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.journeyapps.barcodescanner.BarcodeEncoder

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.extension.convertDateToAppFormat
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getTypefaceSpan
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.model.toSubscriptionOptions
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

import java.util.regex.Pattern

class MyNeonessCardActivity : AppCompatActivity() {
    private val alphanumericPattern: Pattern = Pattern.compile("^[a-zA-Z0-9]*$")

    /**
     * Built on first access, which is the first subscribeUi call from onStart; the factory
     * receives this activity.
     */
    val viewModel: UserViewModel by lazy {
        ViewModelProvider(this, UserViewModel.Factory(this))[UserViewModel::class.java]
    }

    /**
     * Null until changeSystemBrightness first reads the user's level; onDestroy restores nothing
     * while it stays null.
     */
    var currentBrightness: Int? = null

    var currentBrightnessMode: Int? = null

    /**
     * Set before the permission dialog opens, so later emissions in the same instance never show
     * it again; a recreated activity starts at false.
     */
    var isSettingAlertShown: Boolean = false

    /**
     * Sends a screen_view event with category and subcategory, then a pass_neoness screen event,
     * on every resume.
     */
    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString("categorie", "Mon compte")
        bundle.putString("sous_categorie", "Pass")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)

        NeonessApplication.analyticsFirebaseScreenTracking(
            "pass_neoness"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_neoness_card)

        val toolbar: Toolbar = findViewById(R.id.my_neoness_card_toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        changeStatusBarIconColor()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the user observer is replaced and the button listener set each
        // time the activity becomes visible.
        subscribeUi()
        subscribeNetworkConnectivity()
    }

    fun subscribeUi() {
        // Without this removal, each onStart would add another observer, and each emission would
        // render the card and force brightness once per observer.
        viewModel.user.removeObservers(this)
        viewModel.user.observe(this) { neonessUser ->
            if (neonessUser.user?.isCustomer == true) {
                // The returned Boolean is not read here; the call is made for its effect of
                // forcing brightness or asking for permission.
                checkSystemWritePermission()
                findViewById<ScrollView>(R.id.customer_layout).isVisible = true
                findViewById<View>(R.id.non_customer_layout).isVisible = false

                // Regular-font label followed by a bold customer number; a null number appears as
                // the text "null", since the string template prints null that way.
                findViewById<AppCompatTextView>(R.id.membership_id_text_view).text =
                    SpannableStringBuilder()
                        .append(
                            getString(R.string.my_neoness_card_id_text),
                            getTypefaceSpan(R.font.gilroy_regular),
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        .append(
                            " ${neonessUser.user?.customerNumber}",
                            getTypefaceSpan(R.font.gilroy_bold),
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                // Each inSpans block applies both the colour and the font to its text: a white
                // regular label, then the subscription name in bold blueberry on a new line.
                findViewById<AppCompatTextView>(R.id.subscription_name_text_view).text =
                    buildSpannedString {
                        inSpans(
                            ForegroundColorSpan(getCompatColor(android.R.color.white)),
                            getTypefaceSpan(R.font.gilroy_regular)
                        ) {
                            append(getString(R.string.my_neoness_card_subscription_name))
                        }
                        inSpans(
                            ForegroundColorSpan(getCompatColor(R.color.blueberry)),
                            getTypefaceSpan(R.font.gilroy_bold)
                        ) {
                            append("\n${neonessUser.user?.subscription?.name}")
                        }
                    }

                findViewById<AppCompatTextView>(R.id.subscription_user_name_text_view).text =
                    SpannableStringBuilder()
                        .append(neonessUser.user?.firstName)
                        .append("\n")
                        .append(neonessUser.user?.lastName)

                // Both date rows format the date with the pattern "dd/MM/yy"; a null date gives
                // the text "null" after the label.
                findViewById<AppCompatTextView>(R.id.subscription_exp_date_text_view).text =
                    SpannableStringBuilder()
                        .append(
                            getString(R.string.my_neoness_card_expiration_date_text),
                            getTypefaceSpan(R.font.gilroy_regular),
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        .append(
                            " ${
                                neonessUser.user?.subscription?.validThrough?.convertDateToAppFormat(
                                    "dd/MM/yy"
                                )
                            }",
                            getTypefaceSpan(R.font.gilroy_bold),
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                findViewById<AppCompatTextView>(R.id.subscription_start_date_text_view).text =
                    SpannableStringBuilder()
                        .append(
                            getString(R.string.my_neoness_card_start_date_text),
                            getTypefaceSpan(R.font.gilroy_regular),
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        .append(
                            " ${
                                neonessUser.user?.subscription?.validFrom?.convertDateToAppFormat(
                                    "dd/MM/yy"
                                )
                            }",
                            getTypefaceSpan(R.font.gilroy_bold),
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                // Keeps options that are active or cost nothing, e.g. active at 9.99, inactive at
                // 0.0 and inactive at 9.99 keep the first two. When the result is null or empty,
                // the option views are left as they were.
                val subscriptionOptions = neonessUser.subscriptionOptions
                    ?.filter {
                        it.subscriptionOption.isActive == true || it.subscriptionOption.price <= 0.0
                    }
                if (!subscriptionOptions.isNullOrEmpty()) {
                    findViewById<AppCompatTextView>(R.id.options_label_text_view).isVisible = true
                    findViewById<AppCompatTextView>(R.id.options_value_text_view).isVisible =
                        true
                    findViewById<AppCompatTextView>(R.id.options_value_text_view).text =
                        subscriptionOptions.toSubscriptionOptions()
                            .joinToString(", ") { it.name }
                }

                generateBarCode(neonessUser.user?.barCodeNumber)

            } else {
                findViewById<ScrollView>(R.id.customer_layout).isVisible = false
                findViewById<View>(R.id.non_customer_layout).isVisible = true
            }
        }
        // The click listener is set outside the observer, so it is replaced on every onStart
        // whatever the user state.
        val learnMore = findViewById<View>(R.id.non_customer_layout)
            .findViewById<MaterialButton>(R.id.learn_more_button)
        learnMore.setOnClickListener {
            try {
                // The same URL string serves as the analytics click event and as the page that
                // ACTION_VIEW opens.
                NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_subscription_redirection))
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data =
                    Uri.parse(getString(R.string.url_subscription_redirection))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Reached when no app can handle the URL; other exceptions are only printed.
                Toast.makeText(it?.context, e.message, Toast.LENGTH_SHORT)
                    .show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Empty or null input shows the no-barcode text. Input containing a letter, such as "AB12", or
     * exactly 12 digits is drawn as CODE_128, and exactly 13 digits as EAN_13. Anything else, such
     * as "12345", falls back to the no-barcode text.
     */
    private fun generateBarCode(barCodeNumber: String?) {
        if (barCodeNumber.isNullOrEmpty()) {
            showNoBarcodeText()
        } else {
            findViewById<AppCompatTextView>(R.id.no_bar_code_text_view).isVisible = false
            findViewById<AppCompatImageView>(R.id.bar_code_image_view).isVisible = true
            val multiFormatWriter = MultiFormatWriter()
            var bitMatrix: BitMatrix? = null
            // The outer check filters out unsupported input, so the when's else branch is reached
            // only for 13 digits.
            if (barCodeNumber.matches(".*[a-zA-Z]+.*".toRegex()) || barCodeNumber.matches("\\d{12}".toRegex()) || barCodeNumber.matches(
                    "\\d{13}".toRegex()
                )
            ) {
                when {
                    barCodeNumber.matches(".*[a-zA-Z]+.*".toRegex()) -> {
                        // The bitmap spans the screen width minus dp(48) and is dp(80) high, in
                        // pixels.
                        bitMatrix = multiFormatWriter.encode(
                            barCodeNumber,
                            BarcodeFormat.CODE_128,
                            resources.displayMetrics.widthPixels - dp(48),
                            dp(80)
                        )
                    }
                    barCodeNumber.matches("\\d{12}".toRegex()) -> {
                        bitMatrix = multiFormatWriter.encode(
                            barCodeNumber,
                            BarcodeFormat.CODE_128,
                            resources.displayMetrics.widthPixels - dp(48),
                            dp(80)
                        )
                    }
                    else -> {
                        bitMatrix = multiFormatWriter.encode(
                            barCodeNumber.toString(),
                            BarcodeFormat.EAN_13,
                            resources.displayMetrics.widthPixels - dp(48),
                            dp(80)
                        )
                    }
                }

                val barcodeEncoder = BarcodeEncoder()
                // Renders the bit matrix as a bitmap for the image view made visible above.
                val barcodeBitmap = barcodeEncoder.createBitmap(bitMatrix)
                findViewById<AppCompatImageView>(R.id.bar_code_image_view).setImageBitmap(
                    barcodeBitmap
                )
            } else {
                showNoBarcodeText()
            }
        }
    }

    private fun showNoBarcodeText() {
        findViewById<AppCompatTextView>(R.id.no_bar_code_text_view).isVisible = true
        findViewById<AppCompatImageView>(R.id.bar_code_image_view).isVisible = false
    }

    /**
     * Switches status bar icons to the dark variant.
     */
    private fun changeStatusBarIconColor() {
        // ORing the flag keeps the other system UI flags already set on the decor view.
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Required for version 23 and higher
     */
    private fun checkSystemWritePermission(): Boolean {
        // From API 23 writing settings needs explicit user approval; below that, brightness is
        // changed directly and true is returned. After the user grants access and returns, onStart
        // re-observes, LiveData delivers the current user again and this path then reaches
        // changeSystemBrightness.
        val retVal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val canWrite = Settings.System.canWrite(this)
            if (canWrite) changeSystemBrightness() else if (!this.isSettingAlertShown) {
                this.isSettingAlertShown = true
                openDialogSettings()
            }
            canWrite
        } else {
            changeSystemBrightness()
            true
        }
        return retVal
    }

    /**
     * Logs the permission as granted each time it runs, which is on every customer emission while
     * access is held.
     */
    private fun changeSystemBrightness() {
        val eventData = arrayListOf(
            mutableMapOf("has_luminosity_permission" to "true")
        )
        NeonessApplication.trackingBatchEventwithData("pass_neoness", eventData)

        // Capture the user's level and mode only once, because this runs again on every user
        // emission; otherwise the forced values would be saved as the ones to restore.
        if (currentBrightness == null) {
            currentBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
            currentBrightnessMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
        }
        // Mode 0 is the manual mode, set first so that the 255 level, the top of the 0–255 range,
        // is not overridden by automatic adjustment.
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
        Settings.System.putInt(
            contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            255
        )
    }


    /**
     * Required for version 23 and higher
     */
    private fun openDialogSettings() {
        // Not cancelable, so only the two buttons close it; the negative button just dismisses,
        // and the flag keeps it from coming back.
        val builder = MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.alert_brightness_setting_title)
            setMessage(R.string.alert_brightness_setting_description)
            setCancelable(false)
            setPositiveButton(R.string.alert_accept_text) { _: DialogInterface, _: Int ->
                val bundle = Bundle()
                bundle.putString("categorie", "Mon compte")
                bundle.putString("sous_categorie", "Pass")
                NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
                // The "package:" URI opens the write-settings page for this app in particular.
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    data = Uri.parse("package:$packageName")
                }
                startActivity(intent)
            }
            setNegativeButton(R.string.alert_refuse_text, null)
        }
        builder.create().show()
    }

    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity() {
        // Drops the previous instance's observers before a new NetworkCapabilityLiveData is
        // created and stored, so repeated starts do not leave earlier ones attached.
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            this
        ).also { networkCapabilityLiveData = it }.observe(this) { networkEvent ->
            when (networkEvent) {
                NetworkCapabilityLiveData.Event.NoConnection -> {
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> {
                }
                null -> {
                }
            }
        }
    }

    override fun onDestroy() {
        // The saved level and mode are restored only when writing settings is still allowed;
        // otherwise nothing is restored.
        if (currentBrightness != null &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this))
        ) {
            // Level first, then mode: a user who had level 120 in automatic mode 1 gets 255 in
            // manual mode while the pass is open, then 120 and mode 1 back here.
            Settings.System.putInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                currentBrightness ?: 0
            )
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, currentBrightnessMode ?: 0)
        }
        super.onDestroy()
    }
}
