/*
 * Keeps the chosen colour in mHsv, which three paths share: touches write hue from the angle and
 * saturation from the distance to the centre, setColor writes it from an outside colour, and
 * onDraw places the marker from it. onSizeChanged must build the disc shader before the disc
 * shows, and value stays at 1 throughout.
 */
package com.meldero.am.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色盘: a disc of every hue around the centre, white in the middle and full saturation at the
 * rim. A touch on the disc picks the colour under the finger and hands it, as 0xRRGGBB without
 * alpha, to the listener; setColor only moves the marker.
 */
public class ColorPickerView extends View {
    private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue 0 to under 360 degrees, saturation 0 to 1, value 1; it starts as white, with the marker
     * in the centre.
     */
    private final float[] mHsv = {0f, 0f, 1f};
    private OnColorChangedListener mListener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mMarkerPaint.setColor(Color.WHITE);
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setColor(int color) {
        // Alpha is forced opaque, then value is reset to 1 so the marker lands on the disc:
        // 0x800000 gives hue 0 and saturation 1, and the marker sits at the right rim.
        Color.colorToHSV(color | 0xFF000000, mHsv);
        mHsv[2] = 1f;
        invalidate();
    }

    private int pickedColor() {
        // Masking drops alpha: opaque red 0xFFFF0000 is reported as 0xFF0000.
        return Color.HSVToColor(mHsv) & 0xFFFFFF;
    }

    private float radius() {
        // Half the smaller inner side, never below 0: a 300 by 200 view with 10 padding per side
        // gives min(280, 180) / 2 = 90.
        return Math.max(0, Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float r = radius();
        if (r <= 0) {
            return;
        }
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Stops are hues 0, 300, 240, 180, 120, 60 and 0 again; the sweep runs clockwise on
            // screen, so hue rises counter-clockwise, matching atan2(-dy, dx) in onTouchEvent.
            hues[i] = Color.HSVToColor(new float[]{(360f - i * 60f) % 360f, 1f, 1f});
        }
        Shader sweep = new SweepGradient(centerX(), centerY(), hues, null);
        // White at the centre fades to clear at the rim over the hues, so saturation rises with
        // distance.
        Shader white = new RadialGradient(centerX(), centerY(), r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mDiscPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        canvas.drawCircle(centerX(), centerY(), r, mDiscPaint);
        // The hue runs counter-clockwise from the right, as in the sweep above.
        double angle = Math.toRadians(-mHsv[0]);
        float x = centerX() + (float) Math.cos(angle) * mHsv[1] * r;
        float y = centerY() + (float) Math.sin(angle) * mHsv[1] * r;
        canvas.drawCircle(x, y, 10 * getResources().getDisplayMetrics().density, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        if (!isEnabled() || r <= 0) {
            return false;
        }
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        float distance = (float) Math.hypot(dx, dy);
        int action = event.getActionMasked();
        // A gesture must start inside the disc; later moves outside it only cap saturation at 1.
        if (action == MotionEvent.ACTION_DOWN && distance > r) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
            // dy is negated because screen y grows downward: a touch straight above the centre, dx
            // 0 and dy -50, gives 90 degrees, and a result of -90 becomes 270 below.
            float hue = (float) Math.toDegrees(Math.atan2(-dy, dx));
            mHsv[0] = hue < 0 ? hue + 360f : hue;
            mHsv[1] = Math.min(1f, distance / r);
            mHsv[2] = 1f;
            invalidate();
            // Called on down, each move and up, so one drag reports many colours.
            if (mListener != null) {
                mListener.onColorChanged(pickedColor());
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
