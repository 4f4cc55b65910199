/*
 * Turns stored toolbox entries into launchable ShelfWorkspaceItemInfo objects and writes them back
 * to the default SharedPreferences. getToolBoxPackageItems reads a JSON array of package names,
 * while parseToolItems reads a JSON array of GridItemBean records. Both turn each entry into an
 * intent, resolve its user from a serial number, filter out missing packages and stop at eight
 * results. saveToolBoxItems goes the other way: it reduces items to their package names and stores
 * them through saveToolBoxPackageToPreference. The static flag sPerformToolBoxRestore is shared by
 * both loaders, so whichever runs first in the process applies the restore rules, and later calls
 * use the other filter.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.compat.UserManagerCompat;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.shortcuts.DeepShortcutManager;
import com.ixlalor.opshelf.shortcuts.ShortcutKey;
import com.ixlalor.opshelf.util.ComponentKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GridItemProvider {
    private static final String TAG = "GridItemProvider";

    /**
     * Starts true and is set false at the end of either loader. While it is true, a missing
     * package is reset to status 0, kept, or dropped according to its status bit 8 and the
     * special-case check. After that, only missing, non-special items with status 0 are dropped.
     */
    public static boolean sPerformToolBoxRestore = true;

    public interface OnPackageUpdateListener {
    }

    /**
     * Static, so all callers in the process share one set; as a HashSet it holds each listener at
     * most once.
     */
    public static HashSet<OnPackageUpdateListener> sCallBacks =
            new HashSet<OnPackageUpdateListener>();

    @Keep
    public static class MyIntent {
        @SerializedName("mComponent")
        public MyComponent mComponent;

        @NonNull
        @Override
        public String toString() {
            return GridItemBean.class.getSimpleName() + ": component=" + mComponent;
        }
    }

    /**
     * The package and class names that parseToolItems passes to new ComponentName(mPackage,
     * mClass).
     */
    @Keep
    public static class MyComponent {
        @SerializedName("mClass")
        public String mClass = null;

        @SerializedName("mPackage")
        public String mPackage = null;

        @NonNull
        @Override
        public String toString() {
            return GridItemBean.class.getSimpleName()
                    + ": className=" + mClass
                    + " : packageName= " + mPackage;
        }
    }

    /**
     * One stored toolbox entry. The JSON keys are crossed: the Intent field is written under
     * "myintent", and the component-only MyIntent is written under "intent". serialNumber names
     * the user profile through UserManagerCompat, and restored is copied into the item status when
     * it is loaded.
     */
    public static class GridItemBean {
        public int itemType = 0;

        @SerializedName("myintent")
        public Intent intent = null;

        @SerializedName("intent")
        public MyIntent myIntent = null;

        public long serialNumber = 0;
        public String shortcutId = null;
        public int restored = 0;
        public int id = 0;

        public GridItemBean() {
        }

        @NonNull
        @Override
        public String toString() {
            return GridItemBean.class.getSimpleName()
                    + ": itemType=" + itemType
                    + ", intent=" + intent
                    + ", serialNumber= " + serialNumber
                    + ", shortcutId= " + shortcutId
                    + ", restored= " + restored
                    + ", id= " + id;
        }
    }

    /**
     * Reads the JSON string array stored under key, for example ["com.a","com.b"]. Each package is
     * turned into a launcher intent for the current user, and the entries are then filtered in
     * array order into at most eight items.
     */
    public static CopyOnWriteArrayList<ShelfWorkspaceItemInfo> getToolBoxPackageItems(
            @NonNull final Context context,
            @NonNull final String key) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives null here. Gson returns null for null input, which the check below
        // turns into an empty list.
        String json = mPrefs.getString(key, null);
        ArrayList<String> list = new Gson().fromJson(json,
                new TypeToken<ArrayList<String>>() {
                }.getType());

        if (list == null) {
            Log.w(TAG, "getToolBoxPackageItems: no data.");
            return new CopyOnWriteArrayList<>();
        }

        Log.d(TAG, "getToolBoxPackageItems:" + list.size());

        final ArrayList<GridItemBean> beanList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        GridItemBean bean;
        for (String packageName : list) {
            // Packages with no launcher activity, including ones that are not installed, are
            // dropped at this point, before any user or restore checks.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                continue;
            }

            // Builds a fresh MAIN/LAUNCHER intent that names only the resolved activity, so
            // nothing else from the package manager's intent is carried over.
            ComponentName componentName = new ComponentName(packageName, intent.getComponent().getClassName());
            intent = new Intent(Intent.ACTION_MAIN)
                    .setComponent(componentName)
                    .setPackage(packageName)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            bean = new GridItemBean();
            // Every entry built here belongs to the calling process's user and is a plain item of
            // type 0.
            bean.serialNumber = UserManagerCompat.getInstance(context)
                            .getSerialNumberForUser(Process.myUserHandle());
            bean.intent = intent;
            bean.itemType = 0;

            beanList.add(bean);
        }
        Log.d(TAG, "getToolBoxPackageItems:" + beanList.toString());

        final CopyOnWriteArrayList<ShelfWorkspaceItemInfo> infos = new CopyOnWriteArrayList<>();
        // Only accepted items count toward the cap. For example, ten packages with two dropped
        // still fill all eight slots, and any later entries are never examined.
        for (int i = 0; i < beanList.size() && infos.size() < 8; i++) {
            GridItemBean item = beanList.get(i);
            if (null == item) {
                continue;
            }

            UserManagerCompat manager = UserManagerCompat.getInstance(context);
            // Maps the stored serial number back to a profile. A null result means the profile is
            // no longer known, so the entry is skipped.
            UserHandle user = manager.getUserForSerialNumber(item.serialNumber);
            if (user == null) {
                Log.w(TAG, "user invalid for bean " + item.toString());
                continue;
            }

            // Runs before any component is read from the intent, so every check below sees the
            // migrated component.
            Utilities.migrateComponent(context, item.intent, user);

            ShelfWorkspaceItemInfo itemInfo;
            // Item type 6 is a deep shortcut
            if (item.itemType == 6) {
                // The id is stored on the bean's own intent so that the matching loop below can
                // read it back with getStringExtra.
                item.intent.putExtra("shortcut_id", item.shortcutId);
                item.intent.putExtra("profile", item.serialNumber);

                ShortcutKey shortcutKey;
                DeepShortcutManager deepShortcutManager = DeepShortcutManager.getInstance(context);
                List<ShortcutInfo> infoList = deepShortcutManager.queryForAllShortcuts(user);
                ShortcutInfo shortcutInfo = null;
                boolean compareResult;
                // Matching runs only if the last shortcut query succeeded. The key uses the
                // intent's package, or the component's package if the intent has none, and the
                // first shortcut whose key is equal wins.
                if (deepShortcutManager.mWasLastCallSuccess) {
                    for (ShortcutInfo info : infoList) {
                        ComponentKey componentKey = ShortcutKey.fromInfo(info);
                        String shortcutId = null;
                        if (item.intent != null) {
                            shortcutId = item.intent.getStringExtra("shortcut_id");
                            if (item.intent.getPackage() != null) {
                                shortcutKey = new ShortcutKey(
                                        item.intent.getPackage(), user, shortcutId);
                            } else if (item.intent.getComponent() != null) {
                                shortcutKey = new ShortcutKey(
                                        item.intent.getComponent().getPackageName(), user, shortcutId);
                            } else {
                                shortcutKey = null;
                            }
                        } else {
                            shortcutKey = null;
                        }

                        compareResult = componentKey.equals(shortcutKey);
                        if (compareResult) {
                            shortcutInfo = info;
                            break;
                        }
                    }
                }

                // Fallback for the case where no published shortcut matches but the package is a
                // default special case. A ShortcutInfo is built from a custom drawable and a
                // label, and it is created only when both are non-null.
                if (shortcutInfo == null
                        && Utilities.isDefaultSpecialCasesByPkgName(item.intent.getPackage())) {
                    item.intent.putExtra(
                            "customize_package", item.intent.getPackage());
                    Drawable drawable = Utilities.getCustomizeDrawable(
                            context, item.shortcutId, item.intent.getComponent());
                    // A null drawable gives a null icon, which by itself prevents the fallback
                    // ShortcutInfo from being built.
                    final Bitmap customizeIcon =
                            (drawable != null) ? ((BitmapDrawable) drawable).getBitmap() : null;
                    String customizeLabel = null;
                    ComponentName componentName = item.intent.getComponent();
                    String shortcutId = item.shortcutId;
                    Resources res = context.getResources();
                    // Each branch pairs a package, an activity class and a shortcut id with one
                    // label string resource. A component or id that matches no branch leaves the
                    // label null.
                    if (GeneratedOutlineSupport.isSameComponent("com.eg.android.AlipayGphone",
                            "com.eg.android.AlipayGphone.AlipayLogin", componentName)
                            && "1002".equals(shortcutId)) {
                        customizeLabel = res.getString(R.string.shortcut_alipay_collection);
                    } else if (GeneratedOutlineSupport.isSameComponent("com.eg.android.AlipayGphone",
                            "com.eg.android.AlipayGphone.AlipayLogin", componentName)
                            && "1001".equals(shortcutId)) {
                        customizeLabel = res.getString(R.string.shortcut_alipay_scan);
                    } else if (GeneratedOutlineSupport.isSameComponent("com.tencent.mm",
                            "com.tencent.mm.plugin.scanner.ui.BaseScanUI", componentName)
                            && "wechat_scan".equals(shortcutId)) {
                        customizeLabel = res.getString(R.string.shortcut_wechat_scan);
                    } else if (GeneratedOutlineSupport.isSameComponent("com.tencent.mm",
                            "com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI", componentName)
                            && "wechat_pay".equals(shortcutId)) {
                        customizeLabel = res.getString(R.string.shortcut_wechat_pay);
                    } else if (GeneratedOutlineSupport.isSameComponent("com.tencent.mm",
                            "com.tencent.mm.*", componentName)
                            && "wechat_transit".equals(shortcutId)) {
                        customizeLabel = res.getString(R.string.shortcut_wechat_transit);
                    }
                    if (null != customizeIcon && null != customizeLabel) {
                        shortcutInfo = new ShortcutInfo.Builder(context, item.shortcutId)
                                .setIntent(item.intent)
                                .setActivity(item.intent.getComponent())
                                .setIcon(Icon.createWithBitmap(customizeIcon))
                                .setShortLabel(customizeLabel)
                                .build();
                    }
                }

                // A deep shortcut that matches neither a published shortcut nor the fallback table
                // is logged and left out of the result.
                if (null == shortcutInfo) {
                    GeneratedOutlineSupport.appendAndLogWarning(
                            new StringBuilder("getToolBoxPackageItems: deepShortcut doesn't exist.  intent= ")
                                    .append(item.intent).append(", shortcutId= "),
                            item.shortcutId, TAG);
                    continue;
                }

                // The id and profile serial are put again on the new item's intent, so the
                // returned item carries them no matter what the constructor took from the
                // ShortcutInfo.
                itemInfo = new ShelfWorkspaceItemInfo(shortcutInfo, context);
                itemInfo.intent.putExtra("shortcut_id", item.shortcutId);
                itemInfo.intent.putExtra("profile", item.serialNumber);
            } else {
                // Plain items take their status from the bean's restored value.
                itemInfo = new ShelfWorkspaceItemInfo(item.intent);
                itemInfo.status = item.restored;
            }
            Log.d(TAG, "getToolBoxPackageItems: bean= " + item + ", info= " + itemInfo);
            itemInfo.user = user;
            itemInfo.itemType = item.itemType;

            // The package check below needs a component, taken from getComponent and falling back
            // to getTargetComponent. An item with neither is dropped without logging.
            ComponentName componentName = itemInfo.getComponent();
            if (null == componentName) {
                componentName = itemInfo.getTargetComponent();
                if (null == componentName) {
                    continue;
                }
            }
            String packageName = componentName.getPackageName();

            boolean isInstalledOrPending = Utilities.isValidPackage(
                    context, packageName, itemInfo.user);
            // Restore pass, with three examples. Package installed: status becomes 0. Package
            // missing with status 8: kept unchanged. Package missing with status 0 and not a
            // special case: dropped.
            if (sPerformToolBoxRestore) {
                if (isInstalledOrPending) {
                    itemInfo.status = 0;
                } else {
                    // Status flag 8 marks a restore that has already started
                    if ((itemInfo.status & 8) != 0) {
                        Log.d(TAG, "getToolBoxPackageItems: Restore has started once: " + componentName);
                    } else if (Utilities.isDefaultSpecialCases(itemInfo)) {
                        Log.d(TAG, "getToolBoxPackageItems: item not instslled BUT in DefaultSpecialCases : " + componentName);
                        itemInfo.status = 0;
                    } else {
                        Log.w(TAG, "getToolBoxPackageItems: Unrestored package removed: " + componentName);
                        continue;
                    }
                }
            } else {
                // After the restore pass, a missing package survives if it is a special case or
                // has any non-zero status. Only missing, non-special items with status 0 are
                // dropped.
                if (!isInstalledOrPending
                        && !Utilities.isDefaultSpecialCases(itemInfo)
                        && itemInfo.status == 0) {
                    Log.w(TAG, "getToolBoxPackageItems: component name: "
                            + componentName + " was not found, info.user= " + itemInfo.user);
                    continue;
                }
            }

            // Items with no title get the app name of their component's package.
            itemInfo.title = TextUtils.isEmpty(itemInfo.title)
                    ? Utilities.getAppName(packageManager, componentName.getPackageName()) : itemInfo.title;
            infos.add(itemInfo);
        }

        // Cleared after the loop even when the result is empty. Any later call of either loader
        // therefore skips the restore rules.
        sPerformToolBoxRestore = false;

        return infos;
    }

    /**
     * Like getToolBoxPackageItems, but it takes a JSON array of full GridItemBean objects instead
     * of package names, and it drops deep shortcuts instead of resolving them. It has the same cap
     * of eight and the same user and package filters.
     */
    public static CopyOnWriteArrayList<ShelfWorkspaceItemInfo>
            parseToolItems(@NonNull Context context, @Nullable String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            Log.w(TAG, "getToolBoxItems: no data.");
            return new CopyOnWriteArrayList<>();
        }

        Log.d(TAG, "getToolBoxItems: jsonStr= " + jsonString);
        // The result is null when the JSON is the literal null, in which case an empty list is
        // returned.
        GridItemBean[] grids = new Gson().fromJson(jsonString, GridItemBean[].class);
        if (grids == null) {
            Log.w(TAG, "getToolBoxItems: fromJson fail, list is null.");
            return new CopyOnWriteArrayList<>();
        }

        final ArrayList<GridItemBean> beanList = new ArrayList<>();
        for (GridItemBean grid : grids) {
            beanList.add(grid);
        }

        final CopyOnWriteArrayList<ShelfWorkspaceItemInfo> infos = new CopyOnWriteArrayList<>();
        final PackageManager packageManager = context.getPackageManager();
        for (int i = 0; i < beanList.size() && infos.size() < 8; i++) {
            GridItemBean item = beanList.get(i);
            if (null == item) {
                continue;
            }

            UserManagerCompat manager = UserManagerCompat.getInstance(context);
            UserHandle user = manager.getUserForSerialNumber(item.serialNumber);
            if (user == null) {
                Log.w(TAG, "user invalid for bean " + item.toString());
                continue;
            }

            // A bean read only with the component-only "intent" key gets a bare Intent that names
            // its component, with no action, category or flags.
            if (item.intent == null) {
                Intent intent = new Intent();
                MyComponent myComponent = item.myIntent.mComponent;
                ComponentName componentName = new ComponentName(
                        myComponent.mPackage, myComponent.mClass);
                intent.setComponent(componentName);
                item.intent = intent;
            }

            Utilities.migrateComponent(context, item.intent, user);

            ShelfWorkspaceItemInfo itemInfo;
            // Deep shortcuts (item type 6) are skipped here
            if (item.itemType == 6) {
                continue;
            } else {
                itemInfo = new ShelfWorkspaceItemInfo(item.intent);
                itemInfo.status = item.restored;
            }
            Log.d(TAG, "getToolBoxItems: bean= " + item + ", info= " + itemInfo);
            itemInfo.user = user;
            itemInfo.itemType = item.itemType;

            ComponentName componentName = itemInfo.getComponent();
            if (null == componentName) {
                componentName = itemInfo.getTargetComponent();
                if (null == componentName) {
                    continue;
                }
            }
            String packageName = componentName.getPackageName();

            boolean isInstalledOrPending = Utilities.isValidPackage(
                    context, packageName, itemInfo.user);
            // Same filter as in getToolBoxPackageItems and the same static flag, so whichever
            // loader runs first performs the restore pass for both.
            if (sPerformToolBoxRestore) {
                if (isInstalledOrPending) {
                    itemInfo.status = 0;
                } else {
                    if ((itemInfo.status & 8) != 0) {
                        Log.d(TAG, "getToolBoxItems: Restore has started once: " + componentName);
                    } else if (Utilities.isDefaultSpecialCases(itemInfo)) {
                        Log.d(TAG, "getToolBoxItems: item not instslled BUT in DefaultSpecialCases : " + componentName);
                        itemInfo.status = 0;
                    } else {
                        Log.w(TAG, "getToolBoxItems: Unrestored package removed: " + componentName);
                        continue;
                    }
                }
            } else {
                if (!isInstalledOrPending
                        && !Utilities.isDefaultSpecialCases(itemInfo)
                        && itemInfo.status == 0) {
                    Log.w(TAG, "getToolBoxItems: component name: "
                            + componentName + " was not found, info.user= " + itemInfo.user);
                    continue;
                }
            }

            itemInfo.title = TextUtils.isEmpty(itemInfo.title)
                    ? Utilities.getAppName(packageManager, componentName.getPackageName()) : itemInfo.title;
            infos.add(itemInfo);
        }

        sPerformToolBoxRestore = false;

        return infos;
    }

    /**
     * Save the package names of the items into SharedPreferences.
     */
    public static void saveToolBoxItems(@NonNull Context context,
                                        @Nullable CopyOnWriteArrayList<ShelfWorkspaceItemInfo> infos) {
        // A null list returns early and leaves the stored preference unchanged. An empty list goes
        // on and stores an empty array.
        if (null == infos) {
            Log.w(TAG, "saveToolBoxItems: ShelfWorkspaceItemInfo list is null.");
            return;
        }

        final ArrayList<GridItemBean> beanList = new ArrayList<>();
        final ArrayList<String> packageList = new ArrayList<>();
        Intent intent;
        GridItemBean bean;
        String packageName;
        // Each non-null item that has a component adds its package name, in list order. Duplicates
        // are kept, and skipped items leave no gap.
        for (ShelfWorkspaceItemInfo info : infos) {
            if (info == null) {
                Log.w(TAG, "saveToolBoxItems: info is null.");
                continue;
            }

            ComponentName componentName = info.getComponent();
            if (null == componentName) {
                componentName = info.getTargetComponent();
                if (null == componentName) {
                    Log.w(TAG, "saveToolBoxItems: componentName is null.");
                    continue;
                }
            }

            // Only packageList reaches SharedPreferences below. The bean collects the launcher
            // intent, type, user serial and status in memory.
            bean = new GridItemBean();

            intent = new Intent(Intent.ACTION_MAIN)
                    .setComponent(componentName)
                    .setPackage(componentName.getPackageName())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Only type 0 items get the LAUNCHER category.
            if (info.itemType == 0) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            bean.serialNumber =
                    UserManagerCompat.getInstance(context).getSerialNumberForUser(info.user);
            bean.intent = intent;
            bean.itemType = info.itemType;
            bean.restored = info.status;

            beanList.add(bean);

            packageName = componentName.getPackageName();
            packageList.add(packageName);
        }

        // The two loaded flags are set only when at least one package was saved. The list itself
        // is written in every non-null case, so saving no usable items replaces the old value with
        // "[]".
        if (packageList.size() > 0) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS", true);
            editor.putBoolean("HAS_LOADED_TOOLBOX_DEFAULT_ITEMS_AFTER_OP8", true);
            editor.apply();
        }
        // Writes under "toolbox_package_items", which is the key a caller must pass to
        // getToolBoxPackageItems to read these packages back.
        saveToolBoxPackageToPreference(context, "toolbox_package_items", packageList);
    }

    /**
     * Serializes the list as a JSON string array under the given key. apply() writes the change to
     * disk asynchronously, and a null list returns without touching the stored value.
     */
    public static void saveToolBoxPackageToPreference(
            @NonNull Context context, String preference,
            @Nullable ArrayList<String> toolboxPackageList) {
        if (null == toolboxPackageList) {
            Log.w(TAG, "saveToolBoxPakageToPreference: toolboxPackageList list is null.");
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(toolboxPackageList);
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(preference, json);
        editor.apply();

        Log.d(TAG, "saveToolBoxPakageToPreference: toolboxPackageList= " + toolboxPackageList.toString());
    }
}
