/*
 * Full-page card for one news item that shows the title, description, optional author, date and
 * cover image, plus a reward footer with a progress bar and reward text, and an embedded banner
 * ad. onFinishInflate finds and wires the child views, so it must run before bindNewsItem, which
 * fills them and resets per-item state because the same view is reused for other items. Visibility
 * and reward events carry a news id and act only when it matches the bound item. The ad card
 * reports whether it is showing through onAdShow, which moves the ad container's bottom margin.
 * The read-full button opens the item's URL in an in-app web page.
 */
package in.fenvaren.app.ui.news;

import common.util.log.Logger;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenvaren.R;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;
import in.fenvaren.phone.ad.AdIdProvider;
import in.fenvaren.phone.glide.ImageLoader;
import in.fenvaren.phone.util.DensityUtils;
import in.fenvaren.phone.page.web.InNewsWebViewActivity;
import in.fenvaren.phone.widget.InNewsNativeBannerAdCardLayout;
import in.fenvaren.phone.widget.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NewsDetailLayout extends FrameLayout implements View.OnClickListener, NewsItemView,
        InNewsNativeBannerAdCardLayout.AdStatusListener {


    private ImageView coverImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView authorText;
    private TextView dateText;
    private TextView viewFullButton;
    private View footerView;
    private View adContainerView;

    /**
     * Null until the first bind; getNewsId, updateReward and onVisibleChange all guard against
     * that.
     */
    private NewsItem currentNewsItem;
    private InNewsNativeBannerAdCardLayout adCardLayout;
    /**
     * Copy of the flag from the last bind, read by setCountDownMax.
     */
    private boolean motivateUser = true;
    /**
     * -1 until the first bind; used only for logging.
     */
    private int position = -1;

    private RoundProgressBar progressBar;
    private TextView rewardText;

    public NewsDetailLayout(Context context) {
        this(context, null);
    }

    public NewsDetailLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holders are recycled, so each field set here must be reset for the next item.
     */
    @Override
    public void bindNewsItem(NewsItem newsItem, boolean motivateUser, int position) {
        Logger.info("bindNewsItem, newsItem:" + newsItem +", position:" + position);
        titleText.setText(newsItem.getTitle());
        descriptionText.setText(newsItem.getDescription());
        // A missing author hides the label, so a reused view doesn't keep the previous item's
        // author.
        if (!TextUtils.isEmpty(newsItem.getAuthor())) {
            authorText.setText(newsItem.getAuthor());
            authorText.setVisibility(VISIBLE);
        } else {
            authorText.setVisibility(GONE);
        }
        if (newsItem.getPublishDate() != null) {
            // A fixed English locale keeps the yyyy-MM-dd output the same whatever the device
            // locale is.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String dateStr = simpleDateFormat.format(newsItem.getPublishDate());
            dateText.setText(dateStr);
        } else {
            dateText.setText("");
        }

        // The old cover is cleared first so it doesn't stay on screen while the new one loads or
        // when the item has no image URL.
        coverImage.setImageDrawable(null);

        if (!TextUtils.isEmpty(newsItem.getImageUrl())) {
            ImageLoader.loadImage(coverImage.getContext(), coverImage, newsItem.getImageUrl(),
                    new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onLoadFailed(String mediaURI) {
                            Logger.debug("loadFail");
                        }

                        @Override
                        public void onLoadSuccess(String mediaURI, Object resource) {
                            Logger.info("properMediaPreview loadSucessed");
                        }
                    },R.color.da
            );

        }
        // INVISIBLE rather than GONE keeps the footer's space, so the card layout is the same for
        // motivated and other users.
        footerView.setVisibility(motivateUser ? VISIBLE : INVISIBLE);
        rewardText.setText("");
        progressBar.setProgress(0);
        this.motivateUser = motivateUser;
        // Only the first page sets the progress maximum on bind; other pages wait for
        // onVisibleChange with their id.
        if (position == 0) {
            setCountDownMax(5900);
        }

        // The item and position are stored last, so setCountDownMax above still reads the old ones.
        this.currentNewsItem = newsItem;
        this.position = position;

        String adId = AdIdProvider.getBannerAdId();
        // A banner ad id is fetched again on every bind.
        adCardLayout.setFineAdId(adId);

    }

    /**
     * Does nothing while a countdown timer exists or for users who are not motivated; otherwise it
     * only sets the progress bar maximum, e.g. 5900.
     */
    protected void setCountDownMax(int max) {
        if (countDownTimer != null) {
            return;
        }
        if (!motivateUser) {
            return;
        }
        progressBar.setMax(max);
    }

    @Override
    public int getNewsId() {
        // 0 means no item has been bound yet.
        if (currentNewsItem == null) {
            return 0;
        }
        return currentNewsItem.getId();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.h9) {
            // Opens the bound item's URL and title in the in-app web page, passing the fixed
            // argument "0".
            InNewsWebViewActivity.startWebActivityShowAds(getContext(),currentNewsItem.getUrl(), currentNewsItem.getTitle(),"0");
        }
    }

    @Override
    public void onDestroy() {
        Logger.verbose("onDestroy");
        // The timer is cancelled and cleared, which also stops setCountDownMax from returning
        // early.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (coverImage != null) {
            // Dropping the drawable lets the loaded cover image be released.
            coverImage.setImageDrawable(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        coverImage = findViewById(R.id.h0);
        titleText = findViewById(R.id.h8);
        descriptionText = findViewById(R.id.h6);
        authorText = findViewById(R.id.gw);
        dateText = findViewById(R.id.h5);
        viewFullButton = findViewById(R.id.h9);
        // Clicks on the read-full button are handled in onClick.
        viewFullButton.setOnClickListener(this);


        progressBar = findViewById(R.id.dy);
        rewardText = findViewById(R.id.kw);
        adContainerView = findViewById(R.id.dt);
        adCardLayout = findViewById(R.id.cz);
        // The ad card reports show and hide events back to onAdShow.
        adCardLayout.setAdStatusListener(this);

        if (DensityUtils.isLongScreen()) {
            // Long screens give the title and description more lines, 8 and 10.
            titleText.setMaxLines(8);
            descriptionText.setMaxLines(10);
        }

        footerView = findViewById(R.id.i3);
        footerView.setOnClickListener(this);

    }

    @Override
    public void updateReward(int newsId, NewsResult result) {
        // Results for other ids are ignored, e.g. a late reply for an item this reused view no
        // longer shows.
        if (currentNewsItem != null && newsId == currentNewsItem.getId()) {
            // The coin count is shown with a plus sign, so a reward of 10 reads "+10".
            rewardText.setText("+" + String.valueOf(result.getRewardCoin()));
            // An alpha of 0 makes the text background fully transparent.
            rewardText.setBackgroundColor(0x00FFFFFF);
        }
    }

    @Override
    public void onVisibleChange(int newsId) {
        Logger.verbose("onVisibleChange, position:" + this.position + ", newsItem:" + currentNewsItem);
        // Only the view bound to the visible id sets the progress maximum.
        if (currentNewsItem != null && newsId == currentNewsItem.getId()) {
            Logger.verbose("onVisibleChange, countDown");
            setCountDownMax(5900);
        }
    }

    /**
     * Shared by setCountDownMax, which skips while it is set, and onDestroy, which cancels and
     * clears it.
     */
    CountDownTimer countDownTimer;

    /**
     * 广告显示时调整底部边距
     */
    @Override
    public void onAdShow(boolean show) {
        if (adContainerView != null) {
            Logger.info("onAdShow, show:" + show);
            // The cast relies on the ad container's parent being a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (LayoutParams) adContainerView.getLayoutParams();

            if (show) {
                // A showing ad lifts the container by 102 dp; a hidden ad drops the margin back to
                // 0.
                layoutParams.bottomMargin = DensityUtils.dpToPx(102.0F);
            } else {
                layoutParams.bottomMargin = 0;
            }

            adContainerView.setLayoutParams(layoutParams);
        }
    }
}
