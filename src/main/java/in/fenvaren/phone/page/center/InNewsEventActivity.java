/*
 * Base screen for reward events. onCreate reads the reward, ad count, ad ids and display type from
 * the Intent, lays out a one- or two-column list, starts loading ads, then lets the subclass set
 * its texts through initCustomView. Loaded ads arrive through the AdLoadListener callbacks, are
 * appended to the adapter, tagged with a fresh id and reported, and clicks are matched back to
 * those tagged ads before reporting. The action button calls the subclass's doAction, whose
 * outcome appears through showResult, and dismissing that dialog closes the screen.
 */
package in.fenvaren.phone.page.center;

import common.util.log.Logger;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.listener.AdLoadListener;

import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.ad.AdIdProvider;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.base.BaseActivity;
import in.fenvaren.phone.util.DensityUtils;
import in.fenvaren.phone.widget.CustomStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public abstract class InNewsEventActivity extends BaseActivity implements AdLoadListener, View.OnClickListener {

    /**
     * Package-private so subclasses in this package can scroll it once ads exist.
     */
    RecyclerView recyclerView;
    protected EventItemAdapter adsContentAdapter;
    protected TextView emptyView;
    protected TextView actionView;
    /**
     * Set by the first non-empty ad load; subclasses check it before scrolling so an empty adapter
     * is never scrolled to position -1.
     */
    protected boolean hasContent = false;
    /**
     * Owned by subclasses: true while a request is in flight or after it succeeded, cleared on
     * failure.
     */
    protected boolean hasDone = false;
    List<String> adIds = new ArrayList<>();
    /**
     * Every ad that was shown and reported, each carrying the eventId set here; used to match clicks
     * and to decide whether to flush the ad helper's reports.
     */
    List<BaseAd> adInfos = new ArrayList<>();
    /**
     * Only LotteryActivity reads this, to format its button text.
     */
    int rewardCoin = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // 一般积分10分
        rewardCoin = getIntent().getIntExtra("coin", 10);
        // 广告条数
        int adCount = getIntent().getIntExtra("count", 6);
        // ad id列表
        String adIdString = getIntent().getStringExtra("ad_ids");
        int adShowType = getIntent().getIntExtra("show_type", 0);
        // 广告列表是可以调整的
        if (TextUtils.isEmpty(adIdString)) {
            // The default ids are used only when the "ad_ids" extra is absent or empty.
            adIds = AdIdProvider.getAdIds();
        } else {
            // 1,2,3
            String[] adIdStringArray = adIdString.split(",");
            for (int i = 0; i < adIdStringArray.length; i++) {
                adIds.add(adIdStringArray[i]);
            }
        }

        // 广告类型
        if (adShowType == 0) {
            // Without an explicit type, the first ad id decides the type for the whole screen.
            adShowType = App.getInstance().getADHelper().getShowType(adIds.get(0));
        }

        Logger.debug("onCreate, size:" + adIds.size() + ", showType:" + adShowType);
        // 只支持 10 和 1 两种展示类型
        if (adShowType == 10 || adShowType == 1) {
        } else {
            // Any other type, including 0 if the helper returns it, ends the screen before
            // initView, so no views or ad requests exist after this return.
            finish();
            return;
        }

        initView(adIds, adCount, adShowType);
        initCustomView();
    }

    private void initView(List<String> adIds, int adCount, int adShowType) {
        // 展示
        recyclerView = findViewById(R.id.check_in_recycler_view);

        // Type 10 gives one column, type 1 gives two.
        if (adShowType == 10) {
            recyclerView.setLayoutManager(new CustomStaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new CustomStaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
        }
        // Left and right insets of 2dp each make a 4dp gap between neighbouring items, plus 4dp
        // under every row.
        recyclerView.addItemDecoration(new EmptyDecoration(DensityUtils.dpToPx(2.0f),
                0, DensityUtils.dpToPx(2.0f), DensityUtils.dpToPx(4.0f)));

        adsContentAdapter = new EventItemAdapter(this);
        recyclerView.setAdapter(adsContentAdapter);

        // 空view
        emptyView = findViewById(R.id.check_in_empty);
        // button
        actionView = findViewById(R.id.check_in_action);
        // Clicks reach onClick, which forwards the action button to doAction.
        actionView.setOnClickListener(this);

        // The button fades in from transparent over three seconds, and setFillAfter keeps it
        // opaque once the animation ends.
        AlphaAnimation startAnimation = new AlphaAnimation(0.0f, 1.0f);
        startAnimation.setDuration(3000);
        startAnimation.setInterpolator(new AccelerateInterpolator());
        startAnimation.setFillAfter(true);
        actionView.setVisibility(View.VISIBLE);
        actionView.startAnimation(startAnimation);

        // Requests start at a random id and wrap around: with 3 ids, a start of 2 and a count of
        // 6, the ids used are 2, 0, 1, 2, 0, 1, so ids repeat when the count exceeds the list.
        int posStart = new Random().nextInt(adIds.size());
        int size = adIds.size();
        for (int i = 0; i < adCount; i++) {
            int position = posStart + i;
            if (position >= size) {
                position = position % size;
            }
            Logger.debug("initView, position:" + position + ", " + size);
            App.getInstance().getADHelper().loadNetAd(adIds.get(position), this);
        }

    }

    public abstract void initCustomView();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to SocialAccountManager, whatever the request code.
        SocialAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_in_action) {
            doAction();
        }
    }

    @Override
    public void onFineAdClick(BaseAd fineAdEntity) {
        Logger.debug("onFineAdClick, fineAdEntity:" + fineAdEntity);
        // Only ads found in adInfos get a click report, so a click on an ad never reported as
        // shown is logged and dropped.
        sendADInfoItemClick(fineAdEntity);

    }

    @Override
    public void onFineAdLoadSuccess(BaseAd item) {
        Logger.debug("onFineAdLoadSuccess, size:" + item);
        if (item != null) {
            hasContent = true;
            // The adapter holds the same object that is tagged and reported next, so the eventId set
            // afterwards is visible through the list too.
            adsContentAdapter.addContent(item);
            sendADInfo(item);
        }
    }

    @Override
    public void onFineAdLoadSuccess(List<BaseAd> list) {
        Logger.debug("onFineAdLoadSuccess, ss, size:" + list.size());
        if (list != null && list.size() > 0) {
            hasContent = true;
            adsContentAdapter.addContentList(list);
            sendADInfoList(list);
        }
    }

    @Override
    public void onFineAdLoadError(BaseAd ad, AdError adError) {

    }

    // 签到、领取等
    public abstract void doAction();

    @Override
    protected void onDestroy() {
        // 有广告
        if (adInfos.size() > 0) {
            // The cached ad reports are flushed only when at least one ad was loaded.
            App.getInstance().getADHelper().flushAdInfos();
        }
        super.onDestroy();
    }

    void sendADInfo(BaseAd item) {
        // A random UUID gives each shown ad its own id for the show and click reports.
        item.eventId = UUID.randomUUID().toString();
        adInfos.add(item);
        App.getInstance().getADHelper().setAdClick(item, false);
    }

    void sendADInfoItemClick(BaseAd item) {
        if (adInfos != null && item != null) {
            // findSameAd receives the list of reported ads to match the clicked one; a null result
            // means no match.
            BaseAd findItem = App.getInstance().getADHelper().findSameAd(item, adInfos);
            if (findItem == null) {
                Logger.info("sendADInfoItemClick, not find! " + item);
                return;
            }
            App.getInstance().getADHelper().setAdClick(findItem, true);
        } else {
            Logger.info("sendADInfoItemClick, adInfos null!");
        }
    }

    void sendADInfoList(List<BaseAd> itemList) {
        for (BaseAd item : itemList) {
            item.eventId = UUID.randomUUID().toString();
            adInfos.add(item);
        }
        // Unlike sendADInfo, the whole list is reported in one call after every item is tagged.
        App.getInstance().getADHelper().cacheAdInfos(itemList);
    }

    void showResult(boolean changeAction, String tips, String actionString) {
        // Network callbacks can arrive after the user has left, so no dialog is shown on a
        // finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A null actionString keeps the current button text even when changeAction is true.
        if (changeAction && actionString != null) {
            actionView.setText(actionString);
        }
        Dialog dialog = new Dialog(InNewsEventActivity.this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_tip);
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(tips);
        // The dialog button always closes the activity, so every outcome ends the screen once
        // acknowledged.
        dialog.findViewById(R.id.dialog_action).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }
}
