/*
 * Shows a splash image and slogan, then opens MainActivity and finishes. Two delayed tasks race to
 * open it: one posted 3000 ms after the image loader's callback runs, and a 5000 ms fallback
 * posted in onCreate. mHadGone lets only the first of them navigate.
 */
package com.meldero.am.tws.view;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.helper.DialogHelper;
import com.meldero.am.tws.utils.ImageLoadUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class SplashActivityDefault extends BaseActivity {
    private SimpleDraweeView mImageView;
    private TextView mSlogon;
    private boolean mHadGone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that only brings an existing task to the front finishes at once, without
        // showing the splash.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        setContentView(R.layout.activity_splash);
        mImageView = findViewById(R.id.image);
        mSlogon = findViewById(R.id.slogon);
        ImageLoadUtils.loadWeb(mImageView, R.mipmap.splash_webp, 3000, new Runnable() {
            @Override
            public void run() {
                // The slogan fades in 1125 ms after the loader callback and takes 583 ms; a
                // callback at 0 ms finishes the fade at 1708 ms.
                if (mHandler == null || mSlogon == null) {
                    return;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator oa1 = ObjectAnimator.ofFloat(mSlogon, "alpha", 0f, 1f); //alpha从0变到1
                        oa1.setDuration(583);
                        oa1.start();
                    }
                }, 1125);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the loader callback arrives later than 2000 ms, the 5000 ms fallback
                        // fires first and this task only sets the flag.
                        if (!mHadGone) {
                            Intent intent = new Intent(SplashActivityDefault.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                        mHadGone = true;
                    }
                }, 3000);
            }
        });

        DialogHelper.getInstance();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mHadGone) {
                    Intent intent = new Intent(SplashActivityDefault.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    overridePendingTransition(0, 0);
                }
                mHadGone = true;
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all pending callbacks stops any delayed navigation if the splash is destroyed
        // first.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
