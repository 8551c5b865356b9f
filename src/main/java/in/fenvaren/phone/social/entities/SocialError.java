package in.fenvaren.phone.social.entities;

/**
 * A failed account action: the code (a Google status code, -1 request error, -2 missing token,
 * 101 logout failure) and its message.
 */
public class SocialError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SocialError{code=" + code + ", message=" + message + '}';
    }
}
