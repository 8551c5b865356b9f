// Stand-in for the ad SDK's (com.alsatec.fineadsdk) batch of ad reports sent to the app's backend.
package com.alsatec.fineadsdk.entities;

import java.util.List;

public class FineADInfoListVo {
    private List<FineADInfoVo> adInfos;
    private String userId;

    public FineADInfoListVo(List<FineADInfoVo> adInfos, String userId) {
        this.adInfos = adInfos;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "FineADInfoListVo{userId=" + userId + ", adInfos=" + adInfos + "}";
    }
}
