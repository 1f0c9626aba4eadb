/*
 * Stand-in for firebase-iid's FirebaseInstanceId, in place of the served class of that name, which
 * asks Google's servers, through Google Play services (not on this host), for the instance id and its
 * push token, and finds its app through FirebaseApp, never initialised here (the build has no
 * google-services values), so getInstance() throws. Here the id and the token are generated once per
 * install (random) and kept in the app's preferences; the app is the process's application, as the
 * host knows it. Push messages are not delivered to the token. InstanceIdResult is the served interface.
 * Members the app does not call are left out.
 */
package com.google.firebase.iid

import android.app.Application
import android.content.Context
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

class FirebaseInstanceId private constructor(private val context: Context) {

    /** The id and token of this install, made on the first call and kept. */
    val instanceId: Task<InstanceIdResult>
        get() = synchronized(FirebaseInstanceId::class.java) {
            val preferences = context.getSharedPreferences("com.google.firebase.iid.stand-in", Context.MODE_PRIVATE)
            val id = preferences.getString("id", null) ?: random(16)
            val token = preferences.getString("token", null) ?: id + ":" + random(96)
            preferences.edit().putString("id", id).putString("token", token).apply()
            Tasks.forResult(object : InstanceIdResult {
                override fun getId() = id
                override fun getToken() = token
            })
        }

    companion object {
        /**
         * A new object is built on each call, where the library returns one instance per app; the
         * preferences keep the id and token shared either way.
         */
        @JvmStatic
        fun getInstance() = FirebaseInstanceId(Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Application)

        private fun random(bytes: Int) = ByteArray(bytes).also { SecureRandom().nextBytes(it) }
                .let { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
    }
}
