/*
 * Exposes takeover state to screens through LiveData and pass-through properties. Creating it asks
 * TakeoverRepository whether a takeover is on now and for the takeover data, and publishes the
 * scheduled theme's parts. Flags shared by every screen's instance live in the
 * TakeoverDataHolderRepository object, and onboarding and cache flags are read from the default
 * SharedPreferences.
 */
package io.te2.defaults.takeover

import android.app.Application
import android.graphics.Color
import android.preference.PreferenceManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.te2.defaults.takeover.model.TakeoverData
import io.te2.defaults.takeover.model.TakeoverTheme
import java.util.Date

/**
 * The takeover state for a screen: whether a takeover is scheduled now, and the parts of the
 * scheduled theme (logo and swatch, splash animation, navigation icons, home tiles). Creating it
 * starts a load through [TakeoverRepository], which also caches the theme images.
 */
class TakeoverViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /** Set once the user has left onboarding through either of its buttons. */
        const val KEY_FIRST_LAUNCH_DONE = "onboarding_first_launch_done"
        /** Set when the user has answered the location-permission onboarding. */
        const val KEY_PERMISSIONS_CHOICE_MADE = "onboarding_permissions_choice_made"
    }

    /**
     * Default preferences, which hold the onboarding keys below and the takeoverFileFetchSuccess
     * flag.
     */
    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    private val isNowInTakeoverMutableLiveData = MutableLiveData<Boolean>()
    val isNowInTakeoverLiveData: LiveData<Boolean> = isNowInTakeoverMutableLiveData

    /**
     * Null means no theme is scheduled now.
     */
    private val definitionLiveData = MutableLiveData<TakeoverTheme.Definition?>()
    val takeOverThemeDefinitionLiveData: LiveData<TakeoverTheme.Definition?> = definitionLiveData

    /**
     * Set only when a definition has animationMeta, so it keeps its previous value when a later
     * load finds no theme.
     */
    private val animationLiveData = MutableLiveData<TakeoverTheme.Definition.AnimationMeta>()
    val takeOverThemeDefinitionAnimationLiveData: LiveData<TakeoverTheme.Definition.AnimationMeta> = animationLiveData

    private val navigationIconLiveData = MutableLiveData<List<TakeoverTheme.Definition.NavigationIcon>>()
    val takeOverThemeNavigationIconLiveData: LiveData<List<TakeoverTheme.Definition.NavigationIcon>> = navigationIconLiveData

    private val homeTilesLiveData = MutableLiveData<List<TakeoverTheme.Definition.HomeTile>>()
    val takeOverThemeHomeTilesLiveData: LiveData<List<TakeoverTheme.Definition.HomeTile>> = homeTilesLiveData

    /**
     * True once every image of the takeover themes has been cached (TakeoverFileCacheTask).
     */
    val isTakeOverDataLoadedCached: Boolean
        get() = sharedPreferences.getBoolean("takeoverFileFetchSuccess", false)

    /**
     * Held in TakeoverDataHolderRepository, so every instance of this view model reads and writes
     * the same value, and it outlives any one instance.
     */
    val isInTakeover: Boolean
        get() = TakeoverDataHolderRepository.isInTakeover

    fun setIsInTakeover(isInTakeover: Boolean) {
        TakeoverDataHolderRepository.isInTakeover = isInTakeover
    }

    /**
     * Shared the same way, so a screen can tell whether another screen's instance has already
     * played the animation.
     */
    var isAnimationShown: Boolean
        get() = TakeoverDataHolderRepository.isAnimationShown
        set(value) {
            TakeoverDataHolderRepository.isAnimationShown = value
        }

    /**
     * Replaced only when a load finds a scheduled theme, so it keeps the last theme's swatch
     * otherwise.
     */
    val takeoverThemeSwatch: String
        get() = TakeoverDataHolderRepository.takeOverThemeSwatch

    /**
     * Both listeners assign value, which relies on the tasks calling back on the main thread.
     */
    init {
        TakeoverRepository.isNowInTakeoverTask().addOnCompleteListener { task ->
            isNowInTakeoverMutableLiveData.value = task.isSuccessful && task.result == true
        }
        updateTakeOverData()
    }

    /**
     * True until the user has been through onboarding once.
     */
    val isFirstLaunch: Boolean
        get() = !sharedPreferences.getBoolean(KEY_FIRST_LAUNCH_DONE, false)

    fun hasUserMadeAPermissionsChoice(): Boolean =
        sharedPreferences.getBoolean(KEY_PERMISSIONS_CHOICE_MADE, false)

    /**
     * False until an animation has been published.
     */
    val isAnimationFalling: Boolean
        get() = animationLiveData.value?.isFalling == true

    /**
     * The band colour of the scheduled animation; white when it names none.
     */
    val animationTakeOverColor: Int
        get() = animationLiveData.value?.color?.let { Color.parseColor(it) } ?: Color.WHITE

    /**
     * Reads the repository's flag directly, without waiting for a task.
     */
    fun isInTakeOverSchedule(): Boolean = TakeoverRepository.isInTakeoverSchedule

    /**
     * Loads the takeover data (network once a day, else the cache) and publishes the theme
     * scheduled now. With no scheduled theme the definition is null and the lists are empty.
     */
    fun updateTakeOverData() {
        // Each call adds another success listener. A completed task calls it straight away, so a
        // repeated call republishes the same data.
        TakeoverRepository.takeoverDataTask.addOnSuccessListener { data ->
            val definition = currentTheme(data)?.definition
            definition?.let { TakeoverDataHolderRepository.takeOverThemeSwatch = it.swatch }
            definitionLiveData.value = definition
            definition?.animationMeta?.let { animationLiveData.value = it }
            navigationIconLiveData.value = definition?.navigationIcons ?: emptyList()
            homeTilesLiveData.value = definition?.homeTiles ?: emptyList()
        }
    }

    private fun currentTheme(data: TakeoverData): TakeoverTheme? {
        val now = Date()
        // Both ends are exclusive. With a window from 10:00 to 12:00, 11:00 matches but exactly
        // 10:00 does not. When windows overlap, the first listed wins.
        val schedule = data.schedules?.firstOrNull { now.after(it.start) && now.before(it.end) }
            ?: return null
        // Null when the themes are missing or none has the schedule's themeId.
        return data.themes?.firstOrNull { it.id == schedule.themeId }
    }
}
