/*
 * Non-cancelable ring-progress dialog labelled as downloading (type 0) or installing (any other
 * type). Callers push progress through progressChange, and the show override resets it to zero
 * each time the dialog appears.
 */
package com.meldero.am.tws.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.view.CircularProgressView;
import com.meldero.am.tws.utils.CommonUtils;

public class CommonProgressDialog extends Dialog {
    private CircularProgressView mCircularProgressView;
    private TextView mMessage;
    private TextView mNumber;
    private int mType;

    public CommonProgressDialog(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_ring_dialog_layout);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mMessage = findViewById(R.id.text);
        mCircularProgressView = findViewById(R.id.progress);
        mNumber = findViewById(R.id.number);
        if(mType == 0){
            mMessage.setText(CommonUtils.getString(R.string.downloading));
        } else {
            mMessage.setText(CommonUtils.getString(R.string.installing));
        }
        // Ring stroke width of 2 sp converted to pixels.
        mCircularProgressView.setRingWidth(CommonUtils.sp2px(getContext(),2));
    }

    @Override
    public void show() {
        super.show();
        progressChange(0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * number is a fraction from 0 to 1. For example, 0.456 fills that share of the ring and shows
     * "45%", because the cast truncates rather than rounds. Calls made before the first show or
     * while the dialog is hidden are ignored, since the views exist only after onCreate.
     */
    public void progressChange(float number) {
        if (isShowing() && mCircularProgressView != null) {
            mCircularProgressView.setProgress(number);
            mNumber.setText((int) (number * 100) + "%");
        }
    }
}
