package in.fenvaren.phone.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import common.util.log.Logger;

/**
 * Sends the app's analytics events (e.g. those the web pages trace) to Firebase Analytics.
 */
public class AnalyticsLogger {

    /** params may be null. */
    public static void logEvent(Context context, String eventId, Bundle params) {
        Logger.debug("logEvent, " + eventId + ", " + params);
        FirebaseAnalytics.getInstance(context).logEvent(eventId, params);
    }
}
