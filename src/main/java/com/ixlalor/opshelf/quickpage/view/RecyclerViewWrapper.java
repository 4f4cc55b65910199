/*
 * Turns edge overscroll on a vertical RecyclerView into a spring effect: instead of drawing a
 * glow, pulls at the top or bottom translate the whole view along Y, and release springs it back
 * to zero. onInterceptTouchEvent and onTouchEvent track one pointer, apply the touch slop and pass
 * each drag step to quickPageScrollByInternal. That method feeds the step to lazily created
 * SpringEdgeEffects, whose onPull adds to mDistance and calls setDampedScrollShift. On lift,
 * cancel or a reversed drag the edge's onRelease asks registered listeners, then starts mSpring,
 * which drives the shift back through DAMPED_SCROLL. While the window is visible, a time broadcast
 * receiver also makes the adapter refresh note reminders and parking time.
 */
package com.ixlalor.opshelf.quickpage.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.anim.ShelfLayoutAnimatorController;
import com.ixlalor.opshelf.quickpage.ItemTouchManager;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.QuickPageProxy;
import com.ixlalor.opshelf.quickpage.ShelfLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewWrapper extends RecyclerView {

    public static final String TAG = RecyclerViewWrapper.class.getSimpleName();

    /**
     * Lets mSpring read and write mDampedScrollShift, so every animation frame goes through
     * setDampedScrollShift and reaches listeners and translationY.
     */
    public static final FloatPropertyCompat<RecyclerViewWrapper> DAMPED_SCROLL = new FloatPropertyCompat<RecyclerViewWrapper>("value") {
        @Override
        public float getValue(RecyclerViewWrapper object) {
            return object.getDampedScrollShift();
        }

        @Override
        public void setValue(RecyclerViewWrapper object, float shift) {
            object.setDampedScrollShift(shift);
        }
    };

    /**
     * onInterceptTouchEvent uses this without a null check whenever the adapter is not in edit
     * mode, so setItemTouchHelperCallback must be called before the first touch.
     */
    public ItemTouchManager mItemTouchHelperCallback;
    public ShelfLayoutAnimatorController mLayoutAnimatorController;
    public EdgeEffect mTopGlow;
    public EdgeEffect mBottomGlow;
    public QuickPageProxy mQuickPage;
    // The touch slop used by the screen. If the touch has went this range, we will think that we should invoke scroll
    public int mTouchSlop;
    // The maximum velocity for flinging.
    public int mMaxFlingVelocity;
    // Edge effect used once overscroll happens.
    public SpringEdgeEffect mActiveEdge;
    public SpringEdgeEffectFactory mEdgeEffectFactory;

    /**
     * Obtained lazily on the first touch; ACTION_UP and ACTION_CANCEL clear it, but this class
     * never recycles it.
     */
    public VelocityTracker mVelocityTracker;
    public SpringAnimation mSpring;

    /**
     * Y of the last processed point in whole pixels, rounded by adding 0.5 before the int cast.
     */
    public int mLastTouchY;
    public int mScrollPointerId;
  // The offset of one's finger away from the touch point and the nested scrolling offset
    public int[] mScrollOffset;
    public int[] mNestedOffsets;
    /**
     * A state kept by this class alone, using RecyclerView's SCROLL_STATE_* values; it changes
     * only through setScrollStateInternal.
     */
    public int mScrollState;
    /**
     * True while mIntentReceiver is registered; it keeps onWindowVisibilityChanged from
     * registering twice or unregistering a receiver that was never registered.
     */
    public boolean mAttached = false;
    // The handler we are going to handle the broadcasts.
    public Handler mHandler = new Handler();
    /**
     * When true, a downward drag may pull the top edge without checking whether the list can still
     * scroll up.
     */
    public boolean mAllowTopGlowing = true;
    public boolean mOverScrollNested = true;
    /**
     * A pull only counts while the touch Y divided by the view height lies strictly between
     * mPullGrowTop and mPullGrowBottom, so the top and bottom tenths of the view never pull.
     */
    public float mPullGrowTop = 0.1f;
    public float mPullGrowBottom = 0.9f;
    /**
     * Current vertical translation in pixels; positive moves the view down, negative moves it up.
     */
    public float mDampedScrollShift = 0.0f;
    /**
     * Sum of the scaled pull steps since the last release, as a fraction of the view height;
     * onRelease resets it to 0.
     */
    public float mDistance = 0f;
    /**
     * Number of pulls since the last release; the release methods do nothing while it is 0.
     */
    public int mPullCount = 0;

    /**
     * Delay in milliseconds before the spring-back starts once a listener has handled a release.
     */
    private static final int TWO_THIRD = 320;

    /**
     * Implementations are added through addSpringEffectListener. onScrollShift runs on every
     * change of the shift, including each frame of the spring-back.
     */
    public interface ISpringEffectListener{
        /**
         * Called when the view's vertical translation has changed somehow.
         *
         * @param value the new vertical translation of the view.
         */
        void onScrollShift(float value);

        /**
         * Called when a pull on an edge is released.
         *
         * @param value the current vertical translation of the view.
         * @return true if the listener handles the release; the spring-back is then delayed.
         */
        boolean onRelease(float value);
    }
    /**
     * Use an edge effect which has more spring.
     */
    public class SpringEdgeEffectFactory extends EdgeEffectFactory {
        @NonNull
        @Override
        public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
            // The sign of the multiplier sets the direction of travel: top and left pulls give
            // positive shifts (view moves down), bottom and right give negative ones. Other
            // directions fall back to the default effect.
            switch (direction) {
                case DIRECTION_LEFT:
                case DIRECTION_TOP:
                    return new SpringEdgeEffect(getContext(), 0.3f, direction);
                case DIRECTION_RIGHT:
                case DIRECTION_BOTTOM:
                    return new SpringEdgeEffect(getContext(), -0.3f, direction);
                default:
                    return super.createEdgeEffect(view, direction);
            }
        }
    }

    /**
     * A Spring animation enabled edge effect.
     */
    public class SpringEdgeEffect extends EdgeEffect {
        // Scales the pull distance and absorbed velocity; the sign follows the edge.
        public final float mVelocityMultiplier;
        // Cleared once a listener has handled a release, so further flings are not absorbed.
        public boolean canAbsorb = true;
        // The direction of the effect.
        public final int direction;

        public SpringEdgeEffect(Context context, float velocityMultiplier, int direction) {
            super(context);
            mVelocityMultiplier = velocityMultiplier;
            this.direction = direction;
        }

        /**
         * Allows the effect only when the list sits at the matching end: for top or left the first
         * fully visible position must be 0, for bottom or right the last fully visible position
         * must be itemCount - 1. With no layout manager, or any other direction, it returns false.
         * The layout manager must be a ShelfLinearLayoutManager or the cast throws.
         */
        public boolean canAbsorb() {
            boolean readyForAbsorb = false;
            if (getLayoutManager() != null) {
                switch (direction) {
                    case EdgeEffectFactory.DIRECTION_LEFT:
                    case EdgeEffectFactory.DIRECTION_TOP:
                        readyForAbsorb = ((ShelfLinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPositions(null)[0]
                                == 0;
                        break;
                    case EdgeEffectFactory.DIRECTION_RIGHT:
                    case EdgeEffectFactory.DIRECTION_BOTTOM:
                        readyForAbsorb =
                                ((ShelfLinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPositions(null)[0]
                                        == getLayoutManager().getItemCount() - 1;
                        break;
                }
            }
            return readyForAbsorb;
        }

        @Override
        public void onAbsorb(int velocity) {
            // Both the list-end check and the canAbsorb field must hold; the fling velocity is
            // then scaled by the signed multiplier and handed to the spring as its start velocity.
            if (canAbsorb()) {
                if (canAbsorb) {
                    finishScrollWithVelocity(velocity * mVelocityMultiplier);
                }
            }
        }
        @Override
        public void onPull(float deltaDistance, float displacement) {
            Log.d(TAG, "onPull "+deltaDistance);
            // Cancelling first lets a new pull take over from a spring-back still in progress,
            // rather than the two fighting over the translation.
            if (mSpring.isRunning()) {
                mSpring.cancel();
            }
            if (canAbsorb()) {
                mPullCount++;
                setActiveEdge(this);
                // Each step adds multiplier / 3 of the pull. For example, a top pull of 0.03 (30
                // px on a 1000 px view) adds 0.3 / 3 * 0.03 = 0.003, and the shift becomes 0.003 *
                // 1000 = 3 px. The same pull on the bottom gives -3 px.
                mDistance = mVelocityMultiplier / 3 * deltaDistance + mDistance;
                setDampedScrollShift(mDistance*getHeight());
            }

        }

        @Override
        public boolean draw(Canvas canvas) {
            return false;   // nothing is drawn; the view is translated by the spring animation instead
        }

        @Override
        public void onRelease() {
            Log.d(TAG,"onRelease, Translate Y = "+getTranslationY());

            // Resets the pull state first, so the next gesture starts from zero even while the
            // view is still springing back.
            mDistance = 0f;
            mPullCount = 0;
            ISpringEffectListener handled = null;
            // Every listener is told about the release. Only the first one that returns true is
            // recorded, and that only decides which branch runs below.
            for (ISpringEffectListener listener : springEffectListeners) {
                if(listener.onRelease(getTranslationY())&&handled==null)
                    handled = listener;
            }
            if(handled==null)
                finishScrollWithVelocity(0);
            else{
                // Stops later flings from being absorbed and keeps the view at its current
                // translation for TWO_THIRD ms before it springs back.
                canAbsorb = false;
                postDelayed(()->finishScrollWithVelocity(0),TWO_THIRD);
            }

        }

    }

    /**
     * Decides whether a drag step may pull an edge: false with no adapter or no items; a top pull
     * (negative step) depends only on mAllowTopGlowing; a bottom pull needs the list to be unable
     * to scroll further down.
     */
    public final boolean isReadyToOverScroll(boolean overscrollingTop){
        if (getAdapter() == null)
            return false;
        if (getAdapter().getItemCount() <= 0)
            return false;
        if(overscrollingTop)
            return mAllowTopGlowing;
        return !canScrollVertically(1);
    }

    /**
     * Receives shift and release callbacks; filled by addSpringEffectListener and read in list
     * order.
     */
    public final List<ISpringEffectListener> springEffectListeners = new ArrayList<>();

    private void setActiveEdge(SpringEdgeEffect edge) {
        mActiveEdge = edge;
    }

    /**
     * Duplicates are found with contains, so adding an equal listener twice has no effect.
     */
    public void addSpringEffectListener(@NonNull ISpringEffectListener listener) {
        if (!springEffectListeners.contains(listener))
            springEffectListeners.add(listener);
    }

    /**
     * Each constructor finishes with init, so the edge factory and spring exist before any touch
     * or pull.
     */
    public RecyclerViewWrapper(Context context) {
        super(context);
        init();
    }

    public RecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initiate the instance, only invoked in the constructors.
     */
    public final void init() {
        // Reads the scaled slop and maximum fling velocity for this screen, creates the offset
        // arrays, installs the spring edge factory and builds the spring.
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mScrollOffset = new int[2];
        mNestedOffsets = new int[2];

        mEdgeEffectFactory = new SpringEdgeEffectFactory();
        setEdgeEffectFactory(mEdgeEffectFactory);

        // The spring always rests at a shift of 0; stiffness 590 with damping ratio 0.5 makes it
        // overshoot a little before it settles.
        mSpring = new SpringAnimation(this, DAMPED_SCROLL, 0f);
        mSpring.setSpring(new SpringForce(0f).setStiffness(590f).setDampingRatio(0.5f));
    }

    public final void finishScrollWithVelocity(float velocity) {

        Log.d("ReleaseHandler", "finishScrollWithVelocity");
        // Starts from the current shift so the spring takes over exactly where the pull left the
        // view; the velocity is in pixels per second.
        mSpring.setStartVelocity(velocity);
        mSpring.setStartValue(mDampedScrollShift);
        mSpring.start();
    }




    public float getDampedScrollShift() {
        return mDampedScrollShift;
    }

    public void setDampedScrollShift(float shift) {
        // Equal values are skipped, so listeners get no repeated calls. Listeners are told before
        // the translation is applied.
        if (shift != mDampedScrollShift) {
            mDampedScrollShift = shift;
            for (ISpringEffectListener listener : springEffectListeners) {
                listener.onScrollShift(shift);
            }
            setTranslationY(mDampedScrollShift);
            invalidate();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e) {
        final int action;
        final int actionIndex;
        // Only single-pointer events are handled here; others, and any event with no layout
        // manager or no adapter, go straight to the base class.
        if (e.getPointerCount() != 1) {
            Log.w(TAG, "onTouch: skip multi tpuch");
            return super.onTouchEvent(e);
        }
        if (getLayoutManager() == null) {
            Log.w(TAG, "onTouch: layout manager is unavailable");
            return super.onTouchEvent(e);
        }
        // The adapter must be a QuickPageAdapter; any other adapter makes this cast throw.
        QuickPageAdapter adapter = (QuickPageAdapter) getAdapter();
        if (adapter == null) {
            Log.e(TAG, "cannot find corresponding drag adapter");
            return super.onTouchEvent(e);
        }
        if (e.getPointerCount() != 1) {
            if (mQuickPage != null) {
                if (adapter.isLongPressing()) {
                    mQuickPage.leaveQuickPageEditMode();
                }
            }
            return true;
        }
        // If the recycler view is in long pressing, back off.
        if (adapter.isLongPressing()) {
            Log.w(TAG, "long pressing and ignore touch event");
            return super.onTouchEvent(e);
        }

        // The tracker is shared with onInterceptTouchEvent, so whichever method sees a touch first
        // creates it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        boolean eventHandled = false;
        // A copy is used so the tracker and the pull code can use the event without touching the
        // one passed on to super; every return path below recycles it.
        MotionEvent vtev = MotionEvent.obtain(e);

        action = e.getActionMasked();
        actionIndex = e.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(mScrollPointerId);
                if (index < 0) {
                    Log.e(TAG, "Error processing scroll; pointer index for id "
                            + mScrollPointerId + " not found. Did any MotionEvents get skipped?");
                    vtev.recycle();
                    return false;
                }

                final float x = e.getX(index);
                final int y = (int) (e.getY(index) + 0.5f);
                // dy is positive when the finger moves up and negative when it moves down.
                int dy = mLastTouchY - y;
                if (mScrollState != SCROLL_STATE_DRAGGING) {
                    final int abs = Math.abs(dy);
                    // Slop example: with slop 8, a first move of 20 px up gives dy = 20 - 8 = 12,
                    // so the first step does not jump by the slop. A move of 5 px stays idle.
                    if (abs > mTouchSlop) {
                        if (dy > 0) {
                            dy -= mTouchSlop;
                        } else {
                            dy += mTouchSlop;
                        }
                        setScrollStateInternal(SCROLL_STATE_DRAGGING);
                    }
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    // mScrollOffset[1] is subtracted, but this class only ever stores 0 there, so
                    // in practice this keeps the raw rounded Y.
                    mLastTouchY = y - mScrollOffset[1];
                    // The drag step goes to the overscroll logic; normal list scrolling still
                    // happens in super.onTouchEvent at the end.
                    if(quickPageScrollByInternal(0,dy,vtev)) {
                        Log.d(TAG, "onTouch - quickPageScrollByInternal");
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_DOWN: {
                // A new gesture follows the first pointer and starts a vertical nested scroll.
                mScrollPointerId = e.getPointerId(0);
                mLastTouchY = (int) (e.getY() + 0.5f);
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                mScrollPointerId = e.getPointerId(actionIndex);
                mLastTouchY = (int) (e.getY(actionIndex) + 0.5f);
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = e.getActionIndex();
                final int pointerId = e.getPointerId(pointerIndex);
                if (pointerId == mScrollPointerId) {
                    // When the tracked pointer lifts, tracking moves to the other pointer (index
                    // 0, or 1 if index 0 lifted), and its Y becomes the new reference so dy does
                    // not jump.
                    final int newIndex = pointerIndex != 0 ? 0 : 1;
                    mScrollPointerId = e.getPointerId(newIndex);
                    mLastTouchY = (int) (e.getY(newIndex) + 0.5f);
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                // The final event is added here and eventHandled is set, so the common step below
                // does not add it a second time.
                mVelocityTracker.addMovement(vtev);
                eventHandled = true;
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final float yVel = -mVelocityTracker.getYVelocity(mScrollPointerId);
                setScrollStateInternal(SCROLL_STATE_IDLE);
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                }

                // Make sure we release whatever glow when we are finishing touch
                stopNestedScroll();
                // Lifting the finger releases the active edge, which starts the spring-back or the
                // delayed spring-back.
                releaseGlows();
            }
            break;

            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                }
                // A cancelled gesture releases the active edge too, so the view never stays
                // shifted.
                releaseGlows();
                setScrollStateInternal(SCROLL_STATE_IDLE);
                break;
        }

        if (!eventHandled) {
            mVelocityTracker.addMovement(vtev);
        }
        vtev.recycle();

        // The base class still receives every event, so ordinary scrolling, flings and item
        // touches keep working along with the spring pull.
        return super.onTouchEvent(e);
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action;
        // The adapter must be a QuickPageAdapter; with none, the event goes straight to the base
        // class.
        QuickPageAdapter adapter = (QuickPageAdapter) getAdapter();
        if (adapter == null) {
            Log.e(TAG, "cannot find corresponding drag adapter");
            return super.onInterceptTouchEvent(e);
        }
        // Any event with more than one pointer leaves edit mode if a long press is active, and is
        // intercepted by returning true.
        if (e.getPointerCount() != 1) {
            if (mQuickPage != null) {
                if (adapter.isLongPressing()) {
                    mQuickPage.leaveQuickPageEditMode();
                }
            }
            return true;
        }
        // Long-press dragging is enabled again on every intercepted event while the adapter is
        // outside edit mode.
        if (!adapter.isInEditMode()) {
            mItemTouchHelperCallback.setLongPressDragEnabled(true);
        }


        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        // Here the original event goes into the shared tracker; onTouchEvent adds its own copies.
        mVelocityTracker.addMovement(e);

        action = e.getActionMasked();

        MotionEvent vtev = MotionEvent.obtain(e);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mScrollPointerId = e.getPointerId(0);
                final int index = e.findPointerIndex(mScrollPointerId);
                if (index < 0) {
                    vtev.recycle();
                    return false;
                }
                mLastTouchY = (int) (e.getY() + 0.5f);
                // A touch that lands while the list is settling takes the scroll over as a drag at
                // once, and stops the parent from intercepting.
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollStateInternal(SCROLL_STATE_DRAGGING);
                }
                // Nested offsets are zeroed at the start of each gesture so values from an earlier
                // one do not carry over.
                mNestedOffsets[0] = mNestedOffsets[1] = 0;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(mScrollPointerId);
                if (index < 0) {
                    Log.e(TAG, "Error processing scroll; pointer index for id "
                            + mScrollPointerId + " not found. Did any MotionEvents get skipped?");
                    vtev.recycle();
                    return false;
                }
                final int y = (int) (e.getY(index) + 0.5f);
                int dy = mLastTouchY - y;
                if (mScrollState != SCROLL_STATE_DRAGGING) {
                    final int abs = Math.abs(dy);
                    if (abs > mTouchSlop) {
                        if (dy > 0) {
                            dy -= mTouchSlop;
                        } else {
                            dy += mTouchSlop;
                        }
                        setScrollStateInternal(SCROLL_STATE_DRAGGING);
                    }
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    mLastTouchY = y - mScrollOffset[1];
                    if(quickPageScrollByInternal(0,dy,vtev)) {    // so lets avoid it from scroll elsewhere
                        Log.d(TAG, "onInterceptTouchEvent - quickPageScrollByInternal");
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            break;
        }
        vtev.recycle();

        return super.onInterceptTouchEvent(e);
    }

    public void setScrollStateInternal(int state) {
        if (state != mScrollState) {
            mScrollState = state;
        }
    }

    public boolean quickPageScrollByInternal(int x, int y, MotionEvent ev) {
        // A negative y means the finger moves down, which is a top pull; a positive y is a bottom
        // pull.
        boolean readyToGo = isReadyToOverScroll(y<0);
        Log.d(TAG, "quickPageScrollByInternal y "+y+" readyToGo "+readyToGo);
        if (!readyToGo) { // if not on data or not able scroll down any longer, lets give up it
            return false;
        }
        // nested scroll
        mScrollOffset[1] = 0;
        // Offsets are cleared on every accepted step, so callers that subtract mScrollOffset[1]
        // get 0.
        mScrollOffset[0] = 0;

        // glow overscroll
        if (mOverScrollNested && getOverScrollMode() != View.OVER_SCROLL_NEVER) {

            // Mouse input and calls without an event skip the pull but still reach the release
            // check below.
            if (ev != null && !ev.isFromSource(InputDevice.SOURCE_MOUSE)) {
                final float pullDistance = ev.getX();
                final float displacement = x;
                final float overscroll = y;
                final float touchY = ev.getY();

                Log.d(TAG,"pullGlows "+touchY);
                if(!(touchY < 0 || touchY > getHeight())) {
                    // Example: on a 1000 px view a touch at Y 500 gives ratio 0.5, inside (0.1,
                    // 0.9), so a step of -30 pulls the top edge by 30 / 1000 = 0.03. A touch at Y
                    // 950 (ratio 0.95) pulls nothing.
                    final float ratio = touchY / getHeight();

                    boolean glowed = false;

                    // The second argument is the touch X as a fraction of the width; the bottom
                    // edge gets it mirrored (1 - x / width).
                    if (overscroll < 0 && ratio < mPullGrowBottom && ratio > mPullGrowTop) {

                        ensureTopGlowInternal();
                        mTopGlow.onPull(-overscroll / getHeight(), pullDistance / getWidth());
                        glowed = true;
                    } else if (overscroll > 0 && ratio > mPullGrowTop && ratio < mPullGrowBottom) {

                        ensureBottomGlowInternal();
                        mBottomGlow.onPull(overscroll / getHeight(), 1.f - pullDistance / getWidth());
                        glowed = true;
                    }

                    // Redraws on the next animation frame whenever a pull happened or the step was
                    // not zero.
                    if (glowed || displacement != 0 || overscroll != 0) {
                        postInvalidateOnAnimation();
                    }

                }
            }
            // A step in the opposite direction of the active pull releases that edge at once, so
            // dragging back starts the spring-back.
            considerReleasingGlowsOnScroll(x, y);
        }

        // awakenScrollBars invalidates when it shows the scroll bars; otherwise the view is
        // invalidated here. Every path of this method returns false.
        if (!awakenScrollBars()) {
            invalidate();
        }

        return false;
    }

    /**
     * Created lazily through mEdgeEffectFactory, so this is a SpringEdgeEffect with a positive
     * multiplier; its size leaves out the padding when children are clipped to it.
     */
    public void ensureTopGlowInternal() {
        if (mTopGlow == null) {
            mTopGlow = mEdgeEffectFactory.createEdgeEffect(this, EdgeEffectFactory.DIRECTION_TOP);
            if (getClipToPadding()) {
                mTopGlow.setSize(getMeasuredWidth() - getPaddingLeft()
                                - getPaddingRight(),
                        getMeasuredHeight() - getPaddingTop()
                                - getPaddingBottom());
            } else {
                mTopGlow.setSize(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    /**
     * Same as the top one, but created for DIRECTION_BOTTOM, so its multiplier is negative and
     * pulls move the view up.
     */
    public void ensureBottomGlowInternal() {
        if (mBottomGlow == null) {
            mBottomGlow = mEdgeEffectFactory.createEdgeEffect(this, EdgeEffectFactory.DIRECTION_BOTTOM);
            if (getClipToPadding()) {
                mBottomGlow.setSize(getMeasuredWidth() - getPaddingLeft()
                                - getPaddingRight(),
                        getMeasuredHeight() - getPaddingTop()
                                - getPaddingBottom());
            } else {
                mBottomGlow.setSize(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d(TAG, "onWindowVisibilityChanged:" + visibility);

        // The receiver is registered once per attachment, guarded by mAttached, while reminders
        // and parking time are refreshed every time the window becomes visible.
        if (visibility == View.VISIBLE) {
            if (!mAttached) {
                mAttached = true;

                // Register for broadcasts related to time changes
                final IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                // Broadcasts are delivered through mHandler, so onReceive runs on the thread whose
                // looper that handler was created with.
                getContext().registerReceiver(mIntentReceiver, filter, null, mHandler);
            }
            QuickPageAdapter adapter = (QuickPageAdapter) getAdapter();
            if (adapter != null) {
                adapter.updateNoteReminders();
                adapter.updateParkingTime();
            }
        } else if (visibility == View.GONE) {
            if (mAttached) {
                getContext().unregisterReceiver(mIntentReceiver);
                mAttached = false;
            }
        }
    }

    /**
     * Releases an edge only when it is the active one, has been pulled since the last release, and
     * the step now points the other way: dy > 0 for the top, dy < 0 for the bottom.
     */
    public void considerReleasingGlowsOnScroll(int dx, int dy) {
        boolean needsInvalidate = false;
        if (mTopGlow != null && mActiveEdge == mTopGlow && mPullCount > 0 && dy > 0) {
            mTopGlow.onRelease();
            needsInvalidate = mTopGlow.isFinished();
        }
        if (mBottomGlow != null && mActiveEdge == mBottomGlow && mPullCount > 0 && dy < 0) {
            mBottomGlow.onRelease();
            needsInvalidate |= mBottomGlow.isFinished();
        }
        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
    }
    /**
     * Releases whichever edge is active and has been pulled, whatever the direction; used when the
     * gesture ends or is cancelled.
     */
    public final void releaseGlows() {
        boolean needsInvalidate = false;
        if (mTopGlow != null && mActiveEdge == mTopGlow && mPullCount > 0) {
            mTopGlow.onRelease();
            needsInvalidate = mTopGlow.isFinished();
        }
        if (mBottomGlow != null && mActiveEdge == mBottomGlow && mPullCount > 0) {
            mBottomGlow.onRelease();
            needsInvalidate |= mBottomGlow.isFinished();
        }
        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
    }


    /**
     * Each time tick, time change or time zone change makes the adapter refresh note reminders and
     * parking time.
     */
    public final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QuickPageAdapter adapter = (QuickPageAdapter) getAdapter();
            if (adapter != null) {
                adapter.updateNoteReminders();
                adapter.updateParkingTime();
            }
        }
    };

    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,left,top,right,bottom);

        // The layout animation is bound again on every layout while the controller's canAnimate
        // flag is true.
        if (this.mLayoutAnimatorController!=null && this.mLayoutAnimatorController.canAnimate) {
            this.mLayoutAnimatorController.bindLayoutAnimation(this);
        }
    }

    /**
     * Must be called before touches reach onInterceptTouchEvent, which calls the callback without
     * a null check.
     */
    public void setItemTouchHelperCallback(ItemTouchManager itemTouchHelperCallback) {
        this.mItemTouchHelperCallback = itemTouchHelperCallback;
    }

    /**
     * When false, quickPageScrollByInternal skips both pulling and releasing edges.
     */
    public void setOverScrollNested(boolean overScrollNested) {
        mOverScrollNested = overScrollNested;
    }

    public void setShelfLayoutAnimation(ShelfLayoutAnimatorController controller){

        this.mLayoutAnimatorController = controller;
    }

    /**
     * Used to leave quick page edit mode when a second finger touches during a long press; may
     * stay null, in which case that step is skipped.
     */
    public void setQuickPageCallback(QuickPageProxy mQuickPageCallback) {
        mQuickPage = mQuickPageCallback;
    }
}
