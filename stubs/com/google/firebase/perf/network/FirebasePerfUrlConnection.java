// Stand-in for com.google.firebase:firebase-perf (network.FirebasePerfUrlConnection), which Maven
// Central does not serve. The connection is handed back as it is, with no measuring.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
