/*
 * Builds one item of a bottom navigation bar. It inflates an icon, a label and a red-dot tip view
 * into this FrameLayout, fills them from a MenuItemImpl in initialize, and places the tip on the
 * icon's top corner during layout. Changing the layout type or the configuration drops all
 * children, inflates them again, binds the stored item again and reapplies the stored text color
 * and size, so mTextColor and mTextSize are the state that survives a rebuild. The checked state
 * drives the drawable state and the selected state of the icon and label. Label color animations
 * and the tip hide animation are built lazily on first use and then reused.
 */
package com.garberex.appcompat.widget.navigation;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.PointerIcon;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.garberex.appcompat.widget.COUIHintRedDot;

import coui.support.appcompat.R;

/**
 * This class implements the layout and controls of bottom navigation bar item.
 *
 */
public class COUINavigationItemView extends FrameLayout implements MenuView.ItemView {

    /**
     * Length in milliseconds of the tip hide scale animation.
     */
    public static final long TIPS_ANIMATION_DURATION = 400;

    /**
     * Easing curve shared by both label color animations; being static, every item uses the same
     * instance.
     */
    public static final Interpolator mInterpolator = PathInterpolatorCompat.create(.33f, 0f, .67f, 1f);
    /**
     * Length in milliseconds of each label color animation.
     */
    public static final long TEXT_ANIMATION_DURATION = 180;

    /**
     * Show tips as a circle point
     */
    public static final int TIPS_CIRCLE = 1;
    /**
     * Show tips as an oval with a number
     */
    public static final int TIPS_OVAL = 2;
    /**
     * Hide tips with animation
     */
    public static final int TIPS_HIDE = 3;

    /**
     * Values for the tip hide animation: the scale runs from ONE to ZERO around a pivot at
     * POINT_FIVE of the tip's own size, its center.
     */
    public final float ZERO = 0.0f;
    public final float ONE = 1.0f;
    public final float POINT_THREE = 0.3f;
    public final float POINT_FIVE = 0.5f;

    /**
     * Held in mItemPosition until setItemPosition is called.
     */
    public static final int INVALID_ITEM_POSITION = -1;

    /**
     * Merged into this view's drawable state while the bound item is checkable and checked.
     */
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * Child views found in the inflated layout; initView replaces all three each time it runs.
     */
    public ImageView mIcon;

    public TextView mNormalLabel;

    public COUIHintRedDot mTipView;

    /**
     * Item bound by initialize; a rebuild binds it again.
     */
    public MenuItemImpl mItemData;

    public ColorStateList mIconTint;

    /**
     * Kept so it can be reapplied after re-inflation; it is also the source of both colors in the
     * label animations.
     */
    public ColorStateList mTextColor;

    /**
     * Label size in pixels, reapplied after re-inflation.
     */
    public int mTextSize;

    /**
     * Both animators are created together by initializeAnim when either start method first runs.
     */
    public ValueAnimator mTextSelectedAnim;
    public ValueAnimator mTextUnselectedAnim;

    public int mItemPosition = INVALID_ITEM_POSITION;
    /**
     * 0 selects coui_navigation_item_layout; any other value selects
     * coui_navigation_item_default_layout.
     */
    public int mLayoutType;

    /**
     * Created on the first TIPS_HIDE request and reused afterwards.
     */
    public ScaleAnimation mTipsHideAnim;

    public COUINavigationItemView(@NonNull Context context) {
        this(context, null);
    }

    public COUINavigationItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUINavigationItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Sets mLayoutType before initView so the chosen layout is inflated; the other constructors
     * leave it at 0.
     */
    public COUINavigationItemView(@NonNull Context context, int layoutType) {
        super(context, null, 0);
        mLayoutType = layoutType;
        initView();
    }

    /**
     * Inflates with attachToRoot true, so the returned view is this item and the ids are found
     * among its children; callers that rebuild must call removeAllViews first or the children
     * would be doubled.
     */
    private void initView() {
        int layoutId = R.layout.coui_navigation_item_layout;
        if (mLayoutType != 0) {
            layoutId = R.layout.coui_navigation_item_default_layout;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        mIcon = view.findViewById(R.id.icon);
        mNormalLabel = view.findViewById(R.id.normalLable);
        mTipView = view.findViewById(R.id.tips);
    }

    @Override
    public void initialize(@NonNull MenuItemImpl itemData, int menuType) {
        // Must be assigned before setIcon runs below, because setIcon reads mItemData.isChecked()
        // for StateListDrawable icons.
        mItemData = itemData;
        setCheckable(itemData.isCheckable());
        setChecked(itemData.isChecked());
        setEnabled(itemData.isEnabled());
        setIcon(itemData.getIcon());
        setTitle(itemData.getTitle());
        setId(itemData.getItemId());
        setContentDescription(itemData.getContentDescription());
        TooltipCompat.setTooltipText(this, itemData.getTooltipText());
    }

    /**
     * Rebuilds the children so resources for the new configuration are used; color and size are
     * then reapplied because the fresh label starts with the layout's values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        removeAllViews();
        initView();
        initialize(mItemData, 0);
        mNormalLabel.setTextColor(mTextColor);
        mNormalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that state_checked fits when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mItemData != null && mItemData.isCheckable() && mItemData.isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Once the item is checked, its label is selected, and accessibility services are told the
        // item is not clickable and offer no click action.
        if (mNormalLabel.isSelected()) {
            info.setClickable(false);
            info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    @Override
    public boolean showsIcon() {
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Center the tip view on the icon's top corner (left corner in RTL, right corner otherwise)
        int left1;
        // The tip and icon sizes come from the pass super.onLayout just made. Example: icon left
        // 40, width 24, top 8, tip 10x10; LTR gives left1 = 40 - 5 + 24 = 59 and top1 = 8 - 5 = 3,
        // so the tip's center sits at (64, 8), the icon's top-right corner.
        if (isRtlMode(getContext())) {
            left1 = mIcon.getLeft() - mTipView.getWidth() / 2;
        } else {
            left1 = mIcon.getLeft() - mTipView.getWidth() / 2 + mIcon.getWidth();
        }
        int top1 = mIcon.getTop() - mTipView.getHeight() / 2;
        mTipView.layout(left1, top1, left1 + mTipView.getWidth(), top1 + mTipView.getHeight());
    }

    /**
     * Reads the direction from the resource configuration rather than from the view's resolved
     * direction; a null context counts as left-to-right.
     */
    private boolean isRtlMode(Context context) {
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void setCheckable(boolean checkable) {
        // Checkability is read from mItemData in onCreateDrawableState, so only a refresh is
        // needed here.
        refreshDrawableState();
    }

    @Override
    public void setChecked(boolean checked) {
        // Selecting the icon and label lets their own selectors show the checked look; the label's
        // selected state is also what the accessibility override checks.
        refreshDrawableState();
        mIcon.setSelected(checked);
        mNormalLabel.setSelected(checked);
    }

    @Override
    public void setShortcut(boolean showShortcut, char shortcutKey) {
        // Do nothing
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mIcon.setEnabled(enabled);
        mNormalLabel.setEnabled(enabled);

        // A hand pointer shows on mouse hover only while enabled; null restores the default
        // pointer.
        if (enabled) {
            ViewCompat.setPointerIcon(this,
                PointerIconCompat.getSystemIcon(getContext(), PointerIcon.TYPE_HAND));
        } else {
            ViewCompat.setPointerIcon(this, null);
        }
    }

    /**
     * Set the icon
     *
     * @param icon Icon to set.
     */
    @Override
    public void setIcon(@Nullable Drawable icon) {
        if (icon != null) {
            mIcon.setVisibility(View.VISIBLE);
            if (icon instanceof StateListDrawable) {
                // A negative attribute in a state set means "not in this state", so a checked item
                // gets {state_checked} and an unchecked one gets {-state_checked}.
                int state = (mItemData.isChecked()) ? 1 : -1;
                int[] stateSet = {android.R.attr.state_checked * state};
                mIcon.setImageState(stateSet, true);
            }
            // One label line fits beside an icon; without an icon the label may take two lines.
            mNormalLabel.setMaxLines(1);
        } else {
            mIcon.setVisibility(View.GONE);
            mNormalLabel.setMaxLines(2);
        }
        mIcon.setImageDrawable(icon);
    }

    /**
     * Set the tint
     *
     * @param tint the tint to apply.
     */
    @Deprecated
    public void setIconTintList(ColorStateList tint) {
        mIconTint = tint;
        if (mItemData != null) {
            setIcon(mItemData.getIcon());
        }
    }

    /**
     * Set the item background
     *
     * @param background background resource to set
     */
    public void setItemBackground(int background) {
        Drawable backgroundDrawable;
        // A resource id of 0 clears the background.
        if (background == 0) {
            backgroundDrawable = null;
        } else {
            backgroundDrawable = ContextCompat.getDrawable(getContext(), background);
        }
        ViewCompat.setBackground(this, backgroundDrawable);
    }

    /**
     * Set the item layout type
     *
     * @param layoutType layout type
     */
    public void setItemLayoutType(int layoutType) {
        mLayoutType = layoutType;
        removeAllViews();
        initView();
        initialize(getItemData(), 0);
        mNormalLabel.setTextColor(mTextColor);
        mNormalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }

    /**
     * 记录当前item 的位置
     * @param position item position
     */
    public void setItemPosition(int position) {
        mItemPosition = position;
    }

    /**
     * Set max label width
     *
     * @param maxWidth max width
     */
    public void setMaxTextWidth(int maxWidth) {
        // Zero or negative widths are ignored and the previous maximum stays.
        if (maxWidth <= 0) {
            return;
        }
        mNormalLabel.setMaxWidth(maxWidth);
    }

    /**
     * Set the text color
     *
     * @param textColor the color
     */
    public void setTextColor(@Nullable ColorStateList textColor) {
        // A null list is ignored, so the last color stays in place for rebuilds and animations.
        if (textColor == null) {
            return;
        }
        mTextColor = textColor;
        mNormalLabel.setTextColor(textColor);
    }

    /**
     * Set textSize of item.
     * If you call this method, the text size will not change with system font size.
     *
     * @param textSize the text size (in pixels).
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
        mNormalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }

    /**
     * Set the title
     *
     * @param title the title to set.
     */
    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Null and empty titles both hide the label with GONE, so it takes no space.
        if (title == null || title.toString().isEmpty()) {
            mNormalLabel.setVisibility(View.GONE);
        } else {
            mNormalLabel.setVisibility(View.VISIBLE);
            mNormalLabel.setText(title);
        }
    }

    /**
     * Set tip view type:
     * TIPS_CIRCLE shows a point, TIPS_OVAL shows the count, TIPS_HIDE hides the tip with animation
     *
     * @param count count
     * @param type tip type
     */
    public void setTipsView(int count, final int type) {
        // Negative types return at once; positive values other than the three TIPS constants match
        // no branch and change nothing.
        if (type < 0) {
            return;
        }

        if (type == TIPS_HIDE) {
            // A tip that is already hidden is not animated again.
            if (mTipView.getVisibility() == GONE) {
                return;
            }

            if (mTipsHideAnim == null) {
                createTipsHideAnimator();
            }
            // The tip stays VISIBLE while it shrinks; the animation listener sets it GONE at the
            // end.
            mTipView.startAnimation(mTipsHideAnim);
        } else if (type == TIPS_CIRCLE) {
            mTipView.setPointMode(1);
            mTipView.setVisibility(View.VISIBLE);
        } else if (type == TIPS_OVAL) {
            // The count is set before the mode is switched to the numbered oval.
            mTipView.setPointNumber(count);
            mTipView.setPointMode(2);
            mTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get current icon
     *
     * @return current image view
     */
    public ImageView getIcon() {
        return mIcon;
    }

    /**
     * set current icon
     *
     * @param iconView image view
     */
    public void setIcon(ImageView iconView) {
        // Only swaps the field; the new view is not added to this layout, and the next initView
        // overwrites it.
        this.mIcon = iconView;
    }

    /**
     * get current text view
     *
     * @return TextView
     */
    public TextView getTextView() {
        return mNormalLabel;
    }

    /**
     * get current item data
     *
     * @return ItemData
     */
    @Override
    public MenuItemImpl getItemData() {
        return mItemData;
    }

    public int getItemPosition() {
        return mItemPosition;
    }

    /**
     * After either start method has run once, both animators exist.
     */
    public void startTextEnterAnimation() {
        if (mTextSelectedAnim == null) {
            initializeAnim();
        }
        mTextSelectedAnim.start();
    }

    public void startTextExitAnimation() {
        if (mTextUnselectedAnim == null) {
            initializeAnim();
        }
        mTextUnselectedAnim.start();
    }

    private void initializeAnim() {
        // The selected color is the list's color for state_selected, or black when no entry
        // matches; the unselected color is the list's default. Both are captured once, so a later
        // setTextColor does not change the animations.
        int selectedColor = mTextColor.getColorForState(new int[]{android.R.attr.state_selected},
            Color.BLACK);
        int unselectedColor = mTextColor.getDefaultColor();
        ArgbEvaluator evaluator = new ArgbEvaluator();
        ArgbEvaluator evaluator2 = new ArgbEvaluator();
        mTextSelectedAnim = new ValueAnimator();
        mTextSelectedAnim.setInterpolator(mInterpolator);
        mTextSelectedAnim.setDuration(TEXT_ANIMATION_DURATION);
        // The animator runs 0 to 1 and the listener blends in ARGB space; at fraction 0.5 every
        // channel lies halfway between the unselected and the selected value.
        mTextSelectedAnim.setFloatValues(0f, 1f);
        mTextSelectedAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                int color = (int) evaluator.evaluate(fraction, unselectedColor, selectedColor);
                mNormalLabel.setTextColor(color);
            }
        });
        mTextUnselectedAnim = new ValueAnimator();
        mTextUnselectedAnim.setInterpolator(mInterpolator);
        mTextUnselectedAnim.setDuration(TEXT_ANIMATION_DURATION);
        // Same 0 to 1 run as above, but the blend goes from the selected color back to the
        // unselected one.
        mTextUnselectedAnim.setFloatValues(0f, 1f);
        mTextUnselectedAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                int color = (int) evaluator2.evaluate(fraction, selectedColor, unselectedColor);
                mNormalLabel.setTextColor(color);
            }
        });
    }

    private void createTipsHideAnimator() {
        // Shrinks the tip to nothing around its center over TIPS_ANIMATION_DURATION with its own
        // easing curve.
        mTipsHideAnim = new ScaleAnimation(
            ONE,
            ZERO,
            ONE,
            ZERO,
            ScaleAnimation.RELATIVE_TO_SELF,
            POINT_FIVE,
            ScaleAnimation.RELATIVE_TO_SELF,
            POINT_FIVE);
        mTipsHideAnim.setDuration(TIPS_ANIMATION_DURATION);
        mTipsHideAnim.setInterpolator(PathInterpolatorCompat.create(1f, 0.4f, 0f, 0f));
        mTipsHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A scale animation does not change visibility, so without this the tip would show
                // again at full size once the animation ends.
                mTipView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }
        });
    }
}
