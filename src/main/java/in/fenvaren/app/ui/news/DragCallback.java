/*
 * Configures ItemTouchHelper so list items can't be dragged but can be swiped up, down or left,
 * and tilts the card in proportion to its horizontal offset while it moves. When a swipe passes
 * the threshold the item's touch listener is removed and an optional listener is told the view was
 * dragged out. clearView puts the rotation back after the helper's own cleanup, so recycled views
 * start upright.
 */
package in.fenvaren.app.ui.news;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragCallback extends ItemTouchHelper.Callback {

    public interface OnDragOutListener {
        void onViewDragOut();
    }

    /**
     * Optional; when null a completed swipe has no callback.
     */
    private OnDragOutListener dragOutListener;

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        //拖动时不考虑方向
        final int dragFlags = 0;
        //只考虑UP、DOWN、LEFT侧滑
        final int slideFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT;

        // With drag flags 0 the helper never starts a drag, so onMove is not reached through
        // dragging.
        return makeMovementFlags(dragFlags, slideFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Removing the touch listener stops the swiped-out view from reacting to further touches.
        viewHolder.itemView.setOnTouchListener(null);
        if (dragOutListener != null) {
            dragOutListener.onViewDragOut();
        }
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // A swipe counts once the view has moved 20% of its size in the swipe direction.
        return 0.2f;
    }



    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        viewHolder.itemView.setTranslationX(dX);
        viewHolder.itemView.setTranslationY(dY);
        //get up to 18 degree
        float rotation = (dX/viewHolder.itemView.getWidth()) * 18;
        // Rotation follows dX over the width, e.g. dX of -540 on a 1080-pixel-wide view gives -9
        // degrees, and a full width gives 18.
        viewHolder.itemView.setRotation(rotation);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The base cleanup does not touch rotation, so it is cleared here to keep a recycled
        // holder from showing up tilted.
        viewHolder.itemView.setRotation(0);
    }

    public void setDragOutListener(OnDragOutListener listener) {
        this.dragOutListener = listener;
    }
}
