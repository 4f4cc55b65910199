/*
 * Builds and drives the quick-page card that shows up to eight tool shortcuts in a flow grid, with
 * a header edit button that opens the tool box screen. The constructor inflates the card and a
 * fixed pool of eight icon views, and bindViewHolder later fills that pool from a list of
 * workspace items. The list is read on a worker thread, then applied on the UI thread. The card
 * switches between a "2*2" layout and a "4*x" layout. The chosen size is saved to preferences on a
 * menu pick and read back in onResume. Drag-resizing feeds the flow layout's row count back into
 * the item's size.
 */
package com.ixlalor.opshelf.quickpage.view.viewholder;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.activities.ToolBoxActivity;
import com.ixlalor.opshelf.anim.Interpolators;
import com.ixlalor.opshelf.compat.PackageInstallerCompat;
import com.ixlalor.opshelf.datacollection.AnalyticHelper;
import com.ixlalor.opshelf.quickpage.PreferencesHelper;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.data.ShelfWorkspaceItemInfo;
import com.ixlalor.opshelf.quickpage.data.ToolBoxGrid;
import com.ixlalor.opshelf.quickpage.view.EmptyView;
import com.ixlalor.opshelf.quickpage.view.OPTooltipView;
import com.ixlalor.opshelf.quickpage.widget.FlowIconTextView;
import com.ixlalor.opshelf.quickpage.widget.OneplusFlowLayout;
import com.ixlalor.opshelf.util.TaskWorkerManager;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Card holder for tool-grid items; the view type 7 checks below single out the tool box variant,
 * which is a ToolBoxGrid item.
 */
public class RecentGridViewHolder extends QuickPageViewHolder
                                  implements IHeaderViewHolder {

    public static final String TAG = RecentGridViewHolder.class.getSimpleName();
    public RelativeLayout mHeader;
    public ImageButton mEditIcon;
    public View mEditIconContainer;
    public OPTooltipView mTooltipView;
    public OneplusFlowLayout mFlowLayout;
    /**
     * mIconSize and mNonTextIconSize both come from the same dimension; bindViewHolder picks
     * between them by card size.
     */
    public final int mIconSize;
    public final int mNonTextIconSize;
    public final int mVerticalSpace;
    public final int mLayoutPadding;
    public final int mElevation;
    public EmptyView mEmptyView;
    /**
     * Kept so removePendingAnimations can detach this listener before cancelling the animator.
     */
    public AnimatorListenerAdapter animatorListenerAdapter;
    public AnimatorSet animator;

    public RecentGridViewHolder(ViewGroup parent, View touchTarget,
                                SpringItemAnimator springItemAnimator, QuickPageAdapter adapter) {
        super(touchTarget, springItemAnimator, adapter);
        mContext = parent.getContext();
        Handler mHandler = new Handler(Looper.getMainLooper());
        // The card layout is inflated without a parent and attached to contentHolder further down.
        mItemView = (FrameLayout) View.inflate(mContext,
                R.layout.quickpage_recent_card_layout, null);

        mHeader = mItemView.findViewById(R.id.recent_header);
        TextView mTitle = mHeader.findViewById(R.id.views_title);
        mEditIcon = mItemView.findViewById(R.id.manage);
        mEditIconContainer = (View) mEditIcon.getParent();
        mEditIconContainer.setOnClickListener(v -> {
            Log.d(TAG,"Edit icon be clicked, start tool box activity.");
            Intent intents = new Intent();
            intents.setClass(mContext, ToolBoxActivity.class);
            intents.putExtra("need_back_main_page_key", true);
            // A static activity context is used when present. Otherwise the holder's own context
            // needs NEW_TASK to start an activity, and CLEAR_TASK makes the tool box open as a
            // fresh task.
            if (MainActivity.mContext != null) {
                Utilities.startActivitySafely(MainActivity.mContext, intents);
            }else {
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                 Intent.FLAG_ACTIVITY_NEW_TASK);
                Utilities.startActivitySafely(mContext, intents);
            }
        });

        mFlowLayout = mItemView.findViewById(R.id.flow_container);
        mTooltipView = mItemView.findViewById(R.id.tooltip_view);
        ViewGroup mToolBoxContainer = mItemView.findViewById(R.id.tool_view_bg);

        // Exactly eight slots are created once; bindViewHolder reuses them by index and never adds
        // or removes children, so at most eight tools can appear.
        for(int i=0; i < 8; i++){
            View child = View.inflate(parent.getContext(), R.layout.flow_icon_text_view,null);
            mFlowLayout.addView(child, i);
        }

        mEmptyView = mItemView.findViewById(R.id.empty_view);
        Resources res = mContext.getResources();

        int sidePadding = res.getDimensionPixelOffset(R.dimen.content_side_padding);
        mEmptyView.findViewById(R.id.empty_container)
                .setPadding(sidePadding, 0, sidePadding, 0);
        mEmptyView.findViewById(R.id.empty_container)
                .setMinimumHeight(res.getDimensionPixelOffset(R.dimen.empty_view_height));

        // The empty-state icon is centered in its container instead of pinned to the bottom.
        RelativeLayout.LayoutParams inlayout = (RelativeLayout.LayoutParams)
                mEmptyView.findViewById(R.id.icon_container)
                        .getLayoutParams();
        inlayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        inlayout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The constructor argument is reused to hold the inflated card root, which becomes the
        // content of the superclass's contentHolder.
        parent = getParent();
        contentHolder.addView(parent);
        contentHolder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentHolder.setTag(this);

        // Runs before the dimension fields below are assigned; it only touches the edit icon and
        // adapter state, so the order does not matter to it.
        updateItemEditableLayout();

        mLayoutPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen.card_container_padding);
        mIconSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.tool_view_default_text_size);
        mElevation = mContext.getResources()
                .getDimensionPixelSize(R.dimen.dp_3);
        mNonTextIconSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.tool_view_default_text_size);
        mVerticalSpace = mContext.getResources()
                .getDimensionPixelSize(R.dimen.dp_18);
    }

    @Override
    public void bind(QuickPageItem item) {
        super.bind(item);
        // For the wide tool box card, the drag handle takes the content height so that it spans
        // the whole card.
        if (getItemViewType() == 7 && "4*x".equals(cardSize)) {
            dragHandle.getLayoutParams().height = contentHolder.getLayoutParams().height;
        }
    }

    @Override
    public void onOptionSelectedInternal(String title) {
        // Menu titles are matched against the same formatted strings that getCardOptions builds.
        // An option that is not recognized falls through and does nothing.
        if(mContext.getString(R.string.quickpage_more_tool_box).equals(title)) {
            Intent intents = new Intent();
            intents.setClass(mContext, ToolBoxActivity.class);
            intents.putExtra("need_back_main_page_key", true);
            if (MainActivity.mContext != null) {
                Utilities.startActivitySafely(MainActivity.mContext, intents);
            }else {
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                 Intent.FLAG_ACTIVITY_NEW_TASK);
                Utilities.startActivitySafely(mContext, intents);
            }
        }else if(mContext.getString(R.string.quickpage_card_size_f, "4x" + "1")
                .equals(title)) {
            // Both wide options store the card size "4*x"; the row count (1 or 2) set on the
            // ToolBoxGrid tells them apart. The size is changed only when it differs, so picking
            // the current row count does not trigger a size notification.
            if (getItemViewType() == 7) {
                ToolBoxGrid mToolBoxGrid = (ToolBoxGrid) quickPageItem;
                if (mToolBoxGrid.getOnItemReSize() == 2) {
                    mToolBoxGrid.setOnItemReSize(1);
                    mToolBoxGrid.setSize(1);
                    mToolBoxGrid.notifyItemSizeChanged();
                }
            }
            quickPageItem.setCardSize("4*x");
            mAdapter.notifyItemChanged(getAbsoluteAdapterPosition());
            // Persisting under this key lets onResume restore the choice; the adapter refresh
            // rebinds the card with the new size.
            PreferencesHelper.saveCardSize(mContext, "KEY_TOOLBOX_PREFERENCE_SIZE",
                    "4*x");
        }else if(mContext.getString(R.string.quickpage_card_size_f, "4x" + "2")
                .equals(title)) {
            if (getItemViewType() == 7) {
                ToolBoxGrid mToolBoxGrid = (ToolBoxGrid) quickPageItem;
                if (mToolBoxGrid.getOnItemReSize() == 1) {
                    mToolBoxGrid.setOnItemReSize(2);
                    mToolBoxGrid.setSize(2);
                    mToolBoxGrid.notifyItemSizeChanged();
                }
            }
            quickPageItem.setCardSize("4*x");
            mAdapter.notifyItemChanged(getAbsoluteAdapterPosition());
            PreferencesHelper.saveCardSize(mContext, "KEY_TOOLBOX_PREFERENCE_SIZE",
                    "4*x");
        }else if(mContext.getString(R.string.quickpage_card_size, "2x2")
                .equals(title)) {
            quickPageItem.setCardSize("2*2");
            mAdapter.notifyItemChanged(getAbsoluteAdapterPosition());
            PreferencesHelper.saveCardSize(mContext, "KEY_TOOLBOX_PREFERENCE_SIZE",
                    "2*2");
        }
    }

    @Override
    public void onResume(){
        // The default "2*2" applies when nothing was saved. The comparison ignores case, and the
        // adapter is notified only when the stored size differs from the current one.
        String ToolSize = PreferencesHelper.getCardSize(mContext,
                "KEY_TOOLBOX_PREFERENCE_SIZE", "2*2");
        if (!cardSize.equalsIgnoreCase(ToolSize)) {
            quickPageItem.setCardSize(ToolSize);
            mAdapter.notifyItemChanged(getAbsoluteAdapterPosition());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindViewHolder(CopyOnWriteArrayList<ShelfWorkspaceItemInfo> listData) {
        // A null list leaves the previous icons untouched. An empty list still walks all eight
        // slots and blanks each one.
        if(listData == null) return;

        // The install-session lookup runs on the worker thread, and only the view updates are
        // posted back to the UI thread, because views must not be changed off it.
        TaskWorkerManager.get().getTaskWorker(TAG).post(() -> {
            Log.d(TAG,"binding "+quickPageItem.getTitle() + " items");
            final HashMap<?, ?> activeSessions =
                    PackageInstallerCompat.getInstance(mContext).updateAndGetActiveSessionCache();
            TaskWorkerManager.get().getTaskWorker(TAG).postUI(()-> {
                int length = listData.size();
                // The loop always covers all eight slots. Slots past the list's end, or holding a
                // null entry, get an empty label, no icon and no intent.
                for (int i = 0; i < 8; i++) {
                    String label = "";
                    Drawable icon = null;
                    Intent launchIntent = null;
                    ShelfWorkspaceItemInfo info = null;
                    String pkg = null;//package name
                    boolean isAppInstalling = false;
                    if(i < length && listData.get(i) != null){
                        info = listData.get(i);
                        icon = info.shadowIconDrawable;
                        if(icon != null) {
                            // Icon bounds must be set before the icon is handed to the view,
                            // otherwise the drawable would draw at zero size.
                            int iconSize = "4*x".equals(getCardSize())? mIconSize : mNonTextIconSize;
                            icon.setBounds(0, 0, iconSize, iconSize);
                        }
                        if(info.title != null)  label = info.title.toString();
                        launchIntent = info.intent;
                        ComponentName cn = info.getComponent();
                        if (cn != null) {
                            pkg = cn.getPackageName();
                        }
                        // A tool counts as installing when its status has the 8 bit set, or when
                        // its package is not valid for that user but has an active installer
                        // session.
                        boolean isAppValid = Utilities.isValidPackage(mContext, pkg, info.user);
                        final boolean isAppNotInstalled = activeSessions.containsKey(pkg);
                        boolean isInstallingProgress = (info.status & 8) != 0;
                        isAppInstalling = isInstallingProgress || (!isAppValid && isAppNotInstalled);
                    }

                    // A 2x2 card only shows the first four tools.
                    int cardSize = 2;
                    // The local cardSize is a slot mode. In "2*2" it is 2 for slots 0 to 3 and 0
                    // for slots 4 to 7, for example i = 5 gives 0 and the slot is hidden. Any
                    // other size gives 1, which keeps every slot visible.
                    if("2*2".equals(getCardSize())){
                        if (i >= 4) {
                            cardSize = 0;
                        }
                    }else {
                        cardSize = 1;
                    }

                    FlowIconTextView v = (FlowIconTextView) mFlowLayout.getChildAt(i);
                    // The tooltip is placed from the first slot's left edge plus one icon width,
                    // with 40dp margins. It is recomputed on every bind because getLeft depends on
                    // the last layout pass.
                    if(i == 0){
                        int left = v.getLeft();
                        int ToolBoxIconWidth = Utilities.getDimensionPixelNormalized(mContext,
                                R.dimen.tool_view_default_text_size);
                        FrameLayout.LayoutParams params =
                                (FrameLayout.LayoutParams) mTooltipView.getLayoutParams();
                        params.gravity = Gravity.START;
                        params.setMarginStart(left + ToolBoxIconWidth);
                        params.setMarginEnd(Utilities.pxFromDp(40,
                                mContext.getResources().getDisplayMetrics()));
                        params.setMargins(0,
                                Utilities.pxFromDp(40, mContext.getResources().getDisplayMetrics())
                                ,0,0);
                        mTooltipView.setLayoutParams(params);
                    }

                    if (v == null) {
                        Log.d(TAG, "FlowIconTextView is null.");
                        continue;
                    }
                    v.setText(label);
                    // With zero text size the label is not drawn, so the grid shows icons only.
                    // The label still goes into the content description for accessibility.
                    v.setTextSize(0f);
                    v.setContentDescription(label);
                    v.setCompoundDrawablePadding(0);
                    v.setIconSize(mNonTextIconSize);
                    v.setIcon(icon);
                    if (cardSize != 0) {
                        v.setEnabled(true);
                        v.setVisibility(View.VISIBLE);
                        Intent finalLaunchIntent1 = launchIntent;
                        String finalPkg1 = pkg;
                        // Launching happens on ACTION_UP in the touch listener. Returning false
                        // lets other touch handling see the same events, and performClick keeps
                        // accessibility click events firing.
                        v.setOnTouchListener((view, motionEvent) -> {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                                try {
                                    if (finalLaunchIntent1 != null) {
                                        // The launch works on a copy, so the stored intent keeps
                                        // its package. Clearing the package on the copy lets the
                                        // system resolve the component from the intent's other
                                        // fields. NEW_TASK is required because mContext need not
                                        // be an activity.
                                        Intent intent_dc = new Intent(finalLaunchIntent1);
                                        intent_dc.setPackage(null);
                                        intent_dc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Only ToolBoxGrid items log the launch and start the
                                        // activity; other item types do nothing on touch except
                                        // the click event.
                                        if(quickPageItem instanceof ToolBoxGrid){
                                            Log.d(TAG,"[MDM] ToolBox icon be clicked, "
                                                    + finalPkg1);
                                            AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events",
                                                    "shelf_event_0002", "tool_launch",
                                                    finalPkg1);

                                            // Shortcut ids 1001 and 1002 carrying the
                                            // deep-shortcut category and this one target package
                                            // get a fixed data URI added before launch. Every
                                            // other shortcut launches unchanged.
                                            if("1001".equals(finalLaunchIntent1.getStringExtra("shortcut_id"))
                                                    && intent_dc.getCategories().contains("net.ixlalor.launcher.DEEP_SHORTCUT")
                                                    && "com.eg.android.AlipayGphone".equals(finalLaunchIntent1.getPackage())){
                                                intent_dc.setData(Uri.parse("alipays://platformapi/startapp?appId=10000007&chInfo=YOUR_PARTNER_CHANNEL_ID&sceneCode=KF_CHANGSHANG&shareUserId=YOUR_SHARE_USER_ID&partnerId=YOUR_PARTNER_CHANNEL_ID&pikshemo=YES"));
                                            } else if("1002".equals(finalLaunchIntent1.getStringExtra("shortcut_id"))
                                                    && intent_dc.getCategories().contains("net.ixlalor.launcher.DEEP_SHORTCUT")
                                                    && "com.eg.android.AlipayGphone".equals(finalLaunchIntent1.getPackage())){
                                                intent_dc.setData(Uri.parse("alipays://platformapi/startapp?appId=20000056&chInfo=YOUR_PARTNER_CHANNEL_ID&sceneCode=KF_CHANGSHANG&shareUserId=YOUR_SHARE_USER_ID&partnerId=YOUR_PARTNER_CHANNEL_ID&pikshemo=YES"));
                                            }
                                            mContext.startActivity(intent_dc);
                                        }
                                    }
                                } catch (ActivityNotFoundException e) {
                                    // A missing target activity is only logged, and the touch
                                    // still goes through to performClick.
                                    e.printStackTrace();
                                }
                                view.performClick();
                            }
                            return false;
                        });
                    } else {
                        // Hidden slots are also disabled, so a GONE view cannot react to input.
                        v.setEnabled(false);
                        v.setVisibility(View.GONE);
                    }
                    // Install state and item info are applied whether the slot is visible or
                    // hidden, which resets recycled slots.
                    v.setAppInstalling(isAppInstalling);
                    v.applyState(false, info);
                }
            });
        });
    }

    @Override
    public boolean hasScrollableContent() {
        // The card never scrolls internally; all tool slots are laid out at once.
        return false;
    }

    @Override
    public String[] getCardOptions() {
        // The cast assumes the item is a ToolBoxGrid. With more than four tools the wide option
        // offers two rows, for example six tools on a "2*2" card gives a "4x2" option.
        String ToolBoxNum = "1";
        if(((ToolBoxGrid) quickPageItem).mToolBoxList.size() > 4){
            ToolBoxNum = "2";
        }

        // Three options are always returned: open the tool box, resize, and a switch to the
        // opposite card size.
        return new String[] {
                mContext.getString(R.string.quickpage_more_tool_box),
                mContext.getString(R.string.quickpage_resize_card),
                "2*2".equals(cardSize) ?
                        mContext.getString(R.string.quickpage_card_size_f, "4x" + ToolBoxNum) :
                        mContext.getString(R.string.quickpage_card_size, "2x2")
        };
    }

    @Override
    public void onItemViewAttached() {
        if(quickPageItem == null) return;
        // A negative size is clamped to zero before it is used as a row count.
        int toolBoxNum = Math.max(quickPageItem.getSize(), 0);
        if("4*x".equals(getCardSize())){
            mFlowLayout.setColumnCount(4);
            // The bottom padding is reduced by the elevation so that the shadow fits inside the
            // card's padding. Spacing between rows is needed only when there are at least two
            // rows.
            mFlowLayout.setPadding(0, mLayoutPadding, 0, (mLayoutPadding - mElevation));
            int verticalSpace = (toolBoxNum > 1) ? (mVerticalSpace - mElevation) : 0;
            mFlowLayout.setVerticalSpacing(verticalSpace);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    mFlowLayout.getLayoutParams();
            layoutParams.gravity = Gravity.TOP;
        }else { //2*2
            // The 2*2 layout uses two columns and centers the grid; its height comes from
            // getStandardHeight, not from the row count.
            mFlowLayout.setColumnCount(2);
            mFlowLayout.setPadding(0, 0, 0, 0);
            int verticalSpace = mVerticalSpace - mElevation;
            mFlowLayout.setVerticalSpacing(verticalSpace);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    mFlowLayout.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
        }

        mFlowLayout.setHasChildText(false);
        // Only the wide card's height follows the row count; in 2*2 mode the computed value is not
        // used.
        int toolViewHeight = mFlowLayout.getHeightForSize(toolBoxNum);
        if ("4*x".equals(getCardSize())) {
            contentHolder.getLayoutParams().height = toolViewHeight;
            contentHolder.requestLayout();
        }
    }

    @Override
    public ViewGroup getParent() {
        return mItemView;
    }

    public ViewGroup getView() {
        return mFlowLayout;
    }

    public ViewGroup getEmptyView() {
        return mEmptyView;
    }

    @Override
    public void onItemResizeProgress(int currentHeight) {
        // While the drag handle is showing and the grid has more than one row, the full spacing is
        // used, without the elevation subtracted.
        if(dragHandle.getVisibility() == View.VISIBLE && mFlowLayout.getRowCount() > 1){
            mFlowLayout.setVerticalSpacing(mVerticalSpace);
        }
        // Exact equality with the min or max height chooses the end-state type; any height in
        // between counts as resizing.
        if (currentHeight == getMaxHeight()) {
            mFlowLayout.setResizing(OneplusFlowLayout.ResizeType.MAX_HEIGHT);
        } else if (currentHeight == getMinHeight()) {
            mFlowLayout.setResizing(OneplusFlowLayout.ResizeType.MIN_HEIGHT);
        } else {
            mFlowLayout.setResizing(OneplusFlowLayout.ResizeType.RESIZING);
        }
    }

    @Override
    public void onItemResizeFinished() {
        // Resizing is reset first, and then the final row count becomes the item's size. For a
        // ToolBoxGrid the same count is stored as its resize state and the item is marked as
        // resized.
        mFlowLayout.setResizing(OneplusFlowLayout.ResizeType.NONE);
        if(quickPageItem instanceof ToolBoxGrid){
            ((ToolBoxGrid) quickPageItem).mIsResized = true;
            ((ToolBoxGrid) quickPageItem).setOnItemReSize(mFlowLayout.getRowCount());
        }
        quickPageItem.setSize(mFlowLayout.getRowCount());
        quickPageItem.notifyItemSizeChanged();
    }

    @Override
    public int getMinHeight() {
        return mFlowLayout.getMinHeight();
    }

    @Override
    public int getMaxHeight() {
        return mFlowLayout.getMaxHeight();
    }

    @Override
    public int getStandardHeight(int size) {
        if("2*2".equals(getCardSize())){
            // In 2*2 mode the height is the second value of the 2*2 cell size. requireNonNull
            // throws if no cell size is returned.
            int[] cellSize = Objects.requireNonNull(ShelfHelpers.getCellSize("2*2"));
            return cellSize[1];
        }else{
            return mFlowLayout.getStandardHeight();
        }
    }

    @Override
    public void removePendingAnimations() {
        // The listener is removed before cancel, because cancel would otherwise call back into it
        // with cancel and end events.
        if(animator != null && animator.isRunning()) {
            animator.removeListener(animatorListenerAdapter);
            animator.cancel();
        }
    }

    @Override
    public void runPendingAnimations() {}

    @Override
    public void updateItemEditableLayout() {
        super.updateItemEditableLayout();

        if (getItemViewType() == 7){
            // While this card is the one being edited, the edit icon fades out and stops taking
            // clicks; otherwise it fades back in. Both fades use the adapter's shared duration and
            // curve.
            if (mAdapter.getEditableItem() == getAdapterPosition()) {
                mEditIconContainer.setClickable(false);
                mEditIcon.animate().alpha(0F)
                        .setDuration(mAdapter.getEditItemAnimDuration())
                        .setInterpolator(Interpolators.PATH_0_0_2_1);
            }else {
                mEditIconContainer.setClickable(true);
                mEditIcon.animate().alpha(1F)
                        .setDuration(mAdapter.getEditItemAnimDuration())
                        .setInterpolator(Interpolators.PATH_0_0_2_1);
            }
        }else {
            // Cards other than type 7 never have a clickable edit icon.
            mEditIconContainer.setClickable(false);
        }
    }

    @Override
    public void updateEmptyView() {
        final View containerView = getView();
        final View emptyView = getEmptyView();

        // ToolBoxGrid items replace the empty view's generic image and message with tool box ones.
        if(quickPageItem instanceof ToolBoxGrid){
            mEmptyView.setEmptyImage(R.drawable.shelf_ic_toolbox_toolspage);
            mEmptyView.setEmptyMessage(R.string.quickpage_tool_box_empty_msg);
        }

        // Exactly one of the empty view and the grid is visible at a time, chosen by whether the
        // item has data.
        if (emptyView != null) {
            if (quickPageItem.isEmpty()) { //empty data
                emptyView.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.GONE);
            }else{
                emptyView.setVisibility(View.GONE);
                containerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
