/*
 * Tracks one gesture in fields: down records the raw screen point and the window's start position,
 * move turns the gesture into a drag once the finger passes the touch slop, and up treats a
 * gesture that never dragged as a tap. Raw coordinates are used because the view itself moves
 * under the finger.
 */
package com.meldero.am.tws.common.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 悬浮按钮: an image added to the WindowManager. Dragging moves it across the screen by its window
 * layout params; a tap without a drag calls the OnSpeakListener.
 */
public class CustomeMovebutton extends AppCompatImageView {
    private final int mTouchSlop;
    private OnSpeakListener mOnSpeakListener;
    private float mDownRawX;
    private float mDownRawY;
    private int mStartX;
    private int mStartY;
    private boolean mMoved;

    public CustomeMovebutton(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnSpeakListener {
        void onSpeakListener();
    }

    public void setOnSpeakListener(OnSpeakListener listener) {
        mOnSpeakListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Null when the view is not placed with window layout params; then a drag moves nothing,
        // but a tap still reaches the listener.
        WindowManager.LayoutParams params = getLayoutParams() instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) getLayoutParams() : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = params == null ? 0 : params.x;
                mStartY = params == null ? 0 : params.y;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Once past the slop the gesture stays a drag, even if the finger comes back.
                if (!mMoved && Math.hypot(dx, dy) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved && params != null) {
                    // Offset from the start: x 100 and a 40.6 pixel move give 141.
                    params.x = mStartX + Math.round(dx);
                    params.y = mStartY + Math.round(dy);
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // The base call sends the accessibility click event and runs any OnClickListener before
        // the speak listener; true is returned either way.
        super.performClick();
        if (mOnSpeakListener != null) {
            mOnSpeakListener.onSpeakListener();
        }
        return true;
    }
}
