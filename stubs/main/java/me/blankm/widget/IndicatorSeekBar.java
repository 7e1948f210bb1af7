/*
 * Stand-in for IndicatorSeekBar (me.blankm.widget), a library no registry here serves. A seek bar
 * view from app:isb_min to app:isb_max (0 to 100 if not given): a track, its filled part up to the
 * thumb, and above the thumb an indicator with the progress. Touch moves the thumb and reports to
 * the OnSeekChangeListener: onStartTrackingTouch, onSeeking while it moves, onStopTrackingTouch.
 */
package me.blankm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private static final String APP = "http://schemas.android.com/apk/res-auto";
    private final float mMin;
    private final float mMax;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;
    private OnSeekChangeListener mListener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMin = attrs == null ? 0 : attrs.getAttributeFloatValue(APP, "isb_min", 0);
        mMax = attrs == null ? 100 : attrs.getAttributeFloatValue(APP, "isb_max", 100);
        mProgress = mMin;
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * mDensity);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    public void setProgress(float progress) {
        update(progress, false);
    }

    private void update(float progress, boolean fromUser) {
        float value = Math.max(mMin, Math.min(mMax, progress));
        if (value == mProgress) {
            return;
        }
        mProgress = value;
        invalidate();
        if (mListener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.progressFloat = mProgress;
            params.fromUser = fromUser;
            params.thumbPosition = Math.round(thumbX());
            params.tickText = String.valueOf(params.progress);
            mListener.onSeeking(params);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + 10 * mDensity;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - 10 * mDensity;
    }

    private float thumbX() {
        float ratio = mMax == mMin ? 0 : (mProgress - mMin) / (mMax - mMin);
        return trackStart() + ratio * (trackEnd() - trackStart());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(48 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - 12 * mDensity;
        float x = thumbX();
        mPaint.setStrokeWidth(3 * mDensity);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), y, trackEnd(), y, mPaint);
        mPaint.setColor(Color.rgb(0x59, 0x3B, 0xF6));
        canvas.drawLine(trackStart(), y, x, y, mPaint);
        canvas.drawCircle(x, y, 8 * mDensity, mPaint);
        canvas.drawText(String.valueOf(getProgress()), x, y - 16 * mDensity, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float span = trackEnd() - trackStart();
        float value = mMin + (span <= 0 ? 0 : (event.getX() - trackStart()) / span) * (mMax - mMin);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                update(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                update(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                update(value, true);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
