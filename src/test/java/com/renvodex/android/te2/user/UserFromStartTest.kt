/*
 * Starts the whole RefApplication through AppStart against one StubServer shared by the class, and
 * drives the Me tab and the sign-in, sign-up, forgot-password and edit-profile screens by typing
 * and tapping as a user would. Accounts added to server.accounts before the start act as existing
 * users. The server log is then used to check what the screens sent. Screens opened by a tap are
 * taken with AppStart.follow and cast to the expected type. signIn skips the screens by signing in
 * through the module singleton.
 */
package com.renvodex.android.te2.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodex.android.te2.await
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.user.activity.EditPasswordActivity
import com.renvodex.android.te2.user.activity.ForgotPasswordActivity
import com.renvodex.android.te2.user.activity.ForgotPasswordVerificationActivity
import com.renvodex.android.te2.user.activity.SignInActivity
import com.renvodex.android.te2.user.activity.SignUpActivity
import io.te2.refapp.AppStart
import io.te2.refapp.ProcessEndsAfterEachTest
import io.te2.refapp.NavigationActivity
import io.te2.refapp.RefApplication
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import stubserver.StubServer
import stubserver.accounts

/**
 * The user account from the start: the Me tab of the venue shell, its sign-in and sign-up buttons and the
 * screens they open, against the identity stand-in (the sample account of stubs/data/identity).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class UserFromStartTest : ProcessEndsAfterEachTest() {

    /** Opens the Me tab (from Home a second later, as a user taps, so its screen is built anew) and waits for [text]. */
    private fun openMe(activity: NavigationActivity, text: String): List<String> {
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        tabs.selectedItemId = R.id.action_nav_home
        // idleFor advances the main looper's clock by one second and runs the tasks that fall due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tabs.selectedItemId = R.id.action_nav_user
        // Waits until the text shows, then returns all visible texts for the caller's assertions.
        idleMainUntil { AppStart.visibleTexts(activity).any { it.contains(text) } }
        return AppStart.visibleTexts(activity)
    }

    /**
     * The text is set directly; no key events are sent.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * performClick runs the view's click listener at once on the calling thread.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * This blocks until the sign-in stream emits the profile, or fails the test with its error.
     */
    private fun signIn(email: String, password: String) =
            await(UserModule.getInstance().userModuleController.getSignInObservable(email, password))

    /** Me tab, Sign in, the form with the sample account: signed in, the tab shows the account overview. */
    @Test
    fun signInFromTheMeTabShowsTheAccountOverview() {
        val activity = AppStart.startApp() as NavigationActivity
        openMe(activity, "Sign in")
        activity.tap(R.id.sign_in_button)
        val signIn = AppStart.follow(activity) as SignInActivity
        signIn.type(R.id.sign_in_email_edit_text, "pat@example.com")
        signIn.type(R.id.sign_in_password_edit_text, "Secret#123")
        signIn.tap(R.id.sign_in_button)
        // The screen finishes only once sign-in succeeds; a refused sign-in leaves it open.
        idleMainUntil { signIn.isFinishing }

        assertTrue(signIn.isFinishing)
        assertTrue(UserModule.getInstance().userModuleController.isUserSignedIn())
        // The Me tab is rebuilt, so it shows the signed-in overview with the account's full name.
        val texts = openMe(activity, "Hi, Pat Rider")
        assertTrue(texts.toString(), texts.contains("Hi, Pat Rider") && texts.contains("Tickets"))
    }

    /** Me tab, Sign up, the form: the account is created and signed in. */
    @Test
    fun signUpFromTheMeTabCreatesTheAccount() {
        val activity = AppStart.startApp() as NavigationActivity
        openMe(activity, "Sign up")
        activity.tap(R.id.sign_up_button)
        val signUp = AppStart.follow(activity) as SignUpActivity
        signUp.type(R.id.firstNameEditText, "Ada")
        signUp.type(R.id.lastNameEditText, "Park")
        signUp.type(R.id.emailEditText, "ada@example.com")
        signUp.type(R.id.passwordEditText, "Secret#123")
        signUp.tap(R.id.submitButton)
        idleMainUntil { signUp.isFinishing }

        assertTrue(signUp.isFinishing)
        // single requires exactly one account-creation request in the shared log. A line reads
        // "POST /identity/users {json}", so two substringAfter(' ') calls drop the method and the
        // path and leave the body.
        val created = server.log.single { it.startsWith("POST /identity/users ") }
        assertEquals("ada@example.com", JSONObject(created.substringAfter(' ').substringAfter(' ')).getString("accountId"))
        assertTrue(UserModule.getInstance().userModuleController.isUserSignedIn())
    }

    /** Sign in, Forgot password, the emailed code and a new password: reset and signed in with it. */
    @Test
    fun forgotPasswordResetsItAndSignsIn() {
        // The account is added to the server before the app starts, so sign-in and the reset find
        // it there.
        server.accounts.add(JSONObject().put("accountId", "bo@example.com").put("credential", "Secret#123").put("credentialType", "CREDENTIAL"))
        val activity = AppStart.startApp() as NavigationActivity
        openMe(activity, "Sign in")
        activity.tap(R.id.sign_in_button)
        val signIn = AppStart.follow(activity) as SignInActivity
        signIn.type(R.id.sign_in_email_edit_text, "bo@example.com")
        // The email is typed here only. The forgot screen submits without it being typed again,
        // yet the issued code is found under this address.
        signIn.tap(R.id.forgotPasswordButton)
        val forgot = AppStart.follow(signIn) as ForgotPasswordActivity
        forgot.tap(R.id.submit)
        // peek leaves the started intent in place, so AppStart.follow can still take it.
        idleMainUntil { shadowOf(forgot).peekNextStartedActivity() != null }
        val verification = AppStart.follow(forgot) as ForgotPasswordVerificationActivity
        // The code comes from the server's stored file, in place of the email a user would read.
        val code = JSONObject(server.read("identity/otp/bo@example.com")!!).getString("code")
        verification.type(R.id.otpEditText, code)
        verification.type(R.id.passwordEditText, "Newer#456")
        verification.tap(R.id.submitButton)
        idleMainUntil { verification.isFinishing }

        assertTrue(verification.isFinishing)
        assertTrue(UserModule.getInstance().userModuleController.isUserSignedIn())
        // The password PUT in the log must carry the new password in its body.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("PUT /identity/users/password") && it.contains("Newer#456") })
    }

    /** Signed in, the Me tab's overview; its Sign out section signs out and the tab offers Sign in again. */
    @Test
    fun meTabSignOutReturnsToSignIn() {
        val activity = AppStart.startApp() as NavigationActivity
        signIn("pat@example.com", "Secret#123")
        openMe(activity, "Hi, Pat")
        val signOut = activity.getString(R.string.te2_user_sign_out)
        // RecyclerView only lays out rows near the visible range, so it scrolls to the last item
        // to have the sign-out row built.
        activity.findViewById<RecyclerView>(R.id.plugin_recycler_view).run { scrollToPosition(adapter!!.itemCount - 1) }
        idleMainUntil { AppStart.visibleTexts(activity).contains(signOut) }
        // The click goes to the whole list row that holds the text, not to the text view inside
        // it.
        activity.window.decorView.rowWithText(signOut).performClick()
        // Runs the pending main-thread work so that sign-out has completed before the check.
        ShadowLooper.idleMainLooper()

        assertFalse(UserModule.getInstance().userModuleController.isUserSignedIn())
        assertTrue(openMe(activity, "Sign in").contains("Sign in"))
    }

    /** Overview, Edit profile, a new first name and Save: the profile on the server; Edit password opens its form. */
    @Test
    fun editProfileSavesTheNewName() {
        // The profile is included so the overview greets the account by full name.
        server.accounts.add(JSONObject().put("accountId", "cy@example.com").put("credential", "Secret#123").put("credentialType", "CREDENTIAL")
                .put("profile", JSONObject().put("firstName", "Cy").put("lastName", "Lee").put("email", "cy@example.com")))
        val activity = AppStart.startApp() as NavigationActivity
        signIn("cy@example.com", "Secret#123")
        openMe(activity, "Hi, Cy Lee")
        activity.tap(R.id.overviewEditProfileLink)
        // The edit form opens inside the same activity, so the test waits for its save button to
        // be shown there.
        idleMainUntil { activity.findViewById<View>(R.id.saveButton)?.isShown == true }
        activity.type(R.id.firstNameEditText, "Cyd")
        activity.tap(R.id.saveButton)
        idleMainUntil { AppStart.visibleTexts(activity).contains("Hi, Cyd Lee") }

        // The last profile PUT is "PUT /identity/users/me {json}", and substringAfter("me ")
        // leaves the body with the new first name.
        assertEquals("Cyd", JSONObject(server.log.last { it.startsWith("PUT /identity/users/me") }.substringAfter("me ")).getString("firstName"))
        assertTrue(AppStart.visibleTexts(activity).toString(), AppStart.visibleTexts(activity).contains("Hi, Cyd Lee"))
        activity.tap(R.id.overviewEditProfileLink)
        idleMainUntil { activity.findViewById<View>(R.id.editPasswordLink)?.isShown == true }
        activity.tap(R.id.editPasswordLink)
        // Edit password starts EditPasswordActivity rather than showing a form in place.
        assertEquals(EditPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** The list row (the RecyclerView's child) that shows [text]. */
    private fun View.rowWithText(text: String): View {
        // Views that are not shown but hold the same text are skipped. first() fails the test if
        // no shown view has the text.
        var row = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first { it.isShown }
        // Climbs parents until the direct child of the RecyclerView. If no RecyclerView is above
        // the view, the cast fails once the climb passes the root view.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The one server serves every test in the class, so its log and accounts build up
            // across tests.
            server = AppStart.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppStart.stopServer()
    }
}
