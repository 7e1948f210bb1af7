package com.meldero.am.tws.view;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityLinkGuideBinding;
import com.meldero.am.tws.utils.CommonUtils;

/**
 * 配对引导页, opened by MainActivity when a scan finds nothing. "Search again" runs the scan
 * runnable and closes the guide. Back from the scan page (the first page, "from_type" 1) runs the
 * close runnable so the app ends with the guide; from the other pages it also rescans.
 * BaseActivity closes the guide on ClosePageEvent 1 and 4.
 */
public class LinkGuideActivity extends BaseActivity {
    private static Runnable sRunnable;
    private static Runnable sCloseRunnable;

    private ActivityLinkGuideBinding binding;
    private int mFromType;

    public static void setRunnable(Runnable runnable) {
        sRunnable = runnable;
    }

    public static void setCloseRunnable(Runnable runnable) {
        sCloseRunnable = runnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_link_guide);
        binding.setActivity(this);
        mFromType = getIntent().getIntExtra("from_type", MainActivity.PAGE_SCAN);
    }

    public void searchAgain() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        if (sRunnable != null) {
            sRunnable.run();
        }
        finish();
    }

    public void goBack() {
        Runnable runnable = mFromType == MainActivity.PAGE_SCAN ? sCloseRunnable : sRunnable;
        if (runnable != null) {
            runnable.run();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
