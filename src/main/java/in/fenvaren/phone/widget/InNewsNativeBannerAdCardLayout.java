/*
 * The news detail card's bottom banner: the ad SDK's native banner card that tells its status
 * listener, after each load, whether a banner shows (the card then makes room for it).
 */
package in.fenvaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.ui.NativeBannerCardLayout;

public class InNewsNativeBannerAdCardLayout extends NativeBannerCardLayout {
    private AdStatusListener adStatusListener;

    public InNewsNativeBannerAdCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdStatusListener(AdStatusListener listener) {
        this.adStatusListener = listener;
    }

    @Override
    protected void onAdStatus(boolean shown) {
        if (adStatusListener != null) {
            adStatusListener.onAdShow(shown);
        }
    }

    public interface AdStatusListener {
        void onAdShow(boolean show);
    }
}
