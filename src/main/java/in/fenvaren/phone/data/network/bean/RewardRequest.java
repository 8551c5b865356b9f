package in.fenvaren.phone.data.network.bean;

/**
 * Claim for a watched rewarded ad, signed with the account id, app id and placement.
 */
public class RewardRequest {
    private String sign;
    private String placementId;
    private String appId;
    private int placementKind;

    public RewardRequest(String sign, String placementId, String appId, int placementKind) {
        this.sign = sign;
        this.placementId = placementId;
        this.appId = appId;
        this.placementKind = placementKind;
    }

    @Override
    public String toString() {
        return "RewardRequest{placementId=" + placementId + ", appId=" + appId + ", placementKind=" + placementKind + '}';
    }
}
