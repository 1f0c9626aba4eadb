// Stand-in for com.google.firebase:firebase-perf (FirebasePerformance), which Maven Central does not
// serve. Traces are kept in memory only; nothing is sent anywhere.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    /** Creates a trace that has not started yet. */
    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }

    /** Creates and starts a trace. */
    public static Trace startTrace(String traceName) {
        Trace trace = getInstance().newTrace(traceName);
        trace.start();
        return trace;
    }
}
