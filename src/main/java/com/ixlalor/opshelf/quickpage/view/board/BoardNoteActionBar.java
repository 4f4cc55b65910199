/*
 * Header bar for a note board: it finds an icon view and a title view inside the given view. It
 * fills them either from an installed app's ResolveInfo or from a GeneralCard. Icons load
 * asynchronously through Picasso. It keeps no refresh state, so the refresh methods report false
 * and do nothing.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlalor.opshelf.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import net.ixlalor.shelf.card.GeneralCard;

public class BoardNoteActionBar implements IActionBarBoard {

    public Context mContext;
    public ImageView mIcon;
    public TextView mTitle;

    public BoardNoteActionBar(Context context, @NonNull View view) {
        mContext = context;
        mIcon = view.findViewById(R.id.note_header_icon);
        mTitle = view.findViewById(R.id.note_header_title);
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public void resumeRefreshing() {

    }

    @Override
    public void stopRefreshing() {

    }

    /**
     * Shows the app label from the package manager and leaves the icon untouched.
     */
    public void bindActionBar(ResolveInfo resolveInfo) {
        PackageManager pm = mContext.getPackageManager();

        mTitle.setText(resolveInfo.loadLabel(pm));
    }

    public void bindIcon(@NonNull String url) {
        // Picasso keeps targets only weakly, so onPrepareLoad stores this target in the icon's tag
        // to keep it reachable until a result arrives. Both outcomes clear the tag, and a failed
        // load hides the icon.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                mIcon.setImageBitmap(bitmap);
                mIcon.setVisibility(View.VISIBLE);
                mIcon.setTag(null);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e("BoardNoteActionBar", "cannot load note icon, hide this button");
                mIcon.setVisibility(View.GONE);
                mIcon.setTag(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                mIcon.setTag(this);
            }
        };
        Picasso.get().load(Uri.parse(url)).into(target);
    }

    @Override
    public void bindActionBar(GeneralCard feedsCard) {
        // An empty channelIcon yields a null Uri. The icon is then hidden and Picasso starts no
        // request for it, which also drops any pending load into this reused view.
        Uri uri = TextUtils.isEmpty(feedsCard.channelIcon) ? null : Uri.parse(feedsCard.channelIcon);
        mIcon.setVisibility(uri == null ? View.GONE : View.VISIBLE);
        Picasso.get().load(uri).into(mIcon, null);
        // An empty title hides the view and clears its old text, so a reused bar shows nothing
        // stale.
        if (TextUtils.isEmpty(feedsCard.data.title)) {
            mTitle.setText(null);
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(feedsCard.data.title);
            mTitle.setVisibility(View.VISIBLE);
        }
    }
}
