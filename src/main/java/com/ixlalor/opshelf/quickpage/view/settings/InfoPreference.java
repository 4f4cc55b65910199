/*
 * Preference that fills its R.id.tv_summary TextView with the string array shelf_info_points as a
 * numbered list, one paragraph per item. Each item carries a NumberIndentSpan that draws its
 * locale-formatted number in the leading margin. Once every number is measured, all spans get the
 * widest width as their indent, plus the text direction, so the item texts line up.
 */
package com.ixlalor.opshelf.quickpage.view.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.Utilities;

import java.text.NumberFormat;
import java.util.Locale;

public class InfoPreference extends Preference {
    /**
     * indent and direction stay 0 until onBindViewHolder fills them; width is this span's own
     * measured number width.
     */
    public static class NumberIndentSpan implements LeadingMarginSpan {
        public final String indexStr;
        public final int width;
        public int indent;
        public int direction;

        public NumberIndentSpan(int width, String indexStr) {
            this.width = width;
            this.indexStr = indexStr;
        }

        @Override
        public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top,
                                      int baseline, int bottom, CharSequence text, int start, int end,
                                      boolean first, Layout layout) {
            // Draws only on the paragraph's first line, so wrapped lines get the margin but no
            // number.
            if (((Spanned) text).getSpanStart(this) == start) {
                // LTR example with indent 40 and width 30: drawn at x+10, so the number ends flush
                // with the margin. With direction -1 the expression reduces to x minus indent.
                canvas.drawText(indexStr, x + (direction == -1 ? -width : 0) + (indent - width)
                        * direction, baseline, paint);
            }
        }

        @Override
        public int getLeadingMargin(boolean first) {
            return indent;
        }
    }

    public InfoPreference(Context context) {
        super(context);
    }

    public InfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InfoPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Number each line with a span; all lines share the widest number's indent.
        TextView summaryView = (TextView) holder.findViewById(R.id.tv_summary);
        String[] textList = getContext().getResources().getStringArray(R.array.shelf_info_points);
        SpannableStringBuilder combinedText = new SpannableStringBuilder();
        NumberIndentSpan[] indentSpans = new NumberIndentSpan[textList.length];
        int maxIndentWidth = 0;
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

        // RTL mirrors both the number string and the drawing offset.
        boolean isRtl = Utilities.isRtl(summaryView.getResources());
        int direction = isRtl ? -1 : 1;

        // Calculate the max width of the numbered indent.
        for (int i = 0; i < textList.length; i++) {
            String indexStr;
            if (isRtl) {
                indexStr = " ." + nf.format((i + 1));
            } else {
                // For example, "1. " and "10. " measure differently, which is why each item keeps
                // its own width.
                indexStr = nf.format((i + 1)) + ". ";
            }
            final int indentWidth = (int) summaryView.getPaint().measureText(indexStr);
            maxIndentWidth = Math.max(maxIndentWidth, indentWidth);
            indentSpans[i] = new NumberIndentSpan(indentWidth, indexStr);
            // The span covers the item plus its newline, so each item is its own paragraph; the
            // last item also ends with a newline.
            combinedText.append(textList[i] + "\n", indentSpans[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Set the max width.
        for (NumberIndentSpan indentSpan : indentSpans) {
            // A second pass is needed because the maximum is known only after every number is
            // measured. For example, widths 20 and 28 give every span an indent of 28.
            indentSpan.indent = maxIndentWidth;
            indentSpan.direction = direction;
        }
        summaryView.setText(combinedText);
    }
}
