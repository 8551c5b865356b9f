package in.fenvaren.phone.data.network.bean;

import in.fenvaren.phone.env.entity.AppVersionInfo;

/**
 * The app environment the backend reports for an install: version info for updates and whether
 * the install is activated (motivateType > 0).
 */
public class AppEnv {
    private AppVersionInfo versionInfo;
    private int motivateType;

    public AppVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public int getMotivateType() {
        return motivateType;
    }

    @Override
    public String toString() {
        return "AppEnv{versionInfo=" + versionInfo + ", motivateType=" + motivateType + '}';
    }
}
