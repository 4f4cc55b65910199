/*
 * Builds a bottom-sheet dialog around a time picker. The Builder constructor inflates the picker
 * layout and sets its initial hour, minute and 12/24-hour mode. createDialog then wraps that same
 * layout in a COUIBottomSheetDialog, adds Cancel and OK buttons, and attaches a global layout
 * listener that follows the soft keyboard. The outer object forwards show, dismiss, isShowing and
 * refresh to that sheet, so calls must go Builder constructor, optional setters, createDialog,
 * then show.
 */
package com.garberex.appcompat.widget.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog;

import coui.support.appcompat.R;

/**
 * A container of {@link TimePicker} which can used as a dialog.
 */
public class COUITimePickerBottomSheetDialog {
    /**
     * Stays null until Builder.createDialog assigns it, which is why each forwarding method below
     * checks for null first.
     */
    public COUIBottomSheetDialog mBottomSheetDialog;

    /**
     * The callback interface used to indicate the user is done filling in
     * the time (they clicked on the 'OK' button).
     */
    public interface OnTimeSetListener {

        /**
         * @param view The view associated with this listener.
         * @param hourOfDay The hour that was set.
         * @param minute The minute that was set.
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    /**
     * Holds the inflated layout and picker that every dialog made by createDialog reuses, so the
     * picker keeps its state between dialogs from the same builder.
     */
    public static class Builder extends AlertDialog.Builder implements TimePicker.OnTimeChangedListener {
        public Context mContext;
        public final TimePicker mTimePicker;
        public final OnTimeSetListener mTimeSetListener;
        public COUITimePickerBottomSheetDialog mPickerBottomSheetDialog = new COUITimePickerBottomSheetDialog();
        public int mInitialHourOfDay;
        public int mInitialMinute;
        public boolean mIs24HourView;
        /**
         * Display height in pixels, read once at construction; onGlobalLayout compares the visible
         * frame's bottom against it to detect the keyboard.
         */
        public float screenBottom;
        public View mLayout;
        public boolean mIsExecuteNavColorAnimAfterDismiss;
        @ColorInt
        public int mFinalNavColorAfterDismiss;

        public Builder(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                          boolean is24HourView) {
            // A theme of 0 makes resolveDialogTheme fall back to the context theme's
            // timePickerDialogTheme attribute.
            this(context, 0, callBack, hourOfDay, minute, is24HourView);
        }

        public Builder(Context context, int themeResId, OnTimeSetListener listener,
                       int hourOfDay, int minute, boolean is24HourView) {
            super(context, resolveDialogTheme(context, themeResId));

            mContext = context;
            mTimeSetListener = listener;
            mInitialHourOfDay = hourOfDay;
            mInitialMinute = minute;
            mIs24HourView = is24HourView;
            // The context is cast to Activity, so passing any other kind of Context throws
            // ClassCastException here.
            screenBottom = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();

            // getContext() is the builder's themed context, so the inflated picker uses the
            // resolved dialog theme rather than the raw context's.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            mLayout = inflater.inflate(R.layout.coui_time_picker_dialog, null);

            mTimePicker = mLayout.findViewById(R.id.timePicker);
            mTimePicker.setIs24HourView(mIs24HourView);
            mTimePicker.setCurrentHour(mInitialHourOfDay);
            mTimePicker.setCurrentMinute(mInitialMinute);
            mTimePicker.setOnTimeChangedListener(this);
            mTimePicker.setIsDialogMode();
        }

        /**
         * Allow caller of the dialog know if need add nav color animation.
         * @param set true need add nav color animation. otherwise not add.
         * @return this.
         */
        public Builder setExecuteNavColorAnimAfterDismiss(boolean set) {
            mIsExecuteNavColorAnimAfterDismiss = set;
            return this;
        }

        /**
         * Allow caller of the dialog know final navigation color after exit animation(if exists)
         * @param setFinalNavBarColor final navigation color.
         * @return this.
         */
        public Builder setFinalNavColorAfterDismiss(@ColorInt int setFinalNavBarColor) {
            mFinalNavColorAfterDismiss = setFinalNavBarColor;
            return this;
        }

        /**
         * The nav-color setters must be called before this, since their values are copied into the
         * new sheet only at this moment; each call builds a fresh sheet and stores it in the
         * shared wrapper.
         */
        public COUITimePickerBottomSheetDialog createDialog() {
            mPickerBottomSheetDialog.mBottomSheetDialog = new COUIBottomSheetDialog(mContext, R.style.DefaultBottomSheetDialog);
            mPickerBottomSheetDialog.mBottomSheetDialog.setContentView(mLayout);
            // Unregisters the keyboard listener added at the end of this method, so it stops
            // running once the sheet is gone.
            mPickerBottomSheetDialog.mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                }
            });
            mPickerBottomSheetDialog.mBottomSheetDialog.setExecuteNavColorAnimAfterDismiss(mIsExecuteNavColorAnimAfterDismiss);
            mPickerBottomSheetDialog.mBottomSheetDialog.setFinalNavColorAfterDismiss(mFinalNavColorAfterDismiss);
            mPickerBottomSheetDialog.mBottomSheetDialog.setBottomButtonBar(false, mContext.getString(android.R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPickerBottomSheetDialog.dismiss();
                }
            }, null, null, mContext.getString(android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK reads the picker's current values only at click time and dismisses even
                    // when no listener was given; Cancel just dismisses.
                    if (mTimeSetListener != null) {
                        mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                    }
                    mPickerBottomSheetDialog.dismiss();
                }
            });
            mLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
            // INVISIBLE hides the drag handle while keeping its space in the layout.
            mPickerBottomSheetDialog.mBottomSheetDialog.getDragableLinearLayout().getDragView().setVisibility(View.INVISIBLE);
            return mPickerBottomSheetDialog;
        }

        public Dialog getBottomSheetDialog() {
            return mPickerBottomSheetDialog.mBottomSheetDialog;
        }

        public TimePicker getTimePicker() {
            return mTimePicker;
        }

        /**
         * Changes while scrolling are deliberately not tracked; the chosen time is read only when
         * OK is pressed.
         */
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        }

        /**
         * Acts directly on the shared picker, so it works both before and after createDialog.
         */
        public void updateTime(int hourOfDay, int minuteOfHour) {
            mTimePicker.setCurrentHour(hourOfDay);
            mTimePicker.setCurrentMinute(minuteOfHour);
        }

        // Tracks the soft keyboard through the visible frame and leaves clock mode once it hides
        public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Set once the keyboard has been seen covering the bottom, so clock mode is
                    // left only on a real hide.
                    private boolean mIsShow;

                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        mLayout.getWindowVisibleDisplayFrame(r);

                        // Example: screenBottom 2400 and r.bottom 1500 means 900 pixels are
                        // covered, so the keyboard counts as shown.
                        if (screenBottom > r.bottom) {
                            mIsShow = true;
                        }

                        float keyboardHeight = Math.abs(screenBottom - r.bottom);
                        // Differences of 300 pixels or less are not passed on as a keyboard
                        // height; the 900 from the example above would be.
                        if (keyboardHeight > 300) {
                            mTimePicker.setKeyBoardHeight(keyboardHeight);
                        }
                        // Runs only after a show was seen and the frame bottom is strictly past
                        // screenBottom; r.bottom equal to 2400 does not trigger it.
                        if (mIsShow && screenBottom < r.bottom) {
                            if (mTimePicker.isPickerModeClockEnabled()) {
                                mTimePicker.toggleRadialPickerMode();
                            }
                            mIsShow = false;
                        }
                    }
                };

        /**
         * A resid of 0 means the timePickerDialogTheme attribute is looked up in the context
         * theme. Any other value is returned unchanged.
         */
        public static int resolveDialogTheme(Context context, int resid) {
            if (resid == 0) {
                final TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.timePickerDialogTheme, outValue, true);
                // If the attribute is not found, the fresh TypedValue keeps a resourceId of 0.
                return outValue.resourceId;
            } else {
                return resid;
            }
        }
    }

    public void dismiss() {
        if (mBottomSheetDialog != null) {
        mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Reports false until createDialog has built the sheet.
     */
    public boolean isShowing() {
        if (mBottomSheetDialog != null) {
        return mBottomSheetDialog.isShowing();
        }
        return false;
    }

    public void refresh() {
        if (mBottomSheetDialog != null) {
        mBottomSheetDialog.refresh();
        }
    }

    public void show() {
        if (mBottomSheetDialog != null) {
        mBottomSheetDialog.show();
        }
    }
}
