// Stand-in for the ad SDK's (com.alsatec.fineadsdk) report of one shown ad. Two reports are equal
// when they describe the same ad (id, package, advertiser, headline, source), whatever their tag
// and click state.
package com.alsatec.fineadsdk.entities;

import java.util.Objects;

public class FineADInfoVo {
    private String eventId;
    private Boolean click;
    private String id;
    private String packageName;
    private String advertiserName;
    private String adHeadline;
    private String source;

    public FineADInfoVo(String eventId, Boolean click, String id, String packageName,
                        String advertiserName, String adHeadline, String source) {
        this.eventId = eventId;
        this.click = click;
        this.id = id;
        this.packageName = packageName;
        this.advertiserName = advertiserName;
        this.adHeadline = adHeadline;
        this.source = source;
    }

    public String getEventId() {
        return eventId;
    }

    public void setClick(Boolean click) {
        this.click = click;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdHeadline() {
        return adHeadline;
    }

    public String getSource() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FineADInfoVo)) return false;
        FineADInfoVo that = (FineADInfoVo) o;
        return Objects.equals(id, that.id) && Objects.equals(packageName, that.packageName)
                && Objects.equals(advertiserName, that.advertiserName)
                && Objects.equals(adHeadline, that.adHeadline) && Objects.equals(source, that.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, packageName, advertiserName, adHeadline, source);
    }

    @Override
    public String toString() {
        return "FineADInfoVo{eventId=" + eventId + ", click=" + click + ", id=" + id + ", packageName="
                + packageName + ", advertiserName=" + advertiserName + ", adHeadline=" + adHeadline
                + ", source=" + source + "}";
    }
}
