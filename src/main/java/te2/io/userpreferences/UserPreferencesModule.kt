/*
 * Holds the user-preferences module's configuration and venue state as a singleton, and turns
 * screen flows from UserPreferencesRepository into Preferences and Question lists. Call init
 * before the other members, because venueId, application, the configs and authManager are
 * lateinit, and isUserInVenue, setCurrentVenue and getVenueUserPreferences read venueId. Assigning
 * dataRetriever starts a coroutine on this object's own scope that calls dataRetrieverSetup. Until
 * a retriever is set, currentVenueTimeZone throws. Venue reads build questions only for the
 * current venueId, and convertScreenFlowToQuestions does all ordering and answer selection.
 */
package te2.io.userpreferences

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.model.userpreferences.Answer
import com.renvodex.te2.core.model.userpreferences.Preferences
import com.renvodex.te2.core.model.userpreferences.Question
import com.renvodex.te2.core.model.userpreferences.UserPreference
import com.renvodex.te2.core.network.BaseModuleConfig
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import te2.io.userpreferences.models.ScreenFlow
import te2.io.userpreferences.sign_up.PreferencesSignUpActivity

object UserPreferencesModule : CoroutineScope {
    private const val TAG = "UserPreferencesModule"
    const val FLOW_KEY = "user-preferences"

    /**
     * Because this is a getter, the job declared below is already initialized whenever the context
     * is read, so every launch from this object runs on Dispatchers.Default under that one job.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Default + job
    private val job = Job()

    var dataRetriever: UserPreferencesModuleAppRepositoryBridge? = null
        set(value) {
            field = value
            // Each assignment, null included, launches its own setup coroutine and returns without
            // waiting for it to finish.
            launch {
                dataRetrieverSetup(value)
            }
        }

    internal lateinit var application: Application
    internal lateinit var venueId: String
    private var authToken = ""
    internal lateinit var moduleConfig: UserPreferencesConfig
    internal lateinit var baseModuleConfig: BaseModuleConfig
    internal lateinit var authManager: AuthManager
    /**
     * Keyed by venue id; a venue never passed to setInVenue counts as not in venue.
     */
    private val inVenueMap = mutableMapOf<String, Boolean>()
    var currentVenueTimeZone: TimeZone = TimeZone.getDefault()
        get() {
            // The stored zone exists from the start (the device default), but reading it still
            // fails until a retriever has been assigned.
            if (dataRetriever == null) {
                throw IllegalStateException("please set dataRetriever first")
            }
            return field
        }
        internal set

    /**
     * Reads the lateinit venueId, so this throws if called before init or setCurrentVenue.
     */
    fun isUserInVenue(): Boolean = isInVenue(venueId)

    val getUserTask: Task<User>
        get() = dataRetriever?.getUserProfile() ?: Tasks.forException<User>(IllegalStateException("Data retriever is null"))

    fun init(application: Application, moduleConfig: UserPreferencesConfig) {
        this.application = application
        this.moduleConfig = moduleConfig
        this.baseModuleConfig = moduleConfig.baseModuleConfig
        this.venueId = moduleConfig.baseModuleConfig.venueId
        this.authToken = moduleConfig.authToken ?: ""
        this.authManager = moduleConfig.authManager
    }

    fun setCurrentVenue(venueId: String) {
        val previousVenueId = UserPreferencesModule.venueId
        this.venueId = venueId
        // The repository is told only on a real change, so setting the same id twice triggers
        // nothing the second time.
        if (previousVenueId != venueId) {
            UserPreferencesRepository.onVenueChanged(venueId)
        }
    }

    suspend fun venuePreferencesExist(venueId: String): Boolean {
        // Only the current venue can report true; any other id returns false without querying the
        // repository.
        if (venueId != this.venueId) return false

        val screenFlow = UserPreferencesRepository.getScreenFlowsByVenueAsync(venueId)
        return screenFlow != null
    }

    suspend fun customerPreferencesExist(): Boolean {
        return UserPreferencesRepository.customerPreferencesExist()
    }

    suspend fun getPreferencesVenueData(venueId: String, selectAnswers: Boolean = true): Preferences {
        val screenFlow = UserPreferencesRepository.getScreenFlowsByVenueAsync(venueId)
        var questions = listOf<Question>()
        // For any other venue the result keeps the description fields but has an empty question
        // list.
        if (venueId == this.venueId) {
            questions = convertScreenFlowToQuestions(screenFlow, selectAnswers)
        }
        var descriptionTitle: String? = null
        var descriptionText: String? = null
        if (!screenFlow?.screens.isNullOrEmpty()) {
            // The description comes from the first screen in list order, while the questions below
            // are ordered by screenOrder, so the two can come from different screens.
            descriptionTitle = screenFlow?.screens!![0].descriptionTitle
            descriptionText = screenFlow.screens[0].descriptionText
        }
        return Preferences(descriptionTitle, descriptionText, questions)
    }

    fun getPreferencesCustomerData(selectAnswers: Boolean = true): Preferences {
        var descriptionTitle: String? = null
        var descriptionText: String? = null
        // Reads the LiveData value synchronously; if nothing has been posted yet, both description
        // fields stay null and the question list is empty.
        if (!UserPreferencesRepository.customerScreenFlowLiveData.value?.screens.isNullOrEmpty()) {
            descriptionTitle = UserPreferencesRepository.customerScreenFlowLiveData.value?.screens!![0].descriptionTitle
            descriptionText = UserPreferencesRepository.customerScreenFlowLiveData.value?.screens!![0].descriptionText
        }
        val questions = convertScreenFlowToQuestions(UserPreferencesRepository.customerScreenFlowLiveData.value, selectAnswers)
        return Preferences(descriptionTitle, descriptionText, questions)
    }

    fun convertScreenFlowToQuestions(screenFlow: ScreenFlow?, selectAnswers: Boolean = true): List<Question> {
        val questions: MutableList<Question> = mutableListOf()
        // Builds one Question per tag, ordered by screen, then tag, then answer. For example,
        // screens with screenOrder 2 and 1 put screen 1's tags first, and tags inside it follow
        // their displayOrder. A tag with no tagDefinition still yields a Question, with null
        // label, title, type and venue id and no answers.
        screenFlow?.screens?.sortedWith(compareBy { it.screenOrder })?.forEach { screen ->
            screen.tags.sortedWith(compareBy { it.displayOrder }).forEach { screenTag ->
                val answers = mutableListOf<Answer>()
                screenTag.tagDefinition?.values?.sortedWith(compareBy { it.displayOrder })?.forEach { screenTagDefinitionValue ->
                    var isSelected = false
                    if (selectAnswers) {
                        // An answer is selected when any user tag carries its key. For example,
                        // user tags "a" and "b" against definition values "a" and "c" select "a"
                        // only.
                        val selectedScreenUserTag = screenTag.userTags?.lastOrNull { it.tagValue == screenTagDefinitionValue.tagValueKey }
                        isSelected = selectedScreenUserTag != null
                    }
                    answers.add(Answer(screenTagDefinitionValue.tagValueKey, screenTagDefinitionValue.label, screenTagDefinitionValue.displayOrder, isSelected))
                }
                questions.add(Question(screenTag.tagDefinitionKey, screenTag.tagDefinition?.label, screenTag.tagDefinition?.title, screenTag.tagDefinition?.type, screenTag.required,
                        screenTag.displayOrder, screenTag.tagDefinition?.venueId, answers))
            }
        }
        return questions
    }

    fun launchPreferencesActivity(context: Context, isMultiVenue: Boolean) {
        val intent = PreferencesSignUpActivity.createIntent(context, isMultiVenue)
        // Assignment replaces any flags createIntent set; NEW_TASK allows starting from a
        // non-Activity context such as the application.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun incompleteUserPreferencesDismissed(isCompleteNowClicked: Boolean, context: Context) {
        UserPreferencesRepository.incompleteUserPreferencesDismissed(isCompleteNowClicked, context)
    }

    fun setInVenue(inVenue: Boolean, venueId: String) {
        // A later call for the same venue overwrites the earlier value.
        inVenueMap[venueId] = inVenue
    }

    private fun isInVenue(venueId: String): Boolean {
        return inVenueMap.getOrDefault(venueId, false)
    }

    suspend fun getVenueUserPreferences(context: Context): List<UserPreference> {
        Log.d(TAG, "getVenueUserPreferences()")
        // Brand-level mode uses the customer screen flow and ignores venueId; both branches mark
        // the user's selected answers before formatting.
        if (UserPreferencesRepository.isBrandLevelPreferences) {
            val screenFlow = UserPreferencesRepository.getScreenFlowsByCustomerAsync()
            val questions = convertScreenFlowToQuestions(screenFlow, true)
            return UserPreferencesRepository.formatUserPreferencesList(questions, context)
        }
        else {
            val screenFlow = UserPreferencesRepository.getScreenFlowsByVenueAsync(venueId)
            val questions = convertScreenFlowToQuestions(screenFlow, true)
            return UserPreferencesRepository.formatUserPreferencesList(questions, context)
        }
    }

    /**
     * App should implement this and provide instance to [UserPreferencesModule.dataRetriever]
     */
    interface UserPreferencesModuleAppRepositoryBridge {
        /**
         * Backs getUserTask; each call there invokes this once.
         */
        fun getUserProfile(): Task<User>
        suspend fun fetchVenue(): Venue
    }
}
