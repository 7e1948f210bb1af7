/*
 * Confirmation dialog with OK and Cancel buttons, whose message is chosen by an integer type. Each
 * button reports to the optional Listener and then dismisses the dialog. The views are built in
 * onCreate, which Dialog runs on the first show.
 */
package com.meldero.am.tws.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;

import skin.support.content.res.SkinCompatResources;

public class CommonDialog extends Dialog {
    private Context mContext;
    private Listener mListener;
    private int mType;

    /**
     * context must be an Activity, because onCreate casts it to read the display size. listener
     * may be null.
     */
    public CommonDialog(Context context, int type, Listener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        mType = type;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置属性
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog_layout);//这里注意一定要在requestWindowFeature(Window.FEATURE_NO_TITLE)之后
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // The dialog is four fifths of the screen width, e.g. 1080 * 4 / 5 = 864 px on a 1080 px
        // wide display.
        layoutParams.width = display.getWidth() * 4 / 5;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Touching outside does not close it. Back may still cancel it, and that path calls
        // neither listener method.
        setCanceledOnTouchOutside(false);


        View mBg = findViewById(R.id.bg);
        // The background view gets a gradient in the skin's dialog_bg color, so it follows the
        // active skin.
        CommonUtils.setGradientBackground(mBg ,mContext,13, SkinCompatResources.getColor(getContext(), R.color.dialog_bg));

        TextView cancel = findViewById(R.id.cancel);
        TextView ok = findViewById(R.id.ok);
        TextView info = findViewById(R.id.info);
        // Types 0 and 1 show the same restore question and type 2 shows the delete question. Any
        // other value leaves the layout's own text.
        if(mType == 0){
            info.setText(getContext().getString(CommonUtils.getString(R.string.sure_to_restore)));
        } else if(mType == 1){
            info.setText(getContext().getString(CommonUtils.getString(R.string.sure_to_restore)));
        } else if(mType == 2){
            info.setText(getContext().getString(CommonUtils.getString(R.string.sure_delete)));
        }
        ok.setText(getContext().getString(CommonUtils.getString(R.string.confirm)));
        cancel.setText(getContext().getString(CommonUtils.getString(R.string.cancel)));
        // Both buttons call the listener first and then dismiss, so the listener runs while the
        // dialog is still showing.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.cancel();
                }
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.ok();
                }
                dismiss();
            }
        });
    }

    public interface Listener {
        void ok();
        void cancel();
    }
}
