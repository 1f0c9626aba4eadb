/*
 * Each test starts a stub server with queueing routes over a copy of the stub data, then
 * initialises QSmartModule for TE2_PARK with an AuthManager that holds a created account. The
 * first test activates a two-guest session through the view model, submits the transfer dialog,
 * confirms it and checks that a second transfer returns null. The second test recreates the
 * activity and checks that the dialog is not restored.
 */
package io.te2.defaults.views

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.startStubServer
import com.renvodex.android.te2.suspending
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.form.FormTextInputLayout
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.network.BaseModuleConfig
import io.te2.defaults.R
import io.te2.qsmart.QSmartConfig
import io.te2.qsmart.QSmartModule
import io.te2.qsmart.view.FastTrackType
import io.te2.qsmart.view.FastTrackView
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import stubserver.queueingRoutes
import java.io.File

/** A guest with a two-guest session hands one guest over by e-mail from the transfer dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VQSessionTransferTest {
    /**
     * Each test gets a fresh folder, so the data copied into it starts out the same every time.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer
    /**
     * A getter, so every use reads the application Robolectric set up for the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The path is relative to the working directory; the server works on the copy, not on the
        // originals.
        File("stubs/data").copyRecursively(folder.root)
        server = startStubServer(folder.root)
        server.queueingRoutes()
        // accountCreated stores the guest id and both tokens before the module is initialised with
        // this manager.
        val authManager = AuthManager(app, "http://127.0.0.1:8765/token/")
        authManager.accountCreated("guest-1", "access-1", "refresh-1")
        QSmartModule.init(app, QSmartConfig(BaseModuleConfig(app, CacheConfiguration(false, false), appId = "te2-refapp", baseUrl = "http://127.0.0.1:8765/app/", username = "refapp", password = "refapp"), authManager, null, false, "http://127.0.0.1:8765/entitlements/", false))
        QSmartModule.notifyUserIsSignedOut()
        QSmartModule.venueId = "TE2_PARK"
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun transferringOneOfTwoGuestsChecksFirstThenLeavesOneInTheSession() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity).get(VirtualQueueManagementViewModel::class.java)
        // Two entitlements make a session of two guests, matching personsInQueue = 2 below.
        suspending { viewModel.activateVirtualQueue(listOf(ActivateSessionModalDTO("VIRTUALQUEUE", listOf("ent-1", "ent-2")))) }
        val dialog = VQSessionTransferDialog.newInstance(FastTrackView("s", "ent-1", "Session", null, icon = 0, color = null,
                description = null, type = FastTrackType.VIRTUAL_QUEUEING_SESSION, personsInQueue = 2))
        // showNow commits at once, so requireView on the next line already has the dialog's views.
        dialog.showNow(activity.supportFragmentManager, "transfer")
        val view = dialog.requireView()

        view.findViewById<FormTextInputLayout>(R.id.vq_transfer_email_layout).editText!!.setText("friend@example.com")
        // The click does not transfer; it posts a confirmation event, whose action the test then
        // runs as a confirm button would.
        view.findViewById<TextView>(R.id.vq_transfer_cta_button).performClick()
        idleMainUntil { viewModel.transferSessionClickedLiveData.value != null }
        viewModel.transferSessionClickedLiveData.value!!.peekContent().confirmationAction()
        // Waits until the transfer has succeeded before testing the second one.
        idleMainUntil { viewModel.successfullyTransferLiveData.value != null }

        // one guest is left: handing over another would leave none, which the service refuses
        assertNull(suspending { viewModel.transferSession("friend@example.com", 1, testTransfer = true) })
    }

    /** The dialog open when the device turns closes, since the session it shows is not kept. */
    @Test
    fun aRecreatedTransferDialogCloses() {
        // The controller is kept so that the same activity can be recreated below.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        VQSessionTransferDialog.newInstance(FastTrackView("s", "ent-1", "Session", null, icon = 0, color = null,
                description = null, type = FastTrackType.VIRTUAL_QUEUEING_SESSION, personsInQueue = 2))
            .showNow(controller.get().supportFragmentManager, "transfer")

        // recreate destroys and rebuilds the activity, and the fragment manager would normally
        // restore the dialog.
        controller.recreate()
        // Running the main looper lets the dialog's pending dismissal happen before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("transfer"))
    }
}
