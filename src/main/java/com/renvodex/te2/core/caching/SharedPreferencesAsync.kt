/*
 * Wraps one SharedPreferences file so that it is opened on AsyncTask's thread pool and then read
 * and written through Play services Tasks. Construction starts that load. Each getter chains a
 * continuation onto the load task, and each putter adds a success listener to it, so calls made
 * before loading finishes wait for it rather than block. Continuations and listeners added without
 * an executor run on the main thread.
 */
package com.renvodex.te2.core.caching

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class SharedPreferencesAsync(application: Application, private val fileName: String) {

  private var sharedPreference: SharedPreferences? = null

  /**
   * Built during construction while sharedPreference is still null, so the branch that loads the
   * file on the thread pool is the one taken here.
   */
  private val sharedPreferencesTask: Task<SharedPreferences> = getSharedPreferencesTask(application)

  fun getString(key: String): Task<String?> {
    return getString(sharedPreferencesTask, key)
  }

  /**
   * A missing key resolves to defaultValue, which is 0 unless one is passed.
   */
  fun getLong(key: String, defaultValue: Long = 0): Task<Long?> {
    return getLong(sharedPreferencesTask, key, defaultValue)
  }

  fun putString(key: String, value: String) {
    sharedPreferencesTask.addOnSuccessListener {
      it.edit().putString(key, value).apply()
    }
  }

  fun putLong(key: String, value: Long) {
    sharedPreferencesTask.addOnSuccessListener {
      it.edit().putLong(key, value).apply()
    }
  }

  private fun getSharedPreferencesTask(context: Context): Task<SharedPreferences> {
    return if (sharedPreference == null) {
      Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, {
        sharedPreference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        sharedPreference
      })
    } else {
      Tasks.forResult(sharedPreference)
    }
  }

  /**
   * The public getString passes no default, so a missing key resolves to null.
   */
  private fun getString(preferencesTask: Task<SharedPreferences>, key: String, defaultValue: String? = null): Task<String?> {
    return preferencesTask.continueWith {
      it.result?.getString(key, defaultValue)
    }
  }

  private fun getLong(preferencesTask: Task<SharedPreferences>, key: String, defaultValue: Long = 0): Task<Long?> {
    return preferencesTask.continueWith {
      it.result?.getLong(key, defaultValue)
    }
  }
}
