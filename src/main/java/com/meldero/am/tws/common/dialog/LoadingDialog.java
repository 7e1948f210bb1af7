/*
 * Loading dialog with an optional message that starts out non-cancelable. Twenty seconds after
 * each show, it becomes cancelable by back or by an outside touch. A Timer drives that delay, and
 * dismiss cancels the timer so a pending task cannot fire after the dialog closes.
 */
package com.meldero.am.tws.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meldero.am.tws.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {
    private String mMsg;
    private Timer mTimer;
    private Activity mActivity;
    private TextView mMessage;
    /**
     * context must be an Activity; it is cast here and later used to run the unlock step on the UI
     * thread.
     */
    public LoadingDialog(Context context, String msg) {
        super(context);
        mMsg = msg;
        mActivity = (Activity) context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTimer = new Timer();
        setContentView(R.layout.common_loading_dialog_layout);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // No dimming behind the dialog.
        getWindow().getAttributes().dimAmount = 0f;
        mMessage = findViewById(R.id.loading_msg);
        // A null or empty message hides the text view.
        if(TextUtils.isEmpty(mMsg)){
            mMessage.setVisibility(View.GONE);
        }else{
            mMessage.setVisibility(View.VISIBLE);
            mMessage.setText(mMsg);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        // Cancelling and nulling the timer drops a pending unlock. The next show creates a fresh
        // Timer, since a cancelled Timer cannot schedule again.
        super.dismiss();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void show() {
        super.show();
        // Each show resets the dialog to non-cancelable, undoing an unlock from an earlier
        // showing.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimer != null) {
            // After 20000 ms the task, running on the Timer thread, posts to the UI thread to make
            // the dialog cancelable.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setCancelable(true);
                                        setCanceledOnTouchOutside(true);
                                    } catch (Exception ignore) {
                                    }
                                }
                            });
                        }
                    } catch (Exception ignore) {
                    }
                }
            }, 20000);
        }
    }
}
