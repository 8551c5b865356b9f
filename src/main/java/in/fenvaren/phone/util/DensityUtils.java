/*
 * All methods read the resources and metrics cached by init, so any call before init throws
 * NullPointerException.
 */
package in.fenvaren.phone.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes from the display metrics stored by init (App.onCreate).
 */
public class DensityUtils {

    /** Height to width above this counts as a long (18:9 and longer) screen; 16:9 is 1.78. */
    private static final float LONG_SCREEN_RATIO = 1.9f;

    private static Resources resources;
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        resources = context.getApplicationContext().getResources();
        metrics = resources.getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5
        // + 0.5 = 28 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    private static int getSystemDimension(String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, which gives a height of
        // 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isLongScreen() {
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Orientation does not matter: 2340 x 1080 gives 2.17, a long screen, and 1920 x 1080
        // gives 1.78. A zero side returns false instead of dividing by it.
        return shortSide > 0 && (float) longSide / shortSide > LONG_SCREEN_RATIO;
    }
}
