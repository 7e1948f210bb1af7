/*
 * Single-button dialog for low battery (type 1), a broken link with a reconnect button (type 2),
 * or a broken link that ends the app (type 3). Type 3's button kills the process, type 2's tries
 * to reconnect the device stored in MMKVUtils.sDetailInfo, and the others dismiss and call the
 * Listener. setTextType switches the button between a connecting state with animated dots and the
 * reconnect label. The views exist only after onCreate, which runs on the first show.
 */
package com.meldero.am.tws.common.dialog;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.event.DetailPageConnectEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.PermissionUtils;
import com.meldero.am.tws.utils.ToastUtils;
import com.clj.fastble.utils.BluetoothUtils;

import org.greenrobot.eventbus.EventBus;

public class OneButtonDialog extends Dialog {
    private TextView mMessage, mOk;
    private int mType;
    private Listener mListener;
    private Context mContext;
    /**
     * Device to bond with on reconnect. When it is null, the click looks it up from
     * MMKVUtils.sDetailInfo.mSPP.
     */
    private BluetoothDevice mBluetoothDevice;
    private TextView mLoading;
    ValueAnimator valueAnimator;//定义一个动画对象
    private String[] dotText = {"", ".", "..", "..."};//定义了一个动态点的String数组

    public OneButtonDialog(Context context, int type) {
        super(context);
        mType = type;
        mContext = context;
    }

    public OneButtonDialog(Context context, int type, BluetoothDevice bluetoothDevice) {
        super(context);
        mType = type;
        mContext = context;
        mBluetoothDevice = bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }

    /**
     * Must be called after the dialog has been shown once, since mOk and mLoading are assigned in
     * onCreate. Type 1 shows the connecting label and starts the dot animation only if none is
     * running. Any other value restores the reconnect label, hides the dots and drops the
     * animator, so a later type 1 starts a new one.
     */
    public void setTextType(int type) {
        if (type == 1) {
            mOk.setText(CommonUtils.getString(R.string.new_connecting));
            mLoading.setVisibility(View.VISIBLE);
            if (valueAnimator == null) {
                // Animates 0 to 4 over 1500 ms and repeats forever. value % 4 maps both 0 and 4 to
                // the empty string, so the text cycles "", ".", "..", "...".
                valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1500);
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);//设置动画重复次数为无限
                //添加动画监听器，需要实现onAnimationUpdate方法
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (int) animation.getAnimatedValue();//根据动画进度，获取相应的整数值
                        mLoading.setText(dotText[value % dotText.length]);//设置加载点的文本为dotText数组中对应索引的字符串值
                    }
                });
                valueAnimator.start();//启动动画
            }
        } else {
            mOk.setText(CommonUtils.getString(R.string.re_connect));
            mLoading.setVisibility(View.GONE);
            if (valueAnimator != null) {
                valueAnimator.cancel();
                valueAnimator = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.one_button_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Neither back nor an outside touch closes it; only the button paths below do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mMessage = findViewById(R.id.text);
        mOk = findViewById(R.id.ok);
        mLoading = findViewById(R.id.loading_point);
        // Any type other than 1, 2 or 3 keeps the layout's default texts.
        if (mType == 1) {
            mMessage.setText(CommonUtils.getString(R.string.battery_too_low));
            mOk.setText(CommonUtils.getString(R.string.confirm));
        } else if (mType == 2) {
            mMessage.setText(CommonUtils.getString(R.string.link_break));
            mOk.setText(CommonUtils.getString(R.string.re_connect));
        } else if (mType == 3) {
            mMessage.setText(CommonUtils.getString(R.string.link_break2));
            mOk.setText(CommonUtils.getString(R.string.confirm));
        }
        mOk.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                if (mType == 3) {
                    // Type 3 ends the whole process instead of closing the dialog.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                } else if (mType == 2) {
                    // Reconnecting requires Bluetooth to be on. Otherwise a toast is shown and the
                    // dialog stays open.
                    if (!PermissionUtils.isBluetoothOpen()) {
                        ToastUtils.show(getContext().getString(CommonUtils.getString(R.string.please_open_bu)));
                        return;
                    }
                    int connectType = CommonUtils.connectType(MMKVUtils.sDetailInfo.mBleDevice);
                    // connectType 2 reconnects through CommonUtils.connect. Its runnable closes
                    // the app-wide break dialog and posts DetailPageConnectEvent(-1), while this
                    // dialog falls through and is dismissed right away.
                    if (connectType == 2) {
                        CommonUtils.connect((Activity) mContext, MMKVUtils.sDetailInfo.mBleDevice, false, null, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (MyApplication.mBreakOneButtonDialog != null && MyApplication.mBreakOneButtonDialog.isShowing()) {
                                        MyApplication.mBreakOneButtonDialog.dismiss();
                                    }
                                    EventBus.getDefault().post(new DetailPageConnectEvent(-1));
                                } catch (Exception ignore) {
                                }
                            }
                        });
                    } else {
                        // Otherwise createOrRemoveBond is called with 2 on the device, sBondBTTime
                        // is reset to 0 and bondBT runs. This branch returns, leaving the dialog
                        // open.
                        if (mBluetoothDevice == null) {
                            mBluetoothDevice = CommonUtils.getBluetoothDevice(MMKVUtils.sDetailInfo.mSPP);
                        }
                        if (mBluetoothDevice != null) {
                            BluetoothUtils.createOrRemoveBond(2, mBluetoothDevice);
                            CommonUtils.sBondBTTime = 0;
                            CommonUtils.bondBT((Activity) mContext, MMKVUtils.sDetailInfo.mBleDevice, false);
                        } else {
                            ToastUtils.show(getContext().getString(CommonUtils.getString(R.string.please_connect)));
                        }
                        return;
                    }
                }
                // Reached by types other than 2 and 3 and by the connectType 2 path. The dialog is
                // dismissed before the listener is called.
                dismiss();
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
     * Only the dismissing paths call the listener; type 3 and the re-bond path never do.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void ok();
    }
}
