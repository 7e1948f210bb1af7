/*
 * Non-cancelable dialog with an OK button and an optional Cancel button, whose message is a
 * downloaded, installed or update-tip text chosen by type. Neither button dismisses the dialog.
 * Both only forward to the Listener set through setListener, so the caller must close it.
 */
package com.meldero.am.tws.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;

public class FinishDialog extends Dialog {
    private TextView mMessage, mCancel, mOk;
    private ImageView image_tip;
    private int mType;
    private Listener mListener;

    public FinishDialog(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.finish_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mMessage = findViewById(R.id.text);
        mOk = findViewById(R.id.ok);
        mCancel = findViewById(R.id.cancel);
        image_tip = findViewById(R.id.image_tip);
        mCancel.setText(CommonUtils.getString(R.string.cancel));
        // Type 0 shows the downloaded message with Install and Cancel buttons. Type 1 shows the
        // installed message with only Confirm. Any other type shows the update tip with only
        // Confirm and hides the tip image.
        if (mType == 0) {
            mMessage.setText(CommonUtils.getString(R.string.downloaded));
            mOk.setText(CommonUtils.getString(R.string.install));
        } else if (mType == 1) {
            mMessage.setText(CommonUtils.getString(R.string.installed));
            mOk.setText(CommonUtils.getString(R.string.confirm));
            mCancel.setVisibility(View.GONE);
        } else {
            mMessage.setText(CommonUtils.getString(R.string.tip_please_ota));
            mOk.setText(CommonUtils.getString(R.string.confirm));
            mCancel.setVisibility(View.GONE);
            image_tip.setVisibility(View.GONE);
        }
        // Without a listener the buttons do nothing, and because the dialog is not cancelable, the
        // user then has no way to close it.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.cancel();
                }

            }
        });
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.ok();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * May be set before or after show, since the click handlers read the field at click time.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void ok();

        void cancel();
    }
}
