/*
 * Binds each WidgetListRowEntry to a row holder made of a title and a linear container. On every
 * bind the container is emptied and refilled with one freshly inflated WidgetCell per widget. Each
 * cell gets its label from the provider info, a preview from getPreview, and the click and
 * long-click listeners given to the constructor. getPreview checks the shared map before loading
 * anything and stores whatever it finds, so later binds reuse the drawable.
 */
package com.ixlalor.opshelf.quickpage.widget;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.model.WidgetItem;
import com.ixlalor.opshelf.quickpage.Utilities;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of the widget picker: the app's name over a horizontal strip of its widgets. The previews
 * are kept in the shared preview cache, so they are loaded once per provider.
 */
public class WidgetsListAdapter extends RecyclerView.Adapter<WidgetsListAdapter.WidgetsRowViewHolder> {

    public final Context mContext;

    public final LayoutInflater mLayoutInflater;

    public final Map<ComponentName, Drawable> mPreviewCache;

    public final View.OnClickListener mIconClickListener;

    public final View.OnLongClickListener mIconLongClickListener;

    /**
     * setWidgets may set this to null, and getItemCount treats that as an empty list.
     */
    public ArrayList<WidgetListRowEntry> mEntries = new ArrayList<>();

    public WidgetsListAdapter(Context context, LayoutInflater layoutInflater,
            Map<ComponentName, Drawable> previewCache, View.OnClickListener iconClickListener,
            View.OnLongClickListener iconLongClickListener) {
        mContext = context;
        mLayoutInflater = layoutInflater;
        mPreviewCache = previewCache;
        mIconClickListener = iconClickListener;
        mIconLongClickListener = iconLongClickListener;
    }

    /** Replaces the rows; the caller notifies the change. */
    public void setWidgets(ArrayList<WidgetListRowEntry> widgets) {
        // The list is kept by reference, so later changes to it show up here once the caller
        // notifies.
        mEntries = widgets;
    }

    @Override
    public int getItemCount() {
        return mEntries == null ? 0 : mEntries.size();
    }

    @NonNull
    @Override
    public WidgetsRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WidgetsRowViewHolder(
                mLayoutInflater.inflate(R.layout.widgets_list_row_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetsRowViewHolder holder, int position) {
        WidgetListRowEntry entry = mEntries.get(position);
        // A row without a section name falls back to the package item's title.
        holder.title.setText(entry.titleSectionName != null ? entry.titleSectionName
                : entry.pkgItem.title);
        // A recycled row still holds the previous entry's cells, so they are removed first. Cells
        // are never reused between binds.
        holder.cellContainer.removeAllViews();
        for (WidgetItem item : entry.widgets) {
            WidgetCell cell = (WidgetCell) mLayoutInflater.inflate(R.layout.widget_cell,
                    holder.cellContainer, false);
            cell.applyFromWidgetItem(item,
                    item.widgetInfo.loadLabel(mContext.getPackageManager()), getPreview(item));
            cell.setOnClickListener(mIconClickListener);
            cell.setOnLongClickListener(mIconLongClickListener);
            holder.cellContainer.addView(cell);
        }
    }

    /**
     * The app's own preview, or the bundled one for the system widgets that have none, or the
     * widget's icon.
     */
    public Drawable getPreview(WidgetItem item) {
        ComponentName provider = item.widgetInfo.provider;
        // A null cache turns caching off, and both the lookup and the store are skipped.
        Drawable preview = mPreviewCache == null ? null : mPreviewCache.get(provider);
        if (preview != null) {
            return preview;
        }
        // The order is Utilities.getWidgetPreview, then the provider's preview image, then its
        // icon, and the first non-null one wins. A density of 0 lets the provider info use the
        // current configuration's density.
        preview = Utilities.getWidgetPreview(mContext, provider);
        if (preview == null) {
            preview = item.widgetInfo.loadPreviewImage(mContext, 0);
        }
        if (preview == null) {
            preview = item.widgetInfo.loadIcon(mContext, 0);
        }
        // A null result is not cached, so the lookup runs again on the next bind.
        if (preview != null && mPreviewCache != null) {
            mPreviewCache.put(provider, preview);
        }
        return preview;
    }

    public static class WidgetsRowViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public final LinearLayout cellContainer;

        public WidgetsRowViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.section);
            cellContainer = itemView.findViewById(R.id.widgets_cell_list);
        }
    }
}
