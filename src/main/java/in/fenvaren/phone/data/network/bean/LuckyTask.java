package in.fenvaren.phone.data.network.bean;

import com.alsatec.fineadsdk.entities.FineADInfoVo;

/**
 * The backend's pick for a lucky task: the offer to open, the coins for opening it and the prize
 * text.
 */
public class LuckyTask {
    public FineADInfoVo luckyOffer;
    public int clickCoins;
    public String money;
    private boolean clickTask;

    public boolean getClickTask() {
        return clickTask;
    }

    @Override
    public String toString() {
        return "LuckyTask{luckyOffer=" + luckyOffer + ", clickCoins=" + clickCoins + ", money=" + money
                + ", clickTask=" + clickTask + '}';
    }
}
