package in.fenvaren.phone.tracker;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports app-wide user properties, such as the reading language, to analytics.
 */
public class AppTracker {
    private static AppTracker instance;
    private final FirebaseAnalytics analytics;

    private AppTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppTracker(context.getApplicationContext());
        }
    }

    public static synchronized AppTracker getInstance() {
        return instance;
    }

    /**
     * Activities resolve everything through the context they are given; the tracker adds nothing
     * to it.
     */
    public static Context wrapContext(Context context) {
        return context;
    }

    public void trackLanguage(int languageType) {
        Bundle bundle = new Bundle();
        bundle.putInt("language_type", languageType);
        analytics.logEvent("user_language", bundle);
    }
}
