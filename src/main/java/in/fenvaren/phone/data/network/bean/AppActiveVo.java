package in.fenvaren.phone.data.network.bean;

/**
 * Report that an offered app was launched (daily activity).
 */
public class AppActiveVo {
    private String pkgName;
    private String activeId;
    private long time;

    public AppActiveVo(String pkgName, String activeId, long time) {
        this.pkgName = pkgName;
        this.activeId = activeId;
        this.time = time;
    }
}
