/*
 * Reading-progress indicator of a news detail card (NewsDetailLayout sets its max and progress).
 */
package in.fenvaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class RoundProgressBar extends ProgressBar {

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
