package in.fenvaren.phone.data.network.bean;

/**
 * Request body naming what the user asks for (e.g. "reward").
 */
public class BaseUserVo {
    private String type;

    public BaseUserVo(String type) {
        this.type = type;
    }
}
