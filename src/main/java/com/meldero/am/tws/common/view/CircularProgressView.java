/*
 * Draws a circular progress ring: a faint full-circle track, a gradient arc for the progress, and
 * a measured percentage string. setProgress takes a fraction and stores it as negative degrees;
 * onDraw turns that back into a sweep angle and a whole percent. For example, 0.25 is stored as
 * -90, sweeps 90 degrees from the top and gives 25%. startAnim drives setProgress through
 * ObjectAnimator, and each call invalidates the view so it is redrawn.
 */
package com.meldero.am.tws.common.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CircularProgressView extends View {
    protected int ringWidth = 9;
    protected int ringColor = Color.parseColor("#4136F1");
    // progress in degrees, negative so the arc sweeps counter-clockwise
    protected float progress = 0;
    protected String progressTitle;
    protected final Paint paint = new Paint();
    /**
     * Reused as the arc bounds on every draw rather than allocated per frame.
     */
    protected final RectF arcElements;
    /**
     * Receives the measured bounds of the percentage text.
     */
    private Rect rec;

    /**
     * ObjectAnimator resolves this name to setProgress/getProgress, so it must match those method
     * names.
     */
    public static final String PROGRESS_PROPERTY = "progress";
    public static final int PROGRESS_FACTOR = -360;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        arcElements = new RectF();
        rec = new Rect();
    }

    private LinearGradient shader;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The division is integer division before conversion to float, so a 101x200 canvas gives
        // radius 50.
        float radius = Math.min(canvas.getHeight(), canvas.getWidth()) / 2;
        float left = (canvas.getWidth() - radius * 2) / 2;
        float top = (canvas.getHeight() - radius * 2) / 2;
        // This is also integer division, so the default width 9 gives an inset of 4. Insetting by
        // half the stroke keeps the ring inside the square.
        int half = ringWidth / 2;
        float right = radius * 2 + left;
        float bottom = radius * 2 + top;
        // draw outbound arc
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcElements.set(left + half, top + half, right - half, bottom - half);
        // A translucent white full circle forms the track behind the progress arc.
        paint.setColor(Color.parseColor("#1BFFFFFF"));
        canvas.drawArc(arcElements, 0, 360, false, paint);

        // A non-zero colour uses a horizontal gradient rebuilt on every draw, starting at 270
        // degrees (the top). Zero uses a cached vertical gradient, starting at -90, which is the
        // same angle.
        if (ringColor != 0) {
            paint.setColor(ringColor);
            LinearGradient linearGradient = new LinearGradient(0, 0, bottom, 0, new int[]{Color.parseColor("#8743FF"), Color.parseColor("#4136F1")}, null, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
            // The sweep is -progress, so a stored -90 sweeps +90 degrees, which Android draws
            // clockwise.
            canvas.drawArc(arcElements, 270, -progress, false, paint);
        } else {
            // Built once on the first draw, using that draw's top and bottom, and reused
            // afterwards.
            if (shader == null) {
                shader = new LinearGradient(0, top, 0, bottom, new int[]{Color.parseColor("#8743FF"), Color.parseColor("#4136F1")}, null, Shader.TileMode.CLAMP);
            }
            paint.setShader(shader);
            canvas.drawArc(arcElements, -90, -progress, false, paint);
        }

        // Dividing degrees by 3.6 gives percent: -90 / 3.6 = -25, and negating gives 25, truncated
        // toward zero.
        int currentProgressInt = -(int) (progress / 3.6);
        String percent = currentProgressInt + "%";

        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(spToPx(30));
        paint.getTextBounds(percent, 0, percent.length(), rec);
        float percentWidth = rec.width();
        float percentHeight = rec.height();
    }

    /**
     * Converts with the current display metrics, so 30sp text scales with the user's font size.
     */
    private float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
    }

    private float dpToPx(int dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public float getProgress() {
        return (progress / PROGRESS_FACTOR);
    }

    public void setProgress(float progress) {
        this.progress = (progress * PROGRESS_FACTOR);
        invalidate();
    }

    public int getRingColor() {
        return ringColor;
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
        invalidate();
    }



    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
        invalidate();
    }

    public int getRingWidth() {
        return ringWidth;
    }

    public void setProgressTitle(String progressTitle) {
        this.progressTitle = progressTitle;
        invalidate();
    }

    /**
     * Always animates up from 0, not from the current value, to the given fraction. When animation
     * is false the duration is 0, so the ring jumps straight to the end value.
     */
    public void startAnim(float progress, boolean animation) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, PROGRESS_PROPERTY, 0F, progress);
        anim.setDuration(animation ? 1000 : 0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(anim);
        set.start();
    }
}
