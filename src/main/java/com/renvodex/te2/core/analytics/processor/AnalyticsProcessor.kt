/*
 * Each input is subscribed when it registers, and all inputs feed one shared output subject.
 */
package com.renvodex.te2.core.analytics.processor

import com.renvodex.te2.core.AnalyticsEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Matches the analytics events of the registered inputs against [steps] and emits one
 * [ProcessedAnalyticsEvent] for the first step each event matches; unmatched events are dropped.
 */
class AnalyticsProcessor(private val steps: List<AnalyticsStep>) {

    /**
     * A PublishSubject: subscribers get only the events emitted after they subscribe.
     */
    private val output = PublishSubject.create<ProcessedAnalyticsEvent>()

    fun registerAnalyticsInput(input: Observable<AnalyticsEvent>) {
        // The subscription is never kept or disposed; an error from any input ends the shared
        // output for every subscriber.
        input.subscribe({ event ->
            steps.firstOrNull { it.matches(event) }?.let { output.onNext(ProcessedAnalyticsEvent(event, it)) }
        }, { output.onError(it) })
    }

    fun getObservable(): Observable<ProcessedAnalyticsEvent> = output
}
