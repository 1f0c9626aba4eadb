/*
 * Hosts an EditProfileFragment on a screen the user cannot leave with the back button.
 * createAndStart builds its intent through createIntent, which stores the user UUID under
 * ARGS_USER_UUID. onCreate reads the UUID back and, only on first creation, puts the fragment into
 * the container with forceUserToCompleteProfile set to true. Launching the activity without that
 * extra ends in an IllegalStateException.
 */
package com.renvodex.android.te2.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.fragment.EditProfileFragment

/**
 * A Basic activity to wrap a EditProfileFragment.
 */
class EditProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.edit_profile_activity)

        // The toolbar title is set to white here, and the title comes from the account-overview
        // string rather than from the fragment.
        with(findViewById<Toolbar>(R.id.toolbar)) {
            setTitleTextColor(ContextCompat.getColor(this@EditProfileActivity, R.color.colorWhite))
            setTitle(R.string.te2_user_account_overview_title)
        }

        intent.getStringExtra(ARGS_USER_UUID)?.let { uuid ->
            if (savedInstanceState == null) {
                // This runs only when savedInstanceState is null, because after recreation the
                // fragment manager brings back the fragment it already had. commitNow attaches the
                // fragment before onCreate returns.
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, EditProfileFragment.newInstance(userUuid = uuid, isComingFromMultiVenue = false, forceUserToCompleteProfile = true))
                        .commitNow()
            }
        } ?: run {
            // Reached when the intent has no UUID extra, for example an intent not built with
            // createIntent.
            throw IllegalStateException("user uuid is null")
        }
    }

    override fun onBackPressed() {
        // Intentional blank; we need to override this function so that back
        // navigation is not allowed in this view.
    }

    companion object {

        const val ARGS_USER_UUID = "ARGS_USER_UUID"

        /**
         * The UUID travels as a plain String extra that onCreate reads back with getStringExtra.
         */
        fun createIntent(context: Context, uuidString: String): Intent {
            return Intent(context, EditProfileActivity::class.java).apply {
                putExtra(ARGS_USER_UUID, uuidString)
            }
        }

        /**
         * Creates and starts the activity for the given user.
         */
        fun createAndStart(context: Context, uuidString: String) {
            context.startActivity(createIntent(context, uuidString))
        }
    }

}
