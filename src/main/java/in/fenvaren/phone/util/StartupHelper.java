package in.fenvaren.phone.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * The first step of App.onCreate: notes when the app process started its setup.
 */
public class StartupHelper {

    private static long startTime;

    public static void init() {
        startTime = SystemClock.elapsedRealtime();
        Log.i("StartupHelper", "app startup at " + startTime + " ms since boot");
    }
}
