/*
 * Checks for a newer app version and shows an update dialog, downloading the APK first unless the
 * upgrade goes through Google Play. checkAppUpdate reads the AppVersionInfo from
 * AppInstallManager. Play upgrades go straight to showUpdateDialog. Other upgrades start
 * ApkDownloadTask, which saves the file, records its path on App, and calls showUpdateDialog from
 * onPostExecute once a non-empty path comes back. The downloadStarted and updateDialogShown flags
 * let each step run at most once per instance, and releaseContext makes later dialog attempts
 * return early.
 */
package in.fenvaren.phone.page.activity;

import common.util.log.Logger;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import in.fenvaren.phone.App;
import in.fenvaren.phone.ui.dialog.UpdateDialog;
import in.fenvaren.phone.env.AppInstallManager;
import in.fenvaren.phone.env.entity.AppVersionInfo;
import in.fenvaren.phone.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  general app update component
 */
public class AppUpdater {
    /**
     * Set just before the dialog is built and never reset, so an instance shows at most one
     * dialog.
     */
    boolean updateDialogShown = false;
    /**
     * Set right after the task is started and never reset, so later checkAppUpdate calls do not
     * start a second download.
     */
    boolean downloadStarted = false;
    /**
     * Cleared by releaseContext; only showUpdateDialog checks it for null.
     */
    private Context appContext;

    public AppUpdater(Context context) {
        appContext = context;
    }

    /******************** download apk process ***************************************************/
    /**
     * Background Async Task to download file
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * Null when NetworkUtils gives no download directory, in which case doInBackground returns
         * "" at once.
         */
        private String downloadDir;
        /**
         * Size taken from AppVersionInfo; an existing file at least this long counts as a complete
         * download.
         */
        private int expectedSize;

        public ApkDownloadTask(Context context, int size) {
            downloadDir = NetworkUtils.getDownloadDir(context);
            expectedSize = size;
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Returns "" rather than null so onPostExecute's isEmpty check skips the dialog.
            if (downloadDir == null) {
                return "";
            }
            int count;
            String savePath = NetworkUtils.getApkFilePath(downloadDir, f_url[0]);
            File destFile = new File(savePath);
            Logger.debug("download, " + f_url[0] + ", to:" + savePath);
            // Example: expectedSize 5000 and a 5000-byte file on disk means it is reused without
            // any network access. A 4000-byte file falls through, and the whole directory is wiped
            // before a fresh download.
            if (destFile.exists() && destFile.length() >= expectedSize) {
                Logger.info("file already download! " + destFile.length());
                App.getInstance().setLocalApkPath(savePath);
                return savePath;   // already download!
            }
            // Removes the entire download directory, including partial files and older APKs, so
            // the parent directory must be recreated next.
            NetworkUtils.deleteFile(new File(downloadDir));  // rm all first
            File dirFile = destFile.getParentFile();
            Logger.debug("download, " + dirFile.getAbsolutePath());
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(f_url[0]);
                // Wraps the connection with Firebase Performance instrumentation so the request is
                // measured; the cast relies on the wrapper staying an HttpURLConnection.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.info("Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    return "";
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(savePath);

                byte data[] = new byte[4096];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) { // only if total length is known
                        // total is a long, so total * 100 cannot overflow. Example: 2048 of 8192
                        // bytes gives 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Logger.info("download error! " + e.getLocalizedMessage());
                e.printStackTrace();
                // Wipes the directory so a partly written APK is not left behind after a failed
                // transfer.
                NetworkUtils.deleteFile(new File(downloadDir));  // rm, avoid abnormal file
                return "";
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }

            // Success is judged only by the file existing. The path is stored on App so
            // showUpdateDialog can find it later.
            destFile = new File(savePath);
            if (destFile.exists()) {
                Logger.info("finish download! " + destFile.length());
                App.getInstance().setLocalApkPath(savePath);
                return savePath;
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            Logger.info("onPostExecute: " + file_url);
            // Both "" and null mean no usable file, so no dialog is shown.
            if (TextUtils.isEmpty(file_url)) {
                return;
            }
            showUpdateDialog();
        }
    }

    /**
     * show upgrade dialog
     */
    private void showUpdateDialog() {
        if (appContext == null) {
            Logger.error("updateApp context null");
            return;
        }
        final AppVersionInfo info = AppInstallManager.getInstance(appContext).getAppVersionInfo();
        // Skips the dialog if one was already shown or if the server info does not ask for an
        // update window.
        if (updateDialogShown || (info == null || !info.isShowUpdateWindow())) {
            Logger.info("not need update2!");
            return;
        }

        Logger.debug("updateApp, version:105");
        boolean fromGooglePlay = info.isGpUpgrade();
        // Only a server version strictly newer than the running build's VERSION_CODE proceeds.
        if (info.getLatestVersionCode() <= AppInstallManager.VERSION_CODE) {
            Logger.info("not need update!");
            return;
        }
        String apkFile = null;
        // For direct-download upgrades, the file recorded on App must exist and be at least info's
        // size. Play upgrades leave apkFile null when building the dialog.
        if (!fromGooglePlay) {
            apkFile = App.getInstance().getLocalApkPath();
            File file = new File(apkFile);
            if (!file.exists() || file.length() < info.getSize())  {
                Logger.info("update, local file not exits!");
                return;
            }
            Logger.info("update, by local file");
        }

        // show update dialog
        updateDialogShown = true;
        // updateDialogShown is set before the dialog is built, so a second call cannot show
        // another one while this one is open.
        Dialog dialog = new UpdateDialog(appContext, info.getVersionDescription(), apkFile);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (info.getMinAvailableVersion() > AppInstallManager.VERSION_CODE) {

                }
            }
        });
        dialog.show();
    }

    /**
     * After this call, showUpdateDialog logs an error and returns, including when a running
     * download finishes.
     */
    public void releaseContext() {
        appContext = null;
    }

    /**
     * upgrade app from information
     */
    public void checkAppUpdate() {
        // Assumes appContext has not been released, since it is passed straight to
        // AppInstallManager.
        final AppVersionInfo info = AppInstallManager.getInstance(appContext).getAppVersionInfo();
        if (downloadStarted || info == null) {
            return;
        }
        // Play upgrades need no download, so the dialog is checked for at once.
        if (info.isGpUpgrade()) {    // check from google play
            Logger.debug("checkAppUpdate, from gp");
            showUpdateDialog();
            return;
        }
        if (TextUtils.isEmpty(info.getDownloadUrl())) {
            return;
        }
        Logger.debug("checkAppUpdate, downloadUrl:" + info.getDownloadUrl());
        // The task runs in the background and delivers its result to onPostExecute. The flag is
        // set only after the task has started.
        new ApkDownloadTask(appContext, info.getSize()).execute(info.getDownloadUrl());
        downloadStarted = true;
    }
}
