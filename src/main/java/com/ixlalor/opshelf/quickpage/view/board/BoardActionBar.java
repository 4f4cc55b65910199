/*
 * Fills a board's header with an icon, a title and up to three visible action controls, built from
 * an app's ResolveInfo or from a GeneralCard. For a card it gathers an ordered list of share,
 * refresh and custom buttons. It then maps list positions to the first, second and options slots,
 * or to the animation view for the refresh entry. Every control reports clicks to onClick, which
 * reads the ActionButton from the view's tag. mIsRefreshing is shared state: a refresh click sets
 * it, and until stopRefreshAnimation clears it, every click here and the board's primary action
 * are ignored.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixlalor.opshelf.quickpage.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.GeneralCard;

public class BoardActionBar implements IActionBarBoard, View.OnClickListener {
    public static final String TAG = BoardActionBar.class.getSimpleName();

    public View mButtonContainer;
    public TextView mTitle;
    public ImageView mIcon;

    /**
     * True from a refresh click until the animation is stopped. Boards read it through
     * isRefreshing.
     */
    public boolean mIsRefreshing;
    public Context mContext;

    public final ImageButton mButtonFirst, mButtonSecond, mButtonOption;
    public final LottieAnimationView mLottieAnimationView;

    /**
     * Buttons of the current bind, in slot order. The list is rebuilt on each bind and is the only
     * route to pending icon targets for cancelling them.
     */
    public List<ActionButton> mButtonList;

    public enum ACTION_BUTTON_TYPE {
        ACTION_SHARE,
        ACTION_REFRESH,
        ACTION_BUTTON,
    }

    /**
     * One entry of the bar, stored as the tag of its view. target is set only while its icon is
     * loading.
     */
    public class ActionButton {
        public ACTION_BUTTON_TYPE type;
        public String iconUri;
        public String text;
        public Target target;
        public Card.Action action;

        public ActionButton(ACTION_BUTTON_TYPE type, String text, Card.Action action) {
            this.type = type;
            this.text = text;
            this.action = action;
        }

        public ActionButton(ACTION_BUTTON_TYPE type, String iconUri, String text, Card.Action action) {
            this.type = type;
            this.iconUri = iconUri;
            this.text = text;
            this.action = action;
        }
    }

    public BoardActionBar(Context context, View parentView) {
        mContext = context;
        mButtonContainer = parentView.findViewById(R.id.item_buttons);
        mIcon = parentView.findViewById(R.id.item_icon);
        mTitle = parentView.findViewById(R.id.item_title);
        mButtonFirst = parentView.findViewById(R.id.action_button_first);
        mButtonSecond = parentView.findViewById(R.id.action_button_second);
        mButtonOption = parentView.findViewById(R.id.action_button_options);
        mLottieAnimationView = parentView.findViewById(R.id.refresh_button);
        mButtonList = new ArrayList<>();
    }

    @Override
    public void bindActionBar(ResolveInfo resolveInfo) {
        // Cancels icon loads from the previous card so late results cannot change this reused
        // view. Action button visibility is left as the last card set it.
        cancelIconLoads();
        mButtonList.clear();

        final PackageManager packageManager = mContext.getPackageManager();

        Drawable iconDrawable = resolveInfo.loadIcon(packageManager);
        if (iconDrawable != null) {
            mIcon.setImageDrawable(iconDrawable);
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.INVISIBLE);
        }

        CharSequence title = resolveInfo.loadLabel(packageManager);
        mTitle.setText(title);
    }

    @Override
    public void bindActionBar(GeneralCard generalCard) {
        cancelIconLoads();
        mButtonList.clear();


        // An empty or null channelIcon gives a null Uri and hides the icon view.
        Uri icon = TextUtils.isEmpty(generalCard.channelIcon) ? null : Uri.parse(generalCard.channelIcon);
        mIcon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        Picasso.get().load(icon).into(mIcon, null);

        // findViewById returns null for ids the layout lacks. Without all three buttons no action
        // controls are built and only the icon and title are set.
        if (mButtonFirst == null || mButtonSecond == null || mButtonOption == null) {
            Log.w(TAG, "action buttons unavailable!");
        } else {
            if (null != generalCard.data.shareAction
                    && null != generalCard.data.shareAction.intent) {
                // Wraps the card's share intent in a system chooser titled shareTitle, leaving the
                // cached card as it is so a rebind doesn't wrap it again.
                Card.Action share = Card.Action.newActivity(
                        Intent.createChooser(generalCard.data.shareAction.intent,
                                generalCard.data.shareTitle));
                mButtonList.add(
                        new ActionButton(ACTION_BUTTON_TYPE.ACTION_SHARE,
                                "Share", share));
            }

            // The same CARD_UPDATE target and extras as the board's refresh intent, but without
            // the added flag or atShelf extra, sent as a broadcast action.
            if (generalCard.data.refreshable) {
                Intent intent = new Intent("net.ixlalor.shelf.action.CARD_UPDATE");
                intent.putExtra("channelToken", generalCard.channelToken);
                intent.putExtra("tag", generalCard.tag);
                intent.setComponent(ComponentName.unflattenFromString(generalCard.provider));

                Card.Action action = Card.Action.newBroadcast(intent);

                mButtonList.add(
                        new ActionButton(ACTION_BUTTON_TYPE.ACTION_REFRESH,
                                "Refresh", action));
            }

            // Custom buttons come after share and refresh, so their slots depend on which of those
            // are present. For example, share, refresh and one custom button go to the first slot,
            // the animation view and the options slot.
            List<Card.Builder.ActionButton> actions = generalCard.data.actionList;
            if (actions != null) {
                for (Card.Builder.ActionButton button : actions) {
                    mButtonList.add(new ActionButton(ACTION_BUTTON_TYPE.ACTION_BUTTON,
                            button.iconUri, button.text, button.action));
                }
            }

            // Every slot is hidden first so slots this card doesn't use don't keep a previous
            // card's visibility.
            mButtonFirst.setVisibility(View.GONE);
            mButtonSecond.setVisibility(View.GONE);
            mButtonOption.setVisibility(View.GONE);
            mLottieAnimationView.setVisibility(View.GONE);

            // Clears refresh state left from a previous card, which also restores the animation
            // view's listener.
            stopRefreshAnimation();

            for (int i = 0; i < mButtonList.size(); i++) {
                final ActionButton button = mButtonList.get(i);

                View actionView;
                final boolean isRefresh = (button.type == ACTION_BUTTON_TYPE.ACTION_REFRESH);

                // Refresh is added at most second, so it always lands at index 0 or 1 and always
                // uses the animation view.
                if (i == 0) {
                    actionView = isRefresh ? mLottieAnimationView : mButtonFirst;
                } else if (i == 1) {
                    actionView = isRefresh ? mLottieAnimationView : mButtonSecond;

                    // Copies the current params into LinearLayout params with a small start margin
                    // to space this control from the first.
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(actionView.getLayoutParams());
                    lp.setMarginStart(
                            mContext.getResources().getDimensionPixelSize(R.dimen.margin_small));
                    actionView.setLayoutParams(lp);
                } else if (i == 2) {
                    // With exactly three buttons the third uses the options slot. With more, index
                    // 2 and beyond are bound to new TextViews created here.
                    actionView = mButtonList.size() == 3 ? mButtonOption : new TextView(mContext);

                    // A freshly created TextView has no layout params, so only the options slot
                    // gets the margin.
                    if (actionView.getLayoutParams() != null) {
                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(actionView.getLayoutParams());
                        lp.setMarginStart(
                                mContext.getResources().getDimensionPixelSize(R.dimen.margin_small));
                        actionView.setLayoutParams(lp);
                    }
                } else {
                    actionView = new TextView(mContext);
                }

                // The share control gets a fixed share icon tinted with the button icon color,
                // applied only when its slot is an ImageButton.
                if (button.type == ACTION_BUTTON_TYPE.ACTION_SHARE) {
                    if (actionView instanceof ImageButton) {
                        ImageButton imgButton = (ImageButton) actionView;
                        imgButton.setImageResource(R.drawable.ic_quickpage_share);
                        imgButton.setColorFilter(mContext.getColor(R.color.button_icon),
                                PorterDuff.Mode.SRC_IN);
                    }
                } else if (button.type == ACTION_BUTTON_TYPE.ACTION_BUTTON) {
                    // Captured for the callbacks, which run after this method returns.
                    String text = button.text;

                    // The target is kept in button.target from onPrepareLoad until a callback
                    // clears it, so cancelIconLoads can cancel a load still pending at the next
                    // bind.
                    Picasso.get().load(Uri.parse(button.iconUri)).into(new Target() {
                        @Override
                        public void onBitmapFailed(Exception e, Drawable drawable) {
                            // A failed icon hides the whole control, text included.
                            Log.e(TAG, "load action button icon for '" + text + "' failed, hide it");
                            actionView.setVisibility(View.GONE);
                            button.target = null;
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            // The options slot shows the bitmap alone, while the created TextViews
                            // show it as a start drawable beside the button text.
                            if (actionView instanceof ImageButton) {
                                ImageButton imageButton = (ImageButton) actionView;
                                imageButton.setImageBitmap(bitmap);
                            } else if (actionView instanceof TextView) {
                                BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(),
                                        bitmap);

                                ((TextView) actionView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        drawable, null, null, null);
                                ((TextView) actionView).setText(text);
                            }
                            button.target = null;
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {
                            // keep a strong reference while Picasso loads the icon
                            button.target = this;
                        }
                    });
                }

                // onClick reads this tag to find the action, and every control shares this one
                // listener.
                actionView.setTag(button);
                actionView.setVisibility(View.VISIBLE);
                actionView.setOnClickListener(this);
            }
        }

        mTitle.setText(generalCard.data.title);
    }

    /**
     * Must run before the list is cleared, since the old targets can only be reached through it.
     */
    private void cancelIconLoads() {
        for (ActionButton button : mButtonList) {
            if (button.target != null) {
                Picasso.get().cancelRequest(button.target);
                button.target = null;
            }
        }
    }

    @Override
    public CharSequence getTitle() {
        return mTitle.getText();
    }

    @Override
    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    @Override
    public void onClick(View view) {
        if (mIsRefreshing) {
            Log.d(TAG, "do nothing while refreshing card");
            return;
        }
        Context context = view.getContext();
        final ActionButton button = (ActionButton) view.getTag();

        // A click on the options slot is handled only when the list has at most three buttons, the
        // case where that slot holds the third button.
        if (view.getId() != R.id.action_button_options
                || mButtonList.size() <= 3) {
            if (button.action == null) {
                Log.w(TAG, "no action applied to this button: "
                        + (button.text == null ? "empty button" : button.text));
                return;
            }

            Card.Action.performAction(context, button.action);

            // A refresh click detaches the animation view's listener, marks the bar refreshing and
            // plays the animation. A Handler on the current thread's looper stops it after one
            // animation duration, which restores the listener and resets progress to zero.
            if (button.type == ACTION_BUTTON_TYPE.ACTION_REFRESH
                    && mLottieAnimationView != null
                    && !mIsRefreshing) {
                mLottieAnimationView.setOnClickListener(null);

                setRefreshing(true);
                mLottieAnimationView.playAnimation();

                new Handler().postDelayed(
                        this::stopRefreshAnimation, mLottieAnimationView.getDuration());
            }
        }
    }

    @Override
    public void resumeRefreshing() {
        // Plays the animation again only while a refresh is still marked.
        if (mIsRefreshing
                && mLottieAnimationView != null) {
            mLottieAnimationView.playAnimation();
        }
    }

    public final void setRefreshing(boolean refresh) {
        mIsRefreshing = refresh;
    }

    /**
     * Has no effect unless a refresh is marked, so the delayed call from onClick does nothing
     * after an earlier stop or a rebind.
     */
    public final void stopRefreshAnimation() {
        if (mIsRefreshing
                && mLottieAnimationView != null) {
            mIsRefreshing = false;
            mLottieAnimationView.cancelAnimation();
            mLottieAnimationView.setOnClickListener(this);
            mLottieAnimationView.setProgress(0);
        }
    }

    @Override
    public void stopRefreshing() {
        // Besides stopping the animation, restores the button container to full opacity.
        stopRefreshAnimation();
        if (null != mButtonContainer) {
            mButtonContainer.setAlpha(1f);
        }
    }
}
