package in.fenvaren.phone.data.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The OAuth token answer for a Google server auth code.
 */
public class UserTokenOauth {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
