/*
 * Request body listing the candidate ads for a lucky task. Each LuckyItemInfo carries one ad's id,
 * package, advertiser, headline and source, and the whole list is handed over in the constructor.
 */
package in.fenvaren.phone.data.network.bean;

import java.util.List;

/**
 * The ads offered for a lucky task; the backend picks one of them.
 */
public class LuckyTaskVo {
    private List<LuckyItemInfo> items;

    public LuckyTaskVo(List<LuckyItemInfo> items) {
        this.items = items;
    }

    public static class LuckyItemInfo {
        private String id;
        private String packageName;
        private String advertiserName;
        private String adHeadline;
        private String source;

        public LuckyItemInfo(String id, String packageName, String advertiserName, String adHeadline, String source) {
            this.id = id;
            this.packageName = packageName;
            this.advertiserName = advertiserName;
            this.adHeadline = adHeadline;
            this.source = source;
        }

        @Override
        public String toString() {
            // Advertiser name and headline are left out, so a logged item shows only its id,
            // package and source.
            return "LuckyItemInfo{id=" + id + ", packageName=" + packageName + ", source=" + source + '}';
        }
    }
}
