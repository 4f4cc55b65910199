/*
 * Feeds the quick page's staggered grid from a DataProvider: each position's item supplies a
 * numeric view type, board panels are remapped into their own style-based ranges, and
 * onCreateViewHolder inflates a matching holder for that number. onBindViewHolder then casts the
 * item to the class paired with the holder's type and hands it over. Attach and detach hooks
 * subscribe holders to the search bar, the quick page, the weather provider and network changes,
 * and later remove them. Edit, long-press and editable-position state lives here, and holders read
 * it back through isItemEditable and isItemLongPressing. init, hookSearchBar and attachQuickPage
 * must run before binding and attaching, since those paths use the context, search bar and quick
 * page without null checks.
 */
package com.ixlalor.opshelf.quickpage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.app.systemservice.NetworkManager;
import com.ixlalor.opshelf.config.SkuHelper;
import com.ixlalor.opshelf.datacollection.AnalyticHelper;
import com.ixlalor.opshelf.quickpage.dashboard.data.DataUsageItem;
import com.ixlalor.opshelf.quickpage.dashboard.data.StorageUsageItem;
import com.ixlalor.opshelf.quickpage.dashboard.view.DataUsageViewHolder;
import com.ixlalor.opshelf.quickpage.dashboard.view.StorageUsageViewHolder;
import com.ixlalor.opshelf.quickpage.data.BoardPanel;
import com.ixlalor.opshelf.quickpage.data.DataProvider;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.data.ShelfWorkspaceItemInfo;
import com.ixlalor.opshelf.quickpage.data.ToolBoxGrid;
import com.ixlalor.opshelf.quickpage.data.WidgetPanel;
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils;
import com.ixlalor.opshelf.quickpage.headset.view.HeadSetViewHolder;
import com.ixlalor.opshelf.quickpage.memo.data.MemoItem;
import com.ixlalor.opshelf.quickpage.memo.ui.viewholder.MemoDetailViewHolder;
import com.ixlalor.opshelf.quickpage.memo.ui.viewholder.WriteNewMemoViewHolder;
import com.ixlalor.opshelf.quickpage.pedometer.data.PedometerItem;
import com.ixlalor.opshelf.quickpage.pedometer.view.PedometerViewHolder;
import com.ixlalor.opshelf.quickpage.spotify.SpotifyItem;
import com.ixlalor.opshelf.quickpage.spotify.SpotifyViewHolder;
import com.ixlalor.opshelf.quickpage.view.SearchBar;
import com.ixlalor.opshelf.quickpage.view.WelcomePanel;
import com.ixlalor.opshelf.quickpage.view.board.BoardHelper;
import com.ixlalor.opshelf.quickpage.view.settings.QuickPageSettingsActivity;
import com.ixlalor.opshelf.quickpage.view.viewholder.BaseViewHolder;
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageViewHolder;
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageWidgetViewHolder;
import com.ixlalor.opshelf.quickpage.view.viewholder.RecentGridViewHolder;
import com.ixlalor.opshelf.quickpage.weather.view.WeatherViewHolder;
import com.ixlalor.opshelf.util.TaskWorkerManager;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixlalor.shelf.card.GeneralCard;

/**
 * Item touch callbacks from ItemTouchHelperAdapter arrive through onItemMove, which reorders the
 * provider and the grid together.
 */
public class QuickPageAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ItemTouchHelperAdapter {

    private static final String TAG = "QuickPageAdapter";

    /**
     * Holder shared by both header view types, 101 with the settings icon and 102 as plain
     * padding. The constructor casts the container's layout params to
     * StaggeredGridLayoutManager.LayoutParams, so it only works inside a staggered grid, where
     * full span makes it cover every column.
     */
    public static class HeaderFooterViewHolder extends QuickPageViewHolder {

        public final View mSearchBarHolder;

        public final View mSettingIcon;

        /**
         * Read once at construction and used by onScroll as the distance over which the settings
         * icon fades.
         */
        public final int mStatusBarHeight;

        public HeaderFooterViewHolder(View view, SpringItemAnimator itemAnimator, QuickPageAdapter adapter) {
            super(view, itemAnimator, adapter);
            final ViewGroup.LayoutParams lp = container.getLayoutParams();
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
            sglp.setFullSpan(true);
            mSearchBarHolder = view.findViewById(R.id.card_search);
            mSettingIcon = view.findViewById(R.id.img_setting);
            mStatusBarHeight = Utilities.getStatusBarHeight(mContext);
        }

        /**
         * Fades the settings icon as it scrolls under the status bar. Top is the icon's offset
         * plus its parent's offset. With a 60px status bar and top at 30, alpha becomes 0.5. With
         * top at 80, or with no status bar height, the code falls through to full opacity.
         */
        public void onScroll() {
            if (mSettingIcon != null) {
                if (mStatusBarHeight > 0) {
                    final int top = mSettingIcon.getTop() + ((View) mSettingIcon.getParent()).getTop();
                    if (top <= mStatusBarHeight) {
                        mSettingIcon.setAlpha((float) top / mStatusBarHeight);
                        return;
                    }
                }
                mSettingIcon.setAlpha(1.0f);
            }
        }
    }

    public Context mContext;

    /**
     * Set in init from a resource and returned by getEditItemAnimDuration.
     */
    public int mEditItemAnimDuration;

    /**
     * Set when the header holder attaches and cleared only when that same holder detaches.
     */
    public HeaderFooterViewHolder mHeaderViewHolder = null;

    public boolean mEditMode;

    public boolean mHasSoftwareKeys;

    public boolean mLongPressing;

    /**
     * Adapter position of the item being edited or long-pressed. It is -1 for none and is moved by
     * setLongPressing, setEditableItem and onItemMove.
     */
    public int mEditableItemPosition;

    /**
     * Negated in init, so a 12px editor zoom padding resource is stored as -12.
     */
    public int mEditPadding;

    public View.OnClickListener mItemViewOnClickListener;

    public View.OnTouchListener mItemViewOnTouchListener;

    public EventListener mEventListener;

    public DataProvider mProvider;

    public ShelfApplication mShelfApplication;

    public QuickPageProxy mQuickPage;

    public SpringItemAnimator mItemAnimator;

    public SearchBar mSearchBar;

    public void setQuickPageScrolling(boolean state) {
    }

    public void attachQuickPage(QuickPageProxy quickPage) {
        mQuickPage = quickPage;
    }

    public void deattachQuickPage() {
        mQuickPage = null;
    }

    /**
     * Scans every position, so each call costs a full pass of getItemViewType, including a card
     * lookup for every board.
     */
    public int getWidgetCount() {
        int count = 0;
        for (int position = 0; position < getItemCount(); ++position) {
            if (getItemViewType(position) == 2) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Two below the item count, clamped at zero: 5 items give 3, and 1 item gives 0.
     */
    public int getBoardCount() {
        int count = getItemCount() - 2;
        return count < 0 ? 0 : count;
    }

    public boolean isInEditMode() {
        return mEditMode;
    }

    public int getEditableItem() {
        return mEditableItemPosition;
    }

    public void setEventListener(final EventListener listener) {
        mEventListener = listener;
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    /**
     * Must run before any bind or settings click, because onBindViewHolder, the settings listener
     * and the attach hooks use mContext and mShelfApplication directly.
     */
    public void init(Context context) {
        mContext = context;
        mShelfApplication = (ShelfApplication) mContext.getApplicationContext();

        mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mContext.getResources().getInteger(R.integer.quick_page_edit_layout_animation_duration);
        mEditItemAnimDuration = mContext.getResources().getInteger(R.integer.quickpage_toolpanel_item_anim_duration);
        mContext.getResources().getDimensionPixelSize(R.dimen.search_margin_top);
        mContext.getResources().getDimensionPixelOffset(R.dimen.borderWidthN);
        // Negated dimension; see the field.
        mEditPadding = mContext.getResources().getDimensionPixelSize(R.dimen.editorZoomPadding) * -1;
        mContext.getResources().getDimensionPixelSize(R.dimen.frameStroke);

        int screenWidth = Utilities.getScreenDimensions(true).x;
        mContext.getColor(R.color.quickpage_weather_text_color);
        mContext.getColor(R.color.quickpage_weather_dark_text_color);
        ColorUtils.setAlphaComponent(mContext.getColor(R.color.quickpage_weather_text_color), 0xF5);
        mContext.getColor(R.color.quickpage_card_text_color);
        mContext.getColor(R.color.quickpage_weather_stroke_color);
        mContext.getColor(R.color.quickpage_weather_dark_text_color);
        mContext.getResources().getFraction(R.fraction.quickpage_spring_view_anchor_point, 1, 1);
    }

    /**
     * No item starts editable. Click and touch both forward to mEventListener cast to
     * QuickPage.EventListener, so any listener set here must be of that type.
     */
    public QuickPageAdapter(DataProvider provider, SpringItemAnimator itemAnimator) {
        super();
        mProvider = provider;
        mItemAnimator = itemAnimator;

        mEditableItemPosition = -1;
        mItemViewOnClickListener = v -> {
            if (mEventListener != null) {
                ((QuickPage.EventListener) mEventListener).onItemViewClicked(v);
            }
        };
        mItemViewOnTouchListener = this::onItemViewTouch;

        // Stable ids come from getItemId. RecyclerView refuses this call once observers are
        // registered, so it sits in the constructor before the adapter is attached.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // A missing provider makes the grid empty instead of failing.
        if (mProvider == null) {
            return 0;
        }
        return mProvider.getCount();
    }

    /**
     * The item's hashCode serves as its stable id, so two items with equal hash codes would share
     * an id.
     */
    @Override
    public long getItemId(int position) {
        QuickPageItem data = (QuickPageItem) mProvider.getItem(position);
        return data.hashCode();
    }

    /**
     * Board panels, type 6, never report 6 here. A custom-style card maps to 100000 plus its card
     * id, so id 7 gives 100007 and each custom card gets its own type. Other styles map to 1000
     * plus the style ordinal, so ordinal 2 gives 1002. Math.toIntExact throws ArithmeticException
     * for a card id beyond int range.
     */
    @Override
    public int getItemViewType(int position) {
        DataProvider.Data data = null;
        data = mProvider.getItem(position);
        if (data.getViewType() == 6) {
            BoardPanel board = (BoardPanel) data;
            final GeneralCard card = GeneralCardManager.getInstance(mShelfApplication)
                    .getCardData(board.mCardId);
            return BoardHelper.getStyleType(card) == BoardHelper.StyleType.CUSTOM ?
                    CUSTOM_BOARD_TYPE_MIN + Math.toIntExact(card.id) :
                    BOARD_TYPE_MIN + BoardHelper.getStyleType(card).ordinal();
        }
        return data.getViewType();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder:" + viewType);
        View v;
        BaseViewHolder vh = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Numeric cases match the view types reported by provider items; board types reach the
        // default branch.
        switch (viewType) {
            case 2:
                v = inflater.inflate(R.layout.quickpage_widget_card, parent, false);
                vh = new QuickPageWidgetViewHolder(parent, v, mItemAnimator, QuickPageAdapter.this);
                break;
            case 4:
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new WriteNewMemoViewHolder(parent, v, mItemAnimator, QuickPageAdapter.this);
                break;
            case 16:
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new MemoDetailViewHolder(parent, v, mItemAnimator, QuickPageAdapter.this);
                break;
            case 9:
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new PedometerViewHolder(parent, v, mItemAnimator, QuickPageAdapter.this);
                // Several holders apply their edit layout at creation, so a card created while
                // edit mode is on appears correct before its first bind.
                vh.updateItemEditableLayout();
                break;
            case 17:
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new SpotifyViewHolder(parent, v, mItemAnimator, QuickPageAdapter.this);
                vh.updateItemEditableLayout();
                break;
            case 12:
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new DataUsageViewHolder(parent, v, mItemAnimator, QuickPageAdapter.this);
                vh.updateItemEditableLayout();
                break;
            case 13:
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new StorageUsageViewHolder(parent, v, mItemAnimator, QuickPageAdapter.this);
                vh.updateItemEditableLayout();
                break;
            case 14:
                LogUtils.INSTANCE.d(TAG, "OnCreate Head Set Card View Holder.");
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new HeadSetViewHolder(parent, v, mItemAnimator, QuickPageAdapter.this);
                vh.updateItemEditableLayout();
                break;
            case 15:
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new WeatherViewHolder(v, mItemAnimator, QuickPageAdapter.this);
                vh.updateItemEditableLayout();
                break;
            // The padding header reuses the plain header layout and gets no settings wiring.
            case HEADER_FOOTER_PADDING_VIEW:
                v = inflater.inflate(R.layout.quickpage_header_footer_card, parent, false);

                vh = new HeaderFooterViewHolder(v, mItemAnimator, QuickPageAdapter.this);
                break;
            case 7:
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new RecentGridViewHolder(parent, v, mItemAnimator,
                        QuickPageAdapter.this);
                vh.updateItemEditableLayout();
                break;

            case HEADER_FOOTER_VIEW:

                // The header with settings inflates its own layout, wires the settings icon and
                // registers the welcome panel.
                v = inflater.inflate(R.layout.quickpage_header_card_view_with_settings, parent, false);
                vh = new HeaderFooterViewHolder(v, mItemAnimator, QuickPageAdapter.this);

                View settingsIcon = v.findViewById(R.id.img_setting);
                settingsIcon.setOnClickListener(v1 -> {
                    // The overlay is hidden only when the stored context is the application
                    // itself.
                    if (mContext instanceof ShelfApplication) {
                        ((ShelfApplication) mContext).setHideOverlay(true);
                    }
                    Intent intent = new Intent();
                    intent.setClass(settingsIcon.getContext(), QuickPageSettingsActivity.class);

                    // The main activity instance is used when present. Otherwise the intent needs
                    // FLAG_ACTIVITY_NEW_TASK, because Android requires that flag to start an
                    // activity from a non-activity context.
                    MainActivity mainActivity = MainActivity.mContext;
                    if (mainActivity != null) {
                        Utilities.startActivitySafely(mainActivity, intent);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Utilities.startActivitySafely(mContext, intent);
                    }

                    // After launching, the quick page view is made fully transparent, and the
                    // pressed state is cleared on the next line.
                    mShelfApplication.getQuickPage().getQuickPageView().setAlpha(0f);
                    v1.setPressed(false);

                });
                // The welcome panel is anchored to the settings icon and handed to the
                // application's quick page.
                WelcomePanel welcomePanel = v.findViewById(R.id.wp_welcome);
                welcomePanel.setAnchorView(settingsIcon);
                mShelfApplication.getQuickPage().setWelcomePanel(welcomePanel);
                break;
            // The custom range is tested first because every custom type is also at least 1000. A
            // board type whose offset is not a valid style index, such as 1003 when only three
            // styles exist, falls through to a plain QuickPageViewHolder.
            default:
                if (viewType >= CUSTOM_BOARD_TYPE_MIN) {
                    v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                    vh = BoardHelper.getStylishBoard(BoardHelper.StyleType.CUSTOM, v,
                            mItemAnimator, QuickPageAdapter.this);
                    break;
                }
                int styleType = viewType - BOARD_TYPE_MIN;
                if (viewType >= BOARD_TYPE_MIN && styleType >= 0 &&
                        styleType < BoardHelper.StyleType.values().length) {
                    v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                    vh = BoardHelper.getStylishBoard(BoardHelper.StyleType.values()[styleType],
                            v, mItemAnimator, QuickPageAdapter.this);
                    break;
                }
                v = inflater.inflate(R.layout.quickpage_general_card, parent, false);
                vh = new QuickPageViewHolder(v, mItemAnimator, QuickPageAdapter.this);
                break;

        }
        // Only type 101 skips the item click and touch listeners; the padding header receives them
        // like any card.
        if (viewType != HEADER_FOOTER_VIEW) {
            vh.itemView.setOnClickListener(mItemViewOnClickListener);
            vh.itemView.setOnTouchListener(mItemViewOnTouchListener);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        final DataProvider.Data data = mProvider.getItem(position);

        // Unless the SKU shows swipe-down shelf access, a reused container left at a negative x is
        // snapped back to 0 before binding.
        if (!SkuHelper.showSwipeDownAccessShelf(mContext)) {
            View itemView = holder.container;
            if (itemView != null) {
                if (itemView.getX() < 0) {
                    Log.d(TAG, "correct view" + position + " position");
                    itemView.setX(0);
                }
            }
        }

        // Boards are bound here whatever their holder type. Board types are at least 1000, so none
        // of the branches below match them.
        if (data instanceof BoardPanel) {
            holder.bind((BoardPanel)data);
        }

        // Each branch casts the item to the class paired with the holder's type, so the provider
        // must return that class at a position reporting that type, or a ClassCastException
        // follows.
        if (holder.getItemViewType() == 4) {
            holder.bind((QuickPageItem) data);
            holder.quickPageItem = (MemoItem) data;
            ((WriteNewMemoViewHolder) holder).bindViewHolder();
            holder.updateItemEditableLayout();
        } else if (holder.getItemViewType() == 16) {
            holder.bind((QuickPageItem) data);
            holder.quickPageItem = (MemoItem) data;
            ((MemoDetailViewHolder) holder).bindViewHolder();
            holder.updateItemEditableLayout();
        } else if (holder.getItemViewType() == 17) {
            holder.bind((QuickPageItem) data);
            holder.quickPageItem = (SpotifyItem) data;
            ((SpotifyViewHolder)holder).bindViewHolder();
            holder.updateItemEditableLayout();
        } else if (holder.getItemViewType() == 12) {
            holder.bind((QuickPageItem) data);
            holder.quickPageItem = (DataUsageItem) data;
            ((DataUsageViewHolder)holder).bindViewHolder();
            holder.updateItemEditableLayout();
        } else if (holder.getItemViewType() == 13) {
            holder.bind((QuickPageItem) data);
            holder.quickPageItem = (StorageUsageItem) data;
            ((StorageUsageViewHolder)holder).bindViewHolder();
            holder.updateItemEditableLayout();
        } else if (holder.getItemViewType() == 2) {
            // The live widget is bound only when one exists and the device is not in safe mode;
            // otherwise the pending view is shown.
            WidgetPanel item = (WidgetPanel) data;

            holder.quickPageItem = item;
            if (item.mWidget != null && !mContext.getPackageManager().isSafeMode()) {
                ((QuickPageWidgetViewHolder) holder).bindViewHolder(item.mWidget);
            } else {
                ((QuickPageWidgetViewHolder) holder).bindPendingViewHolder(item.mPendingView);
            }

            // A widget smaller than the holder's minimum is raised to it and the new size is
            // stored in the item, so later binds skip this block. Content height is the minimum
            // plus top and bottom padding: 300 + 16 + 16 = 332. Components containing either
            // listed package string get both paddings doubled, giving 300 + 32 + 32 = 364.
            // getComponent must not return null here.
            if (item.mSize < holder.getMinHeight()) {
                item.mSize = holder.getMinHeight();
                boolean useUpScale = false;
                String component = item.getComponent();
                if (component.contains("com.google.android.apps.magazines") ||
                        component.contains("com.android.systemui")) {
                    useUpScale = true;
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                        holder.contentHolder.getLayoutParams();
                lp.height = holder.getMinHeight() +
                        (useUpScale ?
                                (int) mContext.getResources().getDimension(R.dimen.quick_page_widget_padding_top) * 2
                                        + (int) mContext.getResources().getDimension(R.dimen.quick_page_widget_padding_bottom) * 2 :
                                (int) mContext.getResources().getDimension(R.dimen.quick_page_widget_padding_top)
                                        + (int) mContext.getResources().getDimension(R.dimen.quick_page_widget_padding_bottom));
            }
            holder.updateItemEditableLayout();
        } else if (holder.getItemViewType() == 6) {
            holder.bind((QuickPageItem) data);
        } else if (holder.getItemViewType() == 7) {
            holder.bind((QuickPageItem) data);
            // The toolbox item keeps a reference to the holder now showing it, then the holder
            // binds the item's list, refreshes its empty view and edit layout, and runs queued
            // animations.
            ToolBoxGrid group = (ToolBoxGrid) data;
            holder.quickPageItem = group;

            if (holder instanceof RecentGridViewHolder) {
                group.mViewHolder = (RecentGridViewHolder) holder;
            } else {
                Log.w(TAG, "TOOLBOX - onBindViewHolder with wrong type viewholder");
            }

            CopyOnWriteArrayList<ShelfWorkspaceItemInfo> toolboxList = group.mToolBoxList;
            ((RecentGridViewHolder) holder).bindViewHolder(toolboxList);
            holder.updateEmptyView();
            holder.updateItemEditableLayout();
            holder.runPendingAnimations();
        } else if (holder.getItemViewType() == 15) {
            holder.bind((QuickPageItem)data);
            ((WeatherViewHolder) holder).bindViewHolder();
            holder.updateItemEditableLayout();
        } else if (holder.getItemViewType() == 9) {
            holder.bind((QuickPageItem) data);
            PedometerItem item = (PedometerItem) data;
            holder.quickPageItem = item;
            if (holder instanceof PedometerViewHolder) {
                item.mViewHolder = (PedometerViewHolder) holder;
                ((PedometerViewHolder) holder).bindViewHolder();
            } else {
                Log.w(TAG, "PEDOMETERCARD - onBindViewHolder with wrong type viewholder");
            }
            // A "2*2" card takes its height from the second entry of the cell size; requireNonNull
            // throws if no size is returned. Any other size uses the glance card dimension.
            if ("2*2".equals(holder.getCardSize())) {
                final int[] size = Objects.requireNonNull(ShelfHelpers.getCellSize("2*2"));
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                        holder.contentHolder.getLayoutParams();
                lp.height = size[1];
            } else {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                        holder.contentHolder.getLayoutParams();
                lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.quickpage_glance_card_size);
            }
            holder.updateEmptyView();
            holder.updateItemEditableLayout();
        } else if (holder.getItemViewType() == 14) {
            holder.bind((QuickPageItem) data);
            holder.updateEmptyView();
            holder.updateItemEditableLayout();
        } else if (holder.getItemViewType() == HEADER_FOOTER_PADDING_VIEW) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            p.bottomMargin = holder.itemView.getContext().getResources().getDimensionPixelSize(
                    R.dimen.quickpage_adapter_header_view_margin_bottom);
        }

        if (Utilities.sOneplusDebug) {
            Log.d(TAG, "onBindViewHolder(" + data + ") at position " + position
                    + " (current editing position " + mEditableItemPosition
                    + ") finished.");
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        if (holder.getItemViewType() == HEADER_FOOTER_PADDING_VIEW) {
            return;
        }

        // mSearchBar must already be hooked, or this dereference fails when the header first
        // attaches.
        if (holder.getItemViewType() == HEADER_FOOTER_VIEW) {
            Log.d(SearchBar.LOG_TAG, "onViewAttachedToWindow Header = " + holder.hashCode());
            mHeaderViewHolder = (HeaderFooterViewHolder) holder;
            mSearchBar.attachedHeader(mHeaderViewHolder);
        } else if (holder.getItemViewType() == 15) {
            mQuickPage.subscribePackageChange("net.ixlalor.weather", (WeatherViewHolder) holder);
            WeatherProvider.getInstance(mContext).subscribeCallback((WeatherViewHolder) holder);
            NetworkManager.getInstance(mContext).addNetworkChangeListener((WeatherViewHolder) holder);
        }
        // Every attached card's view tree is traversed so its Lottie animations are handled again
        // after reattaching.
        if (holder.itemView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)(holder.itemView);
            LottieReanimateProcessor reanimate = new LottieReanimateProcessor();
            reanimate.traverse(vg);
        }
        // Paired with the unsubscribe in onViewDetachedFromWindow, so a holder is subscribed only
        // while on screen.
        if (holder instanceof TransparentActivityCallback) {
            mShelfApplication.getQuickPage().subscribeTransparentActivityCallback((TransparentActivityCallback) holder);
        }
        // Sent on every attach of a type 17 card, so scrolling it back into view records the event
        // again.
        if (holder.getItemViewType() == 17) {
            AnalyticHelper.sInstance.putDCSAnalytics(
                    "Shelf_Events",
                    "shelf_event_0002",
                    "spotify_card_view", "1");
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        if (holder.getItemViewType() == HEADER_FOOTER_PADDING_VIEW) {
            return;
        }
        if (holder.getItemViewType() == HEADER_FOOTER_VIEW) {
            Log.d(SearchBar.LOG_TAG, "onViewDetachedFromWindow Header = " + holder.hashCode());
            // Only the currently stored header is detached from the search bar, so an older header
            // holder detaching after a newer one attached leaves the reference intact. The return
            // means headers skip the animation cleanup at the end.
            if (holder.equals(mHeaderViewHolder)) {
                mSearchBar.detachedHeader(mHeaderViewHolder);
                mHeaderViewHolder = null;
            }
            return;
        } else if (holder.getItemViewType() == 15) {
            final QuickPageProxy quickPage = mQuickPage;
            quickPage
                    .unSubscribePackageChange("net.ixlalor.weather",
                            (WeatherViewHolder) holder);
            WeatherProvider weatherProvider = WeatherProvider.getInstance(mContext);
            // The weather callback is removed straight from the provider's list, and a missing
            // entry is only logged.
            if (weatherProvider.mCallbacks.contains((WeatherViewHolder) holder)) {
                Log.i("WeatherProvider", "un-subscribe the weather callback: "
                        + WeatherViewHolder.class.getSimpleName());
                weatherProvider.mCallbacks.remove((WeatherViewHolder) holder);
            } else {
                Log.d("WeatherProvider", "the target callback is not found in the callback list");
            }
            NetworkManager.getInstance(mContext).removeNetworkChangeListener((WeatherViewHolder) holder);
        }
        if (holder instanceof TransparentActivityCallback) {
            mShelfApplication.getQuickPage().unsubscribeTransparentActivityCallback((TransparentActivityCallback) holder);
        }
        // Queued animations are dropped before the holder is told it left the window.
        holder.removePendingAnimations();
        holder.onItemViewDetached();
    }

    /**
     * Clears queued animations and restores the drag handle to match its parent's height before
     * the holder is reused.
     */
    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        holder.removePendingAnimations();
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        final boolean isDelete = lp.isItemRemoved();
        if (holder.dragHandle != null) {
            final FrameLayout.LayoutParams dhlp = (FrameLayout.LayoutParams) holder.dragHandle.getLayoutParams();
            dhlp.height = (FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The change is posted to the UI thread, and the animator flag is set right before the notify.
     * The flag stays on the shared animator, so later changes use it too until it is changed
     * again.
     */
    public void notifyItemChangedWithAnimations(int position) {
        Runnable notifyItemChanged = () -> {
            mItemAnimator.setSupportsChangeAnimations(true);
            notifyItemChanged(position);
        };
        TaskWorkerManager.get().getShelfTaskWorker().postUI(notifyItemChanged);
    }

    public void notifyItemChangedWithoutAnimations(int position) {
        Runnable notifyItemChanged = () -> {
            mItemAnimator.setSupportsChangeAnimations(false);
            notifyItemChanged(position);
        };
        TaskWorkerManager.get().getShelfTaskWorker().postUI(notifyItemChanged);
    }

    /**
     * Without a listener the touch is not consumed.
     */
    public final boolean onItemViewTouch(View view, MotionEvent event) {
        return mEventListener != null && ((QuickPage.EventListener) mEventListener)
                .onItemViewTouched(view, event);
    }

    public HeaderFooterViewHolder getHeaderViewHolder() {
        return mHeaderViewHolder;
    }

    /**
     * Only a real change rebinds the last position, which serves as the footer.
     */
    public void setHasSoftwareKeys(boolean hasSoftkeys) {
        if (hasSoftkeys == mHasSoftwareKeys) {
            return;
        }
        mHasSoftwareKeys = hasSoftkeys;
        notifyItemChanged(getItemCount() - 1); // Footer view
    }

    /**
     * Only the flag changes; nothing is rebound here, so holders see the new mode on their next
     * layout update.
     */
    public void setEditing(boolean editing) {
        if (editing == mEditMode) {
            return;
        }
        mEditMode = editing;
    }

    /**
     * Repeated calls with the same state do nothing. On press, the holder at targetItem in the
     * quick page's tool view is told it was pressed. On release, the holder at the previously
     * editable position is told it was released, and targetItem then becomes the editable
     * position. Pressing 3 and then releasing with -1 marks holder 3 pressed, then released, and
     * leaves no editable item.
     */
    public void setLongPressing(boolean longPressing, int targetItem) {
        if (longPressing == mLongPressing) {
            return;
        }
        if (longPressing) {
            final BaseViewHolder vh = (BaseViewHolder) ((QuickPage.EventListener) mEventListener)
                    .quickPage.mToolView.findViewHolderForAdapterPosition(targetItem);
            if (vh != null) {
                vh.onItemLongPressed();
            }
        } else {
            final QuickPage.EventListener quickPage = (QuickPage.EventListener) mEventListener;
            final BaseViewHolder vh = (BaseViewHolder) quickPage
                    .quickPage.mToolView.findViewHolderForAdapterPosition(mEditableItemPosition);
            if (vh != null) {
                vh.onItemReleased();
            }
        }
        mLongPressing = longPressing;

        setEditableItem(targetItem);
        Log.d(TAG, "setLongPressing: " + longPressing + " " + targetItem);
    }

    public void updateParkingTime() {
        if (mProvider == null) {
            Log.e(TAG, "data provider is not available");
            return;
        }
        for (int i = 0; i < mProvider.getCount(); i++) {
        }
    }

    public void updateNoteReminders() {
        if (mProvider == null) {
            Log.e(TAG, "data provider is not available");
            return;
        }
        for (int i = 0; i < mProvider.getCount(); i++) {
        }
    }

    public void setEditableItem(int position) {
        mEditableItemPosition = position;
    }

    /**
     * Requires both edit mode and a matching position. Long-press state alone does not count.
     */
    public boolean isItemEditable(int position) {
        return mEditMode && mEditableItemPosition == position;
    }

    public boolean isLongPressing() {
        return mLongPressing;
    }

    public boolean isItemLongPressing(int position) {
        return isLongPressing() && mEditableItemPosition == position;
    }

    public int getEditItemAnimDuration() {
        return mEditItemAnimDuration;
    }

    public void hookSearchBar(SearchBar searchBar) {
        mSearchBar = searchBar;
    }

    /**
     * The editable position follows the dragged item. The provider is reordered before
     * notifyItemMoved, so RecyclerView sees data already in the new order. Moving 2 to 5 leaves
     * position 5 editable.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Log.d(TAG, "onItemMove: " + fromPosition + ", " + toPosition);

        if (fromPosition == toPosition) {
            return;
        }

        setEditableItem(toPosition);
        mProvider.moveItem(fromPosition, toPosition, true);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * 101 and 102 sit between the provider's small numeric types and the board range starting at
     * 1000.
     */
    public static final int HEADER_FOOTER_VIEW = 101;
    public static final int HEADER_FOOTER_PADDING_VIEW = 102;
    private static final int BOARD_TYPE_MIN = 1000;
    /**
     * Custom boards start here, so standard style ordinals must stay below 99000 for the two board
     * ranges not to overlap.
     */
    private static final int CUSTOM_BOARD_TYPE_MIN = 100000;

    /**
     * The adapter calls onItemViewTouched and onItemViewClicked through the
     * QuickPage.EventListener cast; the other callbacks are not invoked in this class.
     */
    public interface EventListener {
        void onItemRemove(int position);

        void onItemResized(int position, View parentLayout);

        boolean onItemViewTouched(View parentLayout, MotionEvent event);

        default void onItemViewClicked(View view) {}

        default void onItemClick(int position) {}

        default void onEditModeFinished(int position) {}
    }

}
