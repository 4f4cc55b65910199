/*
 * Runs a launcher page header: a greeting title that opens the greeting settings when tapped, a
 * weather line fed by a weather provider, an optional dock list and an anchor view used for
 * position and tint. onFinishInflate must run first, because it finds the child views, takes the
 * application context and marks the greeting wrapper's tag as shown or hidden.
 * changeGreetingVisibility reads that tag and animates between the two states. configurePanel
 * starts the weather subscription through toggleWeatherUpdate and adds a touch listener to the
 * weather text. When the weather app lacks background location access, a tap on that text's icon
 * edge opens a tip whose link leads to the weather app's settings.
 */
package com.ixlalor.opshelf.quickpage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.graphics.TipsBackground;
import com.ixlalor.opshelf.quickpage.PreferencesHelper;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.WeatherProvider;
import com.ixlalor.opshelf.quickpage.view.settings.QuickPageSettingsActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WelcomePanel extends LinearLayout {
    public static final String TAG = WelcomePanel.class.getSimpleName();
    
    public Context mContext;
    public TextView mWelcomeTitle;
    public View mAnchorView;
    public ShelfApplication mApplication;
    public TextView mWeatherTemp;
    public TextView mWeatherText;
    /**
     * The greeting show or hide animation that is currently running or was last run. It is kept so
     * that a new toggle or purge can cancel it before another one starts.
     */
    public ValueAnimator mTitleAppearDisappearAnim;
    /**
     * The permission tip shown last. The settings link in the tip dismisses it before leaving the
     * page.
     */
    public PopupWindow mWeatherInfoTip;
    public RecyclerView mDockView;
    public View rlTitleWrapper;
    /**
     * Non-null exactly while a callback is subscribed to the provider. toggleWeatherUpdate uses
     * this as its on/off state.
     */
    private WeatherProvider.IWeatherCallback mWeatherCallback;

    public WelcomePanel(Context context) {
        super(context);
    }

    public WelcomePanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WelcomePanel(Context context, AttributeSet attributeSet, int n) {
        super(context, attributeSet, n);
    }

    /**
     * Animates the title wrapper's height and the title's alpha toward the greeting preference.
     * The wrapper's tag records the state: 0 means shown and 8 means hidden. Each branch returns
     * early unless the tag holds the opposite state, so repeated calls with an unchanged
     * preference do nothing, and a null tag (before onFinishInflate) does nothing either.
     */
    public void changeGreetingVisibility() {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mWelcomeTitle.getLayoutParams();
        // The full height includes both margins. For example, margins of 8 and 8 around a measured
        // height of 40 make the animation run from 0 to 56.
        int n = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin + mWelcomeTitle.getMeasuredHeight();
        // Cancels any animation still running so the two animations never write the wrapper height
        // at the same time.
        if (mTitleAppearDisappearAnim != null && mTitleAppearDisappearAnim.isRunning()) {
            mTitleAppearDisappearAnim.cancel();
        }
        if (PreferencesHelper.isGreetingEnabled(mContext)) {
            if (rlTitleWrapper.getTag() == null || (Integer) rlTitleWrapper.getTag() != 8) {
                return;
            }
            // The tag flips before the animation starts, so a second call made during the
            // animation reverses it instead of repeating it.
            rlTitleWrapper.setTag(Integer.valueOf(0));
            mTitleAppearDisappearAnim = ValueAnimator.ofInt(0, n);
            mTitleAppearDisappearAnim.setDuration(220);
            mTitleAppearDisappearAnim.addUpdateListener(valueAnimator -> {
                mWelcomeTitle.setAlpha(valueAnimator.getAnimatedFraction());
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rlTitleWrapper.getLayoutParams();
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                rlTitleWrapper.setLayoutParams(layoutParams);
            });
            // After it expands, the wrapper stops holding the animated pixel height and goes back
            // to height -2, so it follows later changes in the title's size.
            mTitleAppearDisappearAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator, boolean bl) {
                    ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) rlTitleWrapper.getLayoutParams();
                    layoutParams2.height = -2;
                    rlTitleWrapper.setLayoutParams(layoutParams2);
                }
            });
            mTitleAppearDisappearAnim.start();
        } else {
            if (rlTitleWrapper.getTag() == null || (Integer) rlTitleWrapper.getTag() != 0) {
                return;
            }
            rlTitleWrapper.setTag(Integer.valueOf(8));
            // The hide animation has no end listener, so the wrapper stays at height 0 until it is
            // shown again.
            mTitleAppearDisappearAnim = ValueAnimator.ofInt(n, 0);
            mTitleAppearDisappearAnim.setDuration(220);
            mTitleAppearDisappearAnim.addUpdateListener(valueAnimator -> {
                mWelcomeTitle.setAlpha(1.0f - valueAnimator.getAnimatedFraction());
                ViewGroup.MarginLayoutParams wrapperLayoutParams = (ViewGroup.MarginLayoutParams) rlTitleWrapper.getLayoutParams();
                wrapperLayoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                rlTitleWrapper.setLayoutParams(wrapperLayoutParams);
            });
            mTitleAppearDisappearAnim.start();
        }
    }

    public void updateDock() {
    }

    public void setEditingMode(boolean visible) {
    }

    /**
     * True on SDK 29 and lower, or when the weather package holds background location. The touch
     * listener shows the tip only when this is false.
     */
    public final boolean checkPermission() {
        return (Build.VERSION.SDK_INT <= 29) || ShelfHelpers.checkTargetPermission(mContext, "net.ixlalor.weather", "android.permission.ACCESS_BACKGROUND_LOCATION");
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public void configurePanel(Context context, boolean hasWeather) {
        // Each case computes a dimension and drops the result, so only the weather branch below
        // changes the layout.
        switch (ShelfHelpers.getDeviceTag()) {
            case "14001":
            case "14049":
            case "15055":
            case "15801":
            case "15811":
            case "16859":
                Utilities.getDimensionPixelNormalized(context, R.dimen.op8_quick_panel_vertical_interval);
                break;
            case "17819":
            case "18801":
            case "18811":
                Utilities.getDimensionPixelNormalized(context, R.dimen.op10_quick_panel_vertical_interval);
                break;
            default:
                Utilities.getDimensionPixelNormalized(context, R.dimen.op7_quick_panel_vertical_interval);
        }
        // With weather, this turns the subscription on. Calling it again while subscribed turns it
        // off, because toggleWeatherUpdate flips state. Without weather, the title gets bottom
        // padding in its place.
        if (hasWeather) {
            toggleWeatherUpdate();
        } else {
            mWelcomeTitle.setPaddingRelative(0, 0, 0,
                    Utilities.getDimensionPixelNormalized(mContext, R.dimen.first_row_top_margin));
        }

        mWeatherText.setOnTouchListener(new OnTouchListener() {
            int activePointerId;
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // The pointer id is remembered on DOWN so that UP reads the same finger. If the
                // pointer can't be found, the listener returns false. Every other path consumes
                // the event.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        activePointerId = ev.getPointerId(0);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        final int pointerIdx = ev.findPointerIndex(activePointerId);
                        if (pointerIdx < 0) {
                            return false;
                        }
                        int x = (int) ev.getX(pointerIdx);
                        int y = (int) ev.getY(pointerIdx);
                        // Releases outside the view's bounds are ignored. The checks are strict,
                        // so x or y equal to 0 also counts as outside.
                        if (0 >= x || x >= v.getWidth() ||
                                0 >= y || y >= v.getHeight()) {
                            break;
                        }

                        // No tip is shown when the text reports "N/A" or when the permission check
                        // passes.
                        if (mWeatherText == null ||
                                mWeatherText.getText().toString().contains("N/A") ||
                                checkPermission()) {
                            break;
                        }
                        // Only touches on the icon area at the edge show the tip
                        final int mIconHitSlop = v.getContext().getResources().getDimensionPixelOffset(R.dimen.weather_info_min_touch_target_size);
                        final int mIconSize = v.getContext().getResources().getDimensionPixelOffset(R.dimen.weather_entry_icon_size);
                        // The hit zone is the icon plus its touch slop at the trailing edge. For
                        // example, in LTR with width 400, slop 48 and icon 24, a release qualifies
                        // when x is greater than 328.
                        if ((!Utilities.isRtl(getResources()) && x > v.getWidth() - mIconHitSlop - mIconSize) ||
                                (Utilities.isRtl(getResources()) && x < mIconHitSlop + mIconSize)) {
                            showErrorInfo(v, mIconHitSlop);
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds the tip text by appending the settings label to the error message, then makes the
     * first match of that label a link. The tip is placed under the tapped view near its icon, and
     * the surrounding window is dimmed slightly.
     */
    public final void showErrorInfo(View view, int iconHitSlop) {
        // Show permission info tip
        Context context = view.getContext();
        View popupView = LayoutInflater.from(context).inflate(R.layout.weather_long_press_tip, null);
        TextView tv = popupView.findViewById(R.id.info);
        String settings = context.getString(R.string.settings);
        tv.setText(context.getString(R.string.error_weather_info) + settings);
        SpannableString spannableString = SpannableString.valueOf(tv.getText());
        // The label is compiled as a pattern and searched in the combined text. If no match is
        // found, the plain text stays and no movement method is set.
        Matcher matcher = Pattern.compile(settings).matcher(spannableString);
        boolean hasClickableSpan = false;
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override // android.text.style.ClickableSpan
                public void onClick(View view2) {
                    // Any greeting animation is cancelled and the tip is dismissed before the
                    // weather app's details screen opens. The new-task flag is needed because
                    // mContext is the application context.
                    WelcomePanel.this.purge();
                    if (mWeatherInfoTip != null) {
                        mWeatherInfoTip.dismiss();
                    }
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", "net.ixlalor.weather", null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utilities.startActivitySafely(mContext, intent);
                }

                @Override // android.text.style.ClickableSpan
                public void updateDrawState(TextPaint textPaint) {
                    // The link is drawn in the paint's link color.
                    textPaint.setColor(textPaint.linkColor);
                }
            };
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            hasClickableSpan = true;
        }
        if (hasClickableSpan) {
            tv.setText(spannableString);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The content is measured before it is shown so its width and height can size the
        // background and the offsets below.
        popupView.measure(0, 0);
        mWeatherInfoTip = new PopupWindow(context);
        mWeatherInfoTip.setContentView(popupView);
        mWeatherInfoTip.setOutsideTouchable(true);
        mWeatherInfoTip.setBackgroundDrawable(context.getDrawable(android.R.color.transparent));
        int lateralInset = 1;
        final int offsetX;
        TipsBackground bg = new TipsBackground(context, false, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
        int hPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.hotseat_horizontal_padding_recommend);
        int screenWidth = Utilities.getScreenDimensions(true).x;
        int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.bubble_padding_literal);
        if (!Utilities.isRtl(getResources())) {
            // In LTR, the popup is centred on the middle of the slop zone. For example, with view
            // width 400, slop 48 and popup width 200, offsetX is 400 - 24 - 100 = 276. In RTL,
            // half the popup width is added instead, and the final x is negated.
            offsetX = (view.getMeasuredWidth() - (iconHitSlop / 2)) - (popupView.getMeasuredWidth() / 2);
            lateralInset = 1;
        } else {
            offsetX = (view.getMeasuredWidth() - (iconHitSlop / 2)) - (popupView.getMeasuredWidth() * -1 / 2);
            lateralInset = -1;
        }
        // This is the right edge the popup would reach. The popup's own width is added only in
        // LTR.
        int rightIndent = offsetX + hPadding + padding + (lateralInset == 1 ? popupView.getMeasuredWidth() : 0);
        int offset = rightIndent - screenWidth;
        // If that edge would reach the screen width, the popup is shifted back by the overflow and
        // the caret is moved by the same amount. For example, an edge at 1200 on a 1080-pixel
        // screen gives an offset of 120, so in LTR the popup x becomes 276 - 120 = 156.
        if (rightIndent < screenWidth) {
            offset = 0;
        } else {
            bg.mCaretOffset = offset * lateralInset;
        }
        popupView.setBackground(bg);
        mWeatherInfoTip.showAsDropDown(view, (offsetX - offset) * lateralInset, 0, Gravity.TOP | Gravity.START);
        // This reaches two levels above the content view to change the popup window's flags and
        // add a light dim. Any exception is only printed, and the tip stays shown without the dim.
        try {
            View popup = (View) mWeatherInfoTip.getContentView().getParent().getParent();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) popup.getLayoutParams();
            p.flags = p.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.1f;
            wm.updateViewLayout(popup, p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the greeting's weather on (the weather app's reports, shown as they change) or, on the
     * next call, off again.
     */
    public void toggleWeatherUpdate() {
        // mApplication is set in onFinishInflate, so calls made before inflation finishes do
        // nothing.
        if (mApplication == null) {
            Log.w(TAG, "cannot get Launcher instance, is it destroyed?");
            return;
        }
        WeatherProvider provider = WeatherProvider.getInstance(mContext);
        // The second call unsubscribes and clears the callback, which ends the toggle.
        if (mWeatherCallback != null) {
            provider.mCallbacks.remove(mWeatherCallback);
            mWeatherCallback = null;
            return;
        }
        // as configurePanel's hasWeather: nothing to follow without the weather app
        if (!Utilities.isPackageInstalled(mContext, "net.ixlalor.weather")) {
            return;
        }
        // reports come on the weather worker; the texts change on the main thread
        mWeatherCallback = data -> post(() -> {
            // A null report clears both texts. Otherwise the temperature and its unit are joined
            // with no separator.
            mWeatherTemp.setText(data == null ? "" : data.temperature + data.temperatureUnit);
            mWeatherText.setText(data == null ? "" : data.weatherName);
        });
        provider.subscribeCallback(mWeatherCallback);
        provider.registerContentObserver(mContext.getContentResolver());
    }

    public TextView getWelcomeTitleView() {
        return mWelcomeTitle;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The view keeps the application context, not its own context, and casts it to
        // ShelfApplication.
        mContext = getContext().getApplicationContext();
        mApplication = (ShelfApplication) mContext;
        rlTitleWrapper = findViewById(R.id.rl_title_wrapper);
        mWelcomeTitle = findViewById(R.id.welcome_title);
        findViewById(R.id.weather_container);
        mWeatherTemp = findViewById(R.id.weather_temp);
        mWeatherText = findViewById(R.id.weather_text);
        mDockView = findViewById(R.id.dock_view);
        int accentColor = getResources().getColor(R.color.op_ui_accent_color, null);
        if (mWeatherTemp != null) {
            mWeatherTemp.setTextColor(accentColor);
        }
        if (mWeatherText != null) {
            mWeatherText.setTextColor(accentColor);
        }
        if (mWelcomeTitle != null) {
            mWelcomeTitle.setText(PreferencesHelper.getWelcomeTitle(mContext));
            mWelcomeTitle.setTextColor(accentColor);
            mWelcomeTitle.setOnClickListener(view -> {
                Intent settingsIntent = new Intent(getContext(), QuickPageSettingsActivity.class);
                settingsIntent.putExtra("open_tag", "greeting_edit");
                // The settings screen starts from the main activity when one is set. Otherwise it
                // starts from the application context with extra flags.
                MainActivity mainActivity = MainActivity.mContext;
                if (mainActivity != null) {
                    Utilities.startActivitySafely(mainActivity, settingsIntent);
                } else {
                    settingsIntent.setFlags(268468224);
                    Utilities.startActivitySafely(mContext, settingsIntent);
                }
            });
        }
        // The tag is seeded to match the preference so changeGreetingVisibility knows the starting
        // state. A disabled greeting starts at height 0.
        if (!PreferencesHelper.isGreetingEnabled(getContext())) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rlTitleWrapper.getLayoutParams();
            marginLayoutParams.height = 0;
            rlTitleWrapper.setLayoutParams(marginLayoutParams);
            rlTitleWrapper.setTag(Integer.valueOf(8));
        } else {
            rlTitleWrapper.setTag(Integer.valueOf(0));
        }
        // An anchor set before this point gets the accent tint. A later setAnchorView overrides it
        // with the vice primary color.
        if (mAnchorView != null && mAnchorView instanceof ImageView) {
            ((ImageView) mAnchorView).setColorFilter(accentColor);
        }
        updateDock();
    }

    /**
     * Cancels only a greeting animation that is running. An open tip is left alone.
     */
    public void purge() {
        if (mTitleAppearDisappearAnim != null && mTitleAppearDisappearAnim.isRunning()) {
            mTitleAppearDisappearAnim.cancel();
        }
    }

    @Override
    public void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
    }

    /**
     * Returns 0 when the dock view is missing or not VISIBLE.
     */
    public int getDockViewHeight() {
        return (mDockView != null && mDockView.getVisibility() == View.VISIBLE) ? mDockView.getHeight() : 0;
    }

    public void setAnchorView(View view) {
        mAnchorView = view;
        int vicePrimaryColor = getResources().getColor(R.color.op_ui_vice_primary_color, null);
        if (mAnchorView != null && mAnchorView instanceof ImageView) {
            ((ImageView) mAnchorView).setColorFilter(vicePrimaryColor);
        }
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    /**
     * Returns the anchor's y position on screen. Without an anchor, it falls back to the status
     * bar height.
     */
    public int getAnchorTop() {
        if (mAnchorView == null) {
            return Utilities.getStatusBarHeight(mContext);
        }
        int[] rect = new int[2];
        mAnchorView.getLocationOnScreen(rect);
        return rect[1];
    }

    /**
     * Fades the panel as its top, added to the parent's top, moves into the status bar area. For
     * example, a status bar height of 96 and a combined top of 48 give alpha 0.5. A zero status
     * bar height always gives alpha 1.
     */
    public void onScroll() {
        int height = Utilities.getStatusBarHeight(mContext);
        if (height > 0 && getTop() + ((View) getParent()).getTop() <= height) {
            setAlpha(((float) (getTop() + ((View) getParent()).getTop())) / ((float) height));
        } else {
            setAlpha(1.0f);
        }
    }
}
