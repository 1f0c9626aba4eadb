/*
 * Keeps a user UUID and a signed-in flag in a preferences file named "UserAuthCache", and moves
 * them over from an older helper store. Reads check the new store first. If the value is missing,
 * they read the legacy helper and copy any value they find into the new store. Writes and clear()
 * update the legacy helper and the blocking preferences at once. They then start a GlobalScope job
 * on Dispatchers.IO to update the coroutine store, and the caller does not wait for that job.
 */
package com.renvodex.te2.core.auth.cache

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.renvodex.te2.core.caching.SharedPreferencesCoroutine
import com.renvodex.te2.core.sharedprefs.SharedPrefsHelper
import com.renvodex.te2.core.sharedprefs.SharedPrefsHelperFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class UserAuthCache(context: Context) {
    companion object {
        private const val TAG = "UserAuthCache"
        private const val USER_UUID = "user-auth-user-uuid"
        private const val USER_SIGNED_IN = "user-auth-user-signed-in"
    }

    /**
     * to retrieve legacy data
     */
    private val sharedPrefsHelper: SharedPrefsHelper =
        SharedPrefsHelperFactory.getSharedPrefsHelper(context)


    /**
     * Both the coroutine wrapper and the blocking SharedPreferences use this one file name.
     */
    private val sharedPreferencesFileName ="UserAuthCache"

    private val sharedPreferencesCoroutine =  SharedPreferencesCoroutine(
        context.applicationContext as Application,
        sharedPreferencesFileName
    )

    private val blockingSharedPreferences: SharedPreferences =   context.getSharedPreferences(
        sharedPreferencesFileName,
        Context.MODE_PRIVATE
    )

    /**
     * Blocks the calling thread with runBlocking. An empty legacy string is turned into null, so
     * "" is never returned or copied into the new store.
     */
    fun fetchUserUUIdToken(): String? = runBlocking {
        var value = sharedPreferencesCoroutine.getString(USER_UUID)
        if (value == null)  {
            value = sharedPrefsHelper.getString(USER_UUID, "").ifEmpty { null }
            if (value!=null) sharedPreferencesCoroutine.putString(USER_UUID,value)
        }
        value
    }



    /**
     * If the coroutine store has no value, this calls fetchUserUUIdToken, which reads that store
     * again and then the legacy helper, all inside runBlocking on the IO thread.
     */
    suspend fun fetchUserUUIdTokenCoroutine(): String? = withContext(Dispatchers.IO) {
        sharedPreferencesCoroutine.getString(USER_UUID) ?: fetchUserUUIdToken()
    }

    @Deprecated("use fetchUserSignedInAsync() instead")
    fun fetchUserSignedIn(): Boolean {
        var value = blockingSharedPreferences.getBoolean(USER_SIGNED_IN,false)
        // False is both the default and a real stored value, so a stored false still leads to the
        // legacy lookup. Only a legacy true is copied forward.
        if (value == false) {
            value = sharedPrefsHelper.getBoolean(USER_SIGNED_IN, false)
            if (value) {
                blockingSharedPreferences.edit().putBoolean(USER_SIGNED_IN,value).apply()
            }
        }

        return value

    }

    suspend fun fetchUserSignedInAsync(): Boolean {
        var value = sharedPreferencesCoroutine.getBoolean(USER_SIGNED_IN,false)
        // Same rule as fetchUserSignedIn: a stored false also falls through to the legacy helper.
        if (value == true) {
            // only proceed if we need to > as legacy user
            return value
        }
        value = sharedPrefsHelper.getBoolean(USER_SIGNED_IN,false)
        if (value ==true)  sharedPreferencesCoroutine.putBoolean(USER_SIGNED_IN,value)
        return value


    }

    /**
     * Legacy and the new store's in-memory value are written synchronously; the new-store copy is
     * also written later on IO, and a failure there is only logged.
     */
    fun storeUserUUId(uuid: String) {
        sharedPrefsHelper.saveString(USER_UUID, uuid)
        blockingSharedPreferences.edit().putString(USER_UUID, uuid).apply()
        // An exception from the coroutine write is caught and only logged, and the caller is never
        // told.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                sharedPreferencesCoroutine.putString(USER_UUID, uuid)
            }catch (ex: Exception) {
                Log.e(TAG, "disk is full")
            }
        }
    }

    fun storeUserSignedIn(signedIn: Boolean) {
        sharedPrefsHelper.saveBoolean(USER_SIGNED_IN, signedIn)
        blockingSharedPreferences.edit().putBoolean(USER_SIGNED_IN, signedIn).apply()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                sharedPreferencesCoroutine.putBoolean(USER_SIGNED_IN, signedIn)
            } catch (ex: Exception) {
                Log.e(TAG, "disk is full")
            }
        }
    }

    fun clear() {
        sharedPrefsHelper.remove(USER_UUID)
        sharedPrefsHelper.remove(USER_SIGNED_IN)
        blockingSharedPreferences.edit().remove(USER_UUID).remove(USER_SIGNED_IN).apply()
        // Unlike the two store methods, these removals have no try/catch, so an exception here is
        // left to GlobalScope's handler.
        GlobalScope.launch(Dispatchers.IO) {
            sharedPreferencesCoroutine.remove(USER_UUID)
            sharedPreferencesCoroutine.remove(USER_SIGNED_IN)
        }
    }
}
