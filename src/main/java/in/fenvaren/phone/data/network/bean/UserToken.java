/*
 * Mutable holder for the tokens issued at registration: each field has a getter and a setter, so
 * the object can be filled by deserialization or built and adjusted in code.
 */
package in.fenvaren.phone.data.network.bean;

/**
 * Tokens the backend issues when a user registers.
 */
public class UserToken {
    private String accessToken;
    private String tokenType;
    /**
     * Boxed so that an answer without an expiry leaves null instead of 0; callers that unbox it
     * must check for null first.
     */
    private Integer expires;
    private String refreshToken;
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public Integer getExpires() {
        return expires;
    }

    public void setExpires(Integer expires) {
        this.expires = expires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public String toString() {
        // accessToken and refreshToken are left out, so logging a token object prints neither
        // token.
        return "UserToken{tokenType=" + tokenType + ", expires=" + expires + ", scope=" + scope + '}';
    }
}
