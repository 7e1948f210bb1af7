/*
 * Shows short toasts on the current activity from any thread by posting to a Handler created in
 * init.
 */
package com.meldero.am.tws.utils;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldero.am.tws.MyApplication;

public class ToastUtils {


    private static Handler mHandler;

    /**
     * The Handler binds to the calling thread's Looper, so call this on the main thread before
     * show.
     */
    public static void init(){
        mHandler = new Handler();
    }

    public static void show(String msg){
        FileLogUtils.saveLog("toast:"+msg);
        if (TextUtils.isEmpty(msg)||mHandler==null){
            return;
        }
        // Messages containing UnknownHostException, Timeout or java are replaced with one fixed
        // text.
        msg = msg.contains("UnknownHostException")||msg.contains("Timeout")||msg.contains("java")?"连接异常":msg;
        String finalMsg = msg;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // The toast is dropped when there is no activity or it is finishing.
                    if (MyApplication.sActivity==null||MyApplication.sActivity.isFinishing()){
                        return;
                    }
                    FileLogUtils.saveLog("toast1:"+ finalMsg);
                    Toast.makeText(MyApplication.sActivity, finalMsg, Toast.LENGTH_SHORT).show();
                }catch (Exception e){

                }

            }
        });
    }
}
