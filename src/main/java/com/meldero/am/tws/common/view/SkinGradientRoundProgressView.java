/*
 * setProgress and setText store state and invalidate; onDraw redraws track, arc and texts from it
 * with one shared Paint, so each step sets the shader, style and size it needs. The skin library
 * calls applySkin on a skin change, the only later update of the text colour.
 */
package com.meldero.am.tws.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.meldero.am.tws.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

/**
 * 电量圆环: a ring filled clockwise from 12 o'clock with a purple gradient up to the progress
 * (0 to 100), the percent in its middle and, when set, a text under it. The text colour follows
 * the skin (R.color.text_main).
 */
public class SkinGradientRoundProgressView extends View implements SkinCompatSupportable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private int mProgress;
    private String mText;
    private int mTextColor;

    public SkinGradientRoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextColor = SkinCompatResources.getColor(context, R.color.text_main);
    }

    public void setProgress(int progress) {
        // 150 is stored as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    public void applySkin() {
        mTextColor = SkinCompatResources.getColor(getContext(), R.color.text_main);
        invalidate();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        // The ring fits a square of the smaller inner side, centred: a 200 by 100 view without
        // padding gives size 100, left 50, top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Inset by half the stroke so the stroke is not cut at the edges.
        mArc.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);

        // Cleared because the previous pass left the gradient on the shared paint.
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#33999999"));
        canvas.drawArc(mArc, 0, 360, false, mPaint);
        // The gradient runs left to right across the ring, so colour follows x, not the arc's
        // length.
        mPaint.setShader(new LinearGradient(mArc.left, 0, mArc.right, 0,
                new int[]{Color.parseColor("#8743FF"), Color.parseColor("#4136F1")}, null, Shader.TileMode.CLAMP));
        // 270 degrees is 12 o'clock; progress 25 sweeps 90 degrees, ending at 3 o'clock.
        canvas.drawArc(mArc, 270, mProgress * 3.6f, false, mPaint);

        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(sp(16));
        // Without text the baseline drops by half of ascent plus descent, centring the percent;
        // with text it stays at the centre, leaving the percent above it.
        float baseline = mArc.centerY() - (mText == null ? (mPaint.ascent() + mPaint.descent()) / 2 : 0);
        canvas.drawText(mProgress + "%", mArc.centerX(), baseline, mPaint);
        if (mText != null) {
            mPaint.setTextSize(sp(10));
            // Subtracting the 10 sp ascent puts the text's top at the percent's baseline, plus
            // half a stroke of gap.
            canvas.drawText(mText, mArc.centerX(), baseline - mPaint.ascent() + stroke / 2, mPaint);
        }
    }
}
