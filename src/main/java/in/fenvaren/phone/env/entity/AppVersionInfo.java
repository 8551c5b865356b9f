/*
 * Read-only update description: there are no setters, so the fields hold what deserialization put
 * in them, with false, 0 or null where the answer left a value out.
 */
package in.fenvaren.phone.env.entity;

/**
 * The latest version of the app as the backend reports it, and how to offer the update.
 */
public class AppVersionInfo {
    private boolean showUpdateWindow;
    private boolean gpUpgrade;
    private int latestVersionCode;
    private int minAvailableVersion;
    private int size;
    private String versionDescription;
    /**
     * Null when the answer carries no URL, so callers must check it before starting a download.
     */
    private String downloadUrl;

    public boolean isShowUpdateWindow() {
        return showUpdateWindow;
    }

    public boolean isGpUpgrade() {
        return gpUpgrade;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public int getMinAvailableVersion() {
        return minAvailableVersion;
    }

    public int getSize() {
        return size;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        // versionDescription, downloadUrl and size are left out of the logged form.
        return "AppVersionInfo{latestVersionCode=" + latestVersionCode + ", minAvailableVersion=" + minAvailableVersion
                + ", showUpdateWindow=" + showUpdateWindow + ", gpUpgrade=" + gpUpgrade + '}';
    }
}
