// Stand-in for the ad SDK's (com.alsatec.fineadsdk) load error.
package com.alsatec.fineadsdk.entities;

public class AdError {
    /** The network had no ad to give (no fill); the caller may try the next source. */
    public static final int NO_FILL = 1001;
    public static final int INTERNAL = 2001;

    private final int code;
    private final String message;

    public AdError(String message) {
        this(INTERNAL, message);
    }

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isNotFill() {
        return code == NO_FILL;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message='" + message + "'}";
    }
}
