/*
 * A layout that lists the available widgets and reports taps on widget cells. While attached it
 * listens for widget provider and popup data changes and asks ShelfModel to load widgets. The
 * loader delivers rows through bindWidgets, which moves to the main thread and feeds the adapter.
 * A provider change asks the application to refresh and rebind the widgets. The tap listener is
 * held weakly and set through setCallback.
 */
package com.ixlalor.opshelf.quickpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlalor.opshelf.LauncherAppWidgetHost;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.database.LoaderTask;
import com.ixlalor.opshelf.database.ShelfModel;
import com.ixlalor.opshelf.popup.PopupDataProvider;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.widget.WidgetCell;
import com.ixlalor.opshelf.quickpage.widget.WidgetListRowEntry;
import com.ixlalor.opshelf.quickpage.widget.WidgetsListAdapter;
import com.ixlalor.opshelf.quickpage.widget.WidgetsRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类加载新增Widget页中的列表，并绑定Widget
 */
public class WidgetItemPicker extends RelativeLayout implements View.OnClickListener,
        LauncherAppWidgetHost.ProviderChangedListener, PopupDataProvider.PopupDataChangeListener, LoaderTask.LoaderCallbacks {

    public static final String TAG = WidgetItemPicker.class.getSimpleName();

    /**
     * Weak, so the picker does not keep the listener alive; once the listener is collected, taps
     * are only logged.
     */
    public WeakReference<OnWidgetCellClickListener> mCallbackRef;

    public ShelfApplication mApplication;

    /**
     * Created in the constructor with no rows, and attached to the RecyclerView in
     * onFinishInflate.
     */
    public WidgetsListAdapter mWidgetAdapter;

    public WidgetItemPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetItemPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Throws ClassCastException if the application context is not a ShelfApplication.
        mApplication = (ShelfApplication) context.getApplicationContext();
        List<WidgetListRowEntry> widgetList = new ArrayList<>();
        // 初始化适配器
        mWidgetAdapter = new WidgetsListAdapter(context, LayoutInflater.from(context), mApplication.getWidgetCache(), this, null);
    }

    /**
     * No-op: this view only uses the widget results of the loader.
     */
    @Override
    public void bindShelfContent(List<QuickPageItem> items) {
        // do nothing
    }

    /**
     * No-op for the same reason as bindShelfContent.
     */
    @Override
    public void bindShelf() {
        // do nothing
    }

    /**
     * LoaderCallbacks 的回调接口
     * 用于绑定并加载Widget 到Widget 新增页
     */
    @Override
    public void bindWidgets(ArrayList<WidgetListRowEntry> widgets) {
        // 切换到主线程加载列表
        new Handler(Looper.getMainLooper()).post(() -> loadWidgetList(widgets));
    }

    /**
     * 绑定Widget对象
     */
    public final void loadWidgetList(ArrayList<WidgetListRowEntry> widgets) {
        // Null leaves the rows already shown unchanged.
        if (widgets == null) {
            Log.i(TAG, "widgets model is not ready yet for loading widget list");
            return;
        }

        // 绑定Widget列表项
        mWidgetAdapter.setWidgets(widgets);
        // Recycleview 通知列表项需要更新（加载）
        mWidgetAdapter.notifyDataSetChanged();
    }


    /**
     * Widget provider 发生变化时，刷新并重新绑定Widget
     */
    @Override
    public void notifyWidgetProvidersChanged() {
        if (mApplication != null) {
            // Delegates the reload to the application whenever the widget host reports a provider
            // change.
            mApplication.refreshAndBindWidgetsForPackageUser(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mApplication != null) {
            // 注册监听器
            mApplication.getAppWidgetHost().mProviderChangeListeners.add(this);
            mApplication.getPopupDataProvider().setChangeListener(this);
            // 通过ShelfModel 调用 startLoaderForWidgets(LoaderCallbacks) 加载Widget
            ShelfModel.getInstance(mApplication).startLoaderForWidgets(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mCallbackRef != null) {
            OnWidgetCellClickListener callback = mCallbackRef.get();
            if (callback != null) {
                // Taps on views other than WidgetCell are ignored without a log while the callback
                // is alive.
                if (v instanceof WidgetCell) {
                    callback.onWidgetCellClick((WidgetCell) v);
                }
                return;
            }
        }

        // Reached only when no callback was set or it has been collected.
        Log.d(TAG, "onClick# invalid callback");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mApplication != null) {
            mApplication.getAppWidgetHost().mProviderChangeListeners.remove(this);
            mApplication.getPopupDataProvider().setChangeListener(null);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain this id, or setAdapter fails on a null view.
        WidgetsRecyclerView widgetList = findViewById(R.id.quick_page_add_widgetlist);
        widgetList.setAdapter(mWidgetAdapter);
    }

    public void setCallback(OnWidgetCellClickListener callback) {
        // Replaces any earlier callback; the caller must keep its own strong reference for taps to
        // reach it.
        mCallbackRef = new WeakReference<>(callback);
    }

    /**
     * 自定义回调函数，用于处理Widget项的点击事件
     */
    public interface OnWidgetCellClickListener {
        void onWidgetCellClick(WidgetCell cell);
    }
}
