/*
 * Each test starts a stub server on a fresh temporary folder, wires an AuthManager, a Retrofit
 * UserRetrofitApi and the user module over the same identity URL, then drives
 * UserModuleController. Suspend calls run through suspending and Rx streams through await, so
 * every step finishes before the next assertion. Screens are built with Robolectric, and
 * idleMainUntil runs the main looper until their results show.
 */
package com.renvodex.android.te2.user

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.await
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.user.activity.EditPasswordActivity
import com.renvodex.android.te2.user.adapter.AccountOverviewPluginAdapter
import com.renvodex.android.te2.user.activity.EditProfileActivity
import com.renvodex.android.te2.startStubServer
import com.renvodex.android.te2.suspending
import com.renvodex.android.te2.user.api.webservice.UserRetrofitApi
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.plugin.AccountPluginItem
import com.renvodex.android.te2.user.plugin.AccountPluginSection
import com.renvodex.te2.core.auth.AuthInterceptor
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.auth.AuthTokenServiceInterceptorConfig
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.model.User
import io.reactivex.Observable
import io.te2.defaults.user.DefaultsUserModuleDelegate
import io.te2.usercore.PluginListener
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import stubserver.StubServer
import stubserver.coreRoutes
import stubserver.identityRoutes

/**
 * The user account through the user module as ModuleManager builds it (UserModule over the identity users API
 * with the AuthManager's token, DefaultsUserModuleDelegate): sign up, sign in right and wrong, forgot and
 * reset password then sign in, edit profile, sign out.
 */
@RunWith(RobolectricTestRunner::class)
class UserAccountTest {
    /**
     * Gives each test an empty root for the stub server; test two reads the server's one-time-code
     * record back from it.
     */
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * These three are set in setUp before each test and are never shared between tests.
     */
    private lateinit var server: StubServer
    private lateinit var controller: UserModuleController
    private lateinit var module: UserModule
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Routes are added inside apply, so they are in place before any request is made.
        server = startStubServer(folder.root).apply { coreRoutes(); identityRoutes() }
        // One URL serves as the AuthManager's token host and the Retrofit base, so both talk to
        // the same identity routes.
        val identityUrl = app.getString(io.te2.defaults.R.string.IDENTITY_BASE_URL)
        val authManager = AuthManager(app, identityUrl, AuthTokenServiceInterceptorConfig("refapp", "refapp", hashMapOf()))
        // Retrofit asks converter factories in the order they are added, so Moshi gets the first
        // chance at each type and Gson handles what it declines.
        val api = Retrofit.Builder().baseUrl(identityUrl)
                .client(OkHttpClient.Builder().addInterceptor(AuthInterceptor(authManager)).build())
                .addConverterFactory(MoshiConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(UserRetrofitApi::class.java)
        // The arguments are positional, up to the named venueId; their order must match the
        // constructor.
        val baseConfig = BaseModuleConfig(app, CacheConfiguration(true, false), "te2-refapp", "http://127.0.0.1:8765/app/", "TE2", "device-1", "refapp", "refapp", venueId = "TE2_PARK")
        module = UserModule.createUserModule(app, UserModuleConfig(profileCacheDuration = 60000),
                DefaultsUserModuleDelegate(app, authManager), api, baseConfig)
        controller = module.userModuleController
    }

    @After
    fun tearDown() {
        // Stopping the server after each test lets the next setUp start a new one on its own
        // folder.
        server.stop()
    }

    @Test
    fun signUpSignInEditProfileAndSignOut() {
        val uuid = suspending {
            controller.createAccountAsync(UserProfile(firstName = "Ada", lastName = "Park", email = "ada@example.com"), "Secret#123")
        }
        assertTrue(controller.isUserSignedIn())
        // Signing out first means the sign-in below is what makes isUserSignedIn true again.
        controller.notifyUserSignOut()
        assertFalse(controller.isUserSignedIn())

        val profile = await(controller.getSignInObservable("ada@example.com", "Secret#123"))
        assertEquals(uuid, profile.uuid)
        assertEquals("Ada", profile.firstName)
        assertTrue(controller.isUserSignedIn())

        // Edit profile: the view model's edits are saved and seen on the next fetch.
        val editor = com.renvodex.android.te2.user.viewmodel.EditProfileViewModel(app.resources)
        suspending { editor.setProfile(controller.retrieveUserProfileAsync()) }
        // A profile just loaded counts as unmodified; only the setters below change that.
        assertFalse(editor.isProfileModified())
        // The spaces are deliberate: " Grace " is stored and read back as "Grace".
        editor.setFirstName(" Grace ")
        editor.setPhone("5551234567")
        // A ten-digit phone keeps the form valid.
        assertTrue(editor.isProfileModified() && editor.isFormValid)
        suspending { controller.updateUserProfileAsync(editor.userProfile) }
        // take(1) limits the profile stream to its first value so that await can return.
        val stored = await(controller.retrieveUserProfile().take(1))
        assertEquals("Grace", stored.firstName)
        assertEquals("5551234567", stored.phone)

        controller.notifyUserSignOut()
        assertFalse(controller.isUserSignedIn())
        // After sign-out no email is kept, so fetchUserEmail gives null.
        assertEquals(null, controller.fetchUserEmail())
    }

    @Test
    fun wrongPasswordIsRefusedAndResetPasswordSignsIn() {
        // A profile with only an email is enough to create the account.
        suspending { controller.createAccountAsync(UserProfile(email = "bo@example.com"), "Secret#123") }
        controller.notifyUserSignOut()

        // runCatching keeps the sign-in error as a value, so the test goes on to check the user
        // stayed signed out.
        val refused = runCatching { await(controller.getSignInObservable("bo@example.com", "wrong")) }
        assertNotNull(refused.exceptionOrNull())
        assertFalse(controller.isUserSignedIn())

        // Forgot password: the code the email would carry, then reset and sign in as the verification screen does.
        await(controller.sendForgotPasswordRequest("bo@example.com").toObservable<Any>().count().toObservable())
        // The code is read from the server's record for this email; !! fails the test if none was
        // written.
        val code = JSONObject(server.read("identity/otp/bo@example.com")!!).getString("code")
        // A fixed code that is not the issued one must be refused before the real code is tried.
        assertNotNull(runCatching { await(controller.resetPassword("bo@example.com", "New#45678", "000000").toObservable<Any>().count().toObservable()) }.exceptionOrNull())
        // concat subscribes to the sign-in only after the reset completes, and a reset error ends
        // the stream before any sign-in.
        val signedIn = await(Observable.concat(controller.resetPassword("bo@example.com", "New#45678", code).toObservable(),
                controller.getSignInObservable("bo@example.com", "New#45678")))
        assertEquals("bo@example.com", signedIn.email)
        assertTrue(controller.isUserSignedIn())
    }

    @Test
    fun editPasswordChangesThePasswordOnlyWithTheCurrentOne() {
        suspending { controller.createAccountAsync(UserProfile(firstName = "Cy", lastName = "Lee", email = "cy@example.com"), "Secret#123") }
        // The edit-profile screen's intent opens the password form; done on its last field submits it.
        val intent = EditPasswordActivity.createIntent(app, controller.fetchUserEmail()!!, false)
        // setup() takes the activity through create, start and resume, so its views can be edited.
        val screen = Robolectric.buildActivity(EditPasswordActivity::class.java, intent).setup().get()
        // The current password goes in first; IME_ACTION_DONE on the new-password field is what
        // submits the form.
        fun submit(current: String, new: String) {
            screen.findViewById<EditText>(R.id.temporaryPasswordEditText).setText(current)
            screen.findViewById<EditText>(R.id.newPasswordEditText).run { setText(new); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        }
        submit("wrong", "New#45678")
        // A refused current password clears the new-password field and leaves the screen open.
        idleMainUntil { screen.findViewById<EditText>(R.id.newPasswordEditText).text.isEmpty() }
        assertFalse(screen.isFinishing)
        submit("Secret#123", "New#45678")
        // The right current password ends with the screen finishing.
        idleMainUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)

        controller.notifyUserSignOut()
        // After the change, the old password must fail and the new one must sign in.
        assertNotNull(runCatching { await(controller.getSignInObservable("cy@example.com", "Secret#123")) }.exceptionOrNull())
        assertEquals("cy@example.com", await(controller.getSignInObservable("cy@example.com", "New#45678")).email)
    }

    @Test
    fun incompleteProfileOpensTheEditProfileFormOnStart() {
        // A plain Activity host lets the shadow report which activity the check started.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        suspending { controller.createAccountAsync(UserProfile(firstName = "Di", email = "di@example.com"), "Secret#123") }
        // The profile has no last name, so the check starts EditProfileActivity with the user's
        // uuid as an extra.
        suspending { module.ensureUserAccountIsComplete(host) }
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(EditProfileActivity::class.java.name, opened.component!!.className)
        // blockingGet reads the signed-in user's uuid for comparison.
        assertEquals(controller.fetchUserUuidMaybe().blockingGet(), opened.getStringExtra(EditProfileActivity.ARGS_USER_UUID))

        // Once the form saved the last name, the check opens nothing.
        suspending { controller.updateUserProfileAsync(controller.retrieveUserProfileAsync()!!.copy(lastName = "Moe")) }
        suspending { module.ensureUserAccountIsComplete(host) }
        assertNull(shadowOf(host).nextStartedActivity)
    }

    /** A section kept when another user signs in lists that user's items. */
    @Test
    fun accountSectionsListTheItemsForTheCurrentUser() {
        // An AppCompatActivity hosts the list so that views get measured and laid out.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val staffOnly = object : PluginListener() { override fun shouldShow(user: User?) = user?.email?.endsWith("@te2.io") == true }
        val adapter = AccountOverviewPluginAdapter(User().apply { email = "guest@example.com" }, listOf(AccountPluginSection("Account", null,
                listOf(AccountPluginItem(android.R.drawable.ic_menu_info_details, "Staff tools", staffOnly)))))
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        // Reads the item count of the first section's inner list; it stays null until that view
        // holder is bound.
        fun items() = (list.findViewHolderForAdapterPosition(0) as AccountOverviewPluginAdapter.AccountOverviewPluginViewHolder?)
                ?.contentRecyclerView?.adapter?.itemCount
        idleMainUntil { items() != null }
        assertEquals(0, items())

        // Changing the user must rebind the same section and show the staff item.
        adapter.setUser(User().apply { email = "host@te2.io" })
        idleMainUntil { items() == 1 }
        assertEquals(1, items())
    }
}
