/*
 * Exercises a signed-in guest's tickets card on the Me tab and the screens it opens: details, the
 * full-screen barcode, the pass photo's pick, crop and upload, adding by order id, deleting, and
 * the tooltips. openTicketsCard is the common entry: it makes the network online, starts the app,
 * creates an account through UserModule, selects the Me tab and waits for the list to fill;
 * openDetails builds on it. tap searches visible views for an exact text and climbs to a clickable
 * ancestor, and shown waits for a fragment type. Requests are checked in the class-wide
 * StubServer's log; one test rewrites the server's tickets and restores them in a finally.
 */
package io.te2.tickets

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodex.android.te2.idleMainUntil
import com.renvodex.android.te2.suspending
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.model.UserProfile
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import io.te2.refapp.AppStart
import io.te2.refapp.ProcessEndsAfterEachTest
import io.te2.refapp.NavigationActivity
import io.te2.refapp.R
import io.te2.refapp.RefApplication
import io.te2.tickets.addTickets.AddManualTicketFragmentLegacy
import io.te2.tickets.addTickets.TooltipDontSeeTicketHelpFragment
import io.te2.tickets.addTickets.TooltipHelpFragment
import io.te2.tickets.deleteTicket.TooltipDeleteTicketFragment
import io.te2.tickets.ticketDetails.AddPassPhotoBottomSheetDialogFragment
import io.te2.tickets.ticketDetails.TakePhotoFragment
import io.te2.tickets.ticketDetails.TicketBarcodeFullscreenActivity
import io.te2.tickets.ticketDetails.TicketPagerFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.io.File

/** Tickets from the start: a signed-in guest's Me tab, its tickets card and what it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class TicketsFromStartTest : ProcessEndsAfterEachTest() {

    /**
     * Two overloads: one collects texts under a view, the other on an activity's screen.
     */
    private fun texts(view: View) = AppStart.visibleTexts(view)
    private fun texts(activity: Activity) = AppStart.visibleTexts(activity)

    /** Starts the app, signs a new guest up through the app's user module and opens the Me tab's tickets card. */
    private fun openTicketsCard(): NavigationActivity {
        // The device is online: offline, the low-connectivity bar comes up over the tickets' screens.
        AppStart.network(true)
        // The cast fails at once if the start did not reach the shell.
        val activity = AppStart.startApp() as NavigationActivity
        // The account is created before the Me tab opens, so the tab shows a signed-in guest.
        suspending {
            // The email includes System.nanoTime(), so each call signs up a new address and
            // repeated sign-ups in the class do not collide on the server.
            UserModule.getInstance().userModuleController.createAccountAsync(
                UserProfile(firstName = "Alex", lastName = "Guest", email = "alex${System.nanoTime()}@example.com"), "Secret#123")
        }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_user
        // A missing list or adapter counts as 0, so the wait runs until at least one ticket is
        // listed.
        idleMainUntil { (activity.findViewById<RecyclerView>(R.id.recyclerView_tickets)?.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    /** Taps the visible view showing [text] in [root] (or the clickable view holding it), as a finger would. */
    private fun tap(root: View, text: String) {
        // Depth-first in child order, returning the first exact match; an invisible view hides its
        // whole subtree, even visible children.
        fun find(view: View): TextView? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text?.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // With no match, the error lists the visible texts.
        var view: View = find(root) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        // Climbs to the first ancestor with a click listener; at the window's root the parent is
        // no longer a View, and the root is clicked as it is.
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Opens the details of the card's ticket named [name]. */
    private fun openDetails(name: String): NavigationActivity = openTicketsCard().also { activity ->
        tap(activity.findViewById(R.id.recyclerView_tickets), name)
        // && binds tighter than ||, so the wait ends either when the pager is in the container and
        // "Show at the gate" is visible, or when "All season" is visible; for "1-Day Admission"
        // the first branch applies.
        idleMainUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is TicketPagerFragment && "Show at the gate" in texts(activity) || "All season" in texts(activity) }
    }

    /**
     * Reified, so `is T` and filterIsInstance can test the type at run time; only the activity's
     * own fragment manager is searched, not child managers.
     */
    private inline fun <reified T> NavigationActivity.shown(): T? {
        // Waits until such a fragment has been added.
        idleMainUntil { supportFragmentManager.fragments.any { it is T } }
        return supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()
    }

    /** The Me tab's tickets card lists the guest's tickets from the server, leaving out the expired one. */
    @Test
    fun theTicketsCardListsTheGuestsTickets() {
        val activity = openTicketsCard()
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("1-Day Admission", "Season Pass")))
        // Two items: the server's expired ticket is not listed.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerView_tickets).adapter!!.itemCount)
        // The list came from the server's tickets request.
        assertTrue(server.log.any { it.startsWith("GET /app/tickets") })
    }

    /** A ticket colour sent without its "#" takes the ticket type's colour: the card still lists the tickets. */
    @Test
    fun aTicketColourWithoutItsHashStillListsTheTickets() {
        // The current tickets data, kept to be put back afterwards.
        val stored = server.read("app/tickets")!!
        // Rewritten from the data file's text with the colour's leading "#" removed.
        server.write("app/tickets", server.dataFile("app/tickets.json")!!.readText().replace("\"#1E88E5\"", "\"1E88E5\""))
        try {
            // The same listing check, run against the changed data.
            theTicketsCardListsTheGuestsTickets()
        } finally {
            // Restored even when the check fails, so the class's other tests see the original
            // tickets.
            server.write("app/tickets", stored)
        }
    }

    /** A ticket on the card opens the ticket pager on that ticket's details. */
    @Test
    fun aTicketOpensItsDetails() {
        val activity = openDetails("1-Day Admission")
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is TicketPagerFragment)
        // The ticket's number and its gate line are shown.
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("4000100012", "Show at the gate")))
    }

    /** A tap on the details' barcode opens it full screen. */
    @Test
    fun theBarcodeOpensFullScreen() {
        val activity = openDetails("1-Day Admission")
        activity.findViewById<View>(R.id.ticket_barcode).performClick()
        // Only peeked, so the intent stays queued for follow below.
        val started = shadowOf(activity).peekNextStartedActivity()
        assertEquals(TicketBarcodeFullscreenActivity::class.java.name, started?.component?.className)
        val fullScreen = AppStart.follow(activity)
        assertTrue(fullScreen is TicketBarcodeFullscreenActivity)
        // 1f is full brightness.
        assertEquals(1f, fullScreen.window.attributes.screenBrightness)
    }

    /**
     * A pass's photo prompt: "choose" asks the gallery for a photo, which goes to the crop screen; the cropped
     * photo is checked for a face (none found here: "Use anyway") and, confirmed, uploaded as the pass's photo.
     */
    @Test
    fun aPassPhotoIsChosenCroppedAndUploaded() {
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted before the flow, so choosing a photo does not stop on a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = openDetails("Season Pass")
        activity.findViewById<View>(R.id.add_pass_photo_iv).performClick()
        // The bottom sheet the photo icon brings up.
        val sheet = activity.shown<AddPassPhotoBottomSheetDialogFragment>()!!
        sheet.requireView().findViewById<View>(R.id.choose_photo).performClick()
        // Choosing a photo puts up TakePhotoFragment.
        assertTrue(activity.shown<TakePhotoFragment>() != null)
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The started intent wraps the gallery request in EXTRA_INTENT; the wrapped action must be
        // GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
        // The test image is copied into the app's cache, overwriting any earlier copy, so its file
        // URI can be handed back as the picked photo.
        val photo = File("src/test/resources/guest-photo.png").copyTo(File(app.cacheDir, "guest-photo.png"), true)
        // Returns the photo for that exact request, as the gallery would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The crop screen (uCrop) opens on the photo; its cropping is native code, so its result is given as it gives it.
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, crop.intent.component?.className)
        assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI))
        // The crop's output URI is chosen by the app and read from the request.
        val cropped = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // The photo's bytes are written where the crop would write its result.
        File(cropped.path!!).writeBytes(photo.readBytes())
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))
        // The face check's dialog.
        idleMainUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The negative button is "Use anyway".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val preview = activity.shown<TakePhotoFragment>()!!.requireView()
        preview.findViewById<View>(R.id.use_this_photo_button).performClick()
        // Confirms the upload in the dialog that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The photo screen closes once the upload is done.
        idleMainUntil { activity.supportFragmentManager.fragments.none { it is TakePhotoFragment } }
        // The upload's path names the pass and includes the cropped file's name.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("POST /photopass/photos/guest-1-pass") && cropped.lastPathSegment!! in it })
    }

    /** Tapping "add ticket" with the camera refused opens the order id + email form; the order's tickets join the card. */
    @Test
    fun aTicketIsAddedByOrderIdAndEmail() {
        val activity = openTicketsCard()
        tap(activity.findViewById(R.id.add_ticket_link), "Add a ticket")
        // Adding starts with a camera permission request.
        idleMainUntil { shadowOf(activity).lastRequestedPermission != null }
        // A camera denial is delivered straight to the activity under code 56, which takes the
        // flow to the manual form.
        activity.onRequestPermissionsResult(56, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val form = activity.shown<AddManualTicketFragmentLegacy>()!!.requireView()
        form.findViewById<EditText>(R.id.order_ID).setText("ORD-90")
        form.findViewById<EditText>(R.id.email).setText("alex@example.com")
        form.findViewById<View>(R.id.add_ticket_btn).performClick()
        // The confirmation's OK button shows once the order is added.
        idleMainUntil { "OK" in texts(activity) }
        // Searched from the decor view, since the dialog's button is not in the shell's content.
        tap(activity.window.decorView, "OK")
        // Reads the list's current count each call; null when the list or its adapter is missing.
        val card = { activity.findViewById<RecyclerView>(R.id.recyclerView_tickets)?.adapter?.itemCount }
        // The card's 2 tickets plus the order's 1 make 3.
        idleMainUntil { card() == 3 }
        assertTrue(server.log.toString(), server.log.any { it.startsWith("POST /app/tickets") && "ORD-90" in it })
        // The failure message is the last 8 log entries.
        assertEquals(server.log.takeLast(8).toString(), 3, card())
    }

    /** Delete on the details, confirmed in the tooltip, removes the ticket on the server. */
    @Test
    fun aTicketIsDeleted() {
        val activity = openDetails("1-Day Admission")
        activity.findViewById<View>(R.id.delete_ticket).performClick()
        // The tooltip's confirm button, the one with find_ticket_tooltip_add as its id.
        activity.shown<TooltipDeleteTicketFragment>()!!.requireView().findViewById<View>(R.id.find_ticket_tooltip_add).performClick()
        // T-1001 is the ticket whose details were opened.
        idleMainUntil { server.log.any { it.startsWith("DELETE /app/tickets/T-1001") } }
        assertTrue(server.log.toString(), server.log.any { it.startsWith("DELETE /app/tickets/T-1001") })
    }

    /** The card's "don't see your ticket" tooltip leads to adding one, whose help icon opens the help tooltip. */
    @Test
    fun theTicketTooltipsHelp() {
        val activity = openTicketsCard()
        // The header link opens the "don't see your ticket" tooltip.
        activity.findViewById<View>(R.id.textViewHeaderLink).performClick()
        val tooltip = activity.shown<TooltipDontSeeTicketHelpFragment>()!!
        assertTrue(texts(tooltip.requireView()).isNotEmpty())
        // The tooltip's add button starts the same add flow as the card's link.
        tooltip.requireView().findViewById<View>(R.id.find_ticket_tooltip_add).performClick()
        idleMainUntil { shadowOf(activity).lastRequestedPermission != null }
        // The same camera denial as in the add test, so the manual form opens.
        activity.onRequestPermissionsResult(56, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The form's help icon opens the help tooltip.
        activity.shown<AddManualTicketFragmentLegacy>()!!.requireView().findViewById<View>(R.id.help).performClick()
        assertTrue(texts(activity.shown<TooltipHelpFragment>()!!.requireView()).isNotEmpty())
    }

    companion object {
        /**
         * Kept for the class, so tests can read its log and change its data.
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
