/*
 * Stand-in for SplitEditText (com.king.view.splitedittext), a library no registry here serves. An
 * EditText for a code of fixed length (the layout's app:splitEditTextLength, else its
 * android:maxLength, else 6): input stops at that length and each character is drawn in a box of
 * its own, the box of the next character highlighted; password input types draw a dot in place of
 * the character.
 */
package com.king.view.splitedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class SplitEditText extends AppCompatEditText {
    private static final String APP = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final int mCodeLength;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBox = new RectF();

    public SplitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCodeLength = attrs == null ? 6 : attrs.getAttributeIntValue(APP, "splitEditTextLength",
                attrs.getAttributeIntValue(ANDROID, "maxLength", 6));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mCodeLength)});
        setCursorVisible(false);
        setBackground(null);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The number of characters of a complete code.
     */
    public int getCodeLength() {
        return mCodeLength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = 8 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float size = Math.min((getWidth() - left - getPaddingRight() - spacing * (mCodeLength - 1)) / mCodeLength,
                getHeight() - top - getPaddingBottom());
        CharSequence text = getText() == null ? "" : getText();
        int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
        boolean hidden = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < mCodeLength; i++) {
            float x = left + i * (size + spacing);
            mBox.set(x, top, x + size, top + size);
            mBoxPaint.setColor(i == text.length() && isFocused() ? getCurrentTextColor() : Color.GRAY);
            canvas.drawRoundRect(mBox, size / 8, size / 8, mBoxPaint);
            if (i < text.length()) {
                String c = hidden ? "\u2022" : String.valueOf(text.charAt(i));
                canvas.drawText(c, mBox.centerX(), mBox.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }
}
