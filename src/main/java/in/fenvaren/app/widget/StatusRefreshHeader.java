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
import com.jcodecraeer.xrecyclerview.SimpleViewSwitcher;

import in.fenvaren.R;
import in.fenvaren.phone.util.DensityUtils;

public class StatusRefreshHeader extends ArrowRefreshHeader {
    private TextView statusView;
    private String statusText;

    public StatusRefreshHeader(Context context) {
        super(context);
        // Resource ids are short names from the library header layout; a null from findViewById
        // here means the layout changed and the constructor throws.
        statusView = (TextView) findViewById(R.id.i2);

        SimpleViewSwitcher progressView = (SimpleViewSwitcher) findViewById(R.id.gf);

        int headerHeight = getResources().getDimensionPixelSize(R.dimen.c1);
        View headerContent = findViewById(R.id.ge);
        ViewGroup.LayoutParams layoutParams = headerContent.getLayoutParams();
        layoutParams.height = headerHeight;
        headerContent.setLayoutParams(layoutParams);
        // The inherited field j is set to the same height as the header content, so both keep the
        // same measured value.
        j = headerHeight;

        statusView.setTag("skin:card_summary_text:textColor");

        Drawable normal = ContextCompat.getDrawable(context, R.drawable.fe);
        normal.setBounds(0, 0, DensityUtils.dpToPx(28.0F), DensityUtils.dpToPx(28.0F));
        ImageView header_rotate_view = (ImageView) findViewById(R.id.gd);
        header_rotate_view.setImageDrawable(normal);
    }

    @Override
    public void a() {
        super.a();
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        // 3: refresh done, 2: refreshing
        if (state == 3 && !TextUtils.isEmpty(statusText)) {
            statusView.setText(statusText);
        }

        // Checked after super.setState so this label replaces whatever text the parent set for the
        // refreshing state.
        if (state == 2) {
            statusView.setText(R.string.refreshing);
        }
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
