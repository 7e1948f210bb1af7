package com.meldero.am.tws.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.common.BaseActivity;

/**
 * Launch screen that opens MainActivity after 1500 ms, with no transition animation.
 */
public class SplashActivityLegion extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //如果启动的Intent中包含Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT标识则不再进行初始化操作
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            finish();
            return;
        }

        // Set only on a real start, because a brought-to-front launch has already returned above.
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        final Intent intent = new Intent(this, MainActivity.class);
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // Left before the delay, the splash has finished in onStop and opens nothing.
                if (!isFinishing()) {
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        }, 1500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop keeps the splash out of the back stack, so Back from MainActivity
        // never returns here.
        finish();
        overridePendingTransition(0, 0);
    }
}
