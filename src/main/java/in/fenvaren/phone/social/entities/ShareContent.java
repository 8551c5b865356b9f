package in.fenvaren.phone.social.entities;

/**
 * What one share carries: the link, its title and text, the media (URL and the file name it is
 * kept under in the share folder), a thumbnail, the share type (1 = the link only) and whether the
 * app's downloaded apk goes along.
 */
public class ShareContent {
    private String url;
    private String title;
    private String shareText;
    private String mediaUrl;
    private String thumbUrl;
    private String mediaPath;
    private int shareType;
    private boolean shareApk;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Without a file name of its own, the media is kept under the name its URL ends with.
     */
    public String getMediaPath() {
        return mediaPath != null ? mediaPath : mediaUrl;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public boolean isShareApk() {
        return shareApk;
    }

    public void setShareApk(boolean shareApk) {
        this.shareApk = shareApk;
    }
}
