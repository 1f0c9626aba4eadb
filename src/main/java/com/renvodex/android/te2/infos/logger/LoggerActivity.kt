/*
 * Shows LoggerFragment in a FrameLayout created in code. newIntent stores the interactor in the
 * companion before launch, and onCreate reads it back, so this screen must be started through
 * newIntent.
 */
package com.renvodex.android.te2.infos.logger

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts the debug logger screen, opened from the hidden settings page.
 */
class LoggerActivity : AppCompatActivity() {

    /** The log filter key picked on the logger screen. */
    var filter: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fixed id lets the fragment transaction target this container, and lets a restored
        // fragment find it again.
        val container = FrameLayout(this).apply { id = CONTAINER_ID }
        setContentView(container)
        val interactor = loggerInteractor
        // On recreation the fragment manager restores the fragment itself, so adding only on first
        // creation avoids a second copy. Without a stored interactor, nothing is added.
        if (savedInstanceState == null && interactor != null) {
            supportFragmentManager.beginTransaction()
                    .replace(CONTAINER_ID, LoggerFragment.newInstance(interactor))
                    .commit()
        }
    }

    fun setFilter(filter: String?) {
        this.filter = filter
    }

    companion object {
        private const val CONTAINER_ID = 0x7e000001
        /** The interactor cannot travel in an Intent, so the latest one is kept here. */
        private var loggerInteractor: LoggerInteractor? = null

        fun newIntent(context: Context, interactor: LoggerInteractor): Intent {
            // Each call overwrites the stored interactor with this one.
            loggerInteractor = interactor
            return Intent(context, LoggerActivity::class.java)
        }
    }
}
