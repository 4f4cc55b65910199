// Stand-in for the maker's bottom-sheet panel dialog (com.garberex.appcompat.dialog.panel
// .COUIBottomSheetDialog), which no registry serves: a material BottomSheetDialog whose content sits
// in a COUIDraggableLinearLayout (drag handle, divider) above an optional row of up to three buttons
// (left = android:id/button2, centre = button3, right = button1). Its sheet is driven by a
// COUIBottomSheetBehavior.
package com.garberex.appcompat.dialog.panel;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import coui.support.appcompat.R;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    private final COUIDraggableLinearLayout mDragLayout;
    private final View mButtonBar;
    private final FrameLayout mSheet;
    private final COUIBottomSheetBehavior<FrameLayout> mBehavior;
    private View mContentView;
    private boolean mIsShowInMaxHeight;
    private boolean mFirstShowCollapsed;
    private boolean mExecuteNavColorAnimAfterDismiss;
    private int mFinalNavColorAfterDismiss;

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        mDragLayout = new COUIDraggableLinearLayout(getContext());
        mButtonBar = LayoutInflater.from(getContext()).inflate(R.layout.coui_panel_button_bar, mDragLayout, false);
        mDragLayout.addView(mButtonBar);
        // The frame goes into the material sheet now, so the behavior exists before any content.
        super.setContentView(mDragLayout);
        mSheet = (FrameLayout) mDragLayout.getParent();
        // The sheet's behavior is replaced by a COUIBottomSheetBehavior. The material dialog's own
        // hide-to-cancel callback stays on the old one, so it is given again here.
        mBehavior = new COUIBottomSheetBehavior<>();
        mBehavior.setHideable(super.getBehavior().isHideable());
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    cancel();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        ((CoordinatorLayout.LayoutParams) mSheet.getLayoutParams()).setBehavior(mBehavior);
    }

    @Override
    public COUIBottomSheetBehavior<FrameLayout> getBehavior() {
        return mBehavior;
    }

    /**
     * Puts the view in the panel, above the button row, in place of any earlier content. A view
     * still held by another parent (for example an earlier dialog) is taken from it first.
     */
    @Override
    public void setContentView(View view) {
        if (mContentView != null) {
            mDragLayout.removeView(mContentView);
        }
        mContentView = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mDragLayout.addView(view, mDragLayout.indexOfChild(mButtonBar),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return mContentView;
    }

    public COUIDraggableLinearLayout getDragableLinearLayout() {
        return mDragLayout;
    }

    /**
     * Shows a button for each non-null text; each click goes to its listener, which dismisses the
     * dialog itself if it should. With vertical true the buttons are stacked.
     */
    public void setBottomButtonBar(boolean vertical, String leftText, View.OnClickListener leftListener,
                                   String centerText, View.OnClickListener centerListener,
                                   String rightText, View.OnClickListener rightListener) {
        ((LinearLayout) mButtonBar).setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        bindButtonBar(mButtonBar, leftText, leftListener, centerText, centerListener, rightText, rightListener);
    }

    public Button getCenterButton() {
        return mButtonBar.findViewById(android.R.id.button3);
    }

    /**
     * With true the panel opens expanded to the full height of the window and closes without
     * stopping half-open.
     */
    public void setIsShowInMaxHeight(boolean isShowInMaxHeight) {
        mIsShowInMaxHeight = isShowInMaxHeight;
    }

    /**
     * With true the panel opens collapsed, at its peek height; otherwise it opens expanded.
     */
    public void setFirstShowCollapsed(boolean firstShowCollapsed) {
        mFirstShowCollapsed = firstShowCollapsed;
    }

    public void setPeekHeight(int peekHeight) {
        mBehavior.setPeekHeight(peekHeight);
    }

    /**
     * With true, dismissing animates the host activity's navigation bar to the colour given to
     * setFinalNavColorAfterDismiss.
     */
    public void setExecuteNavColorAnimAfterDismiss(boolean execute) {
        mExecuteNavColorAnimAfterDismiss = execute;
    }

    public void setFinalNavColorAfterDismiss(int color) {
        mFinalNavColorAfterDismiss = color;
    }

    /**
     * Applies the height settings again and lays the panel out anew.
     */
    public void refresh() {
        applyHeight();
        mDragLayout.requestLayout();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        mBehavior.setHideable(cancelable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyHeight();
        if (mIsShowInMaxHeight) {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            mBehavior.setState(mFirstShowCollapsed ? BottomSheetBehavior.STATE_COLLAPSED
                    : BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void applyHeight() {
        int height = mIsShowInMaxHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mSheet.getLayoutParams().height = height;
        mDragLayout.getLayoutParams().height = height;
        if (mContentView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
            // In max height the content takes the room left between the handle and the buttons.
            params.height = mIsShowInMaxHeight ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = mIsShowInMaxHeight ? 1 : 0;
        }
        if (mIsShowInMaxHeight) {
            mBehavior.setSkipCollapsed(true);
        }
        mSheet.requestLayout();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!mExecuteNavColorAnimAfterDismiss) {
            return;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        ValueAnimator animator = ValueAnimator.ofArgb(window.getNavigationBarColor(), mFinalNavColorAfterDismiss);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> window.setNavigationBarColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Fills a coui_panel_button_bar row: a button for each non-null text, the row hidden when there
     * is none. Also used by COUIPanelFragment.
     */
    static void bindButtonBar(View bar, String leftText, View.OnClickListener leftListener,
                              String centerText, View.OnClickListener centerListener,
                              String rightText, View.OnClickListener rightListener) {
        bindButton(bar.findViewById(android.R.id.button2), leftText, leftListener);
        bindButton(bar.findViewById(android.R.id.button3), centerText, centerListener);
        bindButton(bar.findViewById(android.R.id.button1), rightText, rightListener);
        boolean empty = leftText == null && centerText == null && rightText == null;
        bar.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private static void bindButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
