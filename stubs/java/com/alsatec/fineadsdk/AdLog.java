// Stand-in for the ad SDK's (com.alsatec.fineadsdk) logger, over android.util.Log, and its check
// whether a source can load on this device.
package com.alsatec.fineadsdk;

import android.content.Context;
import android.util.Log;

import com.alsatec.fineadsdk.entities.FineAdInfo;

public class AdLog {
    private static final String TAG = "FineAd";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /** Every source may load here (each ends in no fill: there is no ad network). */
    public static boolean isSupported(Context context, FineAdInfo info) {
        return context != null && info != null;
    }
}
