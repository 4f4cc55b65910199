package com.garberex.appcompat.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog;

import coui.support.appcompat.R;

import java.util.Calendar;

/**
 * A container of {@link DatePicker} which can used as a dialog.
 */
public class COUIDatePickerBottomSheetDialog {
    /**
     * Null until Builder.createDialog assigns it. Until then dismiss, refresh and show do nothing
     * and isShowing returns false.
     */
    public COUIBottomSheetDialog mBottomSheetDialog;

    /**
     * OnDateSetListener lets the user know the date has been set.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public void dismiss() {
        if (mBottomSheetDialog != null) {
        mBottomSheetDialog.dismiss();
        }
    }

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

    /**
     * The AlertDialog.Builder base only supplies the themed context used to inflate the layout.
     * What is shown is the COUIBottomSheetDialog built in createDialog, not an AlertDialog.
     */
    public static class Builder extends AlertDialog.Builder implements DatePicker.OnDateChangedListener {
        public Context mContext;
        public DatePicker mDatePicker;
        public OnDateSetListener mDateSetListener;
        public COUIDatePickerBottomSheetDialog mPickerBottomSheetDialog = new COUIDatePickerBottomSheetDialog();
        public View mLayout;
        public boolean mIsExecuteNavColorAnimAfterDismiss;
        @ColorInt
        public int mFinalNavColorAfterDismiss;

        /**
         * Creates a new date picker dialog for the current date.
         *
         * @param context the parent context
         */
        public Builder(Context context) {
            // The -1 values are placeholders, because the non-null calendar replaces all three in
            // the full constructor.
            this(context, 0, (OnDateSetListener) null, Calendar.getInstance(), -1, -1, -1);
        }

        /**
         * Creates a new date picker dialog for the specified date using the parent
         * context and specified callback to be invoked when the user has selected
         * a date.
         *
         * @param context the parent context
         * @param callBack how the parent is notified that the date is set
         * @param year the initial year of the dialog
         * @param monthOfYear the initial month of the dialog
         * @param dayOfMonth the initial day of the dialog
         */
        public Builder(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            // The calendar is null here, so the given year, zero-based month and day are used as
            // they are.
            this(context, 0, callBack, null, year, monthOfYear, dayOfMonth);
        }

        /**
         * Creates a new date picker dialog for the current date and given theme
         * using the parent context.
         *
         * @param context the parent context
         * @param theme the theme to apply to this dialog
         */
        public Builder(Context context, int theme) {
            this(context, theme, (OnDateSetListener) null, Calendar.getInstance(), -1, -1, -1);
        }

        /**
         * Creates a new date picker dialog for the specified date and given theme
         * using the parent context and specified callback to be invoked when the
         * user has selected a date.
         *
         * @param context the parent context
         * @param theme the theme to apply to this dialog
         * @param callBack how the parent is notified that the date is set
         * @param year the initial year of the dialog
         * @param monthOfYear the initial month of the dialog
         * @param dayOfMonth the initial day of the dialog
         */
        public Builder(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            this(context, theme, callBack, null, year, monthOfYear, dayOfMonth);
        }

        /**
         * If a calendar is given, its date replaces the year, month and day arguments.
         */
        public Builder(Context context, int theme, OnDateSetListener callBack, Calendar calendar,
                       int year, int monthOfYear, int dayOfMonth) {
            // A theme of 0 is resolved from the context theme by resolveDialogTheme.
            super(context, resolveDialogTheme(context, theme));
            mContext = context;

            // getContext() returns the builder's themed context, so the layout takes the dialog
            // theme rather than mContext's plain theme.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            mLayout = inflater.inflate(R.layout.coui_date_picker_dialog, null);

            if (calendar != null) {
                year = calendar.get(Calendar.YEAR);
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            }

            // create and init date picker
            mDatePicker = mLayout.findViewById(R.id.datePicker);
            mDatePicker.init(year, monthOfYear, dayOfMonth, this);
            Calendar maxDate = Calendar.getInstance();
            // Calendar months are zero-based, so 11 is December and the upper limit is 31 Dec
            // 2049. set(y, m, d) keeps the time of day, so this bound carries the current clock
            // time.
            maxDate.set(2049, 11, 31);
            mDatePicker.setMaxDate(maxDate.getTimeInMillis());
            // clear() drops that time of day, so the lower limit is midnight on 1 Jan 1901, where
            // month 0 is January.
            maxDate.clear();
            maxDate.set(1901, 0, 1);
            mDatePicker.setMinDate(maxDate.getTimeInMillis());

            mDateSetListener = callBack;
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
         * Each call builds a new bottom sheet, replaces the previous one in the shared wrapper and
         * reuses the same inflated layout. The nav color settings are copied at this point, so set
         * them before calling this.
         */
        public COUIDatePickerBottomSheetDialog createDialog() {
            mPickerBottomSheetDialog.mBottomSheetDialog = new COUIBottomSheetDialog(mContext, R.style.DefaultBottomSheetDialog);
            mPickerBottomSheetDialog.mBottomSheetDialog.setContentView(mLayout);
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
                    // With a listener set, OK reports the picker's date, with a zero-based month,
                    // and then dismisses. Cancel only dismisses and reports nothing.
                    if (mDateSetListener != null) {
                        mDatePicker.clearFocus();
                        mDateSetListener.onDateSet(mDatePicker, mDatePicker.getYear(),
                                mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                        mPickerBottomSheetDialog.dismiss();
                    }
                }
            });
            // INVISIBLE hides the drag handle but keeps its space in the layout.
            mPickerBottomSheetDialog.mBottomSheetDialog.getDragableLinearLayout().getDragView().setVisibility(View.INVISIBLE);
            return mPickerBottomSheetDialog;
        }

        public Dialog getBottomSheetDialog() {
            return mPickerBottomSheetDialog.mBottomSheetDialog;
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mDatePicker.init(year, monthOfYear, dayOfMonth, this);
        }

        public void updateDate(int year, int monthOfYear, int dayOfMonth) {
            mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
        }

        public static int resolveDialogTheme(Context context, int resid) {
            if (resid == 0) {
                final TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.datePickerDialogTheme, outValue, true);
                return outValue.resourceId;
            } else {
                return resid;
            }
        }

        /**
         * This replaces any listener given to a constructor. It affects the next OK press, because
         * the click handler reads the field at that time.
         */
        public void setOnDateSetListener(OnDateSetListener listener) {
            mDateSetListener = listener;
        }
    }
}
