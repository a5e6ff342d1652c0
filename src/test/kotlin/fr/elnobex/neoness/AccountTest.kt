/*
 * Robolectric tests that drive the app's activities and fragments and check the outcome on both
 * sides: Room, shared preferences, the Batch identifier and started intents on the app side, and
 * answers from api.call on the API side. Screens are reached by clicking buttons, then waiting
 * with idleUntil for the expected navigation destination, dialog or toast. Helpers build the
 * starting states: landing and loginScreen for a visitor who is not signed in, and
 * signedInWithLocalData for a member whose data the main screen has already stored. requestsDone
 * waits for the app's HTTP dispatcher to go quiet before assertions that a late reply could upset.
 */
package fr.elnobex.neoness

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.batch.android.Batch
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.today.bottomSheet.HomeWebViewBottomSheetFragment
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.settings.SettingActivity
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.FilterEntity
import fr.elnobex.neoness.data.database.scheme.OAuthTokenEntity
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.getFrom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Account screens: log in, register, forgotten password, log out, delete account, token refresh. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountTest {
    /**
     * Rebuilt in setUp and closed in tearDown, so each test gets its own instance.
     */
    private lateinit var api: ApiStandIn
    /**
     * Getters, not fields: each read fetches the current application, database and preferences, so
     * nothing is kept from one test to the next.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val database get() = NeonessDatabase.get(context)
    private val preferences get() = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        api = ApiStandIn()
        // Every test starts with empty tables, empty preferences and no Batch identifier, which
        // the log-out assertions rely on.
        offMain { database.clearAllTables() }
        // commit writes synchronously, so the cleared preferences are in place before any activity
        // reads them.
        preferences.edit().clear().commit()
        Batch.User.editor().setIdentifier(null).save()
    }

    @After
    fun tearDown() = api.close()

    // ------------------------------------------------------------------ helpers

    private fun destination(activity: AuthenticationActivity) =
        Navigation.findNavController(activity, R.id.authentication_nav_host).currentDestination?.id

    /** The launcher as a returning visitor finds it: the landing screen. */
    private fun landing(): AuthenticationActivity {
        // Written before the activity is built, so its launch reads it; setup() takes the activity
        // through create, start and resume.
        preferences.edit().putBoolean("is_first_launch", false).commit()
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        idleUntil { destination(activity) == R.id.landing_fragment }
        return activity
    }

    private fun loginScreen(): AuthenticationActivity = landing().also { activity ->
        activity.findViewById<MaterialButton>(R.id.login_button).performClick()
        // The log-in fragment is reached by navigation, hence the wait after the click.
        idleUntil { destination(activity) == R.id.login_fragment }
    }

    private fun AuthenticationActivity.type(id: Int, text: String) =
        findViewById<TextInputEditText>(id).setText(text)

    private fun AuthenticationActivity.logIn(email: String, password: String) {
        type(R.id.mail_edit_text, email)
        type(R.id.password_edit_text, password)
        findViewById<MaterialButton>(R.id.login_button).performClick()
    }

    /** Waits for the next toast and returns its text. */
    private fun nextToast(): String {
        idleUntil { ShadowToast.shownToastCount() > 0 }
        // The toast state is reset after reading, so the next call waits for a new toast instead
        // of returning this one.
        return ShadowToast.getTextOfLatestToast().toString().also { ShadowToast.reset() }
    }

    /**
     * null when no dialog has been shown yet, or when the latest one is not an androidx
     * AlertDialog, such as the date picker.
     */
    private fun latestAlert(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * When the dialog has no message view, the null text becomes the string "null", which fails
     * any comparison with a real message.
     */
    private fun AlertDialog.message(): String =
        findViewById<android.widget.TextView>(android.R.id.message)?.text.toString()

    /**
     * Read through offMain, as every Room access in these tests is.
     */
    private fun storedToken(): OAuthTokenEntity? = offMain { database.getOAuthTokenDao().getToken() }

    /** Clicks the settings row titled [title]. */
    private fun SettingActivity.clickRow(title: Int) {
        val list = findViewById<RecyclerView>(R.id.rvSetting)
        val text = getString(title)
        // Only rows attached to the RecyclerView are searched, which is why the list is scrolled
        // when the row is not among them.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.texts().contains(text) }
        idleUntil { list.childCount > 0 }
        // The last rows lie below the screen: scroll to the end of the list and lay it out again.
        if (row() == null) {
            // Scrolls to the last adapter position, then measures and lays out the list at its
            // current size, so the rows at the end are attached now.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
        }
        // Waits in case the row appears only after the looper has run the scroll.
        idleUntil { row() != null }
        row()!!.performClick()
    }

    /** A signed-in member with the member, a filter and the Batch identifier stored, as after the main screen. */
    private fun signedInWithLocalData(email: String = "customer@example.com") {
        api.signIn(context, email)
        // The main screen is kept running until the member is in Room and Batch has an identifier,
        // the local state a log in leaves.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { offMain { database.getUserDao().getUserEntity() } != null && Batch.User.identifier != null }
        requestsDone()
        // Then it is destroyed, so only the activity the test opens next is running.
        main.pause().stop().destroy()
        // A filter is added last, so assertLoggedOut and the refused-refresh test have one to see
        // removed.
        offMain { database.getFilterDao().insertFilter(FilterEntity(type = "group_course")) }
    }

    /**
     * Waits until the app has had no request in flight for a while: each member fetch the screens
     * started has come back and stored him, so none can store him again after a log out.
     */
    private fun requestsDone() {
        // The dispatcher of the app's own OkHttp client; its running and queued counts show which
        // calls are still in flight.
        val calls = HttpClientManager.getFrom(context).client.dispatcher
        var quiet = 0
        // quiet counts consecutive checks that find no call; a call seen at any check resets it to
        // 0, so 25 idle checks in a row are needed.
        idleUntil { quiet = if (calls.runningCallsCount() + calls.queuedCallsCount() == 0) quiet + 1 else 0; quiet >= 25 }
    }

    private fun assertLoggedOut(from: android.app.Activity) {
        // Waits for the started intent without consuming it, then takes it with
        // nextStartedActivity.
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val next = shadowOf(from).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, next.component!!.className)
        // CLEAR_TASK together with NEW_TASK starts the launcher in a cleared task, so back cannot
        // return to the signed-in screens.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(from.isFinishing)
        // Each removal is awaited separately, because it may finish after the launcher intent has
        // been started.
        idleUntil { storedToken() == null }
        idleUntil { offMain { database.getUserDao().getUserEntity() } == null }
        // The filters go last, after the member and the token.
        idleUntil { offMain { database.getFilterDao().getFilterEntity("group_course") } == null }
        assertNull(Batch.User.identifier)
        // The default is true, so the key must have been written false; an absent key fails.
        assertFalse(preferences.getBoolean("is_user_logged_in", true))
    }

    // ------------------------------------------------------------------ log in

    @Test
    fun logInFromTheLandingStoresTheTokenAndTheMemberAndOpensTheMainScreen() {
        val activity = loginScreen()
        // Each button reads on the purple screen: its text unlike what lies under it, a filled one unlike the screen.
        val screen = (activity.window.decorView.background as ColorDrawable).color
        for (id in listOf(R.id.forgot_password_button, R.id.login_button, R.id.no_account_button)) {
            val button = activity.findViewById<MaterialButton>(id)
            // Gives the fill for the button's current state, or 0 when the tint list has no colour
            // for it.
            val fill = button.backgroundTintList!!.getColorForState(button.drawableState, 0)
            assertTrue(button.isShown)
            // A fill with alpha 0 means the text sits on the screen colour, so the text is
            // compared with the screen; otherwise it is compared with the fill.
            assertNotEquals(if (Color.alpha(fill) == 0) screen else fill, button.currentTextColor)
            if (Color.alpha(fill) != 0) assertNotEquals(screen, fill)
        }
        activity.logIn("customer@example.com", "password123")

        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The default is 0, so the extra must be present and equal to 1.
        assertEquals(1, next.getIntExtra("argument_from_login_or_profiling", 0))
        // Only CLEAR_TASK is required here, unlike after log out, where NEW_TASK is checked too.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // The stored token is one the API accepts, for this member.
        val token = storedToken()!!
        // The token is checked by using it, not just by its presence.
        val (code, me) = api.call("GET", "v1/users/me", token = token.accessToken)
        assertEquals(200, code)
        assertEquals("customer@example.com", me!!.getAsJsonObject("data").get("email").asString)
        // The member is in Room, and Batch knows him.
        assertEquals("customer@example.com", offMain { database.getUserDao().getUserEntity() }!!.email)
        assertEquals("hash-customer-1", Batch.User.identifier)
        assertTrue(preferences.getBoolean("is_user_logged_in", false))
        assertTrue(preferences.getBoolean("is_done_profiling", false))
    }

    // ------------------------------------------------------------------ register

    @Test
    fun registerFromTheCreateAccountPopInCreatesTheAccountAndShowsTheSuccessSheet() {
        val activity = landing()
        // Create account first opens a dialog; its no-client button leads to the registration
        // form.
        activity.findViewById<MaterialButton>(R.id.create_account_button).performClick()
        idleUntil { destination(activity) == R.id.create_password_bottom_sheet_fragment }
        // The dialog's views exist only once it is shown, so the wait looks for the button itself.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.create_account_no_client_button) != null }
        ShadowDialog.getLatestDialog().findViewById<MaterialButton>(R.id.create_account_no_client_button).performClick()
        idleUntil { destination(activity) == R.id.registration_fragment }

        fillRegistration(activity, email = "new.member@example.com")
        activity.findViewById<MaterialButton>(R.id.valider_button).performClick()
        // Success here means the sheet the nav graph shows after registration, not a toast.
        idleUntil { destination(activity) == R.id.non_customer_registration_bottom_sheet_fragment }

        // The stand-in knows the new account: a second registration with this address is refused.
        val (code, body) = api.call("POST", "v1/auth/non-consumers/register",
            """{"familyName":"X","givenName":"Y","birthDate":"1990-03-05","email":"new.member@example.com"}""")
        assertEquals(422, code)
        assertEquals("Un compte existe déjà avec cette adresse e-mail", body!!.get("message").asString)
        // 204 means the API knows the address, unlike the 422 the rules test gets for an address
        // that was never registered.
        assertEquals(204, api.call("POST", "v1/users/password_requests", """{"email":"new.member@example.com"}""").first)
    }

    /** Fills the registration form as a member would: the date through the date picker, female, terms accepted. */
    private fun fillRegistration(activity: AuthenticationActivity, email: String, cgu: Boolean = true) {
        activity.type(R.id.first_name_edit_text, "Alice")
        activity.type(R.id.last_name_edit_text, "Martin")
        activity.findViewById<AppCompatSpinner>(R.id.gender_spinner).setSelection(2)
        activity.findViewById<TextInputEditText>(R.id.dob_edit_text).performClick()
        // The click on the date field shows the picker as the latest dialog; the cast fails if it
        // is anything else.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog counts months from 0, so month 2 appears as 03 in the field.
        picker.updateDate(1990, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // An always-true condition, used only for the idling it triggers, so the picked date
        // reaches the field before it is read.
        idleUntil { true }
        assertEquals("05/03/1990", activity.findViewById<TextInputEditText>(R.id.dob_edit_text).text.toString())
        activity.type(R.id.telephone_edit_text, "0601020304")
        activity.type(R.id.email_edit_text, email)
        activity.findViewById<SwitchCompat>(R.id.accept_cgu_switch).isChecked = cgu
        activity.findViewById<SwitchCompat>(R.id.accept_neoness_news_switch).isChecked = true
    }

    // ------------------------------------------------------------------ forgotten password

    @Test
    fun forgottenPasswordSendsTheRequestThenReturnsToLogIn() {
        val activity = loginScreen()
        activity.findViewById<MaterialButton>(R.id.forgot_password_button).performClick()
        idleUntil { destination(activity) == R.id.forgot_password_fragment }

        activity.type(R.id.email_edit_text, "customer@example.com")
        activity.findViewById<MaterialButton>(R.id.valider_button).performClick()
        // The result comes back as an alert, and the test waits until it shows.
        idleUntil { latestAlert()?.isShowing == true }
        val dialog = latestAlert()!!
        assertEquals(context.getString(R.string.api_forgot_password_success_text), dialog.message())
        // Confirming the alert is what returns the user to the log-in screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { destination(activity) == R.id.login_fragment }
    }

    /** Leaving the log-in or the forgotten-password screen before its reply comes leaves the app on the screen it went back to. */
    @Test
    fun leavingLogInOrForgottenPasswordBeforeTheReplyKeepsTheAppRunning() {
        // A crash in a reply's callback reaches the uncaught-exception handler instead of the test.
        val crashes = mutableListOf<Throwable>()
        // The handler is restored in finally, and crashes are asserted only afterwards, so a
        // failure never leaves the collecting handler in place for later tests.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val activity = loginScreen()
            activity.logIn("customer@example.com", "password123")
            // Back is pressed right after the click, before the log-in reply can arrive.
            activity.onBackPressed()
            // Runs the back navigation now, before the waits on the database.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // Waits until an installation row is stored, then until no call is left, so the
            // abandoned reply has been handled before the checks.
            idleUntil { offMain { database.getInstallationDao().getCount() } > 0 }
            requestsDone()
            assertEquals(R.id.landing_fragment, destination(activity))
            // The reply stored no token for the screen that was left.
            assertNull(storedToken())

            val again = loginScreen()
            again.findViewById<MaterialButton>(R.id.forgot_password_button).performClick()
            idleUntil { destination(again) == R.id.forgot_password_fragment }
            again.type(R.id.email_edit_text, "customer@example.com")
            again.findViewById<MaterialButton>(R.id.valider_button).performClick()
            // The same race on the forgotten-password screen: back is pressed right after sending.
            again.onBackPressed()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            requestsDone()
            // Back from forgotten password returns to log in, and the app stays there once the
            // reply has come.
            assertEquals(R.id.login_fragment, destination(again))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // Any exception thrown in a reply's callback on either screen shows up here.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    // ------------------------------------------------------------------ log out

    @Test
    fun logOutFromTheSettingsClearsTheMemberAndReturnsToTheLauncher() {
        signedInWithLocalData()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.clickRow(R.string.my_neoness_setting_log_out)
        assertLoggedOut(settings)
    }

    @Test
    fun logOutFromTheClubTransitionPageClearsTheMemberAndReturnsToTheLauncher() {
        // The prospect chooses the club that is moving (should_transition = 1) as his club.
        val token = api.login("prospect@example.com").get("access_token").asString
        assertEquals(200, api.call("PUT", "v1/users/me/profiling", """{"clubs":[5]}""", token).first)
        signedInWithLocalData("prospect@example.com")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var sheet: HomeWebViewBottomSheetFragment? = null
        // The sheet lives in a child fragment manager, so fragments are searched two levels below
        // the activity's own until one has its view created.
        idleUntil {
            sheet = main.supportFragmentManager.fragments.flatMap { host -> host.childFragmentManager.fragments }
                .flatMap { listOf(it) + it.childFragmentManager.fragments }
                .filterIsInstance<HomeWebViewBottomSheetFragment>().firstOrNull()
            sheet?.view != null
        }
        requestsDone()
        val toolbar = sheet!!.requireView().findViewById<MaterialToolbar>(R.id.web_view_tool_bar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        assertLoggedOut(main)
    }

    // ------------------------------------------------------------------ delete account

    @Test
    fun deleteAccountAfterConfirmationDeletesItOnTheApiThenLogsOut() {
        signedInWithLocalData()
        // Captured now, because log out removes the stored token.
        val accessToken = storedToken()!!.accessToken
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.clickRow(R.string.my_neoness_setting_delete_account)

        // Read at once: the confirmation is expected to be showing right after the click.
        val confirm = latestAlert()!!
        assertEquals(context.getString(R.string.alert_delete_account_description), confirm.message())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for a showing alert other than the confirmation, which is the result of the
        // deletion.
        idleUntil { latestAlert() !== confirm && latestAlert()?.isShowing == true }
        val success = latestAlert()!!
        // The text is searched among every text in the window, not only the message view.
        assertTrue(success.window!!.decorView.texts().contains(context.getString(R.string.alert_delete_account_success_description)))
        // The account is gone on the API side.
        assertEquals(401, api.call("GET", "v1/users/me", token = accessToken).first)
        // The password that worked before is now refused as well.
        assertEquals(401, api.call("POST", "v1/auth/login", """{"email":"customer@example.com","password":"password123"}""").first)

        // Confirming the success alert triggers the log out checked next.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertLoggedOut(settings)
    }

    // ------------------------------------------------------------------ rules

    @Test
    fun logInRefusesABlankEmailThenABadFormatThenABlankPasswordAndShowsTheRefusalOfAWrongPassword() {
        val activity = loginScreen()
        // Toasts from earlier screens are dropped, so nextToast waits for this form's.
        ShadowToast.reset()
        // The first failing check wins: a blank email is reported even with a blank password.
        activity.logIn(" ", "")
        assertEquals(context.getString(R.string.login_error_empty_mail), nextToast())
        // Without an @ sign, the format check refuses the address before the password is looked
        // at.
        activity.logIn("customer.example.com", "")
        assertEquals(context.getString(R.string.login_error_mail_format), nextToast())
        // A password of spaces only counts as blank.
        activity.logIn("customer@example.com", "  ")
        assertEquals(context.getString(R.string.login_error_empty_password), nextToast())
        // A wrong password reaches the API, which refuses it (401).
        activity.logIn("customer@example.com", "wrong-password")
        assertEquals(context.getString(R.string.api_error_unauthorized), nextToast())

        assertNull(storedToken())
        // Nothing was launched after the refusal.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(R.id.login_fragment, destination(activity))
        // The default is false here, so an absent key passes as well.
        assertFalse(preferences.getBoolean("is_user_logged_in", false))
    }

    @Test
    fun aMemberWithoutProfilingIsSentToTheProfilingAfterLogIn() {
        val activity = loginScreen()
        activity.logIn("prospect@example.com", "password123")

        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ProfilingActivity::class.java.name, next.component!!.className)
        // The default is true, so the extra must be present and false.
        assertFalse(next.getBooleanExtra("key_is_from_setting", true))
        assertEquals("prospect@example.com", offMain { database.getUserDao().getUserEntity() }!!.email)
        // The default is true, so is_done_profiling must have been written false.
        assertFalse(preferences.getBoolean("is_done_profiling", true))
        assertTrue(preferences.getBoolean("is_user_logged_in", false))
    }

    @Test
    fun registrationRefusesMissingFieldsABadEmailAndUnacceptedTermsThenShowsTheApiRefusal() {
        val activity = landing()
        // Takes the same path into registration as the register test, without waiting for the
        // bottom-sheet destination.
        activity.findViewById<MaterialButton>(R.id.create_account_button).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.create_account_no_client_button) != null }
        ShadowDialog.getLatestDialog().findViewById<MaterialButton>(R.id.create_account_no_client_button).performClick()
        idleUntil { destination(activity) == R.id.registration_fragment }
        val submit = activity.findViewById<MaterialButton>(R.id.valider_button)
        ShadowToast.reset()

        // Submits the untouched form.
        submit.performClick()
        assertEquals(context.getString(R.string.error_registration_mandatory_fields_missing), nextToast())

        // Every field is filled, but the address has no @.
        fillRegistration(activity, email = "alice.martin")
        submit.performClick()
        assertEquals(context.getString(R.string.error_registration_invalid_email), nextToast())

        activity.type(R.id.email_edit_text, "alice.martin@example.com")
        // Only the terms switch is turned off, so that is the one refusal left.
        activity.findViewById<SwitchCompat>(R.id.accept_cgu_switch).isChecked = false
        submit.performClick()
        assertEquals(context.getString(R.string.error_registration_cgu_not_accepted), nextToast())
        // None of these reached the API: the address is still unknown there.
        assertEquals(422, api.call("POST", "v1/users/password_requests", """{"email":"alice.martin@example.com"}""").first)

        // An address the API already knows: its message is shown, the form stays.
        activity.type(R.id.email_edit_text, "customer@example.com")
        activity.findViewById<SwitchCompat>(R.id.accept_cgu_switch).isChecked = true
        submit.performClick()
        // The API's message is shown in a toast exactly as it arrives.
        assertEquals("Un compte existe déjà avec cette adresse e-mail", nextToast())
        assertEquals(R.id.registration_fragment, destination(activity))
    }

    @Test
    fun forgottenPasswordRefusesABadAddressAndShowsTheApiMessageForAnUnknownOne() {
        val activity = loginScreen()
        activity.findViewById<MaterialButton>(R.id.forgot_password_button).performClick()
        idleUntil { destination(activity) == R.id.forgot_password_fragment }
        ShadowToast.reset()

        // Without @, the address is refused locally, before any request is sent.
        activity.type(R.id.email_edit_text, "nobody")
        activity.findViewById<MaterialButton>(R.id.valider_button).performClick()
        assertEquals(context.getString(R.string.error_forgot_password_email_empty_or_invalid), nextToast())

        activity.type(R.id.email_edit_text, "nobody@example.com")
        activity.findViewById<MaterialButton>(R.id.valider_button).performClick()
        idleUntil { latestAlert()?.isShowing == true }
        val dialog = latestAlert()!!
        // The API's message appears in the alert in place of the success text.
        assertEquals("Aucun compte ne correspond à cette adresse e-mail", dialog.message())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        // Unlike the success alert, this one leaves the user on the forgotten-password screen.
        assertEquals(R.id.forgot_password_fragment, destination(activity))
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedOnceAndTheCallReplayed() {
        // The access token the app holds has been revoked; its refresh token is still good.
        val first = api.login("customer@example.com")
        // Refreshing through api returns a new pair; after that the first access token is refused,
        // as the 401 below checks.
        val (code, body) = api.call("POST", "v1/auth/refresh-token", """{"refresh_token":"${first.get("refresh_token").asString}"}""")
        assertEquals(200, code)
        val refreshToken = body!!.getAsJsonObject("data").get("refresh_token").asString
        val expired = first.get("access_token").asString
        assertEquals(401, api.call("GET", "v1/users/me", token = expired).first)
        // The app is given the refused access token together with the refresh token that is still
        // valid.
        offMain { database.getOAuthTokenDao().putToken(OAuthTokenEntity("bearer", 3600, expired, refreshToken, 0)) }
        // Sets the preferences of a signed-in, profiled member, so the launcher heads for the main
        // screen.
        preferences.edit().putBoolean("is_first_launch", false).putBoolean("is_user_logged_in", true)
            .putBoolean("is_done_profiling", true).commit()

        // The launcher's ping is refused, refreshed and replayed: the member gets in.
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        // Waits for the first started activity; only the main screen passes the check below.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val stored = storedToken()!!
        // Both values changed: the app stored the pair that the refresh returned.
        assertNotEquals(expired, stored.accessToken)
        assertNotEquals(refreshToken, stored.refreshToken)
        assertEquals(200, api.call("GET", "v1/users/me", token = stored.accessToken).first)
        // The refresh token was spent by the app, and the new one is the stored one.
        assertEquals(401, api.call("POST", "v1/auth/refresh-token", """{"refresh_token":"$refreshToken"}""").first)
        assertEquals(200, api.call("POST", "v1/auth/refresh-token", """{"refresh_token":"${stored.refreshToken}"}""").first)
    }

    @Test
    fun aRefusedRefreshLogsTheMemberOutOfTheScreenHeIsOn() {
        signedInWithLocalData()
        // The API revokes the member's tokens (his refresh token is spent elsewhere).
        val held = storedToken()!!
        // This refresh succeeds for the test and spends the held refresh token, so the app's own
        // refresh will be refused.
        assertEquals(200, api.call("POST", "v1/auth/refresh-token", """{"refresh_token":"${held.refreshToken}"}""").first)

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Opening member info is expected to make a request with the held token; its 401 leads to
        // a refused refresh and then the log out.
        settings.clickRow(R.string.my_neoness_setting_member_info)
        // The token goes first, then the member and the filters.
        idleUntil { storedToken() == null }
        idleUntil { offMain { database.getUserDao().getUserEntity() } == null }
        idleUntil { offMain { database.getFilterDao().getFilterEntity("group_course") } == null }
    }
}
