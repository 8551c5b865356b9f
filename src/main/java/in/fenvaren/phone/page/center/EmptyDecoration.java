/*
 * Adds fixed pixel spacing around each RecyclerView item, with optional overrides for the left
 * inset of the first item and of items that start a column group. The values are set through the
 * constructor and the setters before layout uses them.
 */
package in.fenvaren.phone.page.center;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyDecoration extends RecyclerView.ItemDecoration {

    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    int firstLeft = 0;
    int span = 0;
    int leftSpan = 0;

    public EmptyDecoration() {

    }

    public EmptyDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as ones being removed, get no spacing from the
        // first branch.
        if (pos < 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            // 对最左侧的做特殊处理
            if (pos == 0) {
                // A firstLeft of zero or less means no override, so the first item uses the shared
                // left inset.
                if (firstLeft > 0) {
                    outRect.set(firstLeft, top, right, bottom);
                } else {
                    outRect.set(left, top, right, bottom);
                }
            } else {
                outRect.set(left, top, right, bottom);
            }
        }

        // With span 2 and leftSpan 8, positions 0, 2 and 4 get a left inset of 8, which replaces
        // even the first-item override.
        if (span > 0) {
            if (pos % span == 0) {
                outRect.left = leftSpan;
            }
        }

    }

    public void setFirstOffset(int firstLeftDecoration) {
        firstLeft = firstLeftDecoration;
    }

    public void setLeftSpan(int leftSpanDecoration, int colSpan) {
        span = colSpan;
        leftSpan = leftSpanDecoration;
    }
}
