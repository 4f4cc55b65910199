/*
 * Hosts an app widget view inside a full-width quick page panel with a title header and keeps the
 * widget's reported size matched to the panel. A bind method first loads provider info and minimum
 * height from the panel item. It then moves the widget view into the content holder and attaches a
 * hierarchy listener. Finally onItemViewAttached works out minimum and stored heights and tells
 * the widget its size in dp. Resize callbacks and one-shot layout listeners report sizes in dp
 * without the header, while the item stores pixel heights that include the header.
 */
package com.ixlalor.opshelf.quickpage.view.viewholder;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.android.tools.r8.GeneratedOutlineSupport;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.PendingShelfAppWidgetHostView;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.ixlalor.opshelf.quickpage.data.WidgetPanel;

/**
 * Listens to two sources: the widget's hierarchy, to recompute whether it scrolls, and the content
 * holder's layout, for a single pass after a height change.
 */
public class QuickPageWidgetViewHolder extends QuickPageViewHolder implements IHeaderViewHolder, View.OnLayoutChangeListener, ViewGroup.OnHierarchyChangeListener {
    public static final String TAG = QuickPageWidgetViewHolder.class.getSimpleName();
    public AppWidgetProviderInfo mAppWidgetProviderInfo;
    public boolean mHasScrollableContent;
    public RelativeLayout mHeader;
    /**
     * Copied from the WidgetPanel in initializeLayout and added to the header height to form the
     * resolved minimum.
     */
    public int mProviderMinHeight;
    /**
     * Set in onItemViewAttached and returned by getMinHeight; it is never larger than
     * getMaxHeight().
     */
    public int mResolvedMinHeight;
    public TextView mTitle;
    public int mWidgetDefaultHeight;
    public AppWidgetHostView mWidget;

    public QuickPageWidgetViewHolder(ViewGroup viewGroup, View view, SpringItemAnimator springItemAnimator, QuickPageAdapter quickPageAdapter) {
        super(view, springItemAnimator, quickPageAdapter);
        ((StaggeredGridLayoutManager.LayoutParams) this.container.getLayoutParams()).setFullSpan(true);
        this.mContext = viewGroup.getContext();
        this.mWidgetDefaultHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.quick_page_widget_default_height);
        // Header height is the navigation height plus the top content padding. It is added to the
        // max height and subtracted from pixel heights before sizes go to the widget.
        this.mHeaderHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.ops_navigation_height) + this.mContext.getResources().getDimensionPixelSize(R.dimen.quick_page_content_padding_top);
    }

    /**
     * Accepts a null view; then the content holder is left empty and only the height setup runs.
     * When there is no provider info the title is cleared, so a recycled holder does not show an
     * earlier title.
     */
    public void bindPendingViewHolder(PendingShelfAppWidgetHostView pendingShelfAppWidgetHostView) {
        initializeLayout();
        this.mWidget = pendingShelfAppWidgetHostView;
        this.contentHolder.removeAllViews();
        if (this.mWidget != null) {
            // A view may have only one parent, so addView below would throw if the widget were
            // still attached elsewhere.
            if (this.mWidget.getParent() != null) {
                ((ViewGroup) this.mWidget.getParent()).removeView(this.mWidget);
            }
            this.mHeader = this.container.findViewById(R.id.quick_page_header);
            this.mTitle = this.mHeader.findViewById(R.id.quick_page_panel_title);
            if (this.mAppWidgetProviderInfo != null) {
                this.mTitle.setText(this.mAppWidgetProviderInfo.loadLabel(this.mContext.getPackageManager()).toUpperCase());
            } else {
                this.mTitle.setText("");
            }
            setHasScrollableContent();
            this.contentHolder.addView(this.mWidget);
            this.mWidget.setOnHierarchyChangeListener(this);
        }
        onItemViewAttached();
    }

    /**
     * Expects a non-null widget. Unlike the pending variant, it leaves the title unchanged when
     * there is no provider info.
     */
    public void bindViewHolder(AppWidgetHostView appWidgetHostView) {
        initializeLayout();
        this.mWidget = appWidgetHostView;
        if (this.mWidget.getParent() != null) {
            ((ViewGroup) this.mWidget.getParent()).removeView(this.mWidget);
        }
        this.mHeader = this.container.findViewById(R.id.quick_page_header);
        this.mTitle = this.mHeader.findViewById(R.id.quick_page_panel_title);
        if (this.mAppWidgetProviderInfo != null) {
            this.mTitle.setText(this.mAppWidgetProviderInfo.loadLabel(this.mContext.getPackageManager()).toUpperCase());
        }
        setHasScrollableContent();
        this.contentHolder.addView(this.mWidget);
        this.mWidget.setOnHierarchyChangeListener(this);
        onItemViewAttached();
    }

    /**
     * Divides pixels by display density and rounds half up, e.g. 301 px at density 2.0 gives 150.5
     * + 0.5 = 151.0, so 151 dp.
     */
    public final int covertPxTpDp(int i) {
        return (int) ((((float) i) / this.mContext.getResources().getDisplayMetrics().density) + 0.5);
    }

    @Override
    public int getMaxHeight() {
        return this.mContext.getResources().getDimensionPixelSize(R.dimen.quick_page_item_max_height) + this.mHeaderHeight;
    }

    @Override
    public int getMinHeight() {
        return this.mResolvedMinHeight;
    }

    @Override
    public int getStandardHeight(int i) {
        // Returns the given height unchanged.
        return i;
    }

    @Override
    public boolean hasScrollableContent() {
        return this.mHasScrollableContent;
    }

    /**
     * Must run before anything reads mAppWidgetProviderInfo or mProviderMinHeight. It casts
     * quickPageItem, so the bound item has to be a WidgetPanel.
     */
    public final void initializeLayout() {
        this.contentHolder.removeAllViews();
        this.contentHolder.setTag(this);
        updateItemEditableLayout();
        this.mAppWidgetProviderInfo = ((WidgetPanel) this.quickPageItem).mAppWidgetProviderInfo;
        this.mProviderMinHeight = ((WidgetPanel) this.quickPageItem).mProviderMinHeight;
    }

    @Override
    public void onChildViewAdded(View view, View view2) {
        // Children added to or removed from the widget can change whether it scrolls, so the flag
        // is recomputed on both events.
        setHasScrollableContent();
    }

    @Override
    public void onChildViewRemoved(View view, View view2) {
        setHasScrollableContent();
    }

    @Override
    public void onItemResizeFinished() {
        // The measured width and the height minus the header, both in dp, are sent as both minimum
        // and maximum. The item keeps the full pixel height, header included.
        int measuredHeight = this.contentHolder.getMeasuredHeight();
        int covertPxTpDp = covertPxTpDp(this.contentHolder.getMeasuredWidth());
        int covertPxTpDp2 = covertPxTpDp(measuredHeight - this.mHeaderHeight);
        this.mWidget.updateAppWidgetSize(null, covertPxTpDp, covertPxTpDp2, covertPxTpDp, covertPxTpDp2);
        this.quickPageItem.setSize(measuredHeight);
        this.quickPageItem.notifyItemSizeChanged();
    }

    @Override
    public void onItemResizeProgress(int i) {
        // Width comes from the provider's minWidth when known, otherwise from the item view. For
        // example, i = 700 px with a 100 px header at density 2.0 reports 300 dp of height.
        int width = this.mAppWidgetProviderInfo != null ? this.mAppWidgetProviderInfo.minWidth : this.itemView.getWidth();
        int covertPxTpDp = covertPxTpDp(width);
        int covertPxTpDp2 = covertPxTpDp(i - this.mHeaderHeight);
        this.mWidget.updateAppWidgetSize(null, covertPxTpDp, covertPxTpDp2, covertPxTpDp, covertPxTpDp2);
    }

    @Override
    public void onItemViewAttached() {
        final ViewGroup viewGroup = this.contentHolder;
        if (this.mAppWidgetProviderInfo != null) {
            // With a 100 px header and a 250 px provider minimum, this resolves to 350 px before
            // the cap below.
            this.mResolvedMinHeight = this.mHeaderHeight + this.mProviderMinHeight;
        } else {
            this.mResolvedMinHeight = this.mWidgetDefaultHeight;
        }
        this.mResolvedMinHeight = Math.min(this.mResolvedMinHeight, getMaxHeight());
        if (viewGroup != null) {
            viewGroup.setMinimumHeight(this.mResolvedMinHeight);
            // A size of -1 means the item has no stored height yet.
            if (this.quickPageItem.getSize() != -1) {
                int min = Math.min(this.quickPageItem.getSize(), getMaxHeight());
                viewGroup.getLayoutParams().height = min;
                viewGroup.requestLayout();
                this.quickPageItem.setSize(min);
                // The layout listener and the immediate size report are skipped for a null widget,
                // missing widget info or provider, and the one package named here.
                if (!(this.mWidget == null || this.mWidget.getAppWidgetInfo() == null || this.mWidget.getAppWidgetInfo().provider == null || this.mWidget.getAppWidgetInfo().provider.getPackageName().equalsIgnoreCase("com.google.android.apps.photos"))) {
                    viewGroup.addOnLayoutChangeListener(this);
                    onItemResizeProgress(min);
                }
            } else {
                if (this.mWidget instanceof PendingShelfAppWidgetHostView) {
                    // A pending widget has no real content to wrap, so it gets the default height
                    // plus the header.
                    viewGroup.getLayoutParams().height = this.mWidgetDefaultHeight + this.mHeaderHeight;
                    String str = TAG;
                    GeneratedOutlineSupport.appendAndLogDebug(GeneratedOutlineSupport.newStringBuilder("PendingShelfAppWidgetHostView: "), viewGroup.getLayoutParams().height, str);
                } else {
                    // -2 is LayoutParams.WRAP_CONTENT, letting the widget's own content decide the
                    // first height.
                    viewGroup.getLayoutParams().height = -2;
                }
                viewGroup.requestLayout();
                if (!(this.mWidget instanceof PendingShelfAppWidgetHostView)) {
                    String packageName = this.mAppWidgetProviderInfo.provider.getPackageName();
                    // Wait 1500 ms for the widget to lay out, or no delay for the two packages
                    // checked below.
                    int i = 1500;
                    if (packageName.equalsIgnoreCase("com.android.chrome") || packageName.equalsIgnoreCase("com.android.systemui")) {
                        i = 0;
                    }
                    // Let the widget lay out first, then clamp its measured height to the maximum
                    viewGroup.postDelayed(new Runnable() {
                        public void run() {
                            int i;
                            int measuredHeight = viewGroup.getMeasuredHeight();
                            if (measuredHeight > QuickPageWidgetViewHolder.this.getMaxHeight()) {
                                i = QuickPageWidgetViewHolder.this.getMaxHeight();
                            } else {
                                i = measuredHeight;
                            }
                            viewGroup.getLayoutParams().height = i;
                            viewGroup.requestLayout();
                            // Added after requestLayout, so the next layout pass reports the
                            // clamped height once through onLayoutChange.
                            viewGroup.addOnLayoutChangeListener(QuickPageWidgetViewHolder.this);
                            QuickPageWidgetViewHolder.this.quickPageItem.setSize(i);
                            QuickPageWidgetViewHolder.this.onItemResizeProgress(i);
                        }
                    }, (long) i);
                }
            }
        }
    }

    @Override
    public void onItemViewDetached() {
        if (this.mWidget != null) {
            // Stops hierarchy callbacks from reaching this holder once its view is detached.
            this.mWidget.setOnHierarchyChangeListener(null);
        }
    }

    @Override
    public void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // The listener removes itself, so only the first layout after registration is reported. i4
        // - i2 is the new bottom minus the new top, which is the new height.
        view.removeOnLayoutChangeListener(this);
        onItemResizeProgress(i4 - i2);
    }

    public final void setHasScrollableContent() {
        // The result is kept for hasScrollableContent and also passed to the content holder.
        this.mHasScrollableContent = ShelfHelpers.hasScrollableChildren(this.mWidget);
        this.contentHolder.setContentScrollable(this.mHasScrollableContent);
    }
}
