/*
 * Carries the advertising id and package name that identify the install asking for a nonce.
 */
package in.fenvaren.phone.data.network.bean;

/**
 * Request for an attestation nonce.
 */
public class SafetyNetInfo {
    private String gaid;
    private String packageName;

    public SafetyNetInfo(String gaid, String packageName) {
        this.gaid = gaid;
        this.packageName = packageName;
    }
}
