/*
 * Runs the whole reference app under Robolectric to check user preferences as a guest sees them.
 * AppStart starts the app, and one StubServer is shared by the class. signedInApp seeds an account
 * and its stored tags on the server, clears the repository, starts NavigationActivity and waits
 * for sign-in. The tests then tap through the Me tab's preferences card, the wizard and the
 * editor. Posted answers are read back from the server's request log; POSTs are counted before a
 * tap so the wait can see a new one arrive.
 */
package te2.io.userpreferences

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodex.android.te2.await
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.user.UserModule
import io.te2.refapp.AppStart
import io.te2.refapp.ProcessEndsAfterEachTest
import io.te2.refapp.NavigationActivity
import io.te2.refapp.RefApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import stubserver.accounts
import te2.io.userpreferences.edit_answers.EditPreferenceFragment
import te2.io.userpreferences.sign_up.PreferencesSignUpActivity

/**
 * User preferences from the start: a signed-in guest, the venue's preference flow of stubs/data, the
 * preferences card of the Me tab (on a tall screen, so the card is laid out below the tickets card) and
 * the shell's incomplete-preferences notice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class, qualifiers = "h1600dp")
class PreferencesFromStartTest : ProcessEndsAfterEachTest() {

    /** A new account with [tags] stored, signed in on the started app. */
    private fun signedInApp(email: String, vararg tags: Pair<String, String>): NavigationActivity {
        // The returned account carries the uuid that names its user-tags file; !! fails the test
        // if add returns null.
        val account = server.accounts.add(JSONObject().put("accountId", email).put("credential", "Secret#123")
                .put("credentialType", "CREDENTIAL").put("profile", JSONObject().put("firstName", "Lou").put("email", email)))!!
        // Each pair becomes one stored tag for TE2_PARK. With no pairs an empty array is written,
        // so the user has answered nothing.
        server.write("app/user-tags/${account.getString("uuid")}", JSONArray().apply {
            tags.forEach { (key, value) -> put(JSONObject().put("tagKey", key).put("tagValue", value).put("venueId", "TE2_PARK")) }
        }.toString())
        // The repository is one object for the whole JVM: drop the flow an earlier test's user left in it.
        UserPreferencesRepository.clearCache()
        // The app is started before signing in; await blocks until the sign-in observable for the
        // seeded email and credential completes.
        val activity = AppStart.startApp() as NavigationActivity
        await(UserModule.getInstance().userModuleController.getSignInObservable(email, "Secret#123"))
        return activity
    }

    private fun openMe(activity: NavigationActivity, text: String) {
        // Selecting the item switches to the Me tab; the wait ends once the given text is visible.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_user
        idleMainUntil { AppStart.visibleTexts(activity).contains(text) }
    }

    /**
     * Finds views whose text matches and clicks the first one shown; first throws if none is
     * shown.
     */
    private fun Activity.tapText(text: String) = ArrayList<View>()
            .also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first { it.isShown }.performClick()

    /**
     * Counts POST requests under /app/customers/ in the server's log. Tests read the count before
     * a tap, so a new post shows as a larger count.
     */
    private fun posts() = server.log.count { it.startsWith("POST /app/customers/") }

    /**
     * The log line carries the body after "user-tags "; this parses the last such post as the tag
     * array.
     */
    private fun postedTags(): JSONArray = JSONArray(server.log.last { it.startsWith("POST /app/customers/") }.substringAfter("user-tags "))

    /**
     * The card's "add preferences" opens the wizard; with an answer, back offers to discard it (No stays);
     * Done posts the tags and closes the wizard.
     */
    @Test
    fun wizardFromTheCardPostsTheAnswers() {
        val activity = signedInApp("wiz@example.com")
        openMe(activity, activity.getString(R.string.r1_add_preferences))
        activity.tapText(activity.getString(R.string.r1_add_preferences))
        // The activity AppStart.follow returns is the wizard that the card's tap started.
        val wizard = AppStart.follow(activity) as PreferencesSignUpActivity
        idleMainUntil { AppStart.visibleTexts(wizard).contains("Coasters") }
        wizard.tapText("Coasters")
        // Back, with an answer selected, raises the discard dialog instead of closing.
        wizard.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it,
                wizard.getString(R.string.preferences_discard_selections_title), View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty())
        // The negative button keeps the wizard open with its selection.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val before = posts()
        wizard.findViewById<View>(R.id.preferences_done_button).performClick()
        // Waits for both the post and the wizard finishing, since Done does both.
        idleMainUntil { posts() > before && wizard.isFinishing }

        val posted = postedTags()
        // Entries with a null tagValue are dropped, leaving only rides=coasters.
        assertEquals("rides=coasters", (0 until posted.length()).map { posted.getJSONObject(it) }
                .filter { !it.isNull("tagValue") }.joinToString { it.getString("tagKey") + "=" + it.getString("tagValue") })
        assertTrue(wizard.isFinishing)
    }

    /** A listed preference opens its editor; another answer and Done post it. */
    @Test
    fun editOnePreferenceFromTheCard() {
        // Seeded with rides=coasters, so the card lists Coasters and shows an edit button.
        val activity = signedInApp("edit@example.com", "rides" to "coasters")
        openMe(activity, "Coasters")
        activity.findViewById<View>(R.id.user_preferences_item_edit).performClick()
        idleMainUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is EditPreferenceFragment }
        idleMainUntil { AppStart.visibleTexts(activity).contains("Water rides") }
        // After this tap and Done, the posted rides values hold both coasters and water.
        activity.tapText("Water rides")
        val before = posts()
        activity.findViewById<View>(R.id.doneButton).performClick()
        idleMainUntil { posts() > before }

        val posted = postedTags()
        assertEquals(setOf("coasters", "water"), (0 until posted.length()).map { posted.getJSONObject(it) }
                .filter { it.getString("tagKey") == "rides" }.map { it.getString("tagValue") }.toSet())
    }

    /** Signed in with the required question unanswered, the shell shows the notice and the card offers to add them. */
    @Test
    fun unansweredPreferencesShowTheNoticeAndTheEmptyCard() {
        val activity = signedInApp("notice@example.com")
        // No tags are seeded, so a required question is unanswered and the shell shows the
        // preferences notice.
        idleMainUntil { activity.findViewById<View>(R.id.preferences_snackbar_complete_button)?.isShown == true }

        assertTrue(activity.findViewById<View>(R.id.preferences_snackbar_complete_button)?.isShown == true)
        // If the check fails, the message shows every visible text.
        assertTrue(AppStart.visibleTexts(activity).toString(), AppStart.visibleTexts(activity).containsAll(listOf("Some required questions are not answered yet.", "Not now", "Complete preferences")))
        openMe(activity, activity.getString(R.string.r1_add_preferences))
        // The Me card offers to add preferences and shows the no-preferences text.
        assertTrue(AppStart.visibleTexts(activity).contains(activity.getString(R.string.r1_no_preferences)))
    }

    companion object {
        /**
         * Started once for the class and shared by all its tests. Accounts added by one test stay,
         * so each test signs in with its own email.
         */
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AppStart.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppStart.stopServer()
    }
}
