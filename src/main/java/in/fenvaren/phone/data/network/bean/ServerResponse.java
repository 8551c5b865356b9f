package in.fenvaren.phone.data.network.bean;

/**
 * Common answer of the app backend: a result code, a message and an optional payload. Gson reads
 * a JSON number in data as a Double.
 */
public class ServerResponse {
    private int code;
    private String msg;
    private Object data;

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ServerResponse{code=" + code + ", msg=" + msg + ", data=" + data + '}';
    }
}
