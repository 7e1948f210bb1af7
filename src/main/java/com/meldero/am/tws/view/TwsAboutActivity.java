/*
 * Shows the app and earbud firmware versions and lets the user open the update screen for either
 * one. onCreate draws the stored haveNewApp/haveNewTws flags, sets the SDK log button text, then
 * starts checkVersion. The server callbacks of checkVersion rewrite those flags in
 * MMKVUtils.sDetailInfo and call setVersion to redraw. Network-change and GetVersionEvent events
 * rerun the check. checkApp and checkTws read the same flags and the fetched DataBean fields to
 * choose between a toast and TwsVersionActivity, and most actions stop with a retry toast while
 * CommonUtils.isDisConnect() is true.
 */
package com.meldero.am.tws.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.VersionInfoBean;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityTwsAboutBindingImpl;
import com.meldero.am.tws.event.GetVersionEvent;
import com.meldero.am.tws.event.NetworkChangeEvent;
import com.meldero.am.tws.net.ResultCallback;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.NetWorkUtils;
import com.meldero.am.tws.utils.ToastUtils;
import com.clj.fastble.utils.BleLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 关于类
 */
public class TwsAboutActivity extends BaseActivity {

    private ActivityTwsAboutBindingImpl binding;
    /**
     * Data from the last type-1 (app) response that carried data; while it is null, checkApp still
     * opens TwsVersionActivity but without the info, url and version extras.
     */
    private VersionInfoBean.DataBean mAppDataBean;
    /**
     * Data from the last type-2 (firmware) response; it is only filled when checkVersion issues
     * that query, which depends on the firmware check against "2.7.13".
     */
    private VersionInfoBean.DataBean mTwsDataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setVersion and updateLog run, since both write into its
        // views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_about);
        binding.setActivity(this);
        // The cached flags are drawn first, so the rows show something before any network answer
        // arrives.
        setVersion();
        updateLog();
        checkVersion();
    }

    public void goBack() {
        finish();
    }

    public void checkApp() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }

        // Reads the flag stored by the last type-1 response: 0 only shows a toast, and any other
        // value opens the version screen as type 1.
        if(MMKVUtils.sDetailInfo.haveNewApp.get() == 0) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.now_is_new)));
        } else {
            Intent intent = new Intent(TwsAboutActivity.this, TwsVersionActivity.class);
            intent.putExtra("type", 1);
            if (mAppDataBean != null) {
                intent.putExtra("info",mAppDataBean.getDescription());
                intent.putExtra("url",mAppDataBean.getUrl());
                intent.putExtra("version",mAppDataBean.getVersion());
            }
            startActivity(intent);
        }
    }

    public void checkTws() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }

        if(MMKVUtils.sDetailInfo.haveNewTws.get() ==0) {
            // With no newer firmware flagged, the toast depends on the firmware check. When
            // compareVersionForBlackWarrior against "2.7.13" is true, which is also the case where
            // checkVersion never queries type 2, the user is told to contact support instead of
            // being told the firmware is current.
            if (CommonUtils.compareVersionForBlackWarrior("2.7.13",CommonUtils.sTwsVersion)) {
                ToastUtils.show(getString(CommonUtils.getString(R.string.contact_customer)));
            } else {
                ToastUtils.show(getString(CommonUtils.getString(R.string.now_is_new)));
            }
        } else {
            Intent intent = new Intent(TwsAboutActivity.this, TwsVersionActivity.class);
            // Type 2 marks the firmware path for TwsVersionActivity, against 1 for the app.
            intent.putExtra("type", 2);
            if (mTwsDataBean != null) {
                intent.putExtra("info",mTwsDataBean.getDescription());
                intent.putExtra("url",mTwsDataBean.getUrl());
                intent.putExtra("version",mTwsDataBean.getVersion());
            }
            startActivity(intent);
        }
    }

    private void checkVersion() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        FileLogUtils.saveLog("1" + "checkVersion" + CommonUtils.sTwsVersion + ":" +  CommonUtils.sTwsAppVersion);
        // Type 1 queries the app version. haveNew becomes 1 only when the response has non-empty
        // url and version and compareVersion(server version, sTwsAppVersion) is true. Any other
        // response, null included, stores 0, so a stale "new" flag is cleared.
        CommonUtils.checkAppVersion(1, new ResultCallback<VersionInfoBean>() {
            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);

                // On failure the stored flag is kept and the rows are redrawn from it.
                setVersion();
            }

            @Override
            public void onResponse(VersionInfoBean response) {
                int haveNew = 0;
                if(response != null && response.getData() != null) {
                    mAppDataBean = response.getData();

                    if(!TextUtils.isEmpty(response.getData().getUrl()) && !TextUtils.isEmpty(response.getData().getVersion())) {
                        if( CommonUtils.compareVersion(response.getData().getVersion(),CommonUtils.sTwsAppVersion)) {
                            haveNew = 1;

                            // Writes the have-new text at once; setVersion below writes it again
                            // along with the tag visibility.
                            CommonUtils.doMainRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    binding.newDes.setText(CommonUtils.getString(R.string.have_new));
                                }
                            });

                        }
                    }
                }

                MMKVUtils.sDetailInfo.haveNewApp.set(haveNew);

                setVersion();
            }
        });

        // The firmware query is only sent when compareVersionForBlackWarrior("2.7.13",
        // sTwsVersion) is false. Otherwise haveNewTws keeps its stored value and mTwsDataBean
        // stays null.
        if(!CommonUtils.compareVersionForBlackWarrior("2.7.13",CommonUtils.sTwsVersion)) {
            CommonUtils.checkAppVersion(2, new ResultCallback<VersionInfoBean>() {
                @Override
                public void onFailure(String errorMsg) {
                    super.onFailure(errorMsg);

                    setVersion();
                }

                @Override
                public void onResponse(VersionInfoBean response) {
                    int haveNew = 0;
                    if (response != null && response.getData() != null) {
                        mTwsDataBean = response.getData();

                        if (!TextUtils.isEmpty(response.getData().getUrl()) && !TextUtils.isEmpty(response.getData().getVersion())) {
                            // Same rule as the app check, but the server version is compared with
                            // sTwsVersion.
                            if( CommonUtils.compareVersion(response.getData().getVersion(), CommonUtils.sTwsVersion)) {
                                haveNew = 1;
                            }
                        }
                    }

                    MMKVUtils.sDetailInfo.haveNewTws.set(haveNew);
                    setVersion();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkChangeEvent event) {
        if (event == null) {
            return;
        }

        // The check is rerun only when some network type other than NONE is reported, so losing
        // the network sends no request.
        if(NetWorkUtils.getNetWorkType(this)!= NetWorkUtils.NetWorkType.NONE) {
            checkVersion();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetVersionEvent event) {
        if (event == null) {
            return;
        }

        checkVersion();
    }

    /**
     * Redraws both rows from the stored flags: a flag of 1 shows the have-new text and the tag,
     * and any other value shows the version string and hides the tag. Every version callback ends
     * here, so this is where tag visibility is set.
     */
    private void setVersion() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        CommonUtils.doMainRunnable(new Runnable() {
            @Override
            public void run() {
                if(MMKVUtils.sDetailInfo.haveNewApp.get() ==1) {
                    binding.newDes.setText(CommonUtils.getString(R.string.have_new));
                    binding.newTag.setVisibility(View.VISIBLE);
                } else {
                    binding.newDes.setText(CommonUtils.sTwsAppVersion);
                    binding.newTag.setVisibility(View.GONE);
                }

                if(MMKVUtils.sDetailInfo.haveNewTws.get() == 1) {
                    binding.newDesTws.setText(CommonUtils.getString(R.string.have_new));
                    binding.newTagTws.setVisibility(View.VISIBLE);
                } else {
                    binding.newDesTws.setText(CommonUtils.sTwsVersion);
                    binding.newTagTws.setVisibility(View.GONE);
                }
            }
        });
    }

    public void openLog() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }
        // Flips the shared BleLog.isPrint switch, then refreshes the button label.
        BleLog.isPrint = !BleLog.isPrint;
        updateLog();
    }

    private void updateLog() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        // The label names what the next click will do; while printing is on, it offers to turn
        // logging off.
        if(BleLog.isPrint) {
            binding.log.setText("关闭SDK日志");
        } else {
            binding.log.setText("打开SDK日志");
        }
    }
}
