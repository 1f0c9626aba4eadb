package com.renvodex.android.te2.tracker.system

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * True while the whole app is in the background (no started activity), false in the foreground;
 * follows the process lifecycle.
 */
class BackgroundStatusLiveData private constructor() : LiveData<Boolean>(), DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        value = false
    }

    override fun onStop(owner: LifecycleOwner) {
        value = true
    }

    companion object {
        private val sInstance by lazy {
            BackgroundStatusLiveData().also { ProcessLifecycleOwner.get().lifecycle.addObserver(it) }
        }

        @JvmStatic
        fun getInstance(): BackgroundStatusLiveData = sInstance
    }
}
