package com.ixlalor.opshelf;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Parcel;

/**
 * A widget provider with its size in grid cells. Cells follow the platform's widget sizing rule:
 * n cells hold (70 * n - 30) dp.
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {
    public int spanX;
    public int spanY;
    public int minSpanX;
    public int minSpanY;

    public LauncherAppWidgetProviderInfo(Parcel in) {
        super(in);
    }

    public static LauncherAppWidgetProviderInfo fromProviderInfo(Context context,
            AppWidgetProviderInfo info) {
        if (info instanceof LauncherAppWidgetProviderInfo) {
            return (LauncherAppWidgetProviderInfo) info;
        }
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LauncherAppWidgetProviderInfo launcherInfo = new LauncherAppWidgetProviderInfo(parcel);
        parcel.recycle();
        launcherInfo.initSpans(context);
        return launcherInfo;
    }

    private void initSpans(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        spanX = Math.max(1, cells(minWidth, density));
        spanY = Math.max(1, cells(minHeight, density));
        // A widget that cannot be resized smaller keeps its default span as the minimum.
        minSpanX = (resizeMode & RESIZE_HORIZONTAL) != 0 && minResizeWidth > 0
                ? Math.max(1, Math.min(spanX, cells(minResizeWidth, density))) : spanX;
        minSpanY = (resizeMode & RESIZE_VERTICAL) != 0 && minResizeHeight > 0
                ? Math.max(1, Math.min(spanY, cells(minResizeHeight, density))) : spanY;
    }

    private static int cells(int sizePx, float density) {
        float dp = sizePx / density;
        return (int) Math.ceil((dp + 30) / 70f);
    }
}
