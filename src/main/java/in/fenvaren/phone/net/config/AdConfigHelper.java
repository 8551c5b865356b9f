/*
 * What the app tells ad services about itself: the client info the ad SDK sends with its requests,
 * and the ad configuration reported to the backend when the app opens (the ad ids it uses).
 */
package in.fenvaren.phone.net.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import in.fenvaren.phone.ad.AdIdProvider;

public class AdConfigHelper {

    public static String getClientInfo(Context context) {
        return "package=" + context.getPackageName() + "&version=105&sdk=" + Build.VERSION.SDK_INT
                + "&locale=" + Locale.getDefault();
    }

    public static String getAdConfig(Context context) {
        return TextUtils.join(",", AdIdProvider.AD_IDS) + ";" + TextUtils.join(",", AdIdProvider.LOCALE_AD_IDS);
    }
}
