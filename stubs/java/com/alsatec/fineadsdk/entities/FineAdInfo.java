// Stand-in for the ad SDK's (com.alsatec.fineadsdk) configuration of one ad source.
package com.alsatec.fineadsdk.entities;

public class FineAdInfo {
    /** Which network serves the source (1 the SDK's own batch source, 2, 3, 8 ...). */
    public int sdkType;
    /** How the ad shows (1 native, 10 native banner ...). */
    public int showType;

    @Override
    public String toString() {
        return "FineAdInfo{sdkType=" + sdkType + ", showType=" + showType + "}";
    }
}
