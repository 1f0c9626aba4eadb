/*
 * Hosts the preferences sign-up fragment in an activity whose toolbar shows a close button, and
 * guards how the user leaves it. createIntent records brand or venue mode both as an intent extra
 * and in a companion flag. onCreate and onDestroy read the extra, falling back to the flag, to
 * pick the fragment's mode and which closed-screen event to report. Back presses and the toolbar
 * close button both go through onBackPressed, which asks the view model whether the answers are
 * valid and empty. It then either closes at once or shows a yes/no dialog whose yes finishes the
 * activity.
 */
package te2.io.userpreferences.sign_up

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics

import te2.io.userpreferences.R
import te2.io.userpreferences.UserPreferencesAnalytics.UserPreferencesAnalyticsItem
import te2.io.userpreferences.UserPreferencesAnalytics.reportBrandPreferencesScreenClosed
import te2.io.userpreferences.UserPreferencesAnalytics.reportIncompleteUserPreferencesStateNotification
import te2.io.userpreferences.UserPreferencesAnalytics.reportVenuePreferencesScreenClosed
import te2.io.userpreferences.UserPreferencesAnalytics.sendUserPreferencesAnalyticsItem

class PreferencesSignUpActivity : AppCompatActivity() {

    private val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(application) }
    private val viewModel: PreferencesSignUpViewModel by viewModels()
    private lateinit var preferencesFragment: PreferencesSignUpFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preferences_sign_up_activity)

        // The same toolbar is looked up twice; its title is set before it becomes the support
        // action bar.
        findViewById<Toolbar>(R.id.preferences_signup_toolbar).setTitle(R.string.preferences)
        setSupportActionBar(findViewById<Toolbar>(R.id.preferences_signup_toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Load the X button and set its color explicitly
        val closeIcon = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
        closeIcon?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(closeIcon)

        // Uses the mode stored in the launching intent, falling back to the companion flag.
        preferencesFragment = PreferencesSignUpFragment.newInstance(intent.getBooleanExtra(ARGS_IS_MULTIVENUE, isMultivenue))
        // replace puts this new instance in the container in place of any fragment already there,
        // and preferencesFragment keeps the reference that onBackPressed uses.
        supportFragmentManager.beginTransaction().replace(R.id.preferences_signup_fragment_container, preferencesFragment).commit()

        // Runs after the fragment transaction and applies the slide-up animation when the screen
        // opens.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)

        sendUserPreferencesAnalyticsItem(this, UserPreferencesAnalyticsItem.Preferences)
    }


    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar close button through the same validity checks as the system back key;
        // returning true marks the navigation as handled.
        onBackPressed()
        return true
    }


    override fun onBackPressed() {
        val alertTitle: String
        val alertMessage: String

        // Invalid answers show the incomplete-preferences dialog, valid answers the discard
        // dialog. Only valid answers with empty preferences close at once.
        when {
            !viewModel.answeredPreferencesAreValid() -> {
                alertTitle = getString(R.string.preferences_incomplete_preferences_title)
                alertMessage = getString(R.string.preferences_incomplete_preferences_message)
                showAlertDialog(alertTitle, alertMessage)
                // Only in the incomplete case is the fragment told to refresh its adapter, while
                // the dialog is showing.
                preferencesFragment.notifyAdapter()
            }
            // This branch is reached only with valid answers because the first branch catches
            // invalid ones, so in effect it closes whenever the preferences are empty.
            viewModel.isUserPreferencesEmpty() && viewModel.answeredPreferencesAreValid() -> super.onBackPressed()

            else -> {
                alertTitle = getString(R.string.preferences_discard_selections_title)
                alertMessage = getString(R.string.preferences_discard_selections_message)
                showAlertDialog(alertTitle, alertMessage)
            }
        }

    }

    private fun showAlertDialog(title: String, message: String) {
        MaterialAlertDialogBuilder(this, R.style.UserPreferencesAlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.preferences_yes) { dialog, _ ->
                    if (!viewModel.answeredPreferencesAreValid()) {
                        reportIncompleteUserPreferencesStateNotification()
                    }

                    dialog.dismiss()
                    finish()
                }
                .setNegativeButton(R.string.preferences_no) { dialog, _ ->
                    dialog.dismiss()
                }.create().show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // This uses the same expression as onCreate, so the closed event matches the fragment's
        // mode unless the extra is absent and the companion flag has changed since.
        if (intent.getBooleanExtra(ARGS_IS_MULTIVENUE, isMultivenue)) {
            reportBrandPreferencesScreenClosed()
        } else {
            reportVenuePreferencesScreenClosed()
        }
    }

    companion object {

        /**
         * Shared across the process and overwritten by every createIntent call; it is read only
         * when the intent has no ARGS_IS_MULTIVENUE extra.
         */
        var isMultivenue = false
        const val ARGS_IS_MULTIVENUE = "args_is_multivenue"
        const val TAG = "PreferencesSignUpActivity"

        fun createIntent(context: Context, isMultivenue: Boolean): Intent {
            val intent = Intent(context, PreferencesSignUpActivity::class.java)
            // this.isMultivenue is the companion property; the parameter of the same name shadows
            // it.
            this.isMultivenue = isMultivenue
            intent.putExtra(ARGS_IS_MULTIVENUE, isMultivenue)
            return intent
        }
    }

}
