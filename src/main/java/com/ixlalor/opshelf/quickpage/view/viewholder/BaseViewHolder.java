/*
 * Backs each card in a quick-page RecyclerView, letting the user resize a card by dragging a
 * handle, remove it, and pick from a card options dialog in edit mode. On the handle, ACTION_DOWN
 * records the starting finger Y, item Y and holder and handle heights. ACTION_MOVE only stores the
 * latest raw Y and starts a runnable that reposts itself every animation frame, autoscrolls the
 * list near its bottom and sets both heights. ACTION_UP or ACTION_CANCEL clears the runnable's
 * started flag and animates both heights to getStandardHeight. Subclasses bind data and can
 * override the size bounds and the resize and lifecycle hooks.
 */
package com.ixlalor.opshelf.quickpage.view.viewholder;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.dialogs.CardOptionDialog;
import com.ixlalor.opshelf.quickpage.QuickPageProxy;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.ixlalor.opshelf.quickpage.data.GridItemProvider;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.data.ShelfWorkspaceItemInfo;
import com.ixlalor.opshelf.quickpage.data.WidgetPanel;
import com.ixlalor.opshelf.quickpage.view.IQuickPageView;
import com.ixlalor.opshelf.quickpage.view.QuickPageItemView;
import com.ixlalor.opshelf.quickpage.view.RecyclerViewWrapper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The holder is the touch listener for the handle, the close icon and the content holder, and a
 * spring listener that forwards spring values to the item animator.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener,
        SpringListener, IQuickPageView {
    public Context mContext;
    public static final String TAG = BaseViewHolder.class.getSimpleName();
    public boolean isResizing = false;
    public float mInitialY = -1; // y at ACTION_DOWN
    public float mInitialHolderHeight = 0;
    public float mInitialHandleHeight = 0;
    /**
     * Number of whole mResizeLevelHeight steps above the starting height, as last applied by
     * resizeIfNecessary.
     */
    public int mResizedLevel = 0;
    /**
     * Step size in pixels that widget panel heights snap to.
     */
    public int mResizeLevelHeight;
    /**
     * Added to the holder height to get the handle height; the constructor sets it to 0, so the
     * handle matches the holder.
     */
    public int mResizeBorderExpandSize;
    public int mLastRowY; // Y of last event record of ACTION_MOVE
    public int mRowY; // Y of this event of ACTION_MOVE
    /**
     * Recorded at the close icon's ACTION_DOWN and looked up again at ACTION_UP to find that
     * pointer's coordinates.
     */
    public int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Item Y seen at the previous frame; its change shows how far the list scrolled the item.
     */
    public int mItemViewInitY;
    /**
     * Pixels scrolled on each frame while dragging near the bottom of the list.
     */
    public int mScrollAtBoundarySize; // in pixel
    /**
     * Scroll accumulated since ACTION_DOWN; it is added to the finger delta so the card keeps
     * growing while the list scrolls under a still finger.
     */
    public int mScrollYOnDragging = 0; // in pixel
    public ScrollOnDraggingProcessRunnable mScrollOnDraggingProcess;
    /**
     * Set after the runnable scrolled back; while it is set, a still finger does not trigger
     * forward autoscroll.
     */
    public boolean mScrollBack = false;
    /**
     * Lowest allowed handle height, set at ACTION_DOWN to (getMinHeight() + getHeaderHeight() / 2)
     * / 2.
     */
    public int mHandleMinHeight;
    public SpringItemAnimator mItemAnimator;
    public RecyclerViewWrapper mRecyclerView;
    public QuickPageAdapter.EventListener mEventListener;

    public CardOptionDialog options;
    public FrameLayout container;
    public QuickPageItemView contentHolder;
    public View dragHandle;
    public View mDragHandleDrawable;
    public View mDragHandleTouchable;
    public ViewGroup mItemView;
    public ViewGroup.MarginLayoutParams mHolderParams;
    public ViewGroup.MarginLayoutParams mHandleParams;
    public QuickPageItem quickPageItem;
    public QuickPageAdapter mAdapter;
    public ShelfApplication mApplication;
    public String cardSize;

    /**
     * Takes the list from the animator when it is a RecyclerViewWrapper, otherwise from the
     * application's quick page. itemView must be a FrameLayout because of the cast below. A
     * missing content holder only skips the touch-helper callback.
     */
    public BaseViewHolder(View itemView, @NonNull SpringItemAnimator animator,
            @NonNull QuickPageAdapter adapter) {
        super(itemView);
        mContext = itemView.getContext();
        mApplication = (ShelfApplication)mContext.getApplicationContext();
        mItemAnimator = animator;
        mAdapter = adapter;
        RecyclerView recyclerView = mItemAnimator.getRecyclerView();
        if (recyclerView instanceof RecyclerViewWrapper) {
            mRecyclerView = (RecyclerViewWrapper) mItemAnimator.getRecyclerView();
        }else {
            QuickPageProxy quickPage = mApplication.getQuickPage();
            mRecyclerView = quickPage.getRecyclerView();
            Log.d(TAG, "can't get recyclerView from itemAnimator, get from launcher");
        }
        mEventListener = adapter.getEventListener();
        container = (FrameLayout) itemView;
        contentHolder = itemView.findViewById(R.id.content_holder);
        if (contentHolder!=null) {
            contentHolder.setItemTouchHelperCallback(
                    mApplication.getQuickPage().getItemTouchHelperCallback());
        }
        dragHandle = itemView.findViewById(R.id.drag_handle);
        mDragHandleDrawable = itemView.findViewById(R.id.drag_handle_drawable);
        mDragHandleTouchable = itemView.findViewById(R.id.drag_handle_touchable);
        itemView.findViewById(R.id.close_tool_icon);


        mScrollAtBoundarySize = mContext.getResources().getDimensionPixelSize(
                R.dimen.quick_page_scroll_at_boundary_size);
        mResizeLevelHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.quick_page_resize_level_height);
        // the handle is not expanded beyond the content
        mResizeBorderExpandSize = 0;
        // One runnable per holder is reused for every drag; its mStarted flag starts and stops it.
        if (mScrollOnDraggingProcess == null) {
            mScrollOnDraggingProcess = new ScrollOnDraggingProcessRunnable();
        }
    }

    public abstract void bind(QuickPageItem quickPageItem);

    public abstract void runPendingAnimations();

    /*
    * called when an attached or detached animation in progress by animation manager and we have to
    * force remove all animations before a recycleView bind request comes
    *  */
    public abstract void removePendingAnimations();


    /**
     * Dispatches by view id. The handle consumes every action. The close icon reacts only in edit
     * mode while no resize is running. The content holder consumes touches only when it is the
     * editable item in edit mode.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.drag_handle_touchable:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (options != null) {
                            options.dismiss();
                        }
                        // Stops the parents from intercepting, so a vertical drag resizes the card
                        // instead of scrolling the list.
                        mDragHandleTouchable.getParent().requestDisallowInterceptTouchEvent(true);
                        mInitialY = event.getRawY();
                        mLastRowY = (int)event.getRawY();
                        mItemViewInitY = (int)itemView.getY();
                        mHolderParams = (ViewGroup.MarginLayoutParams) contentHolder.getLayoutParams();
                        // A negative height means MATCH_PARENT or WRAP_CONTENT, so it is replaced
                        // by the measured pixel height before the pixel arithmetic that follows.
                        if (mHolderParams.height < 0) {
                            mHolderParams.height = contentHolder.getMeasuredHeight();
                        }
                        mInitialHolderHeight = mHolderParams.height;

                        mHandleParams = (ViewGroup.MarginLayoutParams) dragHandle.getLayoutParams();
                        // handle expand some size now(default:0)
                        if (mHandleParams.height - mResizeBorderExpandSize !=
                                mHolderParams.height) {
                            mHandleParams.height =
                                    mHolderParams.height + mResizeBorderExpandSize;
                        }
                        // Example: min 200 and header 80 give (200 + 40) / 2 = 120.
                        mHandleMinHeight = getMinHeight() + getHeaderHeight() / 2;
                        mHandleMinHeight = mHandleMinHeight / 2;
                        mInitialHandleHeight = mHandleParams.height;

                        isResizing = true;
                        mScrollYOnDragging = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // resize
                        mRowY = (int)event.getRawY();

                        // Moves never resize directly; the runnable is posted once and then reads
                        // mRowY on every frame.
                        if (!mScrollOnDraggingProcess.mStarted) {
                            if (container == null) {
                                break;
                            }
                            container.postOnAnimation(mScrollOnDraggingProcess);
                            mScrollOnDraggingProcess.mStarted = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        actionUp();
                        break;
                }
                break;
            case R.id.close_tool_icon:
                if (mAdapter.isInEditMode() && !isResizing) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mActivePointerId = event.getPointerId(0);
                            break;
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_UP:
                            final int pointerIndex = event.findPointerIndex(mActivePointerId);
                            // A negative index means the pointer seen at ACTION_DOWN is not in
                            // this event, so the touch is dropped.
                            if (pointerIndex < 0) {
                                Log.e(TAG, "Error processing scroll; pointer index for id " +
                                        mActivePointerId + " not found. Did any MotionEvents get "
                                        + "skipped?");
                                return false;
                            }

                            // Adding 0.5 rounds positive coordinates to the nearest pixel; removal
                            // happens only if the finger lifts strictly inside the icon, so
                            // lifting outside cancels it.
                            final int eventX = (int) (event.getX(pointerIndex) + 0.5f);
                            final int eventY = (int) (event.getY(pointerIndex) + 0.5f);
                            if (eventX > 0 && eventX < v.getWidth()
                                    && eventY > 0 && eventY < v.getHeight()) {

                                // The position is read before the close dialog is popped and then
                                // passed to performRemove.
                                int adapterPosition = getAdapterPosition();
                                quickPageItem.popCloseDialog();
                                performRemove(adapterPosition);
                            }
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
                return false;
            case R.id.content_holder:
                return (mAdapter.isInEditMode()
                        && mAdapter.getEditableItem() == getAdapterPosition());
            default:
                return false;
        }
        return true;
    }

    /**
     * Snaps to mResizeLevelHeight steps. Example: initial 300, step 100, actual 480 gives level 1;
     * if that differs from mResizedLevel, the height is clamped, the level recomputed and the
     * height set to 400. Integer division truncates toward zero, so 220 gives (220 - 300) / 100 =
     * 0 and shrinking by less than one step keeps level 0.
     */
    public final void resizeIfNecessary(int actualHeight) {
        int resizeLevel = (actualHeight - (int)mInitialHolderHeight)
                / mResizeLevelHeight;
        if (resizeLevel != mResizedLevel) {
            actualHeight = Math.min(Math.max(actualHeight, getMinHeight())
                    , getMaxHeight());
            mResizedLevel = (actualHeight - (int)mInitialHolderHeight)
                    / mResizeLevelHeight;
            int realInitHeight = (int) mInitialHolderHeight + mResizedLevel *
                    mResizeLevelHeight;
            // The subclass hook receives the snapped height, not the raw finger height.
            onItemResizeProgress(realInitHeight);
            mHolderParams.height = (int) mInitialHolderHeight + mResizedLevel *
                    mResizeLevelHeight;
            contentHolder.requestLayout();
        }
    }

    /**
     * Lower bound for the holder height during a drag; subclasses override it.
     */
    public int getMinHeight() {
        return 0;
    }

    /**
     * Upper bound from a dimension resource, used for clamping and to stop autoscroll.
     */
    public int getMaxHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.quick_page_item_max_height);
    }

    public String getCardSize() {
        return cardSize;
    }

    /**
     * @param apply current height of the item
     * @return the height the item settles to after resizing
     * */
    public int getStandardHeight(int apply) {
        // The default keeps the height, so the settle animation in updateItemHeight starts and
        // ends at the same value.
        return apply;
    };

    /**
     * Called during a drag with the height about to be applied.
     */
    public void onItemResizeProgress(int newResizeHeight) {}

    /**
     * Called from actionUp right after the settle animation starts.
     */
    public void onItemResizeFinished() {}

    /**
     * Replaces any open dialog. A null option list falls back to a single remove entry. The offset
     * is the handle drawable's height when the handle is visible, minus the bottom padding; for
     * example 24 - 8 = 16.
     */
    public void showCardOptions() {
        if (options != null) {
            options.dismiss();
        }
        options = new CardOptionDialog(itemView.getContext(), itemView);
        options.setOnCardOptionsSelectedListener(this::onOptionSelected);

        String[] optionList = getCardOptions();
        if (optionList == null) {
            optionList = new String[] {mContext.getString(R.string.menu_remove)};
        }

        int yOffset = 0;
        if (dragHandle.getVisibility() == View.VISIBLE) {
            yOffset = mDragHandleDrawable.getMeasuredHeight();
        }
        yOffset -= itemView.getPaddingBottom();
        options.show(optionList, yOffset);
    }

    //<editor-fold desc="Listener">

    public final void onOptionSelected(String option) {
        // Remove acts only in edit mode when no resize is running; otherwise it returns before the
        // subclass hook. Any other option hides the handle, leaves editing and notifies the
        // listener before the hook runs.
        if (mContext.getString(R.string.menu_remove).equals(option)) {
            if (mAdapter.isInEditMode() && !isResizing) {
                int position = getAdapterPosition();
                performRemove(position);
            } else {
                return;
            }
        }else {
            dragHandle.setVisibility(View.GONE);
            mDragHandleTouchable.setVisibility(View.GONE);
            mDragHandleTouchable.setClickable(false);
            mDragHandleTouchable.setOnTouchListener(null);
            mAdapter.setEditing(false);
            if (mEventListener != null) {
                mEventListener.onEditModeFinished(getAdapterPosition());
            }
        }
        onOptionSelectedInternal(option);
    }

    public abstract String[] getCardOptions();

    public void onOptionSelectedInternal(String option) {}

    @Override
    public void onSpringActivate(Spring spring) {

    }

    @Override
    public void onSpringUpdate(Spring spring) {
        // The spring value is truncated to an int and passed to the item animator as this holder's
        // value.
        int currentPosition = (int)spring.getCurrentValue();
        mItemAnimator.animateSpringMove(this, currentPosition);
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {

    }

    @Override
    public void onSpringAtRest(Spring spring) {

    }

    public void dispatchQuickPageItemViewSetPressed(boolean pressed) {
        contentHolder.dispatchSetPressed(pressed);
    }
    //</editor-fold>

    public void actionUp() {
        if (mScrollOnDraggingProcess != null && mScrollOnDraggingProcess.mStarted) {
            mScrollOnDraggingProcess.mStarted = false;
        }
        mDragHandleTouchable.getParent().requestDisallowInterceptTouchEvent(false);
        updateItemHeight();
        onItemResizeFinished();
        isResizing = false;
        mInitialY = -1;

        if (mEventListener != null) {
            int adapterPosition = getAdapterPosition();
            QuickPageAdapter.EventListener eventListener = mEventListener;
            eventListener.onItemClick(adapterPosition);
        }
    }

    /**
     * The handle is hidden and editing is ended even when removal is skipped. A position of -1 is
     * RecyclerView.NO_POSITION.
     */
    public final void performRemove(int position) {
        dragHandle.setVisibility(View.GONE);
        mDragHandleTouchable.setVisibility(View.GONE);
        mDragHandleTouchable.setClickable(false);
        mDragHandleTouchable.setOnTouchListener(null);
        mAdapter.setEditing(false);

        Log.d(TAG, "onPerformAction delete item=" + quickPageItem + ", position=" + position);
        if (mEventListener == null || position == -1) {
            Log.w(TAG, "event listener is unavailable, item is not removed");
        }else {
            mEventListener.onItemRemove(position);
            // A positive key is used as a string resource id; the string becomes a
            // default-preference key that is set to false. Zero and negative keys write nothing.
            if (quickPageItem.getPreferenceKey() != 0) {
                int value = quickPageItem.getPreferenceKey();
                if (value > 0) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                            mContext);
                    preferences.edit().putBoolean(mContext.getString(value), false).apply();
                }
            }
        }
    }

    /**
     * Animates the holder and handle together over the same duration from their current heights to
     * the standard height, plus the expand size for the handle. It needs mHolderParams and
     * mHandleParams, which are set at ACTION_DOWN.
     */
    public final void updateItemHeight() {
        AnimatorSet animatorSet = new AnimatorSet();
        int targetHeight = getStandardHeight(mHolderParams.height);
        int duration = mContext.getResources().getInteger(R.integer.quick_page_y_anim_duration);
        ValueAnimator heightAnim = ValueAnimator.ofInt(mHolderParams.height, targetHeight);
        heightAnim.addUpdateListener(animation -> {
            mHolderParams.height = (int) animation.getAnimatedValue();
            contentHolder.requestLayout();
            // In edit mode every holder frame is reported, so listeners can follow the height
            // while it animates.
            if (mAdapter.isInEditMode() && mEventListener != null) {
                mEventListener.onItemResized(getAdapterPosition(), itemView);
            }

        });
        heightAnim.setDuration(duration);

        ValueAnimator heightAnimHandle = ValueAnimator.ofInt(mHandleParams.height, targetHeight + mResizeBorderExpandSize);
        heightAnimHandle.addUpdateListener(animation -> {
            mHandleParams.height = (int) animation.getAnimatedValue();
            dragHandle.requestLayout();
        });
        heightAnimHandle.setDuration(duration);

        animatorSet.playTogether(heightAnim, heightAnimHandle);
        animatorSet.start();
    }

    /**
     * Runs once per animation frame during a handle drag, doing both the autoscroll and the
     * resize.
     */
    public class ScrollOnDraggingProcessRunnable implements Runnable {

        public boolean mStarted; // Guard to avoid frequent call YMScroll(post)

        @Override
        public void run() {
            if (!mStarted) return;
            // Compute and process scroll itself
            int currItemViewY = (int)itemView.getY();
            // If the item's Y drops from 500 to 480, the list scrolled it up by 20, and those 20
            // pixels are added to mScrollYOnDragging.
            int offset = mItemViewInitY - currItemViewY;
            mScrollYOnDragging += offset;
            mItemViewInitY = currItemViewY;
            float deltaY = mRowY - mInitialY;

            // Near the boundary means the item bottom lies within the list bottom minus 100, or
            // the item sits at the second-to-last adapter position.
            boolean isInBoundaryView =
                    itemView.getBottom() > (mRecyclerView.getBottom() - 100) // 100 pixels to break
                            || getAdapterPosition() == mAdapter.getItemCount() - 2;
            // Away from the boundary, or with the finger at or above its start, earlier autoscroll
            // is undone by the finger's movement. Example: last row 900 and row 880 give
            // scrollBy(0, -20).
            if (!isInBoundaryView || mRowY <= mInitialY) {
                if (mScrollYOnDragging > 0) {
                    mScrollBack = true;
                    mRecyclerView.scrollBy(0,
                            -(mLastRowY - mRowY));
                }
            }else {
                // Autoscroll continues only while the projected height stays within the maximum.
                if ( mInitialHolderHeight + deltaY + mScrollYOnDragging <= getMaxHeight()) {
                    if (mRowY > mLastRowY || (mRowY == mLastRowY && !mScrollBack) ) {
                        mRecyclerView.scrollBy(0, mScrollAtBoundarySize);
                        mScrollBack = false;
                    } else if (mScrollYOnDragging > 0) {
                        mScrollBack = true;
                        mRecyclerView.scrollBy(0,
                                -(mLastRowY - mRowY));
                    }
                }
            }

            mLastRowY = mRowY;
            deltaY = mRowY - mInitialY;
            // Example: initial 300, finger delta 60 and accumulated scroll 40 give 400.
            int currHolderHeight = (int) (mInitialHolderHeight + deltaY + mScrollYOnDragging);
            int currHandleHeight = (int) (mInitialHandleHeight + deltaY + mScrollYOnDragging);

            // In range, the holder and the handle both follow the finger.
            if (currHolderHeight >= getMinHeight() && currHolderHeight <= getMaxHeight()
                    && currHolderHeight + mResizeBorderExpandSize <= currHandleHeight) {
                if (quickPageItem instanceof WidgetPanel) {
                    resizeIfNecessary(currHolderHeight);
                    mHolderParams.height = currHolderHeight;
                }else {
                    onItemResizeProgress(currHolderHeight);
                    mHolderParams.height = currHolderHeight;
                }
                mHandleParams.height =
                        mHolderParams.height + mResizeBorderExpandSize;
                contentHolder.requestLayout();
                dragHandle.requestLayout();
            }else if (currHolderHeight <= getMaxHeight()
                    && (currHandleHeight - mResizeBorderExpandSize <= currHolderHeight)
                    && (currHandleHeight >= mHandleMinHeight)) {
                if (quickPageItem instanceof WidgetPanel) {
                    resizeIfNecessary(getMinHeight());
                }else {
                    int minHeight = getMinHeight();
                    onItemResizeProgress(minHeight);
                    mHolderParams.height = minHeight;
                    contentHolder.requestLayout();
                }
                mHandleParams.height = currHandleHeight;
                dragHandle.requestLayout();
            }else {
                // Otherwise the handle snaps to whichever end is nearer this midpoint. Example:
                // handle minimum 120 and maximum 800 give 460, so a handle of 100 snaps to the
                // minimum and 900 snaps to the maximum.
                int maxHandleMinHeight = (mHandleMinHeight + getMaxHeight()) / 2;
                if (quickPageItem instanceof WidgetPanel) {
                    if (currHandleHeight < maxHandleMinHeight) {
                        resizeIfNecessary(getMinHeight());
                        mHandleParams.height = mHandleMinHeight;
                    }else {
                        resizeIfNecessary(getMaxHeight());
                        mHandleParams.height = getMaxHeight() + mResizeBorderExpandSize;
                    }
                    dragHandle.requestLayout();
                }else {
                    if (currHandleHeight < maxHandleMinHeight) {
                        mHandleParams.height = mHandleMinHeight;
                    }else {
                        int maxHeight = getMaxHeight();
                        onItemResizeProgress(maxHeight);
                        mHolderParams.height = maxHeight;
                        contentHolder.requestLayout();
                        mHandleParams.height = maxHeight + mResizeBorderExpandSize;
                    }
                    dragHandle.requestLayout();
                }

            }
            // The listener is told on every frame, whichever branch ran.
            if (mEventListener != null) {
                mEventListener.onItemResized(getAdapterPosition(), itemView);
            }

            // Reposts itself each frame until actionUp clears mStarted or there is no container.
            if (container == null || !mStarted) {
                mStarted = false;
            }else {
                container.postOnAnimation(this);
            }
        }
    }

    /**
     * Refreshes the editable state and the handle. The handle is shown only for the long-pressed,
     * non-empty, vertically resizable item whose view type is outside the three listed or whose
     * content can scroll. The && and || group as (not 4 and not 17 and not 6) or scrollable.
     */
    public void updateItemEditableLayout() {
        if (contentHolder == null) return;
        contentHolder.setEditable(mAdapter.isInEditMode());
        mAdapter.isItemEditable(getAdapterPosition());
        boolean showHandle = mAdapter.isItemLongPressing(getAdapterPosition()) && !quickPageItem.isEmpty()
                && (quickPageItem.getViewType() != 4 &&
                quickPageItem.getViewType() != 17 &&
                quickPageItem.getViewType() != 6 || hasScrollableContent())
                && quickPageItem.isVerticalResizable();
        // no handle for a widget whose restore is still pending
        showHandle = mAdapter.isItemLongPressing(getAdapterPosition()) && quickPageItem.getViewType() == 2
                && (((WidgetPanel) quickPageItem).mRestoreStatus != 0)? false : showHandle;

        // A refresh during a drag settles the height and ends the resize.
        if (isResizing) {
            updateItemHeight();
            isResizing = false;
        }
        // Editable items show the handle. Other long-pressed items keep the touchable INVISIBLE,
        // so it holds its layout space, clickable and with its listener. Without a handle both
        // views are GONE and the listener is removed.
        if (showHandle) {
            CopyOnWriteArrayList<ShelfWorkspaceItemInfo> items = GridItemProvider.getToolBoxPackageItems(
                    mContext, "toolbox_package_items");
            if (mAdapter.isItemEditable(getAdapterPosition())) {
                // With an empty toolbox package list and view type 7, the handle stays hidden even
                // for an editable item.
                if (items.size() == 0 && getItemViewType() == 7) {
                    dragHandle.setVisibility(View.GONE);
                    mDragHandleTouchable.setVisibility(View.INVISIBLE);
                    mDragHandleTouchable.setClickable(true);
                    mDragHandleTouchable.setOnTouchListener(this);
                }else {
                    dragHandle.setVisibility(View.VISIBLE);
                    mDragHandleTouchable.setVisibility(View.VISIBLE);
                    mDragHandleTouchable.setClickable(true);
                    mDragHandleTouchable.setOnTouchListener(this);
                }
            }else {
                dragHandle.setVisibility(View.GONE);
                mDragHandleTouchable.setVisibility(View.INVISIBLE);
                mDragHandleTouchable.setClickable(true);
                mDragHandleTouchable.setOnTouchListener(this);
            }
        }else {
            dragHandle.setVisibility(View.GONE);
            mDragHandleTouchable.setVisibility(View.GONE);
            mDragHandleTouchable.setClickable(false);
            mDragHandleTouchable.setOnTouchListener(null);
        }
        // Leaving edit mode closes any open options dialog.
        if (!mAdapter.isInEditMode() && options != null) {
            options.dismiss();
        }
    }

    public void updateEmptyView() {}

    @CallSuper
    public void onItemViewAttached() {

    }

    @CallSuper
    public void onItemViewDetached() {

    }

    @CallSuper
    public void onHide() {

    }

    @CallSuper
    public void onShow() {

    }

    public void onResume() {

    }

    @CallSuper
    public void onItemLongPressed() {

    }

    @CallSuper
    public void onItemReleased() {

    }

    /**
     * Colour int 0 is fully transparent, which clears any background set on the item.
     */
    @CallSuper
    public void onItemClear() {
        itemView.setBackgroundColor(0);
    }

    /**
     * Subclasses return true to allow the handle for the three view types that are otherwise
     * excluded.
     */
    public boolean hasScrollableContent() {
        return false;
    }

    public View getParent() {
        return null;
    }

    /**
     * Half of this value is added when the handle minimum is computed at ACTION_DOWN.
     */
    public int getHeaderHeight() {
        return 0;
    }
}
