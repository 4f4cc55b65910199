/*
 * Lays out the visible children in a grid of mColumnCount equal-width columns. Each child is
 * centred in its column, and rows are spaced by the row height plus mVerticalSpacing. Measuring
 * always asks for the height of all rows, but layout places only getRowCount rows and collapses
 * the rest to an empty rect at the origin. The type given to setResizing decides that count: one
 * row, all rows, or the rows that fit the current height. The height helpers turn row counts into
 * pixels for the card's resize limits.
 */
package com.ixlalor.opshelf.quickpage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of the tool box card: the visible children fill rows of a set number of equal columns,
 * top to bottom. The card can be resized between one row and all rows; while it is, the row
 * count follows the height the card is given.
 */
public class OneplusFlowLayout extends ViewGroup {

    /**
     * NONE and RESIZING both derive the rows from the current height. MIN_HEIGHT and MAX_HEIGHT
     * pin the count.
     */
    public enum ResizeType {
        NONE, RESIZING, MIN_HEIGHT, MAX_HEIGHT
    }

    /**
     * setColumnCount accepts only positive values, so the divisions by this field never see zero.
     */
    public int mColumnCount = 4;

    public int mVerticalSpacing;

    public boolean mHasChildText = true;

    public ResizeType mResizeType = ResizeType.NONE;

    public OneplusFlowLayout(Context context) {
        this(context, null);
    }

    public OneplusFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneplusFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumnCount(int columnCount) {
        if (columnCount > 0 && columnCount != mColumnCount) {
            mColumnCount = columnCount;
            requestLayout();
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (verticalSpacing != mVerticalSpacing) {
            mVerticalSpacing = verticalSpacing;
            requestLayout();
        }
    }

    /** Whether the children show their labels under the icons, which makes the rows taller. */
    public void setHasChildText(boolean hasChildText) {
        if (hasChildText != mHasChildText) {
            mHasChildText = hasChildText;
            requestLayout();
        }
    }

    /**
     * Requests no layout, so the new type takes effect on the next layout pass.
     */
    public void setResizing(ResizeType resizeType) {
        mResizeType = resizeType;
    }

    /** Height of one row: an icon alone, or the tallest measured child when labels show. */
    public int getItemHeight() {
        // With no children this returns 0. getRowCount then falls back to all rows when the
        // spacing is also 0.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight;
            // Without labels, a row is the icon size plus vertical padding rather than the child's
            // measured height. Children that are GONE still count here.
            if (!mHasChildText && child instanceof FlowIconTextView
                    && ((FlowIconTextView) child).getIconSize() > 0) {
                childHeight = ((FlowIconTextView) child).getIconSize()
                        + child.getPaddingTop() + child.getPaddingBottom();
            } else {
                childHeight = child.getMeasuredHeight();
            }
            height = Math.max(height, childHeight);
        }
        return height;
    }

    /** Rows needed for all visible children, at least one. */
    public int getMaxRowCount() {
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                visible++;
            }
        }
        // Ceiling division: 9 visible children in 4 columns give (9 + 3) / 4 = 3 rows. With no
        // visible children the result is still 1.
        return Math.max(1, (visible + mColumnCount - 1) / mColumnCount);
    }

    public int getHeightForSize(int rows) {
        // A negative count becomes 0, which leaves only the padding. Spacing goes between rows
        // only, so 3 rows of 100 with spacing 10 take 320 plus padding.
        int rowCount = Math.max(rows, 0);
        return getPaddingTop() + getPaddingBottom() + rowCount * getItemHeight()
                + Math.max(rowCount - 1, 0) * mVerticalSpacing;
    }

    /** The rows shown: the nearest whole number of rows for the current height while resized. */
    public int getRowCount() {
        int maxRows = getMaxRowCount();
        switch (mResizeType) {
            case MIN_HEIGHT:
                return 1;
            case MAX_HEIGHT:
                return maxRows;
            default:
                int rowPitch = getItemHeight() + mVerticalSpacing;
                // Adding one spacing makes the height divide evenly by the pitch. With item 100,
                // spacing 10, no padding and height 320, (320 + 10) / 110 gives 3 rows. At height
                // 270 the ratio is 2.55, which rounds to 3.
                int height = getHeight() - getPaddingTop() - getPaddingBottom() + mVerticalSpacing;
                // Before the first layout the height is 0, so all rows are shown.
                if (rowPitch <= 0 || getHeight() <= 0) {
                    return maxRows;
                }
                int rows = Math.round((float) height / rowPitch);
                // Clamped to the range from 1 to all rows.
                return Math.max(1, Math.min(maxRows, rows));
        }
    }

    public int getMinHeight() {
        return getHeightForSize(1);
    }

    public int getMaxHeight() {
        return getHeightForSize(getMaxRowCount());
    }

    public int getStandardHeight() {
        return getHeightForSize(getRowCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columnWidth = Math.max(0,
                (width - getPaddingLeft() - getPaddingRight()) / mColumnCount);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
        // An unspecified height lets each child take its natural height, which getItemHeight later
        // reads.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        // The desired height always covers all rows. resolveSize lets an exact or smaller parent
        // limit it, and layout then hides the rows that do not fit.
        int height = resolveSize(getHeightForSize(getMaxRowCount()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = (r - l - getPaddingLeft() - getPaddingRight()) / mColumnCount;
        int rowPitch = getItemHeight() + mVerticalSpacing;
        int rows = getRowCount();
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int row = index / mColumnCount;
            int column = index % mColumnCount;
            index++;
            // A zero-size layout keeps the child attached but takes it off the screen.
            if (row >= rows) {
                // rows beyond the card's height are not shown
                child.layout(0, 0, 0, 0);
                continue;
            }
            // A child wider than its column gets a negative offset and spills out on both sides
            // about evenly.
            int left = getPaddingLeft() + column * columnWidth
                    + (columnWidth - child.getMeasuredWidth()) / 2;
            int top = getPaddingTop() + row * rowPitch;
            child.layout(left, top, left + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
    }
}
