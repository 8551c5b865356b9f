package in.fenvaren.phone.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import common.util.log.Logger;

import in.fenvaren.phone.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Network state, the user agent and the app-open time, plus the file and intent helpers the share,
 * update and web pages use. Files live in the app's own files folder.
 */
public class NetworkUtils {

    /** Seconds of the last reported app open; 0 when the next resume should report again. */
    public static long appOpenTime;

    private static String userAgent;

    public static void init() {
        userAgent = buildUserAgent();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getUserAgent() {
        if (userAgent == null) {
            init();
        }
        return userAgent;
    }

    private static String buildUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + ")";
        }
        return agent;
    }

    /** The folder app updates are downloaded to; AppUpdater empties it before each download. */
    public static String getDownloadDir(Context context) {
        return getFilesSubDir(context, "update");
    }

    public static String getShareDir(Context context) {
        return getFilesSubDir(context, "share");
    }

    /** Path of a folder under the app's files folder, created if needed; null if it cannot be. */
    private static String getFilesSubDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /** The apk keeps the last path segment of its URL as file name. */
    public static String getApkFilePath(String dir, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        return dir + File.separator + name;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (!file.delete()) {
            Logger.info("deleteFile failed: " + file);
        }
    }

    public static void copyRawResource(Context context, int rawRes, String destPath) {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            copy(in, destPath);
        } catch (IOException e) {
            Logger.error("copyRawResource failed: " + e);
        }
    }

    public static void copyFile(String src, String dest) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            copy(in, dest);
        }
    }

    /** Writes the stream to destPath. */
    public static void copy(InputStream in, String destPath) throws IOException {
        try (OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static boolean isVideo(String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        path = (path == null ? url : path).toLowerCase(Locale.ENGLISH);
        for (String ext : new String[]{".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov"}) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Parses an intent URI ("intent:...#Intent;...;end" or a plain URI); null if it is malformed. */
    public static Intent parseIntent(String uri) {
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            // A page may open this app's own screens; any other target is reached only as a
            // browser link would reach it.
            ComponentName component = intent.getComponent();
            if (component == null || !App.getInstance().getPackageName().equals(component.getPackageName())) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
            }
            intent.setSelector(null);
            return intent;
        } catch (URISyntaxException e) {
            Logger.info("parseIntent failed: " + e.getMessage());
            return null;
        }
    }

    public static Intent getIntentFromUrl(String url) {
        return parseIntent(url);
    }

    public static void startIntent(Fragment fragment, Intent intent) {
        startActivityForIntent(fragment, intent);
    }

    /** True when an activity was started for the intent. */
    public static boolean startActivityForIntent(Fragment fragment, Intent intent) {
        try {
            fragment.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.info("startActivityForIntent failed: " + e.getMessage());
            return false;
        }
    }

    /** Opens the package installer for the apk, through the app's FileProvider. */
    public static boolean installApk(Context context, File apk) {
        if (context == null || apk == null || !apk.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.info("installApk failed: " + e.getMessage());
            return false;
        }
    }
}
