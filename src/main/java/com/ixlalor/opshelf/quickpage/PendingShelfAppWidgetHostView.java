package com.ixlalor.opshelf.quickpage;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.model.WidgetsModel;
import com.ixlalor.opshelf.quickpage.data.WidgetPanel;

/**
 * Placeholder of a widget card whose widget cannot be shown yet: its app is still being installed,
 * the restored widget still has to be set up, or the device runs in safe mode.
 */
public class PendingShelfAppWidgetHostView extends AppWidgetHostView {

    public final ComponentName mComponent;

    public final boolean mDisabledForSafeMode;

    public final int mInstallProgress;

    public final WidgetPanel mPanel;

    public PendingShelfAppWidgetHostView(Context context, ComponentName component,
            boolean disabledForSafeMode, int installProgress, WidgetPanel panel) {
        super(context);
        mComponent = component;
        mDisabledForSafeMode = disabledForSafeMode;
        mInstallProgress = installProgress;
        mPanel = panel;
    }

    /**
     * The widget's app is installed (restore flag 2, provider not ready, is clear), so a click can
     * set the widget up rather than wait for the install.
     */
    public boolean isReadyForClickSetup() {
        return !mDisabledForSafeMode && !mPanel.hasRestoreFlag(2);
    }

    /**
     * Shown by {@code updateAppWidget(null)}: the app's label with what the card waits for.
     */
    @Override
    protected View getDefaultView() {
        Context context = getContext();
        // not installed yet: the package name
        CharSequence label = mComponent == null ? "" : WidgetsModel.loadLabel(context, mComponent.getPackageName());
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        if (mDisabledForSafeMode) {
            text.setText(R.string.safemode_shortcut_error);
        } else if (isReadyForClickSetup()) {
            text.setText(context.getString(R.string.pending_widget_setup, label));
        } else {
            text.setText(context.getString(R.string.pending_widget_installing, label,
                    Math.max(mInstallProgress, 0)));
        }
        return text;
    }
}
