/*
 * Keeps a floating search bar lined up with the search slot in the list header and handles taps on
 * it for the list beneath. Calls to onScroll, onLayoutChange and onScrollShift, and header item
 * animation frames, all recompute the bar's translationY from the header's position. The bar is
 * pinned at mDockPoint once it would rise above it, and the offset listener is told how far it has
 * moved. The list feeds touches through onInterceptTouchEvent, which turns a single tap inside the
 * bar into a click on the matching scout bar child. initSearchBar and setItemTouchManager must run
 * before scroll and touch callbacks, which dereference the proxy and the touch manager without
 * null checks.
 */
package com.ixlalor.opshelf.quickpage.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.ItemTouchManager;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.QuickPageProxy;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.search.SearchPlusView;

public class SearchBar extends FrameLayout implements View.OnLayoutChangeListener,
        RecyclerView.OnItemTouchListener, ValueAnimator.AnimatorUpdateListener,
        RecyclerViewWrapper.ISpringEffectListener{
    public static final String LOG_TAG = SearchBar.class.getSimpleName();
    /**
     * Translation at which the bar docks: status bar height plus the top margin dimension, fixed
     * at construction.
     */
    public final int mDockPoint;
    /**
     * Header bottom used for the last placement; onScroll repositions only when the bottom
     * differs, so writing 0 forces the next onScroll to recompute.
     */
    public int mOldBottom = 0;
    /**
     * -1 marks "not yet measured"; onScroll computes it from the header on first use.
     * onLayoutChange resets it for view R.id.card_search so it is measured again.
     */
    public float mInitialTop = -1;
    public final GestureDetector mGestureDetector;
    public volatile boolean mLongPress;
    public volatile boolean mSingleTap;
    public volatile boolean mDisallowIntercept;
    /**
     * Reused by each intercept call to hold the bar's on-screen bounds.
     */
    public final Rect mVisibleRect = new Rect();
    public SearchPlusView mScoutBar;
    public QuickPageProxy mQuickPageProxy;
    public QuickPageAdapter.HeaderFooterViewHolder mHeader;
    public ItemTouchManager mItemTouchManager;
    /**
     * Set when a spring release fires and cleared only once the scroll shift returns to 0, so one
     * pull opens the search at most once.
     */
    public boolean mWaitToSettleSpring;
    public SearchBarOffsetChangeListener mSearchBarOffsetChangeListener;

    public SearchBar(@NonNull Context context) {
        this(context, null);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int topOffset = Utilities.getStatusBarHeight(context);
        int dockedPosition = context.getResources().getDimensionPixelOffset(R.dimen.quick_page_search_bar_margin_top);
        // For example, a 63 px status bar and a 21 px margin give a dock point of 84.
        mDockPoint = (int) (topOffset + dockedPosition);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                Log.d(LOG_TAG, "onLongPress");
                mLongPress = true;
                mItemTouchManager.setLongPressDragEnabled(false);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mItemTouchManager.setLongPressDragEnabled(false);
                mSingleTap = true;
                return true;
            }
        });
    }

    public interface SearchBarOffsetChangeListener {
        void onOffsetChanged(float offset);
    }

    /**
     * Sizes the header's placeholder to the bar's measured height so the list reserves room for
     * the floating bar, and listens for its layout changes to reposition the bar.
     */
    public void attachedHeader(QuickPageAdapter.HeaderFooterViewHolder holder) {
        Log.d(LOG_TAG, "AttachedHeader");
        mHeader = holder;
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) holder.mSearchBarHolder.getLayoutParams();
        layoutParams.height = getMeasuredHeight();
        holder.mSearchBarHolder.setLayoutParams(layoutParams);
        holder.mSearchBarHolder.addOnLayoutChangeListener(this);
    }

    /**
     * Pins the bar at the dock point and reports a full offset of 1; skipped when already docked,
     * so listeners are not notified again.
     */
    public final void collapse() {
        if (getTranslationY() != mDockPoint) {
            Log.d("ScrollingTesting", "collapse");
            setTranslationY(mDockPoint);
            if (mSearchBarOffsetChangeListener != null) {
                mSearchBarOffsetChangeListener.onOffsetChanged(1);
            }
        }
    }

    /**
     * Clears the stored header and its listeners, after which onScroll finds no header and docks
     * the bar. mHeader must still be set here, because its animator listener is cleared before it
     * is nulled.
     */
    public void detachedHeader(QuickPageAdapter.HeaderFooterViewHolder holder) {
        Log.d(LOG_TAG, "DetachedHeader");
        mOldBottom = 0;
        mHeader.itemView.animate().setUpdateListener(null);
        mHeader = null;
        holder.mSearchBarHolder.removeOnLayoutChangeListener(this);
        onScroll();
    }

    /**
     * The offset is the fraction of mInitialTop travelled upward: with mInitialTop 400 and pos 300
     * the listener gets (400 - 300) / 400 = 0.25.
     */
    public final void expandTo(float pos) {
        Log.d("ScrollingTesting", "expandTo");
        setTranslationY(pos);
        Log.d(LOG_TAG, "onScroll#InitialTop = " + mInitialTop);
        if (mSearchBarOffsetChangeListener != null) {
            mSearchBarOffsetChangeListener.onOffsetChanged((mInitialTop - pos) / mInitialTop);
        }
    }

    public int getDockPoint() {
        return mDockPoint;
    }

    public View getScoutBar() {
        return mScoutBar;
    }

    /**
     * The scout bar is added fully transparent; show() later makes it opaque.
     */
    public void initSearchBar(QuickPageProxy quickPageProxy) {
        mQuickPageProxy = quickPageProxy;
        try {
            mScoutBar = (SearchPlusView) LayoutInflater.from(MainActivity.mContext).inflate(R.layout.search_plus_view, this, false);
            addView(mScoutBar);
            mScoutBar.setAlpha(0);
            setVisibility(VISIBLE);
        } catch (IllegalStateException e) {
            // Inflation failed; hide the bar instead of crashing.
            Log.w(LOG_TAG, "loadData# IllegalStateException kill process: " + e);
            setVisibility(GONE);
        }
    }

    /**
     * Ends tracking of an animated view-type-101 holder: resetting mOldBottom makes onScroll place
     * the bar from the settled layout before the per-frame listener is removed.
     */
    public void onAnimateFinished(RecyclerView.ViewHolder holder) {
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (holder.getItemViewType() == 101) {
            Log.d(LOG_TAG, "onUpdate - moving - End");
            mOldBottom = 0;
            onScroll();
            holder.itemView.animate().setUpdateListener(null);
        }
    }

    /**
     * While a view-type-101 holder animates, its layout bottom need not change, so each animation
     * frame calls onAnimationUpdate instead.
     */
    public void onAnimateStarted(RecyclerView.ViewHolder holder) {
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (holder.getItemViewType() == 101) {
            Log.d(LOG_TAG, "onUpdate - moving - Start");
            holder.itemView.animate().setUpdateListener(this);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mOldBottom = 0;
        if (getVisibility() != VISIBLE) {
            return;
        }

        // Uses the holder's window position, which includes animated translation, rather than its
        // layout bottom.
        if (mHeader != null) {
            Log.d(LOG_TAG, "scrollByWindowLocation");
            final int[] ints = new int[2];
            mHeader.mSearchBarHolder.getLocationInWindow(ints);
            Log.d(LOG_TAG, "scrollByWindowLocation = " + ints[1]);
            if (ints[1] <= mDockPoint) {
                collapse();
            } else {
                expandTo(ints[1]);
            }
        } else {
            Log.d("ScrollingTest", "onUpdate header null");
            collapse();
        }
        if (mQuickPageProxy.getWelcomePanel() != null) {
            mQuickPageProxy.getWelcomePanel().onScroll();
        }
        if (mHeader != null) {
            mHeader.onScroll();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        final int action = e.getAction();
        // A new gesture clears the long-press and disallow flags left from the previous one.
        if (action == MotionEvent.ACTION_DOWN) {
            mLongPress = false;
            mDisallowIntercept = false;
        }

        if (getVisibility() != VISIBLE) {
            return false;
        }
        // A child that asked the list not to intercept keeps the whole gesture.
        if (mDisallowIntercept) {
            return false;
        }
        getGlobalVisibleRect(mVisibleRect);

        // Only touches whose list coordinates fall inside the bar's global visible bounds are
        // considered.
        if (mVisibleRect.contains((int) e.getX(), (int) e.getY())) {
            Log.d(LOG_TAG, "onTouch Detect");
            Log.d("TouchFlag", String.valueOf(super.onTouchEvent(e)));
            if (mGestureDetector.onTouchEvent(e) && mSingleTap) {
                final ViewGroup clickTarget = mScoutBar;
                boolean handled = false;
                // The x is shifted by the start margin before it is matched against global child
                // bounds.
                final int rawX = (int) e.getX()
                        + getResources().getDimensionPixelOffset(R.dimen.quick_page_margin_start);
                final int rawY = (int) e.getY();
                if (getVisibility() == VISIBLE) {
                    Rect r = new Rect();
                    // Children are tried first so a control inside the bar wins; the bar itself
                    // gets the click only if no child accepts it.
                    for (int i = 0; i < clickTarget.getChildCount(); i++) {
                        View v = clickTarget.getChildAt(i);
                        v.getGlobalVisibleRect(r);
                        if (r.contains(rawX, rawY) && v.performClick()) {
                            handled = true;
                            break;
                        }
                    }

                    if (!handled) {
                        clickTarget.getGlobalVisibleRect(r);
                        if (r.contains(rawX, rawY) && clickTarget.performClick()) {
                            handled = true;
                        }
                    }
                }
                if (handled) {
                    return true;
                }
            }
            // Without a handled click, the gesture is taken from the list only after a long press.
            return mLongPress;
        }
        return false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom != oldBottom) {
            if (v.getId() == R.id.card_search) {
                mInitialTop = -1;
            }
            Log.d(LOG_TAG, "SearchBar in header");
            onScroll();
        }
    }

    public void onLayoutCompleted() {
        // Skipped while the header is translated upward.
        if (mHeader != null && mHeader.itemView.getTranslationY() >= 0) {
            onScroll();
        }
    }

    @Override
    public boolean onRelease(float velocity) {
        // A spring release faster than 75 with no release pending opens the search when the bar
        // sits at or below its initial top; the return value reports whether a release is pending.
        if (velocity > 75 && !mWaitToSettleSpring){
            Log.d(LOG_TAG, "onRelease");
            mWaitToSettleSpring = true;
            if (getTranslationY() >= mInitialTop) {
                mScoutBar.performClick();
            }
        }
        return mWaitToSettleSpring;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mDisallowIntercept = disallowIntercept;
    }

    public void onScroll() {
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (mHeader != null) {
            // mInitialTop is the holder's top in the header's resting layout: header bottom minus
            // holder height.
            if (mInitialTop == -1) {
                mInitialTop = mHeader.itemView.getBottom() - mHeader.mSearchBarHolder.getMeasuredHeight();
            }
            Log.d("ScrollingTest", "onUpdate mInitialTop " + mInitialTop + " Bottom = " + mHeader.itemView.getBottom());
            if (mOldBottom != mHeader.itemView.getBottom()) {
                mOldBottom = mHeader.itemView.getBottom();
                Log.d("ScrollingTesting", "onLayoutCompleted Bottom differ");
                // Example: bottom 500, padding 20, bar height 80 and a damped shift of 10 give
                // 410; with a dock point of 84 the bar expands to 410, while 84 or less docks it.
                float position = mHeader.itemView.getBottom() - mHeader.itemView.getPaddingBottom() - getMeasuredHeight();
                position += mQuickPageProxy.getRecyclerView().getDampedScrollShift();
                Log.d(LOG_TAG, "onScroll#Top = " + position);
                // A detached header's coordinates are not used; the bar docks instead.
                if (position <= mDockPoint || !mHeader.itemView.isAttachedToWindow()) {
                    collapse();
                } else {
                    expandTo(position);
                }
            }
        } else {
            Log.d("ScrollingTest", "onUpdate header null");
            collapse();
        }
        if (mQuickPageProxy.getWelcomePanel() != null) {
            mQuickPageProxy.getWelcomePanel().onScroll();
        }
        if (mHeader != null) {
            mHeader.onScroll();
        }
    }

    @Override
    public void onScrollShift(float scrollShift) {
        Log.d(LOG_TAG, "onScrollShift " + mWaitToSettleSpring + " value = " + scrollShift);
        if (mWaitToSettleSpring && scrollShift == 0){
            mWaitToSettleSpring = false;
        }
        mOldBottom = 0;
        onScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

    public void setHeader(QuickPageAdapter.HeaderFooterViewHolder holder) {
        mHeader = holder;
    }

    public void setItemTouchManager(ItemTouchManager itemTouchManager) {
        mItemTouchManager = itemTouchManager;
    }

    public void setSearchBarOffsetChangeListener(SearchBarOffsetChangeListener listener) {
        mSearchBarOffsetChangeListener = listener;
    }

    /**
     * Makes the scout bar opaque, but only while the bar is visible.
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (mScoutBar != null) {
            mScoutBar.setAlpha(1);
        }
    }
}
