/*
 * Shows a list of configurable cards inside a parent card holder. The cards are read as JSON from
 * shared preferences, and cards whose ids are in the hidden set are filtered out. loadCardsData
 * builds mCardConfigs, which getItemCount, getItemViewType and binding read afterwards;
 * reloadCardsData reloads it and refreshes the list only when it changed. Tapping a card's dismiss
 * button opens a popup. Confirming in the popup records the card id as hidden and removes the
 * item. It also animates the RecyclerView, or the whole parent card if this was the last card,
 * shrinking it by the removed height.
 */
package com.ixlalor.opshelf.quickpage.view.viewholder;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.R;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.opshelf.quickpage.PreferencesHelper;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.animator.ConfigurableCardItemAnimator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.ixlalor.launcher.alitaclient.domain.model.OnlineCardConfig;

public class ConfigurableListAdapter extends RecyclerView.Adapter<ConfigurableListAdapter.ConfigurableItemHolder>
        implements View.OnClickListener {

    public static final String TAG = ConfigurableListAdapter.class.getSimpleName();
    /**
     * Null until loadCardsData first runs, and getItemCount reads it directly, so the data must be
     * loaded before the adapter is attached.
     */
    public List<OnlineCardConfig> mCardConfigs;
    /**
     * Owning card holder; supplies the Context, the RecyclerView that hosts these items and the
     * outer itemView that is collapsed when the last card goes.
     */
    public ConfigurableCardViewHolder mParent;
    /**
     * Popup currently on screen; its dismiss listener resets it to null.
     */
    public PopupWindow popupWindow;

    /**
     * Returns null instead of throwing for an out-of-range position, because a position captured
     * earlier may no longer be valid after removals.
     */
    public final OnlineCardConfig getCardByPosition(int position) {
        if (position < 0 || position >= mCardConfigs.size()) {
            return null;
        }
        return mCardConfigs.get(position);
    }

    @Override
    public int getItemCount() {
        return mCardConfigs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 matches no layout in onCreateViewHolder, so such a position gets the zero-size
        // placeholder view.
        if (position >= mCardConfigs.size()) {
            return -1;
        }
        return mCardConfigs.get(position).getCardStyle();
    }

    /**
     * Returns true when the list differs from before, so reloadCardsData can skip a full refresh
     * if nothing changed.
     */
    public boolean loadCardsData() {
        Type onlineCardType = new TypeToken<List<OnlineCardConfig>>() {
        }.getType();
        List<OnlineCardConfig> oldConfigs = new ArrayList<>();
        boolean isDataChanged = false;
        // The first load always counts as a change; otherwise a snapshot is kept for comparison.
        if (mCardConfigs == null) {
            isDataChanged = true;
        } else {
            oldConfigs.addAll(mCardConfigs);
        }
        Gson gson = new Gson();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mParent.mContext);
        // Gson returns null for an empty string, so a missing cache ends up as an empty list
        // below.
        mCardConfigs = gson.fromJson(
                sharedPreferences.getString("key_configurable_card_cache", ""),
                onlineCardType);
        if (mCardConfigs == null) {
            mCardConfigs = new ArrayList<>();
        } else {
            if (mCardConfigs.size() > 0) {
                Set<String> hiddenIds = PreferencesHelper.getHiddenConfigurableCardList(mParent.mContext);
                // The loop iterates over a copy, so removing from mCardConfigs inside it does not
                // disturb the iteration; ids are compared as strings, for example card id 12
                // matches "12" in the set.
                List<OnlineCardConfig> tempCards = new ArrayList<>(mCardConfigs);
                if (hiddenIds != null) {
                    for (OnlineCardConfig config : tempCards) {
                        if (hiddenIds.contains(String.valueOf(config.getCardId()))) {
                            mCardConfigs.remove(config);
                        }
                    }
                }
            }
        }
        // List.equals compares element by element with OnlineCardConfig.equals, so the same cards
        // in a new order count as changed.
        isDataChanged = isDataChanged || !oldConfigs.equals(mCardConfigs);
        Log.d(TAG, "init data:" + mCardConfigs + ", is changed:" + isDataChanged);
        return isDataChanged;
    }

    @Override
    public void onClick(View v) {
        // Only the dismiss button is handled; this adapter is registered as that button's listener
        // in onCreateViewHolder and onBindViewHolder.
        switch (v.getId()) {
            case com.ixlalor.opshelf.R.id.configurable_card_dismiss:
                showPopWindow(v);
                break;
            default:
                break;
        }
    }

    public void reloadCardsData() {
        if (loadCardsData()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Undoes setParentViewHeight once the collapse animation ends, so the view sizes to its
     * content again.
     */
    public final void restoreParentViewHeight(View parent) {
        if (parent == null) {
            return;
        }
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        parent.setLayoutParams(lp);
    }

    /**
     * Gives the card's content area a fixed aspect ratio based on the screen width minus a margin
     * on each side; for example, a 1096px screen with 48px margins gives a width of 1000 and a
     * height of 457 after truncation.
     */
    public final void setAreaHeight(View areaContainer) {
        if (areaContainer == null) {
            return;
        }
        FrameLayout areaContent = areaContainer.findViewById(com.ixlalor.opshelf.R.id.area_content);
        if (areaContent == null) {
            return;
        }
        final int settingsPanelWidth = mParent.mContext.getResources().getDisplayMetrics().widthPixels
                - areaContainer.getResources().getDimensionPixelOffset(com.ixlalor.opshelf.R.dimen.op_control_margin_space4)
                - areaContainer.getResources().getDimensionPixelOffset(com.ixlalor.opshelf.R.dimen.op_control_margin_space4);
        int areaWidth = settingsPanelWidth;
        int areaHeight = (int) (areaWidth / 2.1866667f);
        Log.d(TAG, "areaWidth=" + areaWidth + ", areaHeight=" + areaHeight);
        ViewGroup.LayoutParams lp = areaContent.getLayoutParams();
        lp.height = areaHeight;
        areaContent.setLayoutParams(lp);
    }

    /**
     * Pins the height to the current measured height. The animator needs a fixed starting value,
     * and WRAP_CONTENT cannot be interpolated.
     */
    public final void setParentViewHeight(View parent) {
        if (parent == null) {
            return;
        }
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        lp.height = parent.getHeight();
        parent.setLayoutParams(lp);
    }

    public void showPopWindow(View v) {
        Context context = v.getContext();
        // getChildAdapterPosition needs a direct child of the RecyclerView, so the dismiss
        // button's parent must be the item root. The position is captured now and used when the
        // popup is confirmed.
        final int position = mParent.getRecyclerView().getChildAdapterPosition((View) v.getParent());
        Log.d(TAG, "showPopWindow pos=" + position);
        View contentView = LayoutInflater.from(context)
                .inflate(com.ixlalor.opshelf.R.layout.configurable_card_dismiss_popup, null, false);
        contentView.setOnClickListener(dismissView -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            OnlineCardConfig cardConfig = getCardByPosition(position);
            if (cardConfig == null) {
                return;
            }
            // getCardByPosition has already range-checked the position. A card is the last one
            // when only one remains; in that case the whole parent card collapses rather than just
            // the list.
            if (position < mCardConfigs.size()) {
                final boolean isDismissAll = mCardConfigs.size() == 1;
                // Heights are pinned before the animator starts so the first update frame does not
                // jump from WRAP_CONTENT.
                setParentViewHeight(mParent.getRecyclerView());
                if (isDismissAll) {
                    setParentViewHeight(mParent.itemView);
                }
                final int currentHeight =
                        isDismissAll ? mParent.itemView.getHeight()
                                : mParent.getRecyclerView().getHeight();
                // For one removed item the list shrinks by the item height plus its bottom margin;
                // for example, a 900px list with a 300px item and a 24px margin animates from 900
                // to 576.
                final int moveHeight = isDismissAll ? mParent.itemView.getHeight()
                        : v.getContext().getResources()
                                .getDimensionPixelOffset(com.ixlalor.opshelf.R.dimen.configurable_card_item_margin_bottom) +
                                ((View) v.getParent()).getHeight();
                Log.d(TAG, "Dismiss moveHeight = " + moveHeight);
                final ValueAnimator heightAnimator =
                        ValueAnimator.ofInt(currentHeight, currentHeight - moveHeight);
                // The delay waits for the item animator's remove animation (plus 25 ms), so the
                // height collapses only after the item has disappeared; the collapse lasts the
                // change duration.
                heightAnimator.setStartDelay(
                        mParent.getRecyclerView().getItemAnimator().getRemoveDuration() + 25);
                heightAnimator.setDuration(
                        mParent.getRecyclerView().getItemAnimator().getChangeDuration());
                if (mParent.getRecyclerView().getItemAnimator() instanceof ConfigurableCardItemAnimator) {
                    heightAnimator.setInterpolator(
                            ((ConfigurableCardItemAnimator) mParent.getRecyclerView().getItemAnimator())
                                    .getChangeInterpolator());
                } else {
                    heightAnimator.setInterpolator(new LinearInterpolator());
                }
                heightAnimator.addUpdateListener(animation -> {
                    int value = (Integer) animation.getAnimatedValue();
                    Log.d(TAG, "Dismiss Animator update height = " + value);
                    View heightContent = isDismissAll ? mParent.itemView : mParent.getRecyclerView();
                    if (heightContent != null) {
                        ViewGroup.LayoutParams lp = heightContent.getLayoutParams();
                        lp.height = value;
                        heightContent.setLayoutParams(lp);
                    }
                });
                heightAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d(TAG, "Dismiss Animator end");
                        restoreParentViewHeight(mParent.getRecyclerView());
                        if (isDismissAll) {
                            restoreParentViewHeight(mParent.itemView);
                            PreferencesHelper.setConfigurableCardShouldHideAll(
                                    mParent.mContext, true);
                            mParent.updateVisibility();
                        }
                        animation.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Log.d(TAG, "Dismiss Animator cancel");
                        restoreParentViewHeight(mParent.getRecyclerView());
                        if (isDismissAll) {
                            restoreParentViewHeight(mParent.itemView);
                            PreferencesHelper.setConfigurableCardShouldHideAll(
                                    mParent.mContext, true);
                            mParent.updateVisibility();
                        }
                        animation.removeAllListeners();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                heightAnimator.start();

                // Runs right after start() and before the item is removed from mCardConfigs, so
                // the position still refers to the dismissed card.
                String cardId = String.valueOf(getCardByPosition(position).getCardId());
                Set<String> hiddenIds = PreferencesHelper.getHiddenConfigurableCardList(mParent.mContext);
                Log.d(TAG, "update hidden CardId: " + cardId);
                if (hiddenIds == null) {
                    hiddenIds = new ArraySet<>();
                    hiddenIds.add(cardId);
                } else if (!hiddenIds.contains(cardId)) {
                    hiddenIds.add(cardId);
                }
                final SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(mParent.mContext);
                sharedPreferences.edit()
                        .putStringSet("quick_page_configurable_hidden_card_id",
                                hiddenIds).apply();
                // The list entry is removed and the change notified after the animator has
                // started; its start delay lets the item animator's removal play first.
                mCardConfigs.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mCardConfigs.size());
            }
        });

        int pWindowElevation =
                context.getResources().getDimensionPixelSize(com.ixlalor.opshelf.R.dimen.shelf_card_custom_style_menu_elevation);
        // The final true makes the popup focusable, so a touch outside it or back dismisses it.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setElevation(pWindowElevation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOverlapAnchor(true);
        popupWindow.setOnDismissListener(() -> popupWindow = null);

        popupWindow.update();

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Right-aligns the popup with the anchor, inset by a margin; for example, a 1000px anchor,
        // a 400px popup and a 24px margin give offsetX 576. measure above is needed because the
        // popup is not yet laid out.
        int offsetX = -contentView.getMeasuredWidth() +
                ((View) v.getParent()).getWidth() - context.getResources()
                .getDimensionPixelOffset(com.ixlalor.opshelf.R.dimen.oneplus_contorl_layout_margin_right6);
        int offsetY = context.getResources()
                .getDimensionPixelOffset(com.ixlalor.opshelf.R.dimen.oneplus_contorl_layout_margin_right6);
        popupWindow.showAsDropDown((View) v.getParent(), offsetX, offsetY);
    }

    @Override
    public void onBindViewHolder(@NonNull ConfigurableItemHolder holder, int position) {
        final OnlineCardConfig currentCard = getCardByPosition(position);
        if (currentCard == null) {
            return;
        }
        final int cardType = getItemViewType(position);
        // Style 1 binds its two text buttons and then falls through to style 2, which binds the
        // dismiss button and the banner that both styles share. Any other type binds nothing.
        switch (cardType) {
            case 1:
                holder.mTextLeft.setText(currentCard.getPositiveButtonText());
                holder.mTextLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // currentCard is captured at bind time, so the click opens the target of
                        // the card this row showed when it was last bound.
                        Utilities.startActivity(mParent.mContext, currentCard.getPositiveButtonUri(),
                                currentCard.getPositiveButtonAction(),
                                currentCard.getPositiveButtonPackage(),
                                currentCard.getPositiveButtonClass());
                    }
                });
                holder.mTextRight.setText(currentCard.getNegativeButtonText());
                holder.mTextRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utilities.startActivity(mParent.mContext, currentCard.getNegativeButtonUri(),
                                currentCard.getNegativeButtonAction(),
                                currentCard.getNegativeButtonPackage(),
                                currentCard.getNegativeButtonClass());
                    }
                });
                // fall through: dual-button cards also bind the banner
            case 2:
                holder.mDismissButton.setOnClickListener(this);

                Context context = mParent.mContext;
                String bannerImgUrl = currentCard.getBannerImageUrl();
                ImageView bannerView = holder.mImageBanner;
                holder.loadBanner(bannerImgUrl);
                holder.mImageBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utilities.startActivity(mParent.mContext, currentCard.getBannerUri(),
                                currentCard.getBannerAction(),
                                currentCard.getBannerPackage(),
                                currentCard.getBannerClass());
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public ConfigurableItemHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // 0 marks an unknown view type and selects the empty fallback below.
        int layoutId = 0;
        switch (viewType) {
            case 1:
                layoutId = com.ixlalor.opshelf.R.layout.configurable_card_item_style1;
                break;
            case 2:
                layoutId = com.ixlalor.opshelf.R.layout.configurable_card_item_style2;
                break;
            default:
                break;
        }

        // Each known layout gets its banner area sized to the screen width before the holder looks
        // up its views.
        if (layoutId != 0) {
            View inner;
            inner = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            setAreaHeight(inner);
            final ConfigurableItemHolder holder = new ConfigurableItemHolder(inner, viewType);
            holder.mDismissButton.setOnClickListener(this);
            return holder;
        }
        // An unknown type still needs a holder, so it gets a zero-size view; the holder's view
        // fields stay null, and onBindViewHolder does not touch them for such types.
        View empty = new View(parent.getContext());
        empty.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        return new ConfigurableItemHolder(empty, viewType);
    }

    /**
     * Holds the views of one card. Which fields are set depends on the view type: style 1 has two
     * text buttons and a banner, style 2 only a banner; both have a dismiss button.
     */
    public static class ConfigurableItemHolder extends RecyclerView.ViewHolder {

        public TextView mTextLeft;
        public TextView mTextRight;
        public ImageView mImageBanner;
        public View mDismissButton;

        public ConfigurableItemHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 1:
                    mTextLeft = itemView.findViewById(com.ixlalor.opshelf.R.id.text_left);
                    mTextRight = itemView.findViewById(com.ixlalor.opshelf.R.id.text_right);
                    mImageBanner = itemView.findViewById(com.ixlalor.opshelf.R.id.area_image);
                    mDismissButton = itemView.findViewById(com.ixlalor.opshelf.R.id.configurable_card_dismiss);
                    itemView.findViewById(R.id.add);
                    break;
                case 2:
                    mImageBanner = itemView.findViewById(com.ixlalor.opshelf.R.id.area_image_single);
                    mDismissButton = itemView.findViewById(com.ixlalor.opshelf.R.id.configurable_card_dismiss);
                    itemView.findViewById(R.id.add);
                    break;
                default:
                    break;
            }
        }

        public final void loadBanner(String url) {
            // An empty URL leaves the banner as it is instead of starting a load.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            RequestCreator creator = Picasso.get().load(url);
            // keep the current image while the new banner loads
            Drawable currentDrawable = mImageBanner.getDrawable();
            // If the load fails, the fixed placeholder drawable is shown.
            creator.placeholder(currentDrawable)
                    .error(com.ixlalor.opshelf.R.drawable.configurable_card_placeholder)
                    .into(mImageBanner, null);
        }
    }
}
