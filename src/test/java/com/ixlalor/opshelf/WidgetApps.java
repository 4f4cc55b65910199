/*
 * Registers fake widget-offering apps with Robolectric's package manager and widget service, so
 * the quick page finds them as if they were installed. install builds one ApplicationInfo and
 * shares it with the widget receiver, the optional configure activity and the PackageInfo. It
 * installs that package first, then adds an AppWidgetProviderInfo that reuses the same receiver.
 * The provider goes into both the plain provider list and the current user's profile list.
 * installClock and installTodo are fixed presets, and the component constants let tests compare
 * what was bound or started.
 */
package com.ixlalor.opshelf;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.util.TypedValue;

import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Apps that offer app widgets, installed as the phone's package manager and widget service
 * (Robolectric's ShadowAppWidgetManager) have them: the app, its widget receiver and the provider
 * with label, preview, size and, where it has one, its configure activity.
 */
final class WidgetApps {
    static final ComponentName CLOCK = new ComponentName("org.example.clock", "org.example.clock.ClockWidget");
    static final ComponentName TODO = new ComponentName("org.example.todo", "org.example.todo.TodoWidget");
    static final ComponentName TODO_SETUP = new ComponentName("org.example.todo", "org.example.todo.SetupActivity");

    private WidgetApps() {
    }

    /** A clock widget, 2 x 2 cells, no setup. */
    static AppWidgetProviderInfo installClock() {
        // 110 dp square with a null configure, so the package gets no activities array and picking
        // it adds the card without a setup step.
        return install(CLOCK, "Clock", "World clock", null, 110, 110);
    }

    /** A to-do list widget whose app asks which list to show (configure activity). */
    static AppWidgetProviderInfo installTodo() {
        return install(TODO, "Todo", "Todo list", TODO_SETUP, 250, 110);
    }

    /**
     * Sizes are in dp and are converted to pixels with the test display's density. Passing null
     * for configure leaves both pkg.activities and info.configure null.
     */
    static AppWidgetProviderInfo install(ComponentName provider, String appLabel, String label,
            ComponentName configure, int widthDp, int heightDp) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = provider.getPackageName();
        app.nonLocalizedLabel = appLabel;
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = app.packageName;
        receiver.name = provider.getClassName();
        receiver.nonLocalizedLabel = label;
        receiver.applicationInfo = app;
        receiver.exported = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = app.packageName;
        pkg.applicationInfo = app;
        pkg.receivers = new ActivityInfo[]{receiver};
        if (configure != null) {
            ActivityInfo setup = new ActivityInfo();
            setup.packageName = app.packageName;
            setup.name = configure.getClassName();
            setup.applicationInfo = app;
            setup.exported = true;
            pkg.activities = new ActivityInfo[]{setup};
        }
        // The package is installed before the provider is registered, so the receiver and app
        // labels resolve through the package manager once the provider is listed.
        shadowOf(Phone.app().getPackageManager()).installPackage(pkg);

        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        // providerInfo is the receiver installed above, so the provider's label is that receiver's
        // nonLocalizedLabel, such as "World clock".
        info.providerInfo = receiver;
        info.minWidth = px(widthDp);
        info.minHeight = px(heightDp);
        info.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
        // A framework drawable always resolves, which lets tests assert that a picker cell shows a
        // non-null preview.
        info.previewImage = android.R.drawable.ic_menu_today;
        info.configure = configure;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Phone.app()));
        widgets.addInstalledProvider(info);
        // Registered for the current user's handle too, so a lookup by profile finds the same
        // provider as the plain list.
        widgets.addInstalledProvidersForProfile(Process.myUserHandle(), info);
        return info;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates; at density 2.0, 110
     * dp becomes 220 px.
     */
    private static int px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Phone.app().getResources().getDisplayMetrics());
    }
}
