/*
 * Settings screen that places a WidgetItemPicker inside the preference list container. When a
 * widget cell is clicked, its component goes to a QuickPage.PickerCallback built from the
 * application's QuickPage. A true result finishes the host activity; otherwise this screen's
 * activity becomes the application's top activity. mApplication is set in onCreateView and
 * mCallback in onViewCreated, so clicks depend on both having run.
 */
package com.ixlalor.opshelf.quickpage.view.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlalor.opshelf.PendingAddItemInfo;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.quickpage.QuickPage;
import com.ixlalor.opshelf.quickpage.WidgetItemPicker;
import com.ixlalor.opshelf.quickpage.widget.WidgetCell;

public class WidgetsFragment extends BaseSettingsFragment
        implements WidgetItemPicker.OnWidgetCellClickListener {
    public ShelfApplication mApplication;
    public QuickPage.PickerCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The super call builds the preference list layout, and the picker is added only when a
        // view came back.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mApplication = (ShelfApplication) getActivity().getApplication();
        if (view != null) {
            FrameLayout frameLayout = view.findViewById(android.R.id.list_container);
            WidgetItemPicker widgetPicker = (WidgetItemPicker) inflater.inflate(
                    R.layout.widgets_picker, frameLayout, false);
            widgetPicker.setCallback(this);
            frameLayout.addView(widgetPicker);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mApplication != null) {
            // When the application is missing, mCallback stays null.
            mCallback = new QuickPage.PickerCallback(mApplication.getQuickPage());
        } else {
            Log.e("WidgetsFragment", "launcher instance is invalid on WidgetFragment view " +
                    "created");
        }
    }

    @Override
    public void onWidgetCellClick(WidgetCell widgetCell) {
        // The cell's tag is expected to be the PendingAddItemInfo describing the widget.
        PendingAddItemInfo info = (PendingAddItemInfo) widgetCell.getTag();
        if (mCallback.onWidgetPicked(info.componentName, false, -1)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            // On a false result the host activity stays open and is recorded as the application's
            // top activity.
            mApplication.setTopActivity(mAttachedActivity);
        }
    }

    @Override
    public String getFragmentTag() {
        // Fixed tag reported to the activity through onFragmentStop.
        return "WidgetsFragment";
    }
}
