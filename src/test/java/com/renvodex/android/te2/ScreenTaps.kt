package com.renvodex.android.te2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import io.te2.refapp.AppStart
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/** The shown view whose text is [text], or null. */
fun findText(view: View, text: String): View? = when {
    view is TextView && view.text?.toString() == text && view.isShown -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
    else -> null
}

/** Runs the main looper until [activity] shows [text]; fails with what it shows otherwise. */
fun waitForText(activity: Activity, text: String) {
    idleMainUntil { AppStart.visibleTexts(activity).contains(text) }
    assertTrue(AppStart.visibleTexts(activity).toString(), AppStart.visibleTexts(activity).contains(text))
}

/** Taps what a user taps to pick [text]: the text's view or the row or card around it. */
fun tap(activity: Activity, text: String) {
    var view: View? = findText(activity.window.decorView, text)
    assertTrue("$text not shown: ${AppStart.visibleTexts(activity)}", view != null)
    while (view != null && !view.isClickable) view = view.parent as? View
    view!!.performClick()
    ShadowLooper.idleMainLooper()
}

/**
 * Ends [activity] as the end of its process would: the modules' singletons outlive a test's
 * application, and an activity left resumed keeps their LiveData observed into the next start.
 */
fun close(activity: Activity) {
    InstrumentationRegistry.getInstrumentation().run {
        callActivityOnPause(activity)
        callActivityOnStop(activity)
        callActivityOnDestroy(activity)
    }
    ShadowLooper.idleMainLooper()
}
