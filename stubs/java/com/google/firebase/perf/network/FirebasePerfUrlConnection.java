/*
 * Stand-in for Firebase Performance Monitoring (firebase-perf is not served here): instrument
 * hands back the connection it is given, unmeasured.
 */
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
