package in.fenvaren.phone.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Locale, device and package helpers.
 */
public class AppUtils {

    /** Language types reported to the tracker: English, Hindi, anything else. */
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_HI = 2;
    public static final int LANGUAGE_OTHER = 0;

    public static boolean flag;

    /** The device's locale as language_COUNTRY, e.g. "en_IN". */
    public static String getDefaultLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().toString() : locale.toString();
    }

    /** The device, as the JSON text sent with the user registration. */
    public static String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os", Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("locale", getDefaultLocale(context));
            info.put("package", context.getPackageName());
        } catch (JSONException e) {
            // put only fails for non-finite numbers
        }
        return info.toString();
    }

    /** The language type of a locale such as "hi_IN"; an empty locale is LANGUAGE_OTHER. */
    public static int getLanguageType(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return LANGUAGE_OTHER;
        }
        String language = locale.split("[_-]")[0].toLowerCase(Locale.ENGLISH);
        if ("en".equals(language)) {
            return LANGUAGE_EN;
        } else if ("hi".equals(language)) {
            return LANGUAGE_HI;
        }
        return LANGUAGE_OTHER;
    }

    /** The launcher intent of an installed package; null if it has none or is not installed. */
    public static Intent getLaunchIntent(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /** The version code of an installed package, 0 if it is not installed. */
    public static int getVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The MD5 hash of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String digest(String text) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
