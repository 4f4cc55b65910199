/*
 * Handles long-press drag in all four directions for the tool box grid and allows no swipes. Moves
 * are passed to the adapter by adapter position. While an item is drawn, its offset is clamped so
 * the view stays inside the activity's draggable grid on screen. A selected item's sub icon is
 * hidden and then restored when the view is cleared. Both casts assume every holder is a
 * ToolBoxActivity.IconViewHolder.
 */
package com.ixlalor.opshelf.quickpage;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.activities.ToolBoxActivity;

public class ToolBoxTouchHelperCallback extends ItemTouchHelper.Callback {
    public final String TAG = ToolBoxTouchHelperCallback.class.getSimpleName();

    public final ItemTouchHelperAdapter mAdapter;
    public final ToolBoxActivity mToolBox;

    public ToolBoxTouchHelperCallback(final ItemTouchHelperAdapter adapter, final ToolBoxActivity toolbox) {
        mAdapter = adapter;
        mToolBox = toolbox;
    }

    @Override
    public void clearView(@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs after a drop or cancel, so this resets scale and brings back the sub icon
        // hidden in onSelectedChanged.
        viewHolder.itemView.animate().scaleX(1f).scaleY(1f);
        ((ToolBoxActivity.IconViewHolder) viewHolder).subIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public int getMovementFlags(@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        // Zero swipe flags mean no swipe direction is ever accepted, so onSwiped is not reached by
        // a swipe.
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(@NonNull final Canvas c, @NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, final int actionState, final boolean isCurrentlyActive) {
        // The superclass has already applied the raw dX/dY, so the screen positions read below
        // include the drag offset; the final onDraw call replaces that translation with the
        // clamped one.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (recyclerView.getAdapter() == null) {
            // do nothing
            Log.w(TAG, "recycler view has invalid adapter, do nothing");
            return;
        }

        final int[] gridArr = new int[2];
        mToolBox.getDraggableGrid().getLocationOnScreen(gridArr);
        final int[] localArr = new int[2];
        viewHolder.itemView.getLocationOnScreen(localArr);
        // With scale 0, addWidth and addHeight are 0, so the right and bottom edges are just the
        // view's own size.
        float scale = 0;
        int addWidth = (int) (viewHolder.itemView.getWidth() * scale);
        int addHeight = (int) (viewHolder.itemView.getHeight() * scale);
        int gridL = gridArr[0];
        int gridT = gridArr[1];
        int gridW = mToolBox.getDraggableGrid().getWidth();
        int gridH = mToolBox.getDraggableGrid().getHeight();

        int viewL = localArr[0];
        int viewT = localArr[1];

        int viewR = localArr[0] + viewHolder.itemView.getWidth() + addWidth;
        int viewB = localArr[1] + viewHolder.itemView.getHeight() + addHeight;

        int gridB = gridT + gridH;
        int gridR = gridL + gridW;

        // keep the dragged item inside the grid bounds
        if (viewL < gridL) {
            // If the grid's left is 100, the view's left is 80 and dX is 50, then dX becomes 70,
            // shifting the view 20 px right onto the grid edge; a right overshoot of 20 cuts dX by
            // 20 instead. Only one side is corrected, and left wins if the view is wider than the
            // grid.
            dX = dX - (viewL - gridL);
        } else if (viewR > gridR) {
            dX = dX - (viewR - gridR);
        }

        // The same one-sided correction is applied on the vertical axis, with the top taking
        // precedence over the bottom.
        if (viewT < gridT) {
            dY = dY - (viewT - gridT);
        } else if (viewB > gridB) {
            dY = dY - (viewB - gridB);
        }

        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(
                c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder source, @NonNull final RecyclerView.ViewHolder target) {
        int sourcePos = source.getAdapterPosition();
        int targetPos = target.getAdapterPosition();

        // A holder has no adapter position while it is being removed or an adapter update is
        // pending; returning false leaves both the item and the adapter unchanged.
        if (sourcePos == RecyclerView.NO_POSITION || targetPos == RecyclerView.NO_POSITION) {
            Log.w(TAG, "onMove: NO_POSITION, from= " + sourcePos + ", to= " + targetPos);
            return false;
        }

        // The adapter must reorder its own data for the move to persist after the drag.
        mAdapter.onItemMove(sourcePos, targetPos);
        return true;
    }

    @Override
    public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // The helper passes null when the drag ends and goes idle, so there is nothing to update.
        if (viewHolder == null) {
            return;
        }

        ((ToolBoxActivity.IconViewHolder) viewHolder).subIcon.setVisibility(View.GONE);
        viewHolder.itemView.animate().scaleX(1f).scaleY(1f);
    }

    @Override
    public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, final int i) {
        // swiping is disabled

    }
}
