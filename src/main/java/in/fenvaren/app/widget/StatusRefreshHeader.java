/*
 * Replaces the arrow refresh header's content height, measured height and arrow image. Callers can
 * supply a message that the status text shows when a refresh finishes, while the refreshing state
 * shows a fixed string resource. RecyclerViewHelper.refreshDone passes the message in through
 * setStatusText before it completes the refresh.
 */
package in.fenvaren.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;

import in.fenvaren.R;
import in.fenvaren.phone.util.DensityUtils;

public class StatusRefreshHeader extends ArrowRefreshHeader {
    private TextView statusView;
    private String statusText;

    public StatusRefreshHeader(Context context) {
        super(context);
        statusView = findViewById(R.id.i2);

        int headerHeight = getResources().getDimensionPixelSize(R.dimen.c1);
        View headerContent = findViewById(R.id.ge);
        ViewGroup.LayoutParams layoutParams = headerContent.getLayoutParams();
        layoutParams.height = headerHeight;
        headerContent.setLayoutParams(layoutParams);
        // The inherited measured height is set to the same height as the header content, so both
        // keep the same measured value.
        mMeasuredHeight = headerHeight;

        statusView.setTag("skin:card_summary_text:textColor");

        Drawable normal = ContextCompat.getDrawable(context, R.drawable.fe);
        normal.setBounds(0, 0, DensityUtils.dpToPx(28.0F), DensityUtils.dpToPx(28.0F));
        ImageView headerRotateView = findViewById(R.id.gd);
        headerRotateView.setImageDrawable(normal);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Runs after super.setState so that the text chosen here is applied last. In STATE_DONE an
     * empty or unset message leaves the status text as it was. The stored message is never
     * cleared, so later refreshes reuse it until it is replaced.
     */
    @Override
    public void setState(int state) {
        super.setState(state);
        if (state == STATE_DONE && !TextUtils.isEmpty(statusText)) {
            statusView.setText(statusText);
        }

        if (state == STATE_REFRESHING) {
            statusView.setText(R.string.refreshing);
        }
    }

    /**
     * Only stores the text; it takes effect on the next STATE_DONE.
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
