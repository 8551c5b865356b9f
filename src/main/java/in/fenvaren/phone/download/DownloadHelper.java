/*
 * Fetches apk files over HTTP into a download folder under the app's files directory, with at most
 * one tracked OkHttp call per URL. start() enqueues the call after its checks; the callback saves
 * the body through a .tmp file and, for download(), posts the install to the main thread. The
 * calls map is shared by isDownloaded, remove and release, and its entries are removed only while
 * they still hold the same call.
 */
package in.fenvaren.phone.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import common.util.log.Logger;

import in.fenvaren.phone.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the apks the events page offers into the app's download folder (name as the page
 * gives it), with OkHttp. download() installs the apk when it is complete, preload() only stores
 * it. A file counts as downloaded once it is complete; it is written under a temporary name first.
 */
public class DownloadHelper {
    private static DownloadHelper instance;

    private final Context appContext;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Downloads running, by URL. */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    /** File name of each URL downloaded in this process, by URL. */
    private final Map<String, String> names = new ConcurrentHashMap<>();

    /**
     * Only the application context is kept, so the singleton does not hold on to an activity.
     */
    private DownloadHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        instance = new DownloadHelper(context);
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    public File getApkFile(String name) {
        return new File(getDownloadDir(), name);
    }

    private File getDownloadDir() {
        return new File(appContext.getFilesDir(), "download");
    }

    public boolean isDownloaded(String url, String name) {
        // While a call for the URL runs, this is false even if a complete apk exists from before,
        // and a partial .tmp file never counts.
        return !calls.containsKey(url) && getApkFile(name).isFile();
    }

    /** Downloads the apk and installs it when complete. */
    public void download(String url, String name, boolean wifiOnly) {
        start(url, name, wifiOnly, true);
    }

    /** Downloads the apk without installing it. */
    public void preload(String url, String name, boolean wifiOnly) {
        start(url, name, wifiOnly, false);
    }

    /** Stops the download of url and deletes its file. */
    public void remove(String url) {
        // Cancelling makes OkHttp report onFailure, which also deletes the temp file; only URLs
        // started in this process are in names, so files from an earlier run stay.
        Call call = calls.remove(url);
        if (call != null) {
            call.cancel();
        }
        String name = names.remove(url);
        if (name != null) {
            getApkFile(name).delete();
            getTempFile(name).delete();
        }
    }

    public void release() {
        for (Call call : calls.values()) {
            call.cancel();
        }
        calls.clear();
    }

    private File getTempFile(String name) {
        return new File(getDownloadDir(), name + ".tmp");
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void start(final String url, final String name, boolean wifiOnly, final boolean install) {
        // A repeat request for a running URL is ignored, even when it asks to install and the
        // running one only preloads.
        if (calls.containsKey(url)) {
            Logger.info("download running, url:" + url);
            return;
        }
        // Without Wi-Fi nothing is enqueued or recorded; a later call has to start the download.
        if (wifiOnly && !isWifiConnected()) {
            Logger.info("download waits for wifi, url:" + url);
            return;
        }
        names.put(url, name);
        Call call = client.newCall(new Request.Builder().url(url).build());
        calls.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("download failed, url:" + url + ", " + e);
                // The two-argument remove leaves in place a newer call for the same URL that was
                // started after remove().
                calls.remove(url, call);
                getTempFile(name).delete();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // save blocks this OkHttp worker thread until the body is written; the URL counts
                // as running until then.
                File apk = save(response, name);
                calls.remove(url, call);
                Logger.info("download done, url:" + url + ", file:" + apk);
                if (apk != null && install) {
                    mainHandler.post(() -> NetworkUtils.installApk(appContext, apk));
                }
            }
        });
    }

    private File save(Response response, String name) {
        File temp = getTempFile(name);
        try (ResponseBody body = response.body()) {
            // A non-2xx status or a missing body returns null, so nothing is installed.
            if (!response.isSuccessful() || body == null) {
                Logger.info("download, http " + response.code());
                return null;
            }
            getDownloadDir().mkdirs();
            try (InputStream in = body.byteStream()) {
                NetworkUtils.copy(in, temp.getPath());
            }
            File apk = getApkFile(name);
            // The final name only ever appears for a complete file; a failed rename returns null
            // and leaves the .tmp file behind.
            return temp.renameTo(apk) ? apk : null;
        } catch (IOException e) {
            Logger.info("download, save failed: " + e);
            temp.delete();
            return null;
        }
    }
}
