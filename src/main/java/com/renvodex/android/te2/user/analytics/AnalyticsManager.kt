/*
 * Wraps each report in an AnalyticsEvent of the matching type and pushes it into the injected
 * subject, where whatever subscribes to that subject receives it. Only page views carry a payload;
 * clicks and callback successes send the key alone.
 */
package com.renvodex.android.te2.user.analytics

import com.renvodex.te2.core.AnalyticsEvent
import io.reactivex.subjects.Subject
import javax.inject.Inject

/**
 * Sends the user module's page views, clicks and callbacks to the module's analytics subject.
 */
class AnalyticsManager @Inject constructor(private val analyticsEventSubject: Subject<AnalyticsEvent>) {

    fun registerPageViewEvent(key: String?, payload: UsersPayload?) {
        analyticsEventSubject.onNext(AnalyticsEvent(AnalyticsEvent.AnalyticsEventType.PAGE_VIEW, key, payload))
    }

    fun registerClickEvent(key: String?) {
        analyticsEventSubject.onNext(AnalyticsEvent(AnalyticsEvent.AnalyticsEventType.CLICK, key))
    }

    fun registerCallbackSuccessEvent(key: String?) {
        analyticsEventSubject.onNext(AnalyticsEvent(AnalyticsEvent.AnalyticsEventType.CALLBACK_SUCCESS, key))
    }
}
