/*
 * Card row for a news item. It inflates its content into itself, and on bind it fills in the
 * title, the author if there is one, and the cover image. A tap anywhere on the card reports the
 * last bound position and item to the listener. The child views are looked up in onFinishInflate,
 * so the card must be inflated from XML before bindNewsItem is called.
 */
package in.fenvaren.app.ui.main;

import common.util.log.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.fenvaren.R;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.phone.glide.ImageLoader;

public class NewsItemCardLayout extends FrameLayout implements View.OnClickListener, NewsItemLayout {

    private TextView titleView;
    private ImageView coverImage;
    private TextView authorView;
    private NewsItem newsItem;
    private NewsItemListener newsItemListener;
    /**
     * Stays -1 until the first bind.
     */
    private int position = -1;

    public NewsItemCardLayout(@NonNull Context context) {
        this(context, null);
    }

    public NewsItemCardLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsItemCardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        // Clears any existing children first, so the card holds exactly one copy of its content.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.bs, this, true);
    }

    @Override
    public void bindNewsItem(int index, NewsItem newsItem, boolean isCurrent, boolean isDisLabel, int tabId, boolean isDisCity) {
        Logger.verbose("bindNewsItem, newsItem:" + newsItem + ", position:" + index);
        // Rebinding an equal item is skipped, so its text and image are not reloaded; only its
        // position is updated.
        if (this.newsItem != null && this.newsItem.equals(newsItem)) {
            Logger.verbose("bindNewsItem ignore same bind, position:" + index);
            this.position = index;
            return;
        }
        titleView.setText(newsItem.getTitle());
        if (!TextUtils.isEmpty(newsItem.getAuthor())) {
            authorView.setText(newsItem.getAuthor());
            authorView.setVisibility(View.VISIBLE);
        } else {
            authorView.setVisibility(View.GONE);
        }
        // The old cover is cleared before loading, so a recycled card does not keep showing the
        // previous image while the new one loads, or when the item has no image URL.
        coverImage.setImageDrawable(null);
        if (!TextUtils.isEmpty(newsItem.getImageUrl())) {
            ImageLoader.loadImage(coverImage.getContext(), coverImage, newsItem.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadFailed(String url) {
                    Logger.info("loadFail");
                }

                @Override
                public void onLoadSuccess(String url, Object successObj) {
                    Logger.verbose("properMediaPreview loadSucessed");
                }
            }, R.color.da);
        }
        // The item is stored only after a full bind, so the equality check above compares against
        // what the card actually shows.
        this.newsItem = newsItem;
        this.position = index;
    }

    @Override
    public void onClick(View v) {
        // Every view id goes to the default branch, so any click reports the stored position and
        // item.
        switch (v.getId()) {
            default:
                if (newsItemListener != null) {
                    newsItemListener.onNewsItemClick(position, newsItem);
                }
                break;
        }
    }


    @Override
    public void onViewAttachedToWindow() {

    }

    @Override
    public void onViewDetachedFromWindow(boolean isRecycle) {

    }

    @Override
    public void setNewsItemListener(NewsItemListener listener) {
        newsItemListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = findViewById(R.id.h0);
        titleView = findViewById(R.id.h8);
        authorView = findViewById(R.id.gw);
        // The card itself is the click target, not only its child views.
        setOnClickListener(this);
    }
}
