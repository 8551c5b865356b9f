package in.fenvaren.phone.data.network.bean;

/**
 * The SafetyNet attestation result sent to the backend.
 */
public class SafetyNetVo {
    private String jwsResult;

    public SafetyNetVo(String jwsResult) {
        this.jwsResult = jwsResult;
    }
}
