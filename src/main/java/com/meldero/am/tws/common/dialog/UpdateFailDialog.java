/*
 * Shows a modal dialog reporting that an update failed, with a single confirm button. onCreate
 * builds the window, fills the title, message and button text from string resources and makes the
 * dialog impossible to dismiss except through that button. A tap closes the dialog first, then
 * calls the listener last passed to setListener, if there is one.
 */
package com.meldero.am.tws.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;

public class UpdateFailDialog extends Dialog {

    /**
     * May stay null; the click handler checks before calling it, so the dialog works without a
     * listener.
     */
    private Listener mListener;

    private TextView mTitle;
    private TextView mMessage;
    private TextView mOk;

    public UpdateFailDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_fail_dialog);
        // A transparent window background leaves only what the layout itself draws visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // init view
        setCancelable(false);
        // Together with setCancelable(false), this blocks the back key and outside taps, so the
        // confirm button is the only way to close the dialog.
        setCanceledOnTouchOutside(false);
        mTitle = findViewById(R.id.title);
        mMessage = findViewById(R.id.text);
        mOk = findViewById(R.id.ok);
        // update fail
        mTitle.setText(CommonUtils.getString(R.string.update_fail_title));
        mMessage.setText(CommonUtils.getString(R.string.update_fail));
        mOk.setText(CommonUtils.getString(R.string.confirm));
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed.
                UpdateFailDialog.this.dismiss();
                if (mListener != null) mListener.ok();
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

    public void setListener(Listener l) {
        mListener = l;
    }

    public interface Listener {
        public void ok();
    }
}
