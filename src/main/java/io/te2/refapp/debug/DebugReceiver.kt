/*
 * Receives debug broadcasts and, depending on the intent action, reads, sets or lists flags held
 * in DebugConfig, reporting every result only to the log; any other action, or a null intent, is
 * logged and otherwise ignored.
 */
package io.te2.refapp.debug

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.renvodex.te2.core.debug.DebugConfig

class DebugReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "DebugService"
    }

    override fun onReceive(context: Context?, intent: Intent?) {

        Log.i(TAG, "onReceive: ${intent?.action}")
        when (intent?.action) {
            "getDebug" -> {
                getDebug(intent)
            }

            "setDebug" -> {
                setDebug(intent)
            }

            "listDebug" -> {
                listDebug()
            }
        }
    }

    private fun setDebug(intent: Intent) {
        val name = intent.getStringExtra("name")
        // A missing "value" extra reads as false, so the flag is disabled.
        val debug = intent.getBooleanExtra("value", false)
        Log.d(TAG, "setDebug: $name : $debug")

        // With no "name" extra nothing changes.
        name?.let {
            if (debug) DebugConfig.enable(name) else DebugConfig.disable(name)
        }
    }

    private fun listDebug() {
        val allFlags = DebugConfig.allFlags
        for (debugFlag in allFlags.keys) {
            val value = allFlags[debugFlag].toString()
            Log.d(TAG, "$debugFlag : $value : enabled ? ${DebugConfig.isEnabled(debugFlag)}")
        }
    }

    private fun getDebug(intent: Intent) {
        val name = intent.getStringExtra("name")
        // A null name logs "null = null" without querying DebugConfig.
        Log.d(TAG, "$name = ${name?.let{ DebugConfig.isEnabled(name) }}")
    }
}
