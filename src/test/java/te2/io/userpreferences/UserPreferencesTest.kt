/*
 * Runs the user preferences module against a local server with the core and preferences routes.
 * setUp writes a two-question screen flow for TE2_PARK, initialises the module and clears the
 * shared repository. The first test answers through the sign-up wizard, reads the answers back as
 * card entries and edits one, then stops the server to see a failed save. The second test moves
 * times stored in the repository's shared preferences back, pushing the flow cache past its age
 * limit and the incomplete notice past its snooze. firstEvent observes a LiveData of events, runs
 * an action and waits for a new event.
 */
package te2.io.userpreferences

import android.content.Context
import android.os.Looper
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.startStubServer
import com.renvodex.android.te2.suspending
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.auth.AuthTokenServiceInterceptorConfig
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.userpreferences.Preferences
import com.renvodex.te2.core.network.BaseModuleConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import stubserver.coreRoutes
import stubserver.preferencesRoutes
import te2.io.userpreferences.edit_answers.EditPreferenceViewModel
import te2.io.userpreferences.sign_up.PreferencesSignUpViewModel
import te2.io.userpreferences.viewmodel.UserPreferencesPluginViewModel
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * User preferences through the preferences module as AppModuleManager sets it up, against the server's screen
 * flow and user tag paths: the wizard posts the answers, the account card lists them, one question is
 * edited; then the rules: the 15-minute flow cache and the 24-hour snooze of the incomplete notice.
 */
@RunWith(RobolectricTestRunner::class)
class UserPreferencesTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startStubServer(folder.root).apply { coreRoutes(); preferencesRoutes() }
        File(folder.root, "app/venues/TE2_PARK/screen-flows").mkdirs()
        // The flow's rides title is a parameter, so the cache test can rewrite the file with a
        // different title.
        File(folder.root, "app/venues/TE2_PARK/$FLOW.json").writeText(flow("Rides you like"))
        val base = BaseModuleConfig(app, CacheConfiguration(true, false), "te2-refapp", "http://127.0.0.1:8765/app/", "TE2",
                "device-1", "refapp", "refapp", venueId = "TE2_PARK", appVersionName = "1.0")
        val authManager = AuthManager(app, "http://127.0.0.1:8765/identity/", AuthTokenServiceInterceptorConfig("refapp", "refapp", hashMapOf()))
        UserPreferencesModule.init(app, UserPreferencesConfig(baseModuleConfig = base, authManager = authManager, authToken = null,
                preferencesEnabled = true, multiVenueEnabled = false))
        // The repository is one object for the whole run: rebind it to this test's module and clear its caches.
        UserPreferencesRepository.onVenueChanged("TE2_PARK")
        UserPreferencesRepository.clearCache()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun wizardPostsAnswersThatTheCardListsAndEditChangesOne() {
        val wizard = PreferencesSignUpViewModel()
        // Question keys come from the tags' tagDefinitionKey values, in display order.
        val preferences = firstEvent(wizard.onGetUserPreferencesLiveData) { wizard.getVenueQuestions() }
        assertEquals(listOf("rides", "dining"), preferences.questions.map { it.key })
        // Rides is required, so the answers are invalid until one rides answer is selected; dining
        // is optional.
        assertFalse(wizard.answeredPreferencesAreValid())

        preferences.questions[0].answers.first { it.key == "coasters" }.isSelected = true
        assertTrue(wizard.answeredPreferencesAreValid())
        var done = false
        // done is set only by the completion callback, and the test waits for it before reading
        // the card.
        wizard.submitUserPreferences(false) { done = true }
        idleMainUntil { done }

        val card = suspending { UserPreferencesModule.getVenueUserPreferences(app) }
        // The unanswered dining question is shown with the app's none string.
        assertEquals(listOf("Coasters", app.getString(R.string.none)), card.map { it.preferenceValue })

        // Edit the dining question from the card: choose "Snacks".
        val editor = EditPreferenceViewModel()
        editor.initQuestion(card[1].question)
        // A copy of the dining answers with only snacks selected; it differs from the state given
        // to initQuestion, so it counts as modified.
        val answers = card[1].question.answers.map { it.copy(isSelected = it.key == "snacks") }
        assertTrue(editor.isAnswersModified(answers))
        // Waits for the discard-changes event that completing the edit emits; the card is then
        // read again.
        firstEvent(editor.editPreferencesDiscardChanges) { editor.onDoneSelected(answers) }
        val edited = suspending { UserPreferencesModule.getVenueUserPreferences(app) }
        assertEquals(listOf("Coasters", "Snacks"), edited.map { it.preferenceValue })

        // A post that fails leaves the editor open with the choice.
        server.stop()
        val failing = EditPreferenceViewModel()
        failing.initQuestion(edited[1].question)
        // The returned job is awaited, then the looper is idled so any posted event would be
        // delivered; none may arrive.
        val saving = failing.onDoneSelected(answers)
        idleMainUntil { saving.isCompleted }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(failing.editPreferencesDiscardChanges.value)
    }

    @Test
    fun flowIsCachedFifteenMinutesAndTheNoticeSnoozesADay() {
        // The first fetch stores the flow and its fetch time.
        suspending { UserPreferencesRepository.getScreenFlowsByVenueAsync("TE2_PARK") }
        File(folder.root, "app/venues/TE2_PARK/$FLOW.json").writeText(flow("Changed title"))
        val cached = suspending { UserPreferencesRepository.getScreenFlowsByVenueAsync("TE2_PARK") }
        assertEquals("Rides you like", cached!!.screens!![0].tags[0].tagDefinition!!.title)
        // The changed file is not read: only one GET for the flow was logged.
        assertEquals(1, server.log.count { it.startsWith("GET /app/venues/TE2_PARK/$FLOW") })

        val prefs = app.getSharedPreferences("UserPreferencesRepo", Context.MODE_PRIVATE)
        // The key is built from the venue, a fixed suffix and the app version 1.0 given in the
        // base config.
        val fetchKey = "TE2_PARK_screen_flow_venue_fetch_key_1.0"
        // Moves the stored fetch time 16 minutes back, past the 15-minute limit, so the next call
        // fetches again.
        prefs.edit().putLong(fetchKey, prefs.getLong(fetchKey, 0) - TimeUnit.MINUTES.toMillis(16)).commit()
        val refetched = suspending { UserPreferencesRepository.getScreenFlowsByVenueAsync("TE2_PARK") }
        assertEquals("Changed title", refetched!!.screens!![0].tags[0].tagDefinition!!.title)

        // Unanswered required question: the notice shows until dismissed, then not for 24 hours.
        val plugin = UserPreferencesPluginViewModel()
        // The required rides question has no answer in this test, so the check emits true.
        assertTrue(firstEvent(plugin.showPreferencesSnackBarLiveData) { plugin.checkMissingPreferences() })
        // Dismissing stores the time used for the snooze; a check right after must emit false.
        UserPreferencesModule.incompleteUserPreferencesDismissed(false, app)
        assertFalse(firstEvent(plugin.showPreferencesSnackBarLiveData) { plugin.checkMissingPreferences() })
        val noticeKey = "user_preferences_incomplete_notification1.0TE2_PARK"
        // Moves the dismissal 25 hours back, past the 24-hour snooze, so the notice is due again.
        prefs.edit().putLong(noticeKey, prefs.getLong(noticeKey, 0) - TimeUnit.HOURS.toMillis(25)).commit()
        assertTrue(firstEvent(plugin.showPreferencesSnackBarLiveData) { plugin.checkMissingPreferences() })
    }

    /** Starts [action] and returns the content of the next event [liveData] gets. */
    private fun <T> firstEvent(liveData: androidx.lifecycle.LiveData<Event<T>>, action: () -> Unit): T {
        // observeForever delivers the current value at once. That value is saved as before, and
        // the wait requires a different event object, so a stale event is not returned.
        var event: Event<T>? = null
        val observer = androidx.lifecycle.Observer<Event<T>> { event = it }
        liveData.observeForever(observer)
        val before = liveData.value
        action()
        idleMainUntil { event != null && event !== before }
        // The observer is removed so later calls on the same LiveData do not keep writing into
        // this variable.
        liveData.removeObserver(observer)
        // peekContent returns the content even if it was already handled elsewhere.
        return event!!.peekContent()
    }

    /**
     * One screen with two tags: rides (multi-select, required, order 1) and dining (single-select,
     * optional, order 2).
     */
    private fun flow(ridesTitle: String) = JSONObject()
            .put("flowKey", "user-preferences").put("venueId", "TE2_PARK")
            .put("screens", JSONArray().put(JSONObject().put("screenKey", "s1").put("label", "About you").put("screenOrder", 1)
                    .put("descriptionTitle", "Tell us").put("descriptionText", "We tailor the app")
                    .put("tags", JSONArray()
                            .put(tag("rides", ridesTitle, "MULTI_SELECT", 1, true, "coasters" to "Coasters", "water" to "Water rides"))
                            .put(tag("dining", "Dining", "SINGLE_SELECT", 2, false, "meals" to "Meals", "snacks" to "Snacks")))))
            .toString()

    /**
     * Each pair is a value key and its label, and a value's displayOrder is its index among the
     * pairs.
     */
    private fun tag(key: String, title: String, type: String, order: Int, required: Boolean, vararg values: Pair<String, String>) =
            JSONObject().put("tagDefinitionKey", key).put("controlType", "BUTTONS").put("displayOrder", order).put("required", required)
                    .put("tagDefinition", JSONObject().put("customerId", "TE2").put("venueId", "TE2_PARK").put("tagKey", key)
                            .put("title", title).put("label", title).put("type", type).put("supportsSegmentation", false)
                            .put("userTagLevel", "VENUE")
                            .put("values", JSONArray().apply {
                                values.forEachIndexed { i, (k, l) -> put(JSONObject().put("tagValueKey", k).put("label", l).put("displayOrder", i)) }
                            }))

    companion object {
        // Relative path of the flow under the venue directory; the file name adds .json, while the
        // logged GET path omits it.
        private const val FLOW = "screen-flows/user-preferences"
    }
}
