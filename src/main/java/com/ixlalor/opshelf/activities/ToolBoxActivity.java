/*
 * Lets the user edit the toolbox: a draggable grid of the chosen items, a grid of suggested
 * shortcuts read from an XML resource, and a "more" page that slides up over the main page and
 * lists every launchable app with a check mark. All edits go into mToolBoxList, a working list.
 * mToolBoxListForCompare keeps the list as loaded, and itemsChanged compares the two to enable the
 * save button and to decide whether back asks about unsaved changes. Saving persists the working
 * list through GridItemProvider and copies it deeply into the shared ToolBoxGrid, which is then
 * notified. Toggles on the more page are logged in mChangedApps so that leaving the page can
 * either confirm them or roll them back.
 */
package com.ixlalor.opshelf.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;
import com.ixlalor.opshelf.AppInfo;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.anim.Interpolators;
import com.ixlalor.opshelf.compat.LauncherAppsCompat;
import com.ixlalor.opshelf.compat.LauncherAppsCompatVL;
import com.ixlalor.opshelf.compat.PackageInstallerCompat;
import com.ixlalor.opshelf.graphics.DrawableFactory;
import com.ixlalor.opshelf.graphics.PreloadIconDrawable;
import com.ixlalor.opshelf.graphics.ShadowGenerator;
import com.ixlalor.opshelf.quickpage.ItemTouchHelperAdapter;
import com.ixlalor.opshelf.quickpage.PreferencesHelper;
import com.ixlalor.opshelf.quickpage.ToolBoxTouchHelperCallback;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.data.DataProvider;
import com.ixlalor.opshelf.quickpage.data.GridItemProvider;
import com.ixlalor.opshelf.quickpage.data.ShelfWorkspaceItemInfo;
import com.ixlalor.opshelf.quickpage.data.ToolBoxGrid;
import com.ixlalor.opshelf.toolbox.SuggestionWorkspaceItemInfo;
import com.ixlalor.opshelf.util.AsyncAssetExtractor;
import com.ixlalor.opshelf.util.TaskWorkerManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ToolBoxActivity extends BaseActivity
        implements GridItemProvider.OnPackageUpdateListener {

    public final String TAG = ToolBoxActivity.class.getSimpleName();
    public ShelfApplication mApplication;
    public PackageManager mPackageManager;

    public TextView mDragTitleHint = null;
    public View mDraggableEmptyView = null;
    public View mSuggestionEmptyView = null;
    public RecyclerView mDraggableGrid = null;
    public RecyclerView mSuggestionShortcutGrid = null;

    public Button mSaveButton = null;
    public Button mCancelButton = null;
    public Button mConfirmButton = null;

    public DraggableGridAdapter mDraggableGridAdapter = null;
    public ActivitiesAdapter mAdapter = null;

    /**
     * Working list edited by all three grids. It is shared by the draggable adapter, the
     * suggestion filters and the more-page check marks, and it is set to null in onDestroy.
     */
    public CopyOnWriteArrayList<ShelfWorkspaceItemInfo> mToolBoxList;
    /**
     * Every suggestion parsed from the XML resource, in file order, with mExistPackage refreshed
     * in onCreate; the visible suggestion list is always filtered from this list.
     */
    public ArrayList<SuggestionWorkspaceItemInfo> mFullSuggestionInfos;
    /**
     * Package names that the suggestion filters skip; this class only reads the set.
     */
    public HashSet<String> mHiddenPackageNames = new HashSet<>();
    /**
     * Toolbox list as loaded in onCreate, before the grid's deep copies replace the working list;
     * the working list is compared against it to decide whether anything changed.
     */
    public final CopyOnWriteArrayList<ShelfWorkspaceItemInfo> mToolBoxListForCompare =
            new CopyOnWriteArrayList<ShelfWorkspaceItemInfo>();
    /**
     * Quick-page data item that receives the saved list; it stays null when getQuickPageItem(7)
     * returns something other than a ToolBoxGrid.
     */
    public ToolBoxGrid mToolBoxGrid = null;
    public ColorMatrixColorFilter mGrayFilter;

    public SuggestionShortcutAdapter mSuggestionShortcutAdapter;
    /**
     * Height given to the suggestion grid when it shows 10 or fewer items; after the first layout
     * it may be swapped for MATCH_PARENT.
     */
    public int mSuggestionShortcutGridLowerHeight;
    public View mMorePage;
    public View mMainPage;
    public COUIToolbar more_page_appbar;

    /**
     * Distance in pixels the more page slides: it travels from this offset to 0 when shown and
     * back again when hidden.
     */
    public int mScreenHeight;
    /**
     * Non-null only while a slide runs, so it doubles as the guard that drops a second slide
     * request; each onAnimationEnd resets it to null.
     */
    public ValueAnimator mMorePageAnimator;
    /**
     * One single-entry map of item to row holder per toggle on the more page, in tap order;
     * discardChanges replays it to undo the toggles, and confirming clears it.
     */
    public CopyOnWriteArrayList<HashMap<ShelfWorkspaceItemInfo, ActivitiesAdapter.ViewHolder>>
            mChangedApps = new CopyOnWriteArrayList<>();

    /**
     * True while the working list differs from the snapshot; it drives the save button and whether
     * back shows the discard dialog.
     */
    public boolean mItemsChanged = false;
    /**
     * Set once more-page edits have been confirmed; the discard path then keeps save enabled even
     * if the rollback itself restores the snapshot.
     */
    public boolean isSaveButtonEnabled = false;
    /**
     * Slide duration in milliseconds for both directions of the more page animation.
     */
    public int mAnimationDuration = 250;
    /**
     * Launchable installed apps shown on the more page, rebuilt on every resume.
     */
    public CopyOnWriteArrayList<ShelfWorkspaceItemInfo> mActivitiesList = new CopyOnWriteArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Reloade Installed Applications
        if (mAdapter != null) {
            // Listing packages and loading labels is slow, so the scan runs on a pool thread; only
            // the list swap and notify are posted back to the UI worker.
            Utilities.THREAD_POOL_EXECUTOR.execute(() -> {
                List<ApplicationInfo> apps =
                        mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                List<AppInfo> appsInfo = new ArrayList<AppInfo>();
                Intent intent;
                if (!apps.isEmpty()) {
                    // Case-insensitive sort by label, so "camera" and "Calendar" sort as Calendar,
                    // camera; each comparison loads both labels again.
                    Collections.sort(apps, new Comparator<ApplicationInfo>() {
                        @Override
                        public int compare(ApplicationInfo a1, ApplicationInfo a2) {
                            return a1.loadLabel(mPackageManager).toString()
                                    .compareToIgnoreCase(a2.loadLabel(mPackageManager).toString());
                        }
                    });

                }
                // Only packages with a launch intent become entries; a package with no launcher
                // activity returns a null intent and is skipped.
                for (ApplicationInfo app : apps) {
                    AppInfo application = new AppInfo();
                    intent = mPackageManager.getLaunchIntentForPackage(app.packageName);
                    if (intent != null) {
                        application.intent = intent;
                        application.title = app.loadLabel(mPackageManager).toString();
                        application.componentName = intent.getComponent();
                        appsInfo.add(application);
                    }
                }
                // mActivitiesList is only cleared and refilled on the UI thread, right before the
                // notify, so binds never see a size different from the last notify.
                List<ShelfWorkspaceItemInfo> items = new ArrayList<>();
                for (AppInfo i : appsInfo) {
                    items.add(new ShelfWorkspaceItemInfo(i));
                }
                TaskWorkerManager.get().getShelfTaskWorker().postUI(() -> {
                    mActivitiesList.clear();
                    mActivitiesList.addAll(items);
                    // Asset extraction is started before the notify so that onAssetExtracted can
                    // find each new item in mActivitiesList by index.
                    mAdapter.extractorActivitiesAsset();
                    mAdapter.notifyDataSetChanged();
                });
            });
         } else {
            Log.w(TAG, "reloadActivitiesList: activities adapter is null.");
        }
        // Reloade SuggestionShortcut
        TaskWorkerManager.get().getShelfTaskWorker().postUI(() -> {
            updateVisibleSuggestionShortcutInfos();
            updateSuggestionShortcutAdapter();
        });
        mSuggestionShortcutGrid.setAdapter(mSuggestionShortcutAdapter);
        updateSuggestionShortcutGridHeight();

         // need back main page key.
        if (getIntent().getBooleanExtra("need_back_main_page_key", false)) {
            if (mMainPage.getVisibility() != View.VISIBLE) {
                mMainPage.setVisibility(View.VISIBLE);
                mMorePage.setVisibility(View.GONE);
            }
            getIntent().putExtra("need_back_main_page_key", false);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears translucent navigation once the window exists, so content is not drawn under the
        // navigation bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbox_activity);
        mPackageManager = getApplicationContext().getPackageManager();
        mApplication = (ShelfApplication) getApplication();

        // Each <item> element with both an intent URI attribute and a non-negative itemType
        // becomes a suggestion; for example itemType="6" with an intent is kept, while a missing
        // itemType parses as -1 and the element is dropped.
        XmlResourceParser parser = getResources().getXml(R.xml.toolbox_suggestions);
        List<SuggestionWorkspaceItemInfo> suggestionItems = new ArrayList<>();
        try {
            if (parser != null) {
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG &&
                            "item".equals(parser.getName())) {
                        String mIntentValue = parser.getAttributeValue(null, "intent");
                        Intent intent = mIntentValue != null ? Intent.parseUri(mIntentValue, 0)
                                : null;
                        String mItemTypeValue = parser.getAttributeValue(null, "itemType");
                        int mItemType = mItemTypeValue != null ? Integer.parseInt(mItemTypeValue)
                                : -1;
                        if (intent != null && mItemType >= 0) {
                            suggestionItems.add(new SuggestionWorkspaceItemInfo(this, intent,
                                    mItemType));
                        }
                    }
                    // next() advances past every event, including ones that are not item tags,
                    // until END_DOCUMENT ends the loop.
                    event = parser.next();
                }
            }
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            // On a parse error the items gathered so far are kept; the finally block closes the
            // parser in every case.
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

        // Local package manager that shadows the field for the rest of onCreate; it comes from the
        // activity rather than the application context.
        PackageManager mPackageManager = getPackageManager();
        for (SuggestionWorkspaceItemInfo info : suggestionItems) {
            // Value set when the suggestion was built, kept so that a package that has only now
            // become present can be told apart from one that was already present.
            boolean wasInstalled = info.mExistPackage;

            boolean includedCurrentPkg = false;
            // A package counts as present if getPackageInfo finds it; a NameNotFoundException
            // means absent.
            try {
                PackageInfo includedPackageInfo =
                        mPackageManager.getPackageInfo(info.mPackageName, PackageManager.GET_ACTIVITIES);
                includedCurrentPkg = includedPackageInfo != null;
            } catch (PackageManager.NameNotFoundException e) {
                includedCurrentPkg = false;
            }
            info.mExistPackage = includedCurrentPkg;

            boolean isInInstallDefaultSpecialCases = false;
            // Absent packages may still count as present when they are on the default special-case
            // list.
            if (!info.mExistPackage) {
                isInInstallDefaultSpecialCases =
                        Utilities.isDefaultSpecialCasesByPkgName(info.mPackageName);
                info.mExistPackage = isInInstallDefaultSpecialCases;
            }
    
            // If the app was just installed, reload the icon.
            if (info.mExistPackage &&
                    (!wasInstalled || isInInstallDefaultSpecialCases)) {
                // Only items of type 0 are resolved below; any other type that reaches this branch
                // stays unresolved and is therefore marked absent.
                boolean resolved = false;
                // only applications are resolved against their launcher activity
                if (info.itemType == 0) {
                    ComponentName component = info.mSourceIntent.getComponent();
                    // Builds a MAIN/LAUNCHER intent for the same component and resolves it through
                    // LauncherApps for the current user; this needs the compat instance to be a
                    // LauncherAppsCompatVL.
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setComponent(component);
                    info.user = android.os.Process.myUserHandle();
                    LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(this);
                    UserHandle user = info.user;
                    LauncherActivityInfo activityInfo = ((LauncherAppsCompatVL) launcherApps)
                            .mLauncherApps.resolveActivity(launchIntent, user);
                    if (activityInfo != null) {
                        info.intent = launchIntent;
                        AppInfo.updateRuntimeFlagsForActivityTarget(info, activityInfo);
                        info.mLauncherActivityInfo = activityInfo;
                        // Falls back to the component's class name when the parsed item had no
                        // title.
                        if (info.title == null) {
                            info.title = component.getClassName();
                        }
                        info.flags = 12;
                        info.contentDescription = getPackageManager()
                                .getUserBadgedLabel(info.title, info.user);
                        // The shadow icon built here is what later taps copy into the toolbox
                        // item.
                        Bitmap bitmap = new ShadowGenerator(this)
                                .recreateRecentAppsIcon(info.iconBitmap);
                        info.shadowIconDrawable = new BitmapDrawable(getResources(), bitmap);
                        resolved = true;
                    }
                }
                // An item that could not be resolved is marked absent, which hides it from every
                // suggestion filter.
                if (!resolved) {
                    info.mExistPackage = false;
                }
            }
        }
        // Stores a copy, so later changes to the local parse list cannot alter the full suggestion
        // list.
        mFullSuggestionInfos = new ArrayList<>(suggestionItems);

        // initial custom actionbar
        COUIToolbar mToolbar = findViewById(R.id.action_bar);
        // Toolbar back goes through onBackPressed, which either leaves the more page or handles
        // unsaved changes.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mMainPage = findViewById(R.id.main_page);
        mMorePage = findViewById(R.id.more_page);
        more_page_appbar = findViewById(R.id.more_page_appbar);
        more_page_appbar.setNavigationOnClickListener(v -> onLeavingMorePage());
        View moreButton = findViewById(R.id.suggestion_inner_line);
        moreButton.setOnClickListener(v -> {
            if (mToolBoxList != null) {
                // The subtitle shows the current selection count; for example 3 items pick the
                // plural form for 3.
                more_page_appbar.setSubtitle(getResources().getQuantityString(
                        R.plurals.toolbox_selected_apps, mToolBoxList.size(),
                        mToolBoxList.size()));
            }
            // A tap during a running slide is ignored because the animator is still set.
            if (mMorePageAnimator == null) {
                // show more page
                mMorePageAnimator = ValueAnimator.ofInt(mScreenHeight, 0);
                mMorePageAnimator.setDuration(mAnimationDuration);
                mMorePageAnimator.setInterpolator(Interpolators.ACCEL_1_5);
                float translationZ = mMorePage.getTranslationZ();
                mMorePageAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mMorePage.setTranslationY(mScreenHeight);
                        mMorePage.setVisibility(View.VISIBLE);
                        // During the slide both pages stay visible and the more page is raised to
                        // Z 100 so it draws on top; at the end the main page is hidden and the
                        // captured Z is restored.
                        mMorePage.setTranslationZ(100);
                        mMainPage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mMainPage.setVisibility(View.GONE);
                        mMorePage.setVisibility(View.VISIBLE);
                        mMorePage.setTranslationZ(translationZ);
                        mMorePageAnimator = null;
                    }
                });
                mMorePageAnimator.addUpdateListener(animation -> {
                    int translationY = (int) animation.getAnimatedValue();
                    mMorePage.setTranslationY(translationY);
                });
                mMorePageAnimator.start();
            }
        });
        mSaveButton = findViewById(R.id.toolbox_save_button);
        mSaveButton.setOnClickListener(v -> {
            // Persists first, then clears the change flag so the onBackPressed that follows
            // finishes without showing the discard dialog.
            saveAndUpdateToolBoxGrid();
            mItemsChanged = false;
            onBackPressed();
        });
        mConfirmButton = findViewById(R.id.toolbox_confirm_button);
        mConfirmButton.setOnClickListener(v -> {
            // Confirm applies the more-page edits: it re-extracts toolbox assets, refreshes the
            // grids and slides the main page back. If the snapshot has the same size and
            // containsAll of the working list, save is turned off again.
            updateDraggableGrid(true);
            updateVisibleSuggestionShortcutInfos();
            updateSuggestionShortcutAdapter();
            showMainPageAnimator();
            if (mToolBoxListForCompare.size() == mToolBoxList.size() &&
                    mToolBoxListForCompare.containsAll(mToolBoxList)) {
                if (mSaveButton.isEnabled()) {
                    mItemsChanged = false;
                    mSaveButton.setEnabled(false);
                }
            }
            // After a confirm, mChangedApps is emptied, so these edits can no longer be rolled
            // back by discard, and the discard path keeps save enabled.
            isSaveButtonEnabled = true;
            mChangedApps.clear();
        });
        mCancelButton = findViewById(R.id.toolbox_cancel_button);
        mCancelButton.setOnClickListener(v -> {
            // Cancel follows the same path as the more page's back arrow.
            onLeavingMorePage();
        });

        // Zero saturation turns any drawable this filter is applied to into grayscale.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        mGrayFilter = new ColorMatrixColorFilter(matrix);

        // Registers in a static set for package updates; onDestroy removes this instance, so the
        // set does not keep a finished activity.
        HashSet<GridItemProvider.OnPackageUpdateListener> callBacks = GridItemProvider.sCallBacks;
        if (callBacks != null) {
            callBacks.add(this);
        } else {
            Log.w("GridItemProvider", "registerRestoreListener: call back is null.");
        }

        // initial ToolBoxList
        mToolBoxList = GridItemProvider.getToolBoxPackageItems(this,
                "toolbox_package_items");
        // The snapshot is taken from the persisted list, before the block below replaces the
        // working list with copies from the grid.
        mToolBoxListForCompare.addAll(mToolBoxList);

        DataProvider.Data data = mApplication.getQuickPage().getQuickPageItem(7);
        if (data instanceof ToolBoxGrid) {
            mToolBoxGrid = (ToolBoxGrid) data;
        }
        // The working list gets deep copies of the grid's items, so edits here do not reach the
        // live grid until save copies them back.
        if (mToolBoxGrid != null) {
            CopyOnWriteArrayList<ShelfWorkspaceItemInfo> src = mToolBoxGrid.mToolBoxList;
            mToolBoxList.clear();
            for (ShelfWorkspaceItemInfo info : src) {
                mToolBoxList.add(info.deepCopy());
            }
        } else {
            Log.w(TAG, "initialDraggableGrid: mToolBoxGrid is null.");
        }

        // update drag area floating when toolbox list not has items
        mDragTitleHint = findViewById(R.id.title_dragarea);
        // Both empty-state views reuse one shared layout: the text is limited to one ellipsized
        // line, the padding is cleared and the icon block is moved from the bottom anchor to the
        // center.
        mDraggableEmptyView = findViewById(R.id.draggable_grid_empty_view);
        ImageView emptyDraggable_icon =
                mDraggableEmptyView.findViewById(R.id.empty_icon);
        Drawable drawable = getDrawable(R.drawable.ic_quick_page_no_toolbox_items);
        if (drawable == null) {
            Log.w(TAG, "cannot get icon for empty toolbox");
        } else {
            emptyDraggable_icon.setImageDrawable(drawable);
        }
        TextView emptyDraggable_textview1 =
                mDraggableEmptyView.findViewById(R.id.empty_text1);
        emptyDraggable_textview1.setMaxLines(1);
        emptyDraggable_textview1.setEllipsize(TextUtils.TruncateAt.END);
        emptyDraggable_textview1.setText(R.string.toolbox_empty_text);
        RelativeLayout emptyDraggable_rl =
                mDraggableEmptyView.findViewById(R.id.empty_tv_padding);
        emptyDraggable_rl.setPadding(0, 0, 0, 0);
        LinearLayout emptyDragArea_lien = mDraggableEmptyView.findViewById(R.id.empty_icon_ll);
        ViewGroup.LayoutParams ll_lp = emptyDragArea_lien.getLayoutParams();
        // The cast assumes the icon block's parent is a RelativeLayout; rule changes take effect
        // on the next layout.
        RelativeLayout.LayoutParams rl_lp = (RelativeLayout.LayoutParams) ll_lp;
        rl_lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // update suggestion area floating when suggestion list not has items
        mSuggestionEmptyView = findViewById(R.id.suggestion_grid_empty_view);
        ImageView emptySuggestion_icon =
                mSuggestionEmptyView.findViewById(R.id.empty_icon);
        Drawable drawable_sug = getDrawable(R.drawable.ic_quick_page_no_toolbox_items);
        if (drawable_sug == null) {
            Log.w(TAG, "cannot get icon for empty toolbox");
        } else {
            emptySuggestion_icon.setImageDrawable(drawable_sug);
        }
        TextView emptySuggestion_textview1 =
                mSuggestionEmptyView.findViewById(R.id.empty_text1);
        emptySuggestion_textview1.setMaxLines(1);
        emptySuggestion_textview1.setEllipsize(TextUtils.TruncateAt.END);
        emptySuggestion_textview1.setText(R.string.toolbox_suggestion_empty_text);
        RelativeLayout emptySuggestion_rl =
                mSuggestionEmptyView.findViewById(R.id.empty_tv_padding);
        emptySuggestion_rl.setPadding(0, 0, 0,0);
        LinearLayout emptySuggestion_lien = mSuggestionEmptyView.findViewById(R.id.empty_icon_ll);
        ViewGroup.LayoutParams lp_sug = emptySuggestion_lien.getLayoutParams();
        RelativeLayout.LayoutParams rl_lp_sug = (RelativeLayout.LayoutParams)lp_sug;
        rl_lp_sug.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_lp_sug.addRule(RelativeLayout.CENTER_IN_PARENT);

        mDraggableGrid = findViewById(R.id.collection_grid);
        mDraggableGrid.setHasFixedSize(true);
        int draggable_column = getResources().getInteger(R.integer.config_recentAppsColumns);
        mDraggableGrid.setLayoutManager(new GridLayoutManager(this, draggable_column));
        mDraggableGridAdapter = new DraggableGridAdapter();
        mDraggableGrid.setAdapter(mDraggableGridAdapter);
        SimpleItemAnimator iam1 = (SimpleItemAnimator) mDraggableGrid.getItemAnimator();
        // Change animations are off, so each notifyItemChanged from asset extraction redraws the
        // icon without a crossfade.
        iam1.setSupportsChangeAnimations(false);
        int mIconRowGapDraggable = getResources().getDimensionPixelSize(R.dimen.draggable_item_space);
        mDraggableGrid.addItemDecoration(new SpacingDecoration(mIconRowGapDraggable));
        // Chooses between the empty view and the grid before the touch helper is attached.
        updateDraggableSection();
        ToolBoxTouchHelperCallback mItemTouchHelperCallback =
                new ToolBoxTouchHelperCallback(mDraggableGridAdapter, this);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(mDraggableGrid);

        // The more page uses the layout manager that tolerates a list size that does not match the
        // last notify.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        final View mDivide = findViewById(R.id.divide);
        final RecyclerView mActivitiesRecycler = findViewById(R.id.activities_recycler);
        SimpleItemAnimator iam = (SimpleItemAnimator) mActivitiesRecycler.getItemAnimator();
        iam.setSupportsChangeAnimations(false);
        mAdapter = new ActivitiesAdapter();
        mActivitiesRecycler.setHasFixedSize(true);
        mActivitiesRecycler.setLayoutManager(layoutManager);
        mActivitiesRecycler.setAdapter(mAdapter);
        mActivitiesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The divider shows only while the list is being dragged or settling and hides
                // again when scrolling stops.
                switch(newState){
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        mDivide.setVisibility(View.VISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mDivide.setVisibility(View.GONE);
                        break;
                    default:
                }
            }
        });

        // The suggestion adapter starts with an empty visible list; onResume fills it and attaches
        // it to the grid.
        mSuggestionShortcutAdapter = new SuggestionShortcutAdapter(R.layout.toolbox_icon_item);
        mSuggestionShortcutGrid = findViewById(R.id.suggestion_shortcut_grid);
        mSuggestionShortcutGrid.setHasFixedSize(true);
        int suggestion_column = getResources().getInteger(R.integer.config_recentAppsColumns);
        mSuggestionShortcutGrid.setLayoutManager(new GridLayoutManager(this, suggestion_column));
        int mIconRowGapSuggestion = getResources().getDimensionPixelSize(R.dimen.draggable_item_space);
        mSuggestionShortcutGrid.addItemDecoration(new SpacingDecoration(mIconRowGapSuggestion));

        mScreenHeight = Utilities.getScreenDimensions(true).y;
        mSuggestionShortcutGridLowerHeight = (int) getResources().getDimension(R.dimen.toolbox_suggestion_empty_view_height);
        View suggestionHeader = findViewById(R.id.suggestion_header_layout);
        // Posted so that the header has been measured before its height is compared.
        suggestionHeader.post(() -> {
            if (mSuggestionShortcutGridLowerHeight > suggestionHeader.getMeasuredHeight()) {
                // MATCH_PARENT is used when the lower height would exceed the header's measured
                // height.
                mSuggestionShortcutGridLowerHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            updateSuggestionShortcutGridHeight();
            mSuggestionShortcutGrid.requestLayout();
        });
        // Applies the unadjusted lower height at once; the posted block may replace it once the
        // header is measured.
        updateSuggestionShortcutGridHeight();
    }

    @Override
    public void onBackPressed() {
        // While the more page is showing, back behaves like leaving it.
        if (mMainPage.getVisibility() == View.GONE) {
            onLeavingMorePage();
            return;
        } else {
            // With unsaved changes a dialog offers Save, which persists and then exits, or
            // Discard, which exits without saving; dismissing the dialog keeps the activity open.
            if (mItemsChanged) {
                COUIAlertDialog.Builder builder = new COUIAlertDialog.Builder(this)
                        .setTitle(R.string.toolbox_discard_changes_title)
                        .setMessage(R.string.toolbox_discard_changes_message)
                        .setPositiveButton(R.string.save,
                                (DialogInterface dialog, int which) -> {
                                    saveAndUpdateToolBoxGrid();
                                    super.onBackPressed();
                                })
                        .setNegativeButton(R.string.discard,
                                (DialogInterface dialog, int which) -> super.onBackPressed());
                builder.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is applied right after finish so that it replaces the default
        // closing animation.
        overridePendingTransition(R.anim.exit_scale_fade_in, R.anim.no_anim_225);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Clearing the extractor listeners stops late asset callbacks from notifying adapters of a
        // destroyed activity.
        if (mDraggableGridAdapter != null) {
            mDraggableGridAdapter.destroy();
        }
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        mToolBoxGrid = null;
        mToolBoxList = null;

        HashSet<GridItemProvider.OnPackageUpdateListener> callBacks = GridItemProvider.sCallBacks;
        if (callBacks != null) {
            callBacks.remove(this);
        } else {
            Log.w("GridItemProvider", "unregisterRestoreListener: call back is null.");
        }
        if (mApplication != null && mApplication.getQuickPage().getIconCallbacks() != null) {
            // Icon callbacks are keyed by this class's name, so only this activity's entry is
            // removed.
            mApplication.getQuickPage().getIconCallbacks().remove(
                    ToolBoxActivity.class.getName());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so that onResume reads need_back_main_page_key from the newest
        // launch.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen finishes the activity, so unsaved edits are dropped without a prompt
        // and the next visit starts again from onCreate.
        finish();
    }

    public final void saveAndUpdateToolBoxGrid() {
        // Persists the working list first, then mirrors it into the live grid if one can be found.
        GridItemProvider.saveToolBoxItems(this, mToolBoxList);
        if (mToolBoxGrid == null) {
            // Looks up the grid again in case it was not available during onCreate.
            DataProvider.Data data = mApplication.getQuickPage().getQuickPageItem(7);
            if (data instanceof ToolBoxGrid) {
                mToolBoxGrid = (ToolBoxGrid) data;
            }
        }
        if (mToolBoxGrid != null) {
            if (mToolBoxList == null) {
                Log.w(mToolBoxGrid.TAG, "updateToolBoxList: list is null.");
            } else {
                // Deep copies keep later edits here from reaching the grid's list; the grid's
                // extractor then reloads assets for the new list before listeners are notified.
                mToolBoxGrid.mToolBoxList.clear();
                for (ShelfWorkspaceItemInfo info : mToolBoxList) {
                    mToolBoxGrid.mToolBoxList.add(info.deepCopy());
                }
                mToolBoxGrid.checkExtractor();
                mToolBoxGrid.mExtractor.load(mToolBoxGrid.mToolBoxList);
                mToolBoxGrid.notifyToolBoxChanged();
            }
        }
        // An empty toolbox resets the stored resize value to 0.
        if (mToolBoxList.size() == 0) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("toolboox_resize", 0).apply();
        }
        if (mToolBoxGrid != null) {
            // Card size is "2*2" when there are at most 4 items and the grid is not already "4*x";
            // for example 3 items on a "2*2" card stay "2*2", 3 items on "4*x" stay "4*x", and 5
            // items give "4*x".
            PreferencesHelper.saveCardSize(this, "KEY_TOOLBOX_PREFERENCE_SIZE",
                    mToolBoxList.size() <= 4 && !"4*x".equals(mToolBoxGrid.cardSize)
                            ? "2*2" : "4*x");
        }
    }

    public RecyclerView getDraggableGrid() {
        return mDraggableGrid;
    }

    /**
     * Adapter for the draggable grid, bound directly to mToolBoxList; it starts asset extraction
     * for those items when built, refreshes a cell as each asset arrives, and handles moves and
     * removals.
     */
    public class DraggableGridAdapter
        extends RecyclerView.Adapter implements ItemTouchHelperAdapter,
        AsyncAssetExtractor.IAssetExtractorListener {

        public AsyncAssetExtractor mExtractor;
        public int mIconSize;
        public SubIconClickListener subIconClickListener = new SubIconClickListener();

        public DraggableGridAdapter() {
            // Loads assets in the constructor, so mToolBoxList must already be set when the
            // adapter is created.
            mExtractor = new AsyncAssetExtractor(getApplicationContext(), this);
            mIconSize = getResources().getDimensionPixelSize(R.dimen.draggable_item_width);
            extractorToolBoxAsset();
        }

        public Drawable applyState(ShelfWorkspaceItemInfo item) {
            Context context = getApplicationContext();
            // Uses the item's component, or its target component if that is null, to test whether
            // the package is valid and whether an install session is active for it.
            ComponentName componentName = item.getComponent();
            if (componentName == null) {
                componentName = item.getTargetComponent();
            }
            boolean validPkg = Utilities.isValidPackage(ToolBoxActivity.this,
                    componentName == null ? "componentName" :
                    componentName.getPackageName(), item.user);
            final boolean installingPkg = PackageInstallerCompat.getInstance(context)
                .updateAndGetActiveSessionCache()
                .containsKey(componentName == null ? "componentName" :
                        componentName.getPackageName());
            // Installing means status bit 8 is set, or the package is not yet valid while a
            // session exists; for example an invalid package with an active session counts as
            // installing even without the bit.
            final boolean isInstalling = (item.status & 8) != 0
                    || !validPkg && installingPkg;
            Log.d(TAG, "applyState:" + item.title
                    + ", isInstalling= " + isInstalling
                    + ", validPkg= " + validPkg
                    + ", installingPkg= " + installingPkg
                    + ", item.getInstallProgress= " + item.mInstallProgress);
            Drawable appIconDrawable = item.shadowIconDrawable;
            // While installing, it returns a preload drawable at the item's progress level,
            // reusing the shadow icon if it already is one.
            if (appIconDrawable != null && isInstalling) {
                Drawable pt;
                if (appIconDrawable instanceof PreloadIconDrawable) {
                    pt = (PreloadIconDrawable) appIconDrawable;
                } else {
                    // Generate a placeholder icon.
                    pt = DrawableFactory.INSTANCE.get(context)
                            .newPendingIcon(context, item);
                }
                pt.setLevel(item.mInstallProgress);
                pt.setBounds(0, 0, mIconSize, mIconSize);
                return pt;
            } else {
                // Otherwise the shadow icon loses any color filter and is sized to mIconSize; the
                // result is null when the item has no shadow icon.
                if (appIconDrawable != null) {
                    appIconDrawable.setColorFilter(null);
                    appIconDrawable.setBounds(0, 0, mIconSize, mIconSize);
                }
                return appIconDrawable;
            }
        }

        public void destroy() {
            // Once the listener is cleared, the extractor has no adapter to call back.
            mExtractor.mListener = null;
        }

        public void extractorToolBoxAsset() {
            mExtractor.load(mToolBoxList);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // View types are ignored; every cell uses the same icon layout.
            return onCreateViewHolder();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((IconViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return mToolBoxList.size();
        }

        @Override
        public void onItemMove(int oldPosition, int newPosition) {
            if (mToolBoxList == null) {
                Log.w(TAG, "onItemMove: ToolBoxList is null. Should not be here!!");
                return;
            }
            if (oldPosition == newPosition) {
                return;
            }
            // Moves by adjacent swaps so the other items shift by one, matching notifyItemMoved;
            // for example moving index 1 to 4 in [A,B,C,D,E] gives [A,C,D,E,B], where a single
            // swap would give [A,E,C,D,B].
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(mToolBoxList, i, i + 1);
                }
            } else {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(mToolBoxList, i, i - 1);
                }
            }
            // Recomputes the change flag first, since a reorder alone counts as a change.
            itemsChanged();
            notifyItemMoved(oldPosition, newPosition);
        }

        public void onItemRemove(int position) {
            // remove item
            if (position < 0 || mToolBoxList == null || position >= mToolBoxList.size()) {
                Log.w(TAG, "onItemRemove: wrong position="
                        + position + ", mToolBoxList = "
                        + mToolBoxList);
                return;
            }
            ShelfWorkspaceItemInfo item = mToolBoxList.remove(position);
            Log.d(TAG,"onItemRemove()->mToolBoxList" + mToolBoxList.size());
            itemsChanged();
            // The more-page list is refreshed so its check marks reflect the removal.
            mAdapter.notifyDataSetChanged();
            updateDraggableSection();
            // The removed item returns as a suggestion in its original order; the visible list is
            // then rebuilt and the whole suggestion grid refreshed.
            mSuggestionShortcutAdapter.mayInsert(item);
            updateVisibleSuggestionShortcutInfos();
            updateSuggestionShortcutAdapter();
        }

        public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
            ShelfWorkspaceItemInfo item = mToolBoxList.get(position);
            String title;
            if (item.getComponent() != null) {
                // The label comes from the package name; items without a component fall back to
                // their title text.
                title = Utilities.getAppName(mPackageManager, item.getComponent().getPackageName());
            } else {
                title = Utilities.getAppName(mPackageManager, item.title + "");
            }
            holder.textView.setText(title);
            // Scale and alpha are reset because a recycled view may still carry values applied to
            // it elsewhere.
            holder.itemView.setScaleX(1);
            holder.itemView.setScaleY(1);
            holder.itemView.setAlpha(1);
            Drawable icon;
            // The computed icon is used here only to check whether it is a preload drawable, in
            // which case the image level follows install progress; the image itself is set from
            // the package icon below.
            if (Utilities.isDefaultSpecialCases(item)) {
                icon = Utilities.changeToCustomizeIcon(ToolBoxActivity.this, item);
            } else {
                icon = applyState(item);
            }
            if (icon instanceof PreloadIconDrawable) {
                holder.icon.setImageLevel(item.mInstallProgress);
            }
            String pkgName = item.getComponent().getPackageName();
            PackageManager pm = mPackageManager;
            Drawable pDrawable;
            try {
                // A missing package leaves the icon drawable null, so the cell shows only the
                // fallback circle color.
                pDrawable = pm.getApplicationIcon(pkgName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                pDrawable = null;
            }
            // Adaptive icons are split: the circular foreground goes into the icon view and the
            // circular background into the circle view behind it.
            if (pDrawable instanceof AdaptiveIconDrawable) {
                ToolBoxActivity context = ToolBoxActivity.this;
                AdaptiveIconDrawable drawable = (AdaptiveIconDrawable) pDrawable;
                RoundedBitmapDrawable rh = Utilities.changeToCircularDrawable(context,
                        drawable.getForeground());
                holder.icon.setImageDrawable(rh);
                rh = Utilities.changeToCircularDrawable(ToolBoxActivity.this,
                        drawable.getBackground());
                holder.cvIconCircle.setBackground(rh);
            } else {
                holder.cvIconCircle.setBackgroundColor(getColor(R.color.toolbox_icon_circle_background));
                holder.icon.setImageDrawable(pDrawable);
            }
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setContentDescription(title);
            // Both tags hold the adapter position at bind time. SubIconClickListener takes the
            // holder's current adapter position instead, since moves do not rebind.
            holder.subIcon.setTag(position);
            holder.icon.setTag(position);
        }

        @Override
        public void onAssetExtracted(ShelfWorkspaceItemInfo item) {
            if (item == null) {
                Log.w(TAG, "DraggableGridAdapter, onAssetExtracted: itemInfo is null.");
                return;
            }
            // The cell is found by indexOf, which compares with equals; an item that is no longer
            // in the list gives -1 and is only logged.
            int position = mToolBoxList.indexOf(item);
            if (position < 0 || position >= getItemCount()) {
                Log.w(TAG, "DraggableGridAdapter, onAssetExtracted: position is incorrect, "
                        + position);
                return;
            }
            notifyItemChanged(position);
        }

        @Override
        public void onAllAssetExtracted() {

        }

        @NonNull
        public IconViewHolder onCreateViewHolder() {
            // Inflated with no parent; the icon and the minus badge share one listener, so tapping
            // either removes the item.
            View inflate = View.inflate(getApplicationContext(), R.layout.toolbox_icon_item, null);
            IconViewHolder holder = new IconViewHolder(inflate);
            holder.icon.setOnClickListener(subIconClickListener);
            holder.subIcon.setImageResource(R.drawable.ic_minus_toolbox);
            holder.subIcon.setContentDescription(getString(R.string.toolbox_remove_item));
            holder.subIcon.setOnClickListener(subIconClickListener);
            inflate.setTag(holder);
            return holder;
        }

        public class SubIconClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Uses the holder's position at the time of the tap, because moves do not rebind
                // the cells; itemsChanged then runs again after the removal.
                DraggableGridAdapter.this.onItemRemove(
                        mDraggableGrid.findContainingViewHolder(v).getAdapterPosition());
                itemsChanged();
            }
        }
    }

    public void onLeavingMorePage() {
        // Duplicate toggle records are dropped first, so an item toggled off and back on leaves
        // nothing to confirm.
        deleteDuplicates();
        // Pending toggles ask whether to keep them; with none the main page simply slides back.
        if (!mChangedApps.isEmpty()) {
            showMorePageDialog();
        } else {
            showMainPageAnimator();
        }
        // This check runs at once, before any dialog choice: a working list matching the snapshot
        // turns save off.
        if (mToolBoxListForCompare.size() == mToolBoxList.size() &&
                mToolBoxListForCompare.containsAll(mToolBoxList)) {
            if (mSaveButton.isEnabled()) {
                mItemsChanged = false;
                mSaveButton.setEnabled(false);
            }
        }
    }

    public final void showMainPageAnimator() {
        // A request made while a slide runs is dropped.
        if (mMorePageAnimator != null) {
            return;
        }
        // hide more page
        mMorePageAnimator = ValueAnimator.ofInt(0, mScreenHeight);
        mMorePageAnimator.setDuration(mAnimationDuration);
        mMorePageAnimator.setInterpolator(Interpolators.ACCEL_1_5);
        float sourceMorePageTranslationZ = mMorePage.getTranslationZ();
        mMorePageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mMorePage.setTranslationY(0);
                mMorePage.setVisibility(View.VISIBLE);
                mMorePage.setTranslationZ(100);
                mMainPage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMainPage.setVisibility(View.VISIBLE);
                mMorePage.setVisibility(View.GONE);
                mMorePage.setTranslationZ(sourceMorePageTranslationZ);
                mMorePageAnimator = null;
            }
        });
        mMorePageAnimator.addUpdateListener(animation -> {
            int translationY = (int) animation.getAnimatedValue();
            mMorePage.setTranslationY(translationY);
        });
        mMorePageAnimator.start();
    }

    public void showMorePageDialog() {
        // Save repeats the confirm button's work.
        COUIAlertDialog.Builder builder = new COUIAlertDialog.Builder(this)
            .setTitle(R.string.toolbox_discard_changes_title)
            .setMessage(R.string.toolbox_discard_changes_message)
            .setPositiveButton(R.string.save,
                    (DialogInterface dialog, int which) -> {
                        updateDraggableGrid(true);
                        updateVisibleSuggestionShortcutInfos();
                        updateSuggestionShortcutAdapter();
                        showMainPageAnimator();
                        if (mToolBoxListForCompare.size() == mToolBoxList.size() &&
                                mToolBoxListForCompare.containsAll(mToolBoxList)) {
                            if (mSaveButton.isEnabled()) {
                                mItemsChanged = false;
                                mSaveButton.setEnabled(false);
                            }
                        }
                        isSaveButtonEnabled = true;
                        mChangedApps.clear();
                    })
                .setNegativeButton(R.string.discard,
                    (DialogInterface dialog, int which) ->{
                        // Discard rolls the toggles back, then compares the rolled-back working
                        // list with the snapshot.
                        discardChanges();
                        CopyOnWriteArrayList<ShelfWorkspaceItemInfo> mToolBoxListCloned =
                                new CopyOnWriteArrayList<>(mToolBoxList);
                        // retainAll on a copy returns true when some working item is not in the
                        // snapshot (by equals). For example, snapshot [A,B] and working [A,B,C]
                        // give true and keep save on, while [A,B] gives false and turns it off
                        // unless edits were confirmed earlier.
                        if (mToolBoxListCloned.retainAll(mToolBoxListForCompare)
                                || isSaveButtonEnabled) {
                            mSaveButton.setEnabled(true);
                        } else {
                            mItemsChanged = false;
                            mSaveButton.setEnabled(false);
                        }
                        showMainPageAnimator();
                    });
        builder.show();
    }

    /**
     * Replays mChangedApps in tap order and inverts each toggle by reading the row's current check
     * state. A check view left GONE, as bind sets for non-members, matches neither branch and is
     * left alone.
     */
    public void discardChanges() {
        for (HashMap<ShelfWorkspaceItemInfo, ActivitiesAdapter.ViewHolder>
                changeItem : mChangedApps) {
            for (Map.Entry<ShelfWorkspaceItemInfo, ActivitiesAdapter.ViewHolder> app
                    : changeItem.entrySet()) {
                int currentState = app.getValue().mCheckView.getVisibility();
                // item was unchecked: check it again and put it back if still installed
                if (currentState == View.INVISIBLE) {
                    final Context packageContext = getApplicationContext();
                    app.getValue().mCheckView.setVisibility(View.VISIBLE);
                    String packageName = app.getKey().getComponent().getPackageName();
                    final boolean isInstalled = Utilities.isValidPackage(packageContext, packageName,
                            android.os.Process.myUserHandle());
                    if (isInstalled) {
                        // A restored item is appended at the end, so its earlier position is not
                        // restored.
                        mToolBoxList.add(app.getKey());
                    }
                }
                // item was checked: uncheck it and take it out of the toolbox again
                if (currentState == View.VISIBLE){
                    app.getValue().mCheckView.setVisibility(View.INVISIBLE);
                    // Removal finds the item with isEqual rather than by reference.
                    int index = indexOfToolBox(app.getKey());
                    if (index != -1) {
                        mToolBoxList.remove(index);
                    }
                }
            }
        }
        // Emptied afterwards so that the same toggles cannot be undone twice.
        mChangedApps.clear();
    }

    public void deleteDuplicates() {
        if (!mChangedApps.isEmpty()) {
            CopyOnWriteArrayList<HashMap<ShelfWorkspaceItemInfo, ActivitiesAdapter.ViewHolder>>
                    removeDuplicates = new CopyOnWriteArrayList<>();
            for (HashMap<ShelfWorkspaceItemInfo, ActivitiesAdapter.ViewHolder>
                    map : mChangedApps) {
                // HashMap equality compares the item and holder pairs, so every map that occurs
                // more than once is removed in all its occurrences; toggling one row off and on
                // leaves two equal maps, and both are removed.
                if (Collections.frequency(mChangedApps, map) > 1) {
                    removeDuplicates.add(map);
                }
            }
            mChangedApps.removeAll(removeDuplicates);
        }
    }

    /**
     * Compares in order with isSameIntent. Lists of equal size differ if any pair differs, so
     * snapshot [A,B] against working [B,A] counts as changed; lists of different sizes always
     * differ, and two empty lists never do.
     */
    public void itemsChanged() {
        if (mToolBoxListForCompare == null) {
            mItemsChanged = mToolBoxList == null ? false : true;
        } else {
            if (mToolBoxList != null && mToolBoxList.size() != 0
                    || mToolBoxListForCompare.size() != 0) {
                if (mToolBoxList.size() == mToolBoxListForCompare.size()) {
                    mItemsChanged = false;
                    for (int i = 0; i < mToolBoxListForCompare.size(); i++) {
                        if (!mToolBoxListForCompare.get(i)
                                .isSameIntent(mToolBoxList.get(i))) {
                            mItemsChanged = true;
                            break;
                        }
                    }
                } else {
                    mItemsChanged = true;
                }
            } else {
                mItemsChanged = false;
            }
        }
        // The save button always follows the recomputed flag.
        mSaveButton.setEnabled(mItemsChanged);
    }

    public int indexOfToolBox(ShelfWorkspaceItemInfo itemInfo) {
        if (mToolBoxList != null && itemInfo != null) {
            // The match uses isEqual, then indexOf gives the position; -1 means no match, a null
            // list or a null item.
            for (ShelfWorkspaceItemInfo toolBoxItem : mToolBoxList) {
                if (toolBoxItem.isEqual(itemInfo)) {
                    return mToolBoxList.indexOf(toolBoxItem);
                }
            }
        }
        return -1;
    }

    public void updateDraggableGrid(boolean extractAssets) {
        if (mDraggableGridAdapter != null) {
            // Passing true reloads toolbox assets before the refresh, which is needed after items
            // were added outside the draggable grid.
            if (extractAssets) {
                mDraggableGridAdapter.extractorToolBoxAsset();
            }
            mDraggableGridAdapter.notifyDataSetChanged();
            updateDraggableSection();
            itemsChanged();
        } else {
            Log.w(TAG, "updateDraggableGrid: mDraggableGridAdapter is null.");
        }
    }

    public final void updateDraggableSection() {
        // A non-empty list shows the drag hint and the grid; an empty list shows the empty-state
        // hint and view and skips the grid refresh.
        if (mToolBoxList != null && mToolBoxList.size() > 0) {
            mDragTitleHint.setText(R.string.toolbox_drag_hint);
            mDraggableEmptyView.setVisibility(View.GONE);
            mDraggableGrid.setVisibility(View.VISIBLE);
            mDraggableGridAdapter.notifyDataSetChanged();
        } else {
            mDragTitleHint.setText(R.string.toolbox_drag_hint_empty);
            mDraggableEmptyView.setVisibility(View.VISIBLE);
            mDraggableGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Shows at most 15 suggestions filtered from mFullSuggestionInfos; tapping one adds it to the
     * toolbox and pulls the next eligible suggestion into the last slot.
     */
    public class SuggestionShortcutAdapter extends RecyclerView.Adapter {
        public ArrayList<SuggestionWorkspaceItemInfo> mVisibleSuggestionInfos;
        public final int mLayoutResourceId;
        public int mIconSize;

        public SuggestionShortcutAdapter(int layoutResourceId) {
            mVisibleSuggestionInfos = new ArrayList<>();
            mLayoutResourceId = layoutResourceId;
            mIconSize = getResources().getDimensionPixelSize(R.dimen.toolbox_activities_icon_vertical_margin);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return onCreateViewHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((IconViewHolder) holder, position);
        }

        @NonNull
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup) {
            View inflate = View.inflate(getApplicationContext(), mLayoutResourceId, null);
            IconViewHolder holder = new IconViewHolder(inflate);
            holder.subIcon.setImageResource(R.drawable.ic_add_toolbox);
            holder.subIcon.setContentDescription(getString(R.string.toolbox_add_item));
            View.OnClickListener l = view -> {
                // The toolbox holds at most 8 items; at 8 a toast is shown and nothing is added.
                if (mToolBoxList.size() >= 8) {
                    Toast.makeText(viewGroup.getContext(),
                            R.string.toolbox_max_items_toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                SuggestionWorkspaceItemInfo item = (SuggestionWorkspaceItemInfo) view.getTag();
                int pos = -1;
                int size = mVisibleSuggestionInfos.size();
                for (int i = 0; i < size; i++) {
                    // The tapped item's slot is found by reference, before the visible list is
                    // rebuilt.
                    if (item == mVisibleSuggestionInfos.get(i)) {
                        pos = i;
                        break;
                    }
                }
                // A suggestion that is already in the toolbox by intent is ignored.
                if (isInToolBoxList(item)) {
                    return;
                }
                CopyOnWriteArrayList<ShelfWorkspaceItemInfo> targetList;
                ShelfWorkspaceItemInfo info = null;
                targetList = mToolBoxList;
                Context toolboxContext = viewGroup.getContext();
                if (item.itemType == 0) {
                    // application
                    info = new ShelfWorkspaceItemInfo(new AppInfo(item.mLauncherActivityInfo,
                            item.user, false));
                    info.title = Utilities.getAppName(item.mPackageManager,
                            info.getComponent().getPackageName());
                } else if (item.itemType == 6) {
                    // deep shortcut
                    info = new ShelfWorkspaceItemInfo(item.mDeepShortcutInfo, toolboxContext);
                } else if (item.itemType == 999) {
                    new ShelfWorkspaceItemInfo(toolboxContext);
                    throw new NullPointerException();
                }
                if (info != null) {
                    // The new item reuses the suggestion's shadow icon, so the draggable grid has
                    // an icon without a new extraction.
                    info.shadowIconDrawable = item.shadowIconDrawable;
                }
                targetList.add(info);
                itemsChanged();
                updateDraggableSection();
                // The rebuilt list already leaves out the added item, so the notifications below
                // must describe that change.
                updateVisibleSuggestionShortcutInfos();
                // notify
                notifyItemRemoved(pos);
                // If the full list had more candidates, the rebuilt list is still 15 long:
                // removing at pos and inserting at 14 keeps the counts consistent. For example,
                // with 20 eligible suggestions and a tap at 3, 15 remain.
                if (mVisibleSuggestionInfos.size() >= 15) {
                    notifyItemInserted(14);
                } else if (mVisibleSuggestionInfos.size() == 0) {
                    if (mSuggestionEmptyView.getVisibility() != View.VISIBLE) {
                        mSuggestionEmptyView.setVisibility(View.VISIBLE);
                        mSuggestionShortcutGrid.setVisibility(View.GONE);
                    }
                } else {
                    updateSuggestionShortcutGridHeight();
                }
            };
            holder.icon.setOnClickListener(l);
            holder.subIcon.setOnClickListener(l);
            return holder;
        }

        public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
            SuggestionWorkspaceItemInfo item = mVisibleSuggestionInfos.get(position);
            String packageName = item.getComponent().getPackageName();
            // Both views carry the bound suggestion as their tag; the shared click listener reads
            // it from there.
            holder.subIcon.setTag(item);
            holder.icon.setTag(item);
            String title;
            if (item.getComponent() != null) {
                title = Utilities.getAppName(mPackageManager, item.getComponent().getPackageName());
            } else {
                title = Utilities.getAppName(mPackageManager, item.title + "");
            }
            holder.textView.setText(title);
            // A factory icon is built and sized, but the image shown is the package icon set
            // below.
            Drawable iconDrawable = DrawableFactory.INSTANCE
                    .get(ToolBoxActivity.this).newIcon(getApplicationContext(), item);
            iconDrawable.setBounds(0, 0, mIconSize, mIconSize);
            Drawable pDrawable = Utilities.getAppIconDrawablePackage(packageName, mPackageManager);
            // Adaptive icons are split: the circular background goes into the circle view and the
            // circular foreground into the icon view.
            if (pDrawable instanceof AdaptiveIconDrawable) {
                ToolBoxActivity context = ToolBoxActivity.this;
                AdaptiveIconDrawable drawable = (AdaptiveIconDrawable) pDrawable;
                RoundedBitmapDrawable rh = Utilities.changeToCircularDrawable(context,
                        drawable.getBackground());
                holder.cvIconCircle.setBackground(rh);
                rh = Utilities.changeToCircularDrawable(ToolBoxActivity.this,
                        drawable.getForeground());
                holder.icon.setImageDrawable(rh);
            } else {
                holder.cvIconCircle.setBackgroundColor(getColor(R.color.toolbox_icon_circle_background));
                holder.icon.setImageDrawable(pDrawable);
            }
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setContentDescription(title);
        }

        @Override
        public int getItemCount() {
            return mVisibleSuggestionInfos.size();
        }

        /**
         * Puts a removed toolbox item back into the suggestions at the spot that keeps the file
         * order. For example, with full list [S0,S1,S2], visible [S0,S2] and S1 removed, it
         * inserts at 1, giving [S0,S1,S2]. Only the first matching eligible suggestion is
         * inserted.
         */
        public void mayInsert(ShelfWorkspaceItemInfo i) {
            int whereToInsert;
            size: for (int index = 0; index < mFullSuggestionInfos.size(); index++) {
                SuggestionWorkspaceItemInfo item = mFullSuggestionInfos.get(index);
                if (!item.mExistPackage && !Utilities.isDefaultSpecialCases(item)) {
                    continue size;
                }
                if (mHiddenPackageNames.contains(item.mPackageName)) {
                    continue size;
                }
                if (isInToolBoxList(item)) {
                    continue size;
                }
                if (!item.isSameIntent(i)) {
                    continue size;
                }
                // The search bound is at most the candidate's full index, since an earlier
                // suggestion cannot sit further down the visible list than its own position in the
                // file order.
                whereToInsert = whereToInsert(index,
                        Math.min(mVisibleSuggestionInfos.size(), index));
                mVisibleSuggestionInfos.add(whereToInsert, item);
                // Keeps the cap of 15 by dropping the last visible item and telling the grid about
                // it.
                if (mVisibleSuggestionInfos.size() > 15) {
                    mVisibleSuggestionInfos.remove(15);
                    notifyItemRemoved(15);
                }
                notifyItemInserted(whereToInsert);
                break;
            }
        }

        /**
         * Walks back through the full list from index - 1. The first eligible predecessor found
         * among the first acc visible items decides the slot, which is just after it; if none is
         * found by index 0, the slot is 0. Recursion depth grows with index.
         */
        public final int whereToInsert(int index, int acc) {
            if (index == 0) {
                return 0;
            }
            SuggestionWorkspaceItemInfo item = mFullSuggestionInfos.get(index - 1);
            if (item.mExistPackage || Utilities.isDefaultSpecialCases(item)) {
                if (mHiddenPackageNames.contains(item.mPackageName)) {
                    return whereToInsert(index - 1, acc);
                }
                if (isInToolBoxList(item)) {
                    return whereToInsert(index - 1, acc);
                }
                for (int i = 0; i < acc; i++) {
                    if (mVisibleSuggestionInfos.get(i).isSameIntent(item)) {
                        return i + 1;
                    }
                }
            }
            return whereToInsert(index - 1, acc);
        }

        public void setVisibleSuggestionInfos(ArrayList<SuggestionWorkspaceItemInfo> infos) {
            // Replaces the list without notifying; callers refresh the grid themselves.
            mVisibleSuggestionInfos = infos;
        }
    }

    public void updateSuggestionShortcutAdapter() {
        if (mSuggestionShortcutAdapter != null) {
            // A non-empty list resizes and refreshes the grid and shows it in place of the empty
            // view; an empty list shows the empty view.
            if (mSuggestionShortcutAdapter.getItemCount() > 0) {
                updateSuggestionShortcutGridHeight();
                mSuggestionShortcutAdapter.notifyDataSetChanged();
                if (mSuggestionShortcutGrid.getVisibility() != View.VISIBLE) {
                    mSuggestionShortcutGrid.setVisibility(View.VISIBLE);
                    mSuggestionEmptyView.setVisibility(View.GONE);
                }
            } else {
                if (mSuggestionEmptyView.getVisibility() != View.VISIBLE) {
                    mSuggestionEmptyView.setVisibility(View.VISIBLE);
                    mSuggestionShortcutGrid.setVisibility(View.GONE);
                }
            }
        } else {
            Log.w(TAG, "updateSuggestionShortcutAdapter: adapter is null.");
        }
    }

    public final void updateSuggestionShortcutGridHeight() {
        ViewGroup.LayoutParams lp = mSuggestionShortcutGrid.getLayoutParams();
        int toolboxSize = mSuggestionShortcutAdapter.getItemCount();
        // More than 10 items fill the parent, for example 11 gives MATCH_PARENT, while 10 or fewer
        // use the lower height. The params are changed in place and take effect on the next layout
        // pass.
        if (toolboxSize > 10) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.height = mSuggestionShortcutGridLowerHeight;
        }
    }

    public final boolean isInToolBoxList(SuggestionWorkspaceItemInfo targetItem) {
        if (mToolBoxList != null) {
            for (ShelfWorkspaceItemInfo item : mToolBoxList) {
                // Membership is decided by isSameIntent against every toolbox item; a null list
                // counts as no match.
                if (targetItem.isSameIntent(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateVisibleSuggestionShortcutInfos() {
        // update suggestion list
        ArrayList<SuggestionWorkspaceItemInfo> futureSuggestionList = new ArrayList<>();
        // Keeps suggestions, in file order, that are present or special cases, not hidden and not
        // already in the toolbox, and stops after 15.
        for (SuggestionWorkspaceItemInfo item: mFullSuggestionInfos) {
            if (!item.mExistPackage && !Utilities.isDefaultSpecialCases(item)) {
                continue;
            }
            if (mHiddenPackageNames.contains(item.mPackageName)) {
                continue;
            }
            if (isInToolBoxList(item)) {
                continue;
            }
            futureSuggestionList.add(item);
            if (futureSuggestionList.size() >= 15) {
                break;
            }
        }
        // The rebuilt list is a new object, so adapter positions change only when a caller
        // notifies.
        mSuggestionShortcutAdapter.setVisibleSuggestionInfos(futureSuggestionList);
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView textView;
        public ImageView subIcon;
        public ImageView cvIconCircle;

        public IconViewHolder(View itemView) {
            super(itemView);
            // The title and icon ids are taken from androidx.media.R; the badge and circle ids
            // come from this app's resources.
            textView = itemView.findViewById(androidx.media.R.id.title);
            icon = itemView.findViewById(androidx.media.R.id.icon);
            subIcon = itemView.findViewById(R.id.subIcon);
            cvIconCircle = itemView.findViewById(R.id.cv_icon_circle);
        }
    }

    /**
     * Adds a bottom gap of mSpacing pixels below each item and no other offset; for example a
     * spacing of 16 puts 16 px between rows.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        public int mSpacing;

        public SpacingDecoration(int spacing) {
            this.mSpacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // add space below items
            outRect.bottom = mSpacing;
        }
    }

    /**
     * Swallows IndexOutOfBoundsException during layout. This guards layout against a size of
     * mActivitiesList different from the last notify.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler,
                RecyclerView.State state) {
            try {
                // When the exception is caught, it is logged and the pass returns, leaving what
                // was laid out before it; the next notify lays the list out again.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "catch exception: " + e.getMessage());
            }
        }
    }

    // Activities Adapter
    public class ActivitiesAdapter extends RecyclerView.Adapter implements
        AsyncAssetExtractor.IAssetExtractorListener {

        /**
         * Extracts assets for mActivitiesList and calls back on this adapter once per item.
         */
        public AsyncAssetExtractor mExtractor;

        /**
         * One row of the more page, with its label, icon, icon circle and the check mark that
         * shows membership.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout mRowLayout;
            public TextView mTextView;
            public ImageView mImageView;
            public ImageView mCheckView;
            public ImageView mIconCircleView;

            public ViewHolder(View itemView) {
                super(itemView);
                mRowLayout = itemView.findViewById(R.id.activities_row_Layout);
                mTextView = itemView.findViewById(androidx.media.R.id.title);
                mImageView = itemView.findViewById(androidx.media.R.id.icon);
                mCheckView = itemView.findViewById(R.id.check);
                mIconCircleView = itemView.findViewById(R.id.icon_circle);
            }
        }

        public ActivitiesAdapter() {
            mExtractor = new AsyncAssetExtractor(getApplicationContext(), this);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent);
        }

        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.toolbox_activities_row, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            // The holder is also stored as the view's tag.
            view.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((ViewHolder) holder, position);
        }

        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ShelfWorkspaceItemInfo item = mActivitiesList.get(position);
            // A new listener per bind captures this item and holder, so a tap always acts on the
            // row as last bound.
            holder.mRowLayout.setOnClickListener(new ItemClick(item, holder));
            Drawable pDrawable = Utilities.getAppIconDrawable(item, mPackageManager);
            if (pDrawable instanceof AdaptiveIconDrawable) {
                ToolBoxActivity context = ToolBoxActivity.this;
                AdaptiveIconDrawable drawable = (AdaptiveIconDrawable) pDrawable;
                RoundedBitmapDrawable rh = Utilities.changeToCircularDrawable(context,
                        drawable.getForeground());
                holder.mImageView.setImageDrawable(rh);
                // An adaptive icon without a background gets the default background color behind
                // its foreground.
                if (drawable.getBackground() == null) {
                    holder.mIconCircleView.setBackground(getDrawable(R.color.toolbox_icon_default_background));
                } else {
                    rh = Utilities.changeToCircularDrawable(ToolBoxActivity.this,
                            drawable.getBackground());
                    holder.mIconCircleView.setBackground(rh);
                }
            } else {
                holder.mIconCircleView.setBackgroundColor(getColor(R.color.toolbox_icon_circle_background));
                holder.mImageView.setImageDrawable(pDrawable);
            }
            holder.mTextView.setText(item.title);
            holder.mImageView.setContentDescription(item.title);
            ImageView mCheck = holder.mCheckView;
            boolean isInToolBoxList = false;
            // The check mark shows membership by component name and matching user; non-members get
            // GONE.
            for (ShelfWorkspaceItemInfo toolBoxItem : mToolBoxList) {
                if (item.isComponentNameEqual(toolBoxItem)) {
                    if (item.user.equals(toolBoxItem.user)) {
                        isInToolBoxList = true;
                        break;
                    }
                }
            }
            mCheck.setVisibility(isInToolBoxList ? View.VISIBLE : View.GONE);
        }

        public class ItemClick implements View.OnClickListener{

            public ShelfWorkspaceItemInfo mItem;
            public ViewHolder mHolder;

            public ItemClick(ShelfWorkspaceItemInfo item, ViewHolder holder) {
                mItem = item;
                mHolder = holder;
            }

            @Override
            public void onClick(View view) {
                boolean isInToolBox = false;
                // The row toggles membership: a member is removed by its isEqual index, and a
                // non-member is added if there is room and the package is installed.
                if (indexOfToolBox(mItem) != -1) {
                    isInToolBox = true;
                }
                if (isInToolBox) {
                    mToolBoxList.remove(indexOfToolBox(mItem));
                    itemsChanged();
                    // A removed row is marked INVISIBLE rather than GONE, which is the state
                    // discardChanges uses to tell that this row was taken out.
                    mHolder.mCheckView.setVisibility(View.INVISIBLE);
                    more_page_appbar.setSubtitle(getResources().getQuantityString(
                            R.plurals.toolbox_selected_apps, mToolBoxList.size(),
                            mToolBoxList.size()));
                    // Every toggle is logged with its holder so that discard can flip the same
                    // check mark back.
                    HashMap<ShelfWorkspaceItemInfo, ViewHolder> value = new HashMap<>();
                    value.put(mItem, mHolder);
                    mChangedApps.add(value);
                } else {
                    final Context packageContext = getApplicationContext();
                    // With 8 items already chosen only a toast is shown, and nothing is logged as
                    // changed.
                    if (mToolBoxList.size() >= 8) {
                        Toast.makeText(packageContext,
                                R.string.toolbox_max_items_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        // The installed check uses the current user, so a package that was removed
                        // since the scan is only logged.
                        boolean isInstalled = Utilities.isValidPackage(packageContext,
                                mItem.getComponent().getPackageName(),
                                android.os.Process.myUserHandle());
                        if (isInstalled) {
                            mToolBoxList.add(mItem);
                            itemsChanged();
                            mHolder.mCheckView.setVisibility(View.VISIBLE);
                            more_page_appbar.setSubtitle(getResources().getQuantityString(
                                    R.plurals.toolbox_selected_apps,
                                    mToolBoxList.size(), mToolBoxList.size()));
                            HashMap<ShelfWorkspaceItemInfo, ViewHolder> value = new HashMap<>();
                            value.put(mItem, mHolder);
                            mChangedApps.add(value);
                        } else {
                            Log.w(TAG, "updateToolboxList: Package not valid: "
                                    + mItem.getComponent().getPackageName());
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mActivitiesList.size();
        }

        public void extractorActivitiesAsset() {
            // Starts extraction for the current list; it runs after each refill in onResume.
            mExtractor.load(mActivitiesList);
        }

        @UiThread
        @Override
        public void onAssetExtracted(ShelfWorkspaceItemInfo item) {
            if (item == null) {
                Log.w(TAG, "ActivitiesAdapter, onAssetExtracted: itemInfo is null.");
                return;
            }
            // The list may have been refilled since extraction started; an item that is no longer
            // there gives -1 and is only logged.
            int position = mActivitiesList.indexOf(item);
            if (position < 0 || position >= getItemCount()) {
                Log.w(TAG, "ActivitiesAdapter, onAssetExtracted: position is incorrect, "
                        + position);
                return;
            }
            notifyItemChanged(position);
        }

        @Override
        public void onAllAssetExtracted() {

        }

        public void destroy() {
            // Once the listener is cleared, the extractor has no adapter to call back.
            mExtractor.mListener = null;
        }
    }// End Activities Adapter
}
