// Stand-in for com.google.firebase:firebase-perf (metrics.Trace), which Maven Central does not serve.
// It records its start and stop times and its attributes in memory.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startTime = -1;
    private long stopTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A second start, or a start after stop, is ignored as in the library. */
    public synchronized void start() {
        if (startTime < 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    /** Stopping a trace that never started, or one already stopped, does nothing. */
    public synchronized void stop() {
        if (startTime >= 0 && stopTime < 0) {
            stopTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Any name and value are kept here, with no limit on count or length, unlike the library,
     * which drops attributes beyond its limits.
     */
    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public synchronized String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    /** Milliseconds between start and stop, or -1 while the trace is not both started and stopped. */
    public synchronized long getDurationMillis() {
        return stopTime < 0 ? -1 : stopTime - startTime;
    }
}
