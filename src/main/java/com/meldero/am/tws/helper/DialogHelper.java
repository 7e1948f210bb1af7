/*
 * Shows and hides a single loading dialog through a process-wide singleton. show first queues a
 * close, then creates and shows a new dialog after a 50 ms delay. close drops every pending post
 * and dismisses the current dialog. Both run on the same Handler, so the dismiss queued by show
 * always runs before the delayed create.
 */
package com.meldero.am.tws.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.meldero.am.tws.common.dialog.LoadingDialog;

public class DialogHelper {

    private LoadingDialog mLoadingDialog;

    private static Handler mHandler;

    public static DialogHelper getInstance() {
        // Handler() binds to the Looper of the thread that makes this first call, so that thread
        // must have a Looper; every later post runs on it.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return LoadDialogHolder.instance;
    }

    public void show(final Activity context, final String msg, long delayTime) {
        // Closing first makes sure the new dialog replaces any dialog already showing instead of
        // stacking on top of it.
        close();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        createDialog(context, msg);
                        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                            mLoadingDialog.show();
                        }
                    } catch (Exception e) {

                    }
                }
            }, 50);
        }
    }

    public void close() {
        if (mHandler != null) {
            // Cancels a show still waiting out its 50 ms delay, so a show followed quickly by
            // close never appears.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The holder class creates the instance on first access to getInstance and never again.
     */
    private static class LoadDialogHolder {
        static DialogHelper instance = new DialogHelper();
    }

    /**
     * 创建旋转dialog
     */
    private void createDialog(Activity activity, String msg) {
        mLoadingDialog = new LoadingDialog(activity, msg);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops the reference once the dialog is dismissed, so the singleton holds neither
                // the old dialog nor its Activity.
                mLoadingDialog = null;
            }
        });
    }

}
