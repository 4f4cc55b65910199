/*
 * Adapter behind ListBoard's ListView: it holds a list of ListItem rows and inflates one row
 * layout per position. It reuses views through a ViewHolder kept in the view's tag. Each ListItem
 * carries a type that decides which parts of the row show and how tall the row is. It also carries
 * an optional action that ListBoard reads back from mItemList on a click. The list reference is
 * stored as passed, not copied.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.opshelf.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.ixlalor.shelf.card.Card;

public class ListViewBoardAdapter extends BaseAdapter {
    public Context mContext;
    public List<ListItem> mItemList;
    public LayoutInflater mInflater;

    /**
     * Data for one row. The constructor leaves action null, and ListBoard sets it afterwards when
     * the style item has one.
     */
    public static class ListItem {
        public Card.Action action;
        public Uri icon;
        public String subtitle;
        public String text;
        public ITEM_TYPE type;

        public enum ITEM_TYPE {
            TYPE_TITLE,
            TYPE_ICON,
            TYPE_CONTENTS,
            TYPE_RICH;

            /**
             * True when this constant equals any argument; with no arguments it returns false.
             */
            public boolean in(ITEM_TYPE... itemTypes) {
                for (ITEM_TYPE itemType : itemTypes) {
                    if (this == itemType) {
                        return true;
                    }
                }
                return false;
            }
        }

        public ListItem(ITEM_TYPE type, Uri icon, String subtitle, String text) {
            this.type = type;
            this.icon = icon;
            this.subtitle = subtitle;
            this.text = text;
        }
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView subtitle;
        public TextView text;

        public ViewHolder(ImageView icon, TextView subtitle, TextView text) {
            this.icon = icon;
            this.subtitle = subtitle;
            this.text = text;
        }
    }

    public ListViewBoardAdapter(Context context, List<ListItem> itemList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItemList = itemList;
    }

    public int getCount() {
        return mItemList.size();
    }

    public Object getItem(int index) {
        return mItemList.get(index);
    }

    public long getItemId(int index) {
        // ListItem does not override equals, so indexOf finds this same object and normally
        // returns index. It would return a smaller value only if one object appeared twice in the
        // list.
        return mItemList.indexOf(mItemList.get(index));
    }

    public View getView(int index, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row has its three views looked up once and stored in the tag; a reused row takes
        // them from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shelf_board_list_row, viewGroup, false);

            ImageView icon = convertView.findViewById(R.id.list_item_icon);
            TextView subtitle = convertView.findViewById(R.id.list_item_subtitle);
            TextView text = convertView.findViewById(R.id.list_item_text);

            viewHolder = new ViewHolder(icon, subtitle, text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ListItem item = mItemList.get(index);

        viewHolder.subtitle.setText(item.subtitle);

        // The params exist because the row is inflated against the parent view group. Each branch
        // hides any text it does not show, so stale text from a reused row stays hidden.
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // Row height depends on the kind: title-only, icon without text, or text-bearing. Any other
        // item with empty text takes the title height.
        if (item.type == ListItem.ITEM_TYPE.TYPE_TITLE
                || item.type != ListItem.ITEM_TYPE.TYPE_ICON && TextUtils.isEmpty(item.text)) {
            viewHolder.text.setVisibility(View.GONE);
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_list_item_height_one_line1);
        } else if (item.type == ListItem.ITEM_TYPE.TYPE_ICON) {
            viewHolder.text.setVisibility(View.GONE);
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_list_item_height_one_line2);
        } else {
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.text.setText(item.text);
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_list_item_height_two_line1);
        }
        convertView.setLayoutParams(params);

        // Only TYPE_ICON and TYPE_RICH rows show the icon; others hide it, so a reused row never
        // shows a previous item's picture.
        if (item.type.in(ListItem.ITEM_TYPE.TYPE_ICON, ListItem.ITEM_TYPE.TYPE_RICH)) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            Picasso.get().load(item.icon).into(viewHolder.icon, null);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }

        return convertView;
    }

}
