/*
 * Renders a card whose style names a layout resource in the card provider's package, plus a map
 * from view id to attribute names and string values. bindView inflates that layout into the
 * board's container, using the provider package's resources or the host app's if those fail. It
 * then applies each attribute to the matching child view. Lottie views found while binding are
 * collected so that onShow, onHide and long presses can start or stop them. The last popup menu
 * shown is kept so that hiding the board or re-inflating closes it. A failing attribute asks once
 * for a fresh copy of the card.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixlalor.opshelf.util.ShelfHelpers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.CustomStyle;
import net.ixlalor.shelf.card.GeneralCard;

/**
 * Each attribute is applied on its own, so a bad value skips only that attribute and not the rest
 * of the card.
 */
public class CustomBoard extends BaseBoard implements View.OnClickListener {
    public static final String TAG = CustomBoard.class.getSimpleName();

    /**
     * Holds the R.id.container view from the base container layout; each card layout is inflated
     * into it and it is emptied before a re-inflate.
     */
    public ViewGroup mContainer;

    /**
     * Id of the layout now in mContainer, with 0 meaning nothing has been inflated yet; bindView
     * compares it with the style's id to decide whether a partial update can reuse the current
     * views.
     */
    public int mLayoutResourceId = 0;
    /**
     * Root returned by the last successful inflate; it is kept between binds so partial updates
     * set attributes on the existing views.
     */
    public View mRoot = null;

    /**
     * Keyed by view id, so a second Lottie view with the same id replaces the first and each id is
     * played or stopped once.
     */
    public SparseArray<LottieAnimationView> lottieList = new SparseArray<>();

    /**
     * Set after the first attribute error triggers requestUpdate; this class never clears it, so
     * later errors are only logged.
     */
    public boolean mUpdated = false;

    /**
     * Set only when a menu popup is actually shown, so dismissPopupWindowIfShowing closes the most
     * recently opened menu.
     */
    public PopupWindow mPopupWindow = null;

    /**
     * Inflating the base container through the overridden inflateView is what assigns mContainer
     * before any bindView call.
     */
    public CustomBoard(@NonNull View root, SpringItemAnimator itemAnimator, QuickPageAdapter adapter) {
        super(root, itemAnimator, adapter);
        inflateView(R.layout.card_layout_base_container);
    }

    /**
     * Loads a bitmap from a path or URL on the thread pool and applies it on the main thread,
     * either as an ImageView's image or as a view's background.
     */
    public static class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        public final Resources mResources;
        public final String mImagePath;
        public final View mView;

        /**
         * Both constructors store the same fields; which branch onPostExecute takes depends on the
         * view's runtime type, not on the constructor used.
         */
        public LoadBitmapTask(@NonNull Resources resources, @NonNull String imagePath, @NonNull ImageView view) {
            mResources = resources;
            mImagePath = imagePath;
            mView = view;
        }

        public LoadBitmapTask(@NonNull Resources resources, @NonNull String imagePath, @NonNull View view) {
            mResources = resources;
            mImagePath = imagePath;
            mView = view;
        }

        /**
         * Picasso's synchronous get blocks, which is why it runs here off the main thread; an
         * IOException yields null, and onPostExecute only logs that case.
         */
        @Override
        public Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            try {
                bitmap = Picasso.get().load(mImagePath).get();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return bitmap;
        }

        /**
         * For an ImageView the new bitmap is compared pixel-wise with the bitmap taken from its
         * current drawable, and an identical image is not set again. Any other view gets the
         * bitmap as a new background drawable wrapped with the provider's resources.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                if (mView instanceof ImageView) {
                    boolean isSame = bitmap.sameAs(ShelfHelpers.getBitmapFromDrawable(((ImageView) mView).getDrawable()));
                    if (!isSame) {
                        ((ImageView) mView).setImageBitmap(bitmap);
                    } else {
                        Log.d(TAG, "ingore the identical image update");
                    }
                } else {
                    mView.setBackground(new BitmapDrawable(mResources, bitmap));
                }
            } else {
                Log.d(TAG, "bitmap is null");
            }
        }
    }

    /**
     * Turns a popup's layout size into a measure spec: WRAP_CONTENT (-2) becomes UNSPECIFIED, and
     * any other value becomes EXACTLY that size. A width of 280, for example, gives EXACTLY 280.
     */
    public static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec),
                mode);
    }

    /**
     * Looks up mContainer right after the base class inflates, so it always refers to the current
     * base layout.
     */
    @Override
    public void inflateView(int layout) {
        super.inflateView(layout);

        mContainer = getView().findViewById(R.id.container);

    }

    /**
     * Resolves resources and a root view first, trying the provider package, then the host
     * package, then a final inflate. It returns early without touching views if no root or
     * resources exist. Each view-map entry is then applied key by key, and all registered Lottie
     * views are played at the end.
     */
    @Override
    public void bindView(GeneralCard card) {
        bindActions(card);
        PackageManager pm = mContext.getPackageManager();
        LayoutInflater inflater = null;
        Resources resources = null;
        CustomStyle style = (CustomStyle) card.data.style;
        // reinflate unless a partial update keeps the same layout
        boolean needInflate = !style.mPartialUpdate
                || (mLayoutResourceId != style.layoutResourceId)
                || (mLayoutResourceId == R.layout.card_layout_no_card_placeholder);

        // The provider package is the text before the first slash, so "a.b/C" gives "a.b"; it is
        // used both for the resource lookup and for formatted string lookups below.
        String pkg = card.provider.split("/")[0];

        // When needInflate is false, a partial update on the same non-placeholder layout, only
        // resources are fetched and mRoot with its children is reused.
        try {
            inflater = LayoutInflater.from(mContext);
            resources = pm.getResourcesForApplication(pkg);
            if (needInflate) {
                dismissPopupWindowIfShowing();
                mContainer.removeAllViews();
                mLayoutResourceId = style.layoutResourceId;
                mRoot = inflater.inflate(resources.getLayout(mLayoutResourceId), mContainer);
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex) {
            Log.e(TAG, "exception for card provider: " + pkg, ex);
            // Fallback when the provider package or its layout cannot be found: the same layout id
            // is looked up in the host app's own resources.
            try {
                inflater = LayoutInflater.from(mContext);
                resources = pm.getResourcesForApplication(getContext().getPackageName());
                if (needInflate) {
                    dismissPopupWindowIfShowing();
                    mContainer.removeAllViews();
                    mLayoutResourceId = style.layoutResourceId;
                    mRoot = inflater.inflate(resources.getLayout(mLayoutResourceId), mContainer);
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                Log.e(TAG, "cannot find the package for card provider: " + getContext().getPackageName(), e);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "unexpected exception for retry", e);
            }
        } catch (Exception ex) {
            Log.e(TAG, "unexpected exception", ex);
        }

        // Reached when resources were found but no root exists, for example when inflation threw
        // an unexpected exception, or when needInflate was false on a board that was never
        // inflated.
        if (mRoot == null && resources != null) {
            // last try, inflating regardless of partial update
            inflater = LayoutInflater.from(mContext);
            mContainer.removeAllViews();
            mLayoutResourceId = style.layoutResourceId;
            try {
                mRoot = inflater.inflate(resources.getLayout(mLayoutResourceId), mContainer);
            } catch (Resources.NotFoundException ex) {
                Log.e(TAG, "cannot find the resource with last try", ex);
            } catch (Exception ex) {
                Log.e(TAG, "unexpected exception for last try", ex);
            }
        }

        // Without a root there are no children to configure, and without resources the background
        // and resource-id attributes cannot be resolved, so binding stops here.
        if (mRoot == null || resources == null) {
            Log.e(TAG, "invalid layout resource for mRoot:" + mRoot + ", " + resources + ", "
                    + needInflate);
            return;
        }

        // Keys are view ids searched under mRoot; ids that are missing from the inflated layout
        // are logged and skipped rather than failing the bind.
        Map<Integer, Map<String, String>> map = style.viewMap;
        for (Map.Entry<Integer, Map<String, String>> view : map.entrySet()) {
            View child = mRoot.findViewById(view.getKey());
            if (child == null) {
                Log.w(TAG, "cannot find the child view for id: " + view.getKey());
                continue;
            }
            Map<String, String> childMap = view.getValue();
            for (String key : childMap.keySet()) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                // Values arrive as strings and are parsed per key; a parse failure, a wrong view
                // cast or a missing resource throws into the catch below, which abandons only the
                // current key.
                try {
                    switch (key) {
                        // The integer is passed to setVisibility, so 0, 4 and 8 mean VISIBLE,
                        // INVISIBLE and GONE.
                        case "visibility": {
                            int visibility = Integer.parseInt(
                                    Objects.requireNonNull(childMap.get(key))
                            );
                            child.setVisibility(visibility);
                            break;
                        }
                        // Always loaded asynchronously, so the background appears after bindView
                        // returns.
                        case "background": {
                            // (bg) image path
                            new LoadBitmapTask(resources, childMap.get(key), child)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        }
                        case "alpha": {
                            // (f) alpha value, 0.f~1.f
                            float alpha = Float.parseFloat(
                                    Objects.requireNonNull(childMap.get(key))
                            );
                            child.setAlpha(alpha);
                            break;
                        }
                        // Margins change the existing layout params object in place; fewer than
                        // four comma-separated values throw an index error and the key is skipped.
                        case "margin_array": {
                            // (b,b,b,b) left,top,right,bottom
                            String[] margins = Objects.requireNonNull(childMap.get(key)).split(",");
                            ViewGroup.MarginLayoutParams marginLayoutParams = Utilities.getMarginLayoutParams(layoutParams);
                            marginLayoutParams.setMargins(
                                    Integer.parseInt(margins[0]),
                                    Integer.parseInt(margins[1]),
                                    Integer.parseInt(margins[2]),
                                    Integer.parseInt(margins[3])
                            );
                            break;
                        }
                        case "padding_array": {
                            // (b,b,b,b) left,top,right,bottom
                            String[] paddings = Objects.requireNonNull(childMap.get(key)).split(",");
                            child.setPadding(
                                    Integer.parseInt(paddings[0]),
                                    Integer.parseInt(paddings[1]),
                                    Integer.parseInt(paddings[2]),
                                    Integer.parseInt(paddings[3])
                            );
                            break;
                        }
                        case "action": {
                            // flattened card action
                            Card.Action action = Card.Action.unflattenFromString(Objects.requireNonNull(
                                    childMap.get(key)
                            ));
                            child.setTag(action);
                            child.setOnClickListener(this);
                            break;
                        }
                        case "text_content": {
                            // any string
                            ((TextView) child).setText(childMap.get(key));
                            break;
                        }
                        // The value is a string resource name looked up in the provider package,
                        // and text_content_formatted_args, split on ":::", supplies the format
                        // arguments. For example, "5:::items" gives the arguments "5" and "items".
                        // An unknown name gives id 0, and getString then throws.
                        case "text_content_formatted": {
                            String textArgs = childMap.get("text_content_formatted_args");
                            String resourceName = childMap.get(key);
                            if (TextUtils.isEmpty(resourceName)) {
                                throw new Exception("Empty resource name");
                            }
                            int resId = resources.getIdentifier(resourceName, "string", pkg);
                            String formattedText = resources.getString(resId);
                            if (!TextUtils.isEmpty(textArgs)) {
                                String[] args = textArgs.split(":::");
                                formattedText = String.format(formattedText, args);
                            }
                            ((TextView) child).setText(formattedText);
                            break;
                        }
                        // The special value launcher_title_size applies the launcher's label text
                        // appearance; any other value is an integer pixel size.
                        case "text_size": {
                            // (d) any int, measured in pixels
                            String textSize = Objects.requireNonNull(childMap.get(key));
                            if (textSize.equals("launcher_title_size")) {
                                ((TextView) child).setTextAppearance(R.style.spring_board_item_text_appearance);
                            } else {
                                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(textSize));
                            }
                            break;
                        }
                        // launcher_title_color uses the host's label color. Otherwise the value
                        // must be a decimal integer, so opaque black is -16777216 rather than
                        // 0xFF000000.
                        case "text_color": {
                            // any int (0xargb), any string for resource priority
                            String color = Objects.requireNonNull(childMap.get(key));
                            if (color.equals("launcher_title_color")) {
                                ((TextView) child).setTextColor(mContext.getColor(R.color.label_txt));
                            } else {
                                // A value that is not a decimal number is treated as a color
                                // resource name in the host app, not in the provider package; an
                                // unknown name only logs a warning.
                                try {
                                    ((TextView) child).setTextColor(Integer.parseInt(color));
                                } catch (NumberFormatException nfe) {
                                    // try to process it as a resource string name
                                    Resources appRes = mContext.getResources();
                                    int colorResId = appRes.getIdentifier(color, "color", mContext.getPackageName());
                                    if (colorResId != 0) {
                                        ((TextView) child).setTextColor(appRes.getColor(
                                                colorResId,
                                                mContext.getTheme()));
                                    } else {
                                        Log.w(TAG, "invalid color string: " + color);
                                    }
                                }
                            }
                            break;
                        }
                        case "text_font": {
                            // font family name
                            ((TextView) child).setTypeface(Typeface.create(childMap.get(key), Typeface.NORMAL));
                            break;
                        }
                        // Keeps the current font family and applies the integer style, where 0 to
                        // 3 are NORMAL, BOLD, ITALIC and BOLD_ITALIC.
                        case "text_font_style": {
                            TextView tv = (TextView) child;
                            tv.setTypeface(Typeface.create(tv.getTypeface(), Typeface.NORMAL),
                                    Integer.parseInt(Objects.requireNonNull(childMap.get(key))));
                            break;
                        }
                        case "image_resource": {
                            // int resource id
                            Drawable drawable = resources.getDrawable(Integer.parseInt(Objects.requireNonNull(childMap.get(key))), mContext.getTheme());
                            ((ImageView) child).setImageDrawable(drawable);
                            break;
                        }
                        // On a fresh inflate Picasso loads straight into the view. On a partial
                        // update LoadBitmapTask is used instead, so an identical picture leaves
                        // the current drawable untouched.
                        case "image": {
                            // resource url
                            if (needInflate) {
                                Picasso.get().load(childMap.get(key)).into((ImageView) child);
                            } else {
                                new LoadBitmapTask(resources, childMap.get(key), (ImageView) child)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            break;
                        }
                        case "image_tint": {
                            // int color
                            ((ImageView) child).setImageTintList(ColorStateList.valueOf(Integer.parseInt(
                                    Objects.requireNonNull(childMap.get(key)))));
                            break;
                        }
                        // The raw resource is read into memory in 1024-byte chunks and decoded as
                        // UTF-8. The view is registered in lottieList and is only started by
                        // startLottieAnimations at the end of bindView.
                        case "lottie_animation_raw_resource": {
                            // raw resource id
                            try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                 InputStream inputStream = resources.openRawResource(Integer.parseInt(
                                         Objects.requireNonNull(
                                                 childMap.get(key))))) {

                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = inputStream.read(buffer)) != -1) {
                                    baos.write(buffer, 0, length);
                                }

                                // Decoding names UTF-8 explicitly, so an unsupported charset would
                                // surface as an exception caught below.
                                final String rawContent = baos.toString("UTF-8");
                                try (JsonReader reader = new JsonReader(new StringReader(rawContent))) {
                                    ((LottieAnimationView)child).setAnimation(reader.toString());
                                    lottieList.put(child.getId(), (LottieAnimationView) child);
                                }
                            }
                            break;
                        }
                        // Same read-and-register steps as the raw resource case, but from the
                        // provider's assets by file name, and playback starts here immediately.
                        case "lottie_animation_asset_name": {
                            try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                 InputStream inputStream = resources.getAssets().open(Objects.requireNonNull(childMap.get(key)))) {
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = inputStream.read(buffer)) != -1) {
                                    baos.write(buffer, 0, length);
                                }

                                final String rawContent = baos.toString("UTF-8");
                                try (JsonReader reader = new JsonReader(new StringReader(rawContent))) {
                                    ((LottieAnimationView) child).setAnimation(reader.toString());
                                    ((LottieAnimationView) child).playAnimation();
                                    lottieList.put(child.getId(), (LottieAnimationView) child);
                                }
                            }
                            break;
                        }
                        case "lottie_repeat_mode": {
                            //repeat mode
                            ((LottieAnimationView) child).setRepeatMode(Integer.parseInt(
                                    Objects.requireNonNull(childMap.get(key))));
                            break;
                        }
                        // The configured number of plays is reduced by one and clamped at zero:
                        // "3" becomes 2, while "1", "0" or "-1" all become 0.
                        case "lottie_repeat_count": {
                            //repeat count
                            int count = Integer.parseInt(Objects.requireNonNull(childMap.get(key)));
                            // -1 for lottie is infinity and 0 is repeat once
                            ((LottieAnimationView) child).setRepeatCount(Math.max(--count, 0));
                            break;
                        }
                        // Only true adds the ripple foreground; false leaves whatever foreground
                        // the layout already has.
                        case "ripple": {
                            //has ripple
                            boolean hasRipple = Boolean.parseBoolean(Objects.requireNonNull(childMap.get(key)));
                            if (hasRipple) {
                                child.setForeground(mContext.getDrawable(R.drawable.spring_board_item_ripple_bg));
                            }
                            break;
                        }
                        // Parsing into a LinkedHashMap keeps the JSON key order, so menu rows
                        // appear in the order the provider wrote them; each key is the row title
                        // and each value a flattened action.
                        case "menu": {
                            final LinkedHashMap<String, String> menuMap = new Gson().fromJson(Objects.requireNonNull(childMap.get(key)), new TypeToken<LinkedHashMap<String, String>>() {
                            }.getType());
                            // A new popup and adapter are built on every bind that carries this
                            // key, and the click listener below captures that popup.
                            if (menuMap != null) {
                                View mPopupView = View.inflate(getContext(), R.layout.card_layout_custom_menu, null);
                                final int elevation = mContext.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.custom_menu_elevation);
                                final int maxWidth = mContext.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.custom_menu_max_width);
                                PopupWindow popupWindow = new PopupWindow(mPopupView,
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                // Overlapping the anchor together with the offsets computed on
                                // click places the menu over the clicked view rather than below
                                // it.
                                popupWindow.setOverlapAnchor(true);
                                popupWindow.setElevation(elevation);
                                RecyclerView listContainer = popupWindow.getContentView().findViewById(R.id.list_container);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                                CustomMenuAdapter menuAdapter = new CustomMenuAdapter(popupWindow);
                                listContainer.setLayoutManager(linearLayoutManager);
                                listContainer.setAdapter(menuAdapter);
                                listContainer.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                                for (Map.Entry<String, String> menu : menuMap.entrySet()) {
                                    String title = menu.getKey();
                                    Card.Action action = Card.Action.unflattenFromString(menu.getValue());
                                    if (title != null && action != null) {
                                        menuAdapter.addMenuItem(title, action);
                                    } else {
                                        Log.e(TAG, "cannot find valid action for menu item: " + title);
                                    }
                                }
                                menuAdapter.notifyDataSetChanged();
                                // The content is measured once here, before the popup is ever
                                // shown, to learn its natural width; wider content is capped at
                                // the custom_menu_max_width dimension.
                                popupWindow.getContentView().measure(makeDropDownMeasureSpec(popupWindow.getWidth()),
                                        makeDropDownMeasureSpec(popupWindow.getHeight()));
                                int measuredWidth = popupWindow.getContentView().getMeasuredWidth();
                                if (measuredWidth > maxWidth) {
                                    popupWindow.setWidth(maxWidth);
                                }
                                // The x offset moves the popup left by its width and right by half
                                // the anchor. For example, content 300 wide, a max of 280 and a
                                // 100-wide view give -280 + 50 = -230.
                                child.setOnClickListener(v -> {
                                    int anchorX = -Math.min(maxWidth, measuredWidth) + (v.getWidth() / 2);
                                    int anchorY = v.getHeight() / 2;
                                    PopupWindowCompat.showAsDropDown(popupWindow, v, anchorX, anchorY, Gravity.START);
                                    mPopupWindow = popupWindow;
                                });

                            } else {
                                Log.e(TAG, "invalid menu items");
                            }

                            break;
                        }
                        // The tooltip action receives the anchor's measured size and its on-screen
                        // position as extras, read at click time so they reflect the current
                        // layout.
                        case "tool_tip": {
                            final Card.Action action = Card.Action.unflattenFromString(Objects.requireNonNull(childMap.get(key)));
                            // Actions without an intent get no click listener, so the view keeps
                            // whatever listener it had.
                            if (action != null && action.intent != null) {
                                child.setOnClickListener(v -> {
                                    int[] location = new int[2];
                                    v.getLocationOnScreen(location);
                                    action.intent.putExtra("shelf:anchor_width", v.getMeasuredWidth());
                                    action.intent.putExtra("shelf:anchor_height", v.getMeasuredHeight());
                                    action.intent.putExtra("shelf:anchor_position", location);
                                    action.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    Card.Action.performAction(mContext, action);
                                });
                            }

                            break;
                        }
                        // launcher_icon_size sets a square of the normalized quick-page icon size;
                        // otherwise "width,height" in pixels is written into the existing layout
                        // params.
                        case "measurement": {
                            // (d,d) width,height or launcher_icon_size
                            String str = Objects.requireNonNull(childMap.get(key));

                            if (str.equals("launcher_icon_size")) {
                                int iconSize = Utilities.getDimensionPixelNormalized(mContext, R.dimen.quick_page_icon_size);
                                layoutParams.height = iconSize;
                                layoutParams.width = iconSize;
                            } else {
                                String[] measurements = str.split(",");
                                layoutParams.width = Integer.parseInt(measurements[0]);
                                layoutParams.height = Integer.parseInt(measurements[1]);
                            }
                            break;
                        }
                        // Unknown keys, including text_content_formatted_args which is read by its
                        // companion key, are ignored.
                        default: {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // The first failure on this board asks for an update of the card; because
                    // mUpdated stays set, a card that keeps failing cannot trigger repeated update
                    // requests.
                    Log.e(TAG, "error occurred for card provider: " + pkg, e);
                    if (!mUpdated) {
                        requestUpdate(card);
                        mUpdated = true;
                    } else {
                        Log.e(TAG, "error occurred again for card provider, skip it: " + pkg, e);
                    }
                }
            }
        }

        // Plays every Lottie view registered so far, including raw-resource ones, which were not
        // started when they were set.
        startLottieAnimations();
    }

    /**
     * Holds one menu row; title is the row's label view.
     */
    public class CustomMenuViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public View itemView;

        public CustomMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.item_title);
        }
    }

    /**
     * Backs the popup menu's list with ordered title and action pairs; rows are only added before
     * the popup is first measured and shown.
     */
    public class CustomMenuAdapter extends RecyclerView.Adapter {

        public List<Map.Entry<String, Card.Action>> mData;
        public PopupWindow mParentWindow;

        public CustomMenuAdapter(@NonNull PopupWindow parentWindow) {
            mParentWindow = parentWindow;
            mData = new ArrayList<>();
        }

        /**
         * Appends without notifying; the caller calls notifyDataSetChanged after adding every
         * entry.
         */
        public void addMenuItem(@NonNull String menuTitle, @NonNull Card.Action menuAction) {
            Map.Entry<String, Card.Action> menuEntry = new AbstractMap.SimpleEntry<>(menuTitle, menuAction);
            mData.add(menuEntry);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * On click the row first dismisses the popup stored in its tag, then performs the action
         * for that position.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CustomMenuViewHolder vh = (CustomMenuViewHolder) holder;
            final Map.Entry<String, Card.Action> menuEntry = mData.get(position);
            vh.title.setText(menuEntry.getKey());
            vh.itemView.setOnClickListener(v -> {
                if (v.getTag() instanceof PopupWindow) {
                    ((PopupWindow) v.getTag()).dismiss();
                }
                Card.Action.performAction(mContext, menuEntry.getValue());
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.card_item_custom_menu_item, parent, false);
            // Tagging each row with the owning popup lets the click handler dismiss the right
            // window without holding a separate reference.
            view.setTag(mParentWindow);
            return new CustomMenuViewHolder(view);
        }
    }

    /**
     * Handles clicks from views bound by the "action" key, whose tag holds the parsed Card.Action.
     */
    @Override
    public void onClick(View view) {
        Card.Action paIntent = (Card.Action) view.getTag();
        if (paIntent != null) {
            Card.Action.performAction(mContext, paIntent);
        }
    }

    /**
     * Stops animations and closes any open menu so nothing keeps running or floating while the
     * board is hidden.
     */
    @Override
    public void onHide() {
        super.onHide();
        stopLottieAnimations();
        dismissPopupWindowIfShowing();
    }

    /**
     * Called before re-inflating and on hide, so a menu anchored to views about to be removed does
     * not stay on screen.
     */
    public final void dismissPopupWindowIfShowing() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Restarts every registered Lottie view when the board becomes visible again.
     */
    @Override
    public void onShow() {
        super.onShow();
        startLottieAnimations();
    }

    /**
     * Stops animations while an item is long-pressed; they resume on the next onShow or bindView.
     */
    @Override
    public void onItemLongPressed() {
        stopLottieAnimations();
    }

    /**
     * Jumps each animation to its last frame before cancelling, so stopped views show their final
     * frame rather than wherever playback was.
     */
    public final void stopLottieAnimations() {
        for (int i = 0; i < lottieList.size(); i++) {
            lottieList.valueAt(i).setProgress(1.0f);
            lottieList.valueAt(i).cancelAnimation();
        }
    }

    /**
     * Plays each registered view with its current repeat settings.
     */
    public final void startLottieAnimations() {
        for (int i = 0; i < lottieList.size(); i++) {
            lottieList.valueAt(i).playAnimation();
        }
    }
}
