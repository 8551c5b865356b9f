/*
 * Rotating native banner of the home screen and the web pages. showNext loads a new banner ad
 * until it holds the number set by init, then shows the loaded ones in turn; the next one follows
 * after the update interval while the card is not paused. The status listener hears whether a
 * banner showed after each load (onAdShow) and when the card hides (onAdHide). With no ad it stays
 * hidden and stops rotating.
 */
package in.fenvaren.phone.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alsatec.fineadsdk.AdLoader;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.listener.AdLoadListener;
import com.alsatec.fineadsdk.ui.AdContentView;

import java.util.ArrayList;
import java.util.List;

import in.fenvaren.phone.ad.AdIdProvider;

public class InNewsNativeBannerAdCardLayoutEx extends FrameLayout implements AdLoadListener {
    private final List<BaseAd> ads = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable rotate = this::showNext;
    private int maxAds = 1;
    private int intervalMs = 20000;
    private int current = -1;
    private int loads;
    private boolean paused;
    private boolean released;
    private AdLoader loader;
    private AdStatusListener adStatusListener;

    public InNewsNativeBannerAdCardLayoutEx(Context context) {
        this(context, null);
    }

    public InNewsNativeBannerAdCardLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** maxAds: banners kept in rotation; intervalSeconds: time each one shows. */
    public void init(int maxAds, int intervalSeconds) {
        this.maxAds = maxAds;
        setUpdateInterval(intervalSeconds);
    }

    public void setUpdateInterval(int intervalSeconds) {
        this.intervalMs = intervalSeconds * 1000;
    }

    public void setAdStatusListener(AdStatusListener listener) {
        this.adStatusListener = listener;
    }

    public void start() {
        released = false;
        paused = false;
        showNext();
    }

    public void showNext() {
        if (released) return;
        handler.removeCallbacks(rotate);
        if (ads.size() < maxAds) {
            loader = new AdLoader(getContext(), AdIdProvider.getBannerAdId(), loads++, this);
            if (!loader.loadNetAd()) {
                onFineAdLoadError(null, new AdError("no banner ad"));
            }
        } else {
            show((current + 1) % ads.size());
        }
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(rotate);
    }

    public void resume() {
        paused = false;
        if (current >= 0) scheduleNext();
    }

    public void release() {
        released = true;
        handler.removeCallbacks(rotate);
        if (loader != null) loader.release();
        ads.clear();
        current = -1;
        removeAllViews();
        hide();
    }

    public void destroy() {
        release();
    }

    private void show(int index) {
        current = index;
        removeAllViews();
        addView(new AdContentView(getContext(), ads.get(index)));
        setVisibility(VISIBLE);
        if (adStatusListener != null) adStatusListener.onAdShow(true);
        scheduleNext();
    }

    private void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (adStatusListener != null) adStatusListener.onAdHide();
        }
    }

    private void scheduleNext() {
        if (!paused && !released) handler.postDelayed(rotate, intervalMs);
    }

    @Override
    public void onFineAdLoadSuccess(BaseAd ad) {
        ads.add(ad);
        show(ads.size() - 1);
    }

    @Override
    public void onFineAdLoadSuccess(List<BaseAd> list) {
        if (!list.isEmpty()) onFineAdLoadSuccess(list.get(0));
    }

    @Override
    public void onFineAdClick(BaseAd ad) {
    }

    @Override
    public void onFineAdLoadError(BaseAd ad, AdError error) {
        if (ads.isEmpty()) {
            hide();
            if (adStatusListener != null) adStatusListener.onAdShow(false);
        } else {
            show((current + 1) % ads.size());
        }
    }

    public interface AdStatusListener {
        void onAdHide();

        void onAdShow(boolean loaded);
    }
}
