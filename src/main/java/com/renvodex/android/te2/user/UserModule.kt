/*
 * Sets up and holds the user feature for a host app. createUserModule builds the instance and
 * creates the Dagger component with this instance as its module. It then injects the controller,
 * analytics subject and plugin provider and stores the module as the process-wide instance that
 * getInstance returns. The @Provides methods hand the constructor arguments and new helpers to
 * that component. Host-facing methods forward to the controller, the plugin provider, the shared
 * venue config or the host bridges, which the host must set after creation.
 */
package com.renvodex.android.te2.user

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.renvodex.android.te2.user.activity.EditProfileActivity
import com.renvodex.android.te2.user.api.webservice.UserRetrofitApi
import com.renvodex.android.te2.user.api.webservice.UserWebService
import com.renvodex.android.te2.user.dagger.DaggerUserComponent
import com.renvodex.android.te2.user.dagger.UserComponent
import com.renvodex.android.te2.user.plugin.AccountPluginSection
import com.renvodex.android.te2.user.plugin.PluginProvider
import com.renvodex.android.te2.user.provider.UserFragmentProvider
import com.renvodex.android.te2.user.provider.UserLayoutProvider
import com.renvodex.android.te2.user.transform.Transforms
import com.renvodex.android.te2.user.viewmodel.EditProfileViewModel
import com.renvodex.te2.core.AnalyticsEvent
import com.renvodex.te2.core.model.Module
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.model.userpreferences.UserPreference
import com.renvodex.te2.core.network.BaseModuleConfig
import dagger.Module as DaggerModule
import dagger.Provides
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user module: builds its component, holds the controller and the bridges to the host app.
 */
@DaggerModule
class UserModule private constructor(
        private val application: Application,
        val userModuleConfig: UserModuleConfig,
        private val userModuleDelegate: UserModuleDelegate,
        private val userRetrofitApi: UserRetrofitApi,
        val baseModuleConfig: BaseModuleConfig) {

    /**
     * Set by the component's inject call inside createUserModule; reading it on an instance that
     * skipped that step throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var userModuleController: UserModuleController

    @Inject
    lateinit var analyticsEventSubject: Subject<AnalyticsEvent>

    @Inject
    lateinit var pluginProvider: PluginProvider

    /**
     * Assigned once in createUserModule before injection; only this class can replace it.
     */
    lateinit var userComponent: UserComponent
        private set

    /**
     * Null until the host calls setDataBridge; read it through getUserModuleAppRepositoryBridge,
     * which throws while it is unset.
     */
    private var userModuleAppRepositoryBridge: UserModuleAppRepositoryBridge? = null

    /**
     * This class never assigns it, so the host must set it before anything reads it, or the
     * lateinit read throws.
     */
    lateinit var userModuleConfigRepositoryBridge: UserModuleConfigRepositoryBridge

    /**
     * The same injected subject, typed as Observable so readers subscribe to the events that
     * module code pushes into analyticsEventSubject.
     */
    val analyticsObservable: Observable<AnalyticsEvent>
        get() = analyticsEventSubject

    val venueId: String
        get() = baseModuleConfig.venueId

    fun setCurrentVenue(venueId: String) {
        // Writes into the shared BaseModuleConfig, so the venueId getter and every other holder of
        // that config object see the new venue.
        baseModuleConfig.venueId = venueId
    }

    val isSkiResort: Boolean
        get() = userModuleConfig.isSkiResort

    val isPasswordNoSpecialCharactersRequired: Boolean
        get() = userModuleConfig.isPasswordNoSpecialCharactersRequired

    fun isPhoneNumberForUserRequired(): Boolean = userModuleConfig.isPhoneNumberForUserRequired

    fun isDOBRequired(): Boolean = userModuleConfig.isDOBRequired

    /** The venue's guest services number (setting te2_user_customer_service_phone_number), empty when not set. */
    fun getVenueCustomerServicePhoneNumber(): String = application.getString(R.string.te2_user_customer_service_phone_number)

    fun setDataBridge(bridge: UserModuleAppRepositoryBridge) {
        userModuleAppRepositoryBridge = bridge
    }

    fun getUserModuleAppRepositoryBridge(): UserModuleAppRepositoryBridge =
            userModuleAppRepositoryBridge ?: throw IllegalStateException("UserModuleAppRepositoryBridge is not set")

    fun setAccountOverviewFragmentPlugin(sections: List<AccountPluginSection>) {
        pluginProvider.setAccountOverviewPluginData(sections)
    }

    fun notifyDataSetPluginPreferencesChanged() {
        // The singleton posts the change with postValue, so this can be called from a background
        // thread.
        UserRepositoryObject.notifyDataSetPluginPreferencesChanged()
    }

    fun notifyUserIsSignedOut() {
        userModuleController.notifyUserSignOut()
    }

    fun fetchCachedUser(): Single<User> = userModuleController.fetchCachedUser()

    /**
     * Returns null when the controller finds no profile; otherwise converts it with
     * Transforms.userProfileToUser. Exceptions from the fetch reach the caller, unlike in
     * ensureUserAccountIsComplete.
     */
    suspend fun fetchUser(): User? =
            userModuleController.fetchUserProfilePreferCacheAsync()?.let { Transforms.userProfileToUser(it) }

    /**
     * When the signed-in user's profile lacks a field the edit-profile form requires, opens that form,
     * which the user can leave only by saving a complete profile.
     */
    suspend fun ensureUserAccountIsComplete(activity: Activity) {
        if (!userModuleController.isUserSignedIn()) return
        // Any fetch failure is treated like a missing profile, so the check does nothing instead
        // of throwing.
        val profile = try {
            userModuleController.fetchUserProfilePreferCacheAsync()
        } catch (e: Exception) {
            null
        } ?: return
        // Completeness is judged by the same view model the edit form uses: load the profile into
        // it and read isFormValid.
        val form = EditProfileViewModel(activity.resources).apply { setProfile(profile) }
        if (!form.isFormValid) {
            // When the profile has no uuid, falls back to the controller's fetchUserUuidFromCache.
            EditProfileActivity.createAndStart(activity, profile.uuid ?: userModuleController.fetchUserUuidFromCache())
        }
    }

    /**
     * The JVM name with the $user_release suffix is the method name the provide-factory classes
     * call, so renaming it here breaks them.
     */
    @Provides
    @Singleton
    @JvmName("provideContext\$user_release")
    fun provideContext(): Context = application

    @Provides
    @Singleton
    @JvmName("provideGson\$user_release")
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    @JvmName("provideUserWebService\$user_release")
    fun provideUserWebService(): UserWebService = UserWebService(userRetrofitApi)

    @Provides
    @Singleton
    @JvmName("provideUserModuleDelegate\$user_release")
    fun provideUserModuleDelegate(): UserModuleDelegate = userModuleDelegate

    @Provides
    @Singleton
    @JvmName("provideUserModuleConfig\$user_release")
    fun provideUserModuleConfig(): UserModuleConfig = userModuleConfig

    /**
     * Serialized so onNext calls from several threads are delivered one at a time; a
     * PublishSubject replays nothing, so subscribers only see events emitted after they subscribe.
     */
    @Provides
    @Singleton
    @JvmName("provideAnalyticsSubject\$user_release")
    fun provideAnalyticsSubject(): Subject<AnalyticsEvent> = PublishSubject.create<AnalyticsEvent>().toSerialized()

    @Provides
    @Singleton
    @JvmName("providerUserLayoutProvider\$user_release")
    fun providerUserLayoutProvider(): UserLayoutProvider = UserLayoutProvider()

    @Provides
    @Singleton
    @JvmName("providerFragmentProvider\$user_release")
    fun providerFragmentProvider(): UserFragmentProvider = UserFragmentProvider()

    /**
     * What the user module asks of the host app.
     */
    interface UserModuleAppRepositoryBridge {
        suspend fun fetchVenue(): Venue
        fun launchPreferencesActivity(activity: Activity, isMultivenue: Boolean?)
        suspend fun refreshOrderHistoryData()
        fun getBrandInfoListItemsLiveData(): LiveData<List<Module>>
        suspend fun venuePreferencesExist(venueId: String): Boolean
        suspend fun customerPreferencesExist(): Boolean
        suspend fun getVenueUserPreferences(context: Context): List<UserPreference?>?
    }

    /**
     * The host's remote settings the user module reads.
     */
    interface UserModuleConfigRepositoryBridge {
        fun isUserPreferencesEnabled(): Boolean
    }

    companion object {
        /**
         * Null until createUserModule runs; a later call replaces it with a new module and
         * component.
         */
        private var userModule: UserModule? = null

        @JvmStatic
        fun getInstance(): UserModule =
                userModule ?: throw IllegalStateException("UserModule.createUserModule has not been called")

        @JvmStatic
        fun createUserModule(application: Application,
                             userModuleConfig: UserModuleConfig,
                             userModuleDelegate: UserModuleDelegate,
                             userRetrofitApi: UserRetrofitApi,
                             baseModuleConfig: BaseModuleConfig): UserModule {
            val module = UserModule(application, userModuleConfig, userModuleDelegate, userRetrofitApi, baseModuleConfig)
            // Passing this instance as the component's module lets its @Provides methods hand the
            // constructor arguments to the graph.
            module.userComponent = DaggerUserComponent.builder().userModule(module).build()
            // Injection comes after component creation and before the module is stored, so
            // getInstance never returns a module whose injected lateinit fields are unset.
            module.userComponent.inject(module)
            userModule = module
            return module
        }
    }
}
