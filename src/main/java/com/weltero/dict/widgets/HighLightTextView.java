/*
 * A text view that shows a string with the first case-insensitive match of a search term drawn in
 * colorPrimary. Empty text clears the view, and an empty or unmatched term shows the text plainly.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.weltero.dict.R;

public class HighLightTextView extends AppCompatTextView {
    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHighlightText(String text, String highlightText) {
        if (TextUtils.isEmpty(text))
            setText("");
        else if (TextUtils.isEmpty(highlightText))
            setText(text);
        else {
            // Case-insensitive match; the first occurrence is colored
            String tempText = text.toLowerCase();
            String tempSearch = highlightText.toLowerCase();
            if (tempText.contains(tempSearch)) {
                // Example: text "Hello World" with the term "wor" gives start 6, so characters 6
                // to 9, "Wor", are colored. The span end uses the term's length, and lowercasing
                // uses the default locale.
                int start = tempText.indexOf(tempSearch);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                        start, start + highlightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(spannableStringBuilder);
            } else
                setText(text);
        }
    }
}
