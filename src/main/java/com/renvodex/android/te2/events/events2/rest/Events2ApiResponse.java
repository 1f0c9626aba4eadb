/*
 * The fields are public with no defaults, so each list is null until it is set.
 */
package com.renvodex.android.te2.events.events2.rest;

import java.util.List;

/**
 * The events API answer: the events, the featured and trending picks, and every schedule.
 */
public class Events2ApiResponse {
    public List<Event2> events;
    public List<PartialEvent2> featuredEvents;
    public List<PartialEvent2> trendingEvents;
    public List<EventSchedule2> schedules;
}
