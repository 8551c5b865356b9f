/*
 * The ad ids (ad slots) the app asks the ad SDK for. AD_IDS and LOCALE_AD_IDS are handed to the SDK
 * by AdHelper.initDataConfig; the getters name the slot each screen uses.
 */
package in.fenvaren.phone.ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdIdProvider {
    private static final String MAIN_CARD_AD_ID = "in_news_main_card";
    private static final String BANNER_AD_ID = "in_news_native_banner";
    private static final String NATIVE_AD_ID = "in_news_native";
    private static final String BANNER_DIALOG_AD_ID = "in_news_banner_dialog";
    private static final String[] EVENT_AD_IDS = {"in_news_event_1", "in_news_event_2", "in_news_event_3"};

    public static final String[] AD_IDS = {MAIN_CARD_AD_ID, BANNER_AD_ID, NATIVE_AD_ID, BANNER_DIALOG_AD_ID};
    /** The event list's ads are configured per locale. */
    public static final String[] LOCALE_AD_IDS = EVENT_AD_IDS;

    public static String getAdId() {
        return MAIN_CARD_AD_ID;
    }

    public static String getBannerAdId() {
        return BANNER_AD_ID;
    }

    public static String getNativeAdId() {
        return NATIVE_AD_ID;
    }

    public static String getBannerDialogAdId() {
        return BANNER_DIALOG_AD_ID;
    }

    /** A new list each time: the caller owns it. */
    public static List<String> getAdIds() {
        return new ArrayList<>(Arrays.asList(EVENT_AD_IDS));
    }
}
