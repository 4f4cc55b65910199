/*
 * Drives drag-to-reorder for the quick page list by extending ItemTouchHelper.Callback, and also
 * watches raw touches through an OnItemTouchListener that the constructor registers on the same
 * RecyclerViewWrapper. ItemTouchHelper calls getMovementFlags to decide whether and in which
 * directions an item may move, onSelectedChanged when a drag starts, onMove as the item passes
 * others (forwarded to the adapter), onChildDraw each frame to clamp the offset, and clearView
 * when it ends. In clearView, a long press released on a non-editable item puts the QuickPage into
 * edit mode. The flags mEnabled, mEnableScrolling and mEnableMoveEvents are shared between the
 * touch listener and QuickPage, which sets them through the setters. release unregisters the
 * listener and drops the references.
 */
package com.ixlalor.opshelf.quickpage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.data.BoardPanel;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.view.RecyclerViewWrapper;
import com.ixlalor.opshelf.quickpage.view.SearchBar;
import com.ixlalor.opshelf.quickpage.view.board.BaseBoard;
import com.ixlalor.opshelf.quickpage.view.viewholder.BaseViewHolder;

public class ItemTouchManager extends ItemTouchHelper.Callback {
    public final int mScoutMarginBottom;
    public final ItemTouchHelperAdapter mAdapter;
    public boolean mEnabled;
    /**
     * Set to true in onInterceptTouchEvent once a move passes the touch slop while an item
     * animation runs; cleared on every down, up or cancel.
     */
    public boolean mGuarding;
    public RecyclerViewWrapper mRecyclerView;
    public RecyclerView.OnItemTouchListener mInternalUseOnItemTouchListener;
    public SearchBar mSearchBar;
    /**
     * Both Y values are event positions rounded to the nearest pixel, reset to 0 on up or cancel.
     */
    public int mInitialTouchY;
    public int mLastTouchY;
    public int mTouchSlop;
    public boolean mItemInteractionStarted;
    /**
     * -1 means no drag is in progress; onSelectedChanged sets both to the picked item, onMove
     * updates them, and clearView resets them.
     */
    public int mFromPosition = -1;
    public int mToPosition = -1;
    /**
     * Raw dX and dY from the latest onChildDraw, before clamping; clearView treats a nonzero value
     * as a successful drag.
     */
    public float mCurrItemDisplacementX;
    public float mCurrItemDisplacementY;
    public OnItemDragEventListener mItemDragEventListener;
    public boolean mInterceptScrollingWhileAnimationRunning;
    /**
     * Start position of the drag, kept unchanged through onMove so clearView can report the
     * original-to-final move.
     */
    public int mOrigFromPosition = -1;
    public boolean mEnableScrolling = true;
    public boolean mEnableMoveEvents = true;
    public float mDisplayDensity;
    /**
     * Reused buffer for getLocationInWindow, so no array is allocated per frame.
     */
    public final int[] mDragViewLocation = new int[2];

    public boolean mLongPressDragEnabled = true;

    /**
     * Each instance adds one touch listener to the RecyclerView, which stays registered until
     * release is called.
     */
    public ItemTouchManager(Context context, RecyclerViewWrapper recyclerView, ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView = recyclerView;
        mDisplayDensity = mRecyclerView.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Bottom margin kept between the dragged item and the search bar
        mScoutMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.quick_page_search_bar_margin_bottom);
        // Observes every touch before the RecyclerView handles it; apart from the disabled-move
        // case, it only records state and never claims the gesture.
        mInternalUseOnItemTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
                // While move events are disabled, intercept every move event.
                if (!mEnableMoveEvents) {
                    // Returning true makes the RecyclerView send the rest of the gesture to
                    // onTouchEvent below instead of scrolling or passing it to children.
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }

                if (!mEnabled || !mEnableScrolling) {
                    return false;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        handleActionDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!mGuarding) {
                            // Start guarding once the pointer passes the touch slop while an item animation runs.
                            mLastTouchY = (int) (event.getY() + 0.5f);
                            int deltaY = mLastTouchY - mInitialTouchY;

                            // Example: slop 24, down at y 100, move to y 130 gives deltaY 30,
                            // which exceeds the slop, so guarding starts if the animator is busy.
                            if (mInterceptScrollingWhileAnimationRunning && Math.abs(deltaY) > mTouchSlop) {
                                RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
                                boolean animRunning = itemAnimator != null && itemAnimator.isRunning();
                                if (animRunning) {
                                    mGuarding = true;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handleActionUpOrCancel();
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
                // Only up and cancel are handled here, so tracking state is reset even for
                // gestures this listener intercepted.
                if (!mEnabled) {
                    return;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handleActionUpOrCancel();
                        break;
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };
        mRecyclerView.addOnItemTouchListener(mInternalUseOnItemTouchListener);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is turned off, which is why onSwiped below is empty and getMovementFlags never
        // sets swipe flags.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Headers and footers are never valid drop targets, so items cannot be swapped past them.
        if (QuickPage.isHeaderOrFooter(target)) return false;
        mFromPosition = source.getAdapterPosition();
        mToPosition = target.getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, returned while a holder is being removed or awaits
        // layout; the swap is refused then.
        if (mFromPosition == -1 || mToPosition == -1) {
            return false;
        }

        // The adapter reorders its data; returning true tells ItemTouchHelper the move took
        // effect.
        mAdapter.onItemMove(mFromPosition, mToPosition);
        return true;
    }

    @Override
    public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        // Auto-scroll speed grows with the share of the view height the item is past the edge, and
        // the elapsed time is ignored. Example: density 3, 200 px out of bounds, height 2000 gives
        // 75 × 0.1 = 7.5, and 7.5 + 0.5 truncates to 8 px. For -200 px, -7.5 + 0.5 truncates
        // toward zero to -7.
        return (int) ((25f * mDisplayDensity) * ((float) viewSizeOutOfBounds / recyclerView.getHeight()) + .5f);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            Log.w("ItemTouchManager", "onChildDraw: invalid RecyclerView adapter.");
            return;
        }
        // The unclamped offsets are stored before the clamping below, so clearView's success test
        // sees the raw drag.
        mCurrItemDisplacementX = dX;
        mCurrItemDisplacementY = dY;
        Log.d("DragTest", "onChildDraw = " + mCurrItemDisplacementX + ", " + mCurrItemDisplacementY);

        // Keep the first item from moving up and the last item from moving down
        if (viewHolder.getAdapterPosition() == 0) {
            if (dY < 0) dY = 0;
        } else if (viewHolder.getAdapterPosition() == adapter.getItemCount() - 1 && dY > 0) {
            dY = 0;
        }

        viewHolder.itemView.getLocationInWindow(mDragViewLocation);
        // The window location includes the translation that the default drawing applied on earlier
        // frames; subtracting it gives the item's resting top.
        mDragViewLocation[1] -= viewHolder.itemView.getTranslationY();
        if (dY < 0) {
            // Do not let the item be dragged above the search bar
            float intersect = mDragViewLocation[1]
                            + dY
                            - (mSearchBar.getTranslationY() + mSearchBar.getMeasuredHeight() + mScoutMarginBottom);
            if (intersect < 0) {
                dY -= intersect;
            }
        }

        // Drawing and the listener both use the clamped dY, while the displacement fields keep the
        // raw value.
        getDefaultUIUtil().onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
        if (mItemDragEventListener != null) {
            ((QuickPage.ItemTouchHelperListener) mItemDragEventListener).onDragProgress(viewHolder, dX, dY);
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The superclass runs first so ItemTouchHelper's own selection handling happens before the
        // QuickPage state changes.
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // All three positions start at the picked item's adapter position.
            mToPosition = mFromPosition = mOrigFromPosition = viewHolder.getAdapterPosition();
            if (mItemDragEventListener != null) {
                // The layout position is what the adapter and listener calls below receive.
                int position = viewHolder.getLayoutPosition();
                QuickPage.ItemTouchHelperListener listener = (QuickPage.ItemTouchHelperListener) mItemDragEventListener;
                QuickPage quickPage = listener.quickPage;
                // The dimmer is shown for every drag start when a listener is set.
                quickPage.mDimmerBackground.show();
                if (!QuickPage.isHeaderOrFooter(viewHolder)) {
                    if (quickPage.isResizingQuickPageItem()) {
                        Log.d("QuickPage", "skipped the long press event on resizing items");
                    } else if (viewHolder instanceof BaseViewHolder) {
                        quickPage.mEditingHolder = (BaseViewHolder) viewHolder;
                        // This runs only when no drag is already marked as running, because
                        // setDragging(true) below comes later. It turns the press into a pending
                        // long press and hands the view and position to clearView.
                        if (!quickPage.mDragging && !quickPage.mQuickPageAdapter.isItemEditable(position)) {
                            // Remember the long-pressed item until the drag finishes
                            quickPage.mQuickPageAdapter.setLongPressing(true, position);
                            quickPage.mToolView.requestDisallowInterceptTouchEvent(false);
                            // Disabling this manager also resets the touch tracking through
                            // handleActionUpOrCancel.
                            quickPage.mItemTouchManager.setEnabled(false);
                            quickPage.mEditingHolder.dispatchQuickPageItemViewSetPressed(false);
                            quickPage.mLinearLayoutManager.mCanScrollVertically = true;
                            listener.dragView = viewHolder.itemView;
                            listener.dragPosition = position;
                        }
                    } else {
                        Log.w("QuickPage", "item managed by unexpected adapter.");
                    }
                }
                // The dragging flag is set once per drag; the dimmer is disabled while it lasts.
                QuickPage.ItemTouchHelperListener currentListener = (QuickPage.ItemTouchHelperListener) mItemDragEventListener;
                if (!currentListener.quickPage.mDragging) {
                    currentListener.quickPage.mDimmerBackground.setEnabled(false);
                    currentListener.quickPage.setDragging(true);
                }
            }
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the view's drag translation before the holder and listener are
        // told the drag ended.
        super.clearView(recyclerView, viewHolder);
        Log.d("DragTest", "clearView");
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        holder.onItemClear();
        if (mItemDragEventListener != null) {
            ((QuickPage.ItemTouchHelperListener) mItemDragEventListener).onItemDragFinished(mOrigFromPosition, mToPosition, mCurrItemDisplacementX != 0 || mCurrItemDisplacementY != 0);
            QuickPage.ItemTouchHelperListener listener = (QuickPage.ItemTouchHelperListener) mItemDragEventListener;
            QuickPage quickPage = listener.quickPage;
            // This acts only on the long press recorded in onSelectedChanged, and never on a
            // header or footer.
            if (quickPage.mQuickPageAdapter.isLongPressing() && !QuickPage.isHeaderOrFooter(viewHolder)) {
                if (!listener.result) {
                    // This is the case where the press was released without a drag marked as
                    // running, on an item that is still not editable, with the view saved at drag
                    // start.
                    if (!quickPage.mDragging && !quickPage.mQuickPageAdapter.isItemEditable(listener.dragPosition)
                            && listener.dragView != null) {
                        // Long press released: enter edit mode for the pressed item
                        quickPage.mDimmerBackground.show();
                        int[] itemLocation = new int[2];
                        viewHolder.itemView.getLocationInWindow(itemLocation);
                        quickPage.mDimmerBackground.setType(1);
                        quickPage.mDimmerBackground.setEnabled(true);
                        quickPage.mScrollOnDisplayOptions = false;
                        int[] toolViewLocation = new int[2];
                        quickPage.mToolView.getLocationInWindow(toolViewLocation);
                        // Amount the item reaches below the stable area of the page
                        int overflow;
                        if (quickPage.mQuickPageView.getRootWindowInsets() != null) {
                            // Example: item height 300 and top 1500 against a page bottom of 1800
                            // with a stable inset of 100 give 300 + 1500 - 1700 = 100, so the tool
                            // view scrolls by 100 px.
                            overflow = listener.dragView.getMeasuredHeight() + itemLocation[1]
                                    - (quickPage.mQuickPageView.getBottom()
                                    - quickPage.mQuickPageView.getRootWindowInsets().getStableInsetBottom());
                        } else {
                            // Without root window insets, no overflow is assumed and no scroll
                            // happens.
                            overflow = 0;
                        }
                        if (overflow > 0) {
                            quickPage.mToolView.smoothScrollBy(0, overflow);
                            quickPage.mScrollOnDisplayOptions = true;
                        }
                        // In edit mode, long-press drags are off, vertical scrolling of the layout
                        // manager is locked, and move events are off so the touch listener
                        // intercepts every move.
                        quickPage.mQuickPageAdapter.setEditing(true);
                        quickPage.mItemTouchManager.setLongPressDragEnabled(false);
                        holder.updateItemEditableLayout();
                        quickPage.mItemTouchManager.setEnabled(true);
                        quickPage.mLinearLayoutManager.mCanScrollVertically = false;
                        quickPage.mItemTouchManager.setItemInteractionStarted(true);
                        quickPage.mItemTouchManager.setMoveEventsEnabled(false);
                        listener.dragView = null;
                        listener.dragPosition = 0;
                        // The highlight and card options are shown here only when no scroll was
                        // started; otherwise mScrollOnDisplayOptions stays true.
                        if (!quickPage.mScrollOnDisplayOptions) {
                            quickPage.highLightEditCard(holder);
                            holder.showCardOptions();
                        }
                    } else {
                        // In the remaining cases, a non-editable item also clears the interaction
                        // flag and dimmer, and dragging always ends.
                        if (!quickPage.mQuickPageAdapter.isItemEditable(listener.dragPosition)) {
                            quickPage.mItemTouchManager.setItemInteractionStarted(false);
                            quickPage.mDimmerBackground.setEnabled(false);
                        }
                        quickPage.setDragging(false);
                    }
                } else {
                    if (quickPage.mQuickPageAdapter != null) {
                        // Spans are invalidated from the first visible position before edit mode
                        // is left.
                        quickPage.mLinearLayoutManager.invalidateSpanAfter(quickPage.mLinearLayoutManager.findFirstVisibleItemPositions(null)[0]);
                    }
                    quickPage.leaveQuickPageEditMode();
                    quickPage.setDragging(false);
                }
            }
        }
        // mOrigFromPosition is not reset; the next onSelectedChanged overwrites it.
        mToPosition = mFromPosition = -1;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // ItemTouchHelper checks this on long press; clearView turns it off when entering edit
        // mode.
        return mLongPressDragEnabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // This runs before a drag is selected, so the displacements reset here and the success
        // test in clearView starts from a clean state.
        mCurrItemDisplacementX = mCurrItemDisplacementY = -0.0f;
        viewHolder.itemView.getLocationInWindow(mDragViewLocation);

        int dragFlags = 0;

        // Headers and footers get no movement flags at all.
        if (!QuickPage.isHeaderOrFooter(viewHolder)) {
            if (viewHolder instanceof BaseViewHolder && ((BaseViewHolder) viewHolder).quickPageItem instanceof BoardPanel) {
                QuickPageItem item = ((BaseViewHolder) viewHolder).quickPageItem;
                BaseBoard board = ((BoardPanel) item).mBoard;
                boolean isItemRefreshing = board != null && board.getActionBar().isRefreshing();
                if (isItemRefreshing) {
                    Log.d("ItemTouchManager", "skipped the drag event on refreshing items");
                    // With dragFlags still 0, this returns no drag and no swipe directions for a
                    // refreshing board.
                    return makeMovementFlags(0, dragFlags);
                }
            }
            // Items move vertically by default; cards of size "2*2" or "2*1" may also move left
            // and right.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if ((viewHolder instanceof BaseViewHolder)) {
                BaseViewHolder holder = (BaseViewHolder) viewHolder;
                if ("2*2".equals(holder.getCardSize()) || "2*1".equals(holder.getCardSize())) {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                }
            }
        }
        return makeMovementFlags(dragFlags, 0);
    }

    public final void handleActionDown(MotionEvent event) {
        mInitialTouchY = mLastTouchY = (int) (event.getY() + 0.5f);
        Log.d("DragTest", "handleActionDown");
        // A new gesture always starts unguarded, with both Y values at the down position.
        mGuarding = false;
    }

    public final void handleActionUpOrCancel() {
        Log.d("DragTest", "handleActionUpOrCancel");
        mGuarding = false;
        mInitialTouchY = 0;
        mLastTouchY = 0;
    }

    public boolean hasItemInteractionStarted() {
        return mItemInteractionStarted;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void release() {
        // After release, the manager holds no view, listener or drag listener.
        if (mRecyclerView != null && mInternalUseOnItemTouchListener != null) {
            mRecyclerView.removeOnItemTouchListener(mInternalUseOnItemTouchListener);
        }
        mInternalUseOnItemTouchListener = null;
        mRecyclerView = null;
        mItemDragEventListener = null;
    }

    public void setEnabled(boolean enabled) {
        // Setting the same value does nothing; disabling also resets the touch tracking.
        if (mEnabled == enabled) return;

        mEnabled = enabled;
        if (!mEnabled) {
            handleActionUpOrCancel();
        }
    }

    public void setInterceptVerticalScrollingWhileAnimationRunning(boolean enable) {
        mInterceptScrollingWhileAnimationRunning = enable;
    }

    public void setItemInteractionStarted(boolean started) {
        mItemInteractionStarted = started;
    }

    public void setLongPressDragEnabled(final boolean enabled) {
        mLongPressDragEnabled = enabled;
    }

    public void setMoveEventsEnabled(boolean shouldEnable) {
        mEnableMoveEvents = shouldEnable;
    }

    public void setOnItemDragEventListener(@Nullable OnItemDragEventListener listener) {
        mItemDragEventListener = listener;
    }

    public void setScrollingEnabled(boolean enabled) {
        mEnableScrolling = enabled;
        // This turns long-press dragging off whether scrolling is being enabled or disabled.
        setLongPressDragEnabled(false);
    }

    public void setSearchBar(SearchBar searchBar) {
        mSearchBar = searchBar;
    }

    /**
     * QuickPage.ItemTouchHelperListener is the type onChildDraw, onSelectedChanged and clearView
     * cast this listener to.
     */
    public interface OnItemDragEventListener {
        void onDragProgress(RecyclerView.ViewHolder viewHolder, float x, float y);

        void onItemDragFinished(int fromPos, int toPos, boolean success);
    }
}
