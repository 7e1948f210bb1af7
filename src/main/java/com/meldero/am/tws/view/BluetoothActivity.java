package com.meldero.am.tws.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityBluetoothBinding;
import com.meldero.am.tws.event.ClosePageEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 权限引导页: four rows for location permission, the location switch, the Bluetooth permission
 * (only above API 30, where PermissionUtils checks it) and the Bluetooth switch. The check marks are
 * bound to PermissionUtils.sInfo, which PermissionUtils.updateInfo refreshes when a request or a
 * system switch returns; once nothing is missing, updateInfo posts ClosePageEvent(1) and
 * BaseActivity closes this page.
 */
public class BluetoothActivity extends BaseActivity {
    /** Set once the user has switched Bluetooth on from this page. */
    public static boolean sHadOpenBluetooth = false;
    /** Set by PermissionUtils while something the app cannot run without is missing. */
    public static boolean sFinishApp = false;

    private ActivityBluetoothBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bluetooth);
        binding.setActivity(this);
        binding.setInfo(PermissionUtils.sInfo);
        binding.setBlueToothStatus(PermissionUtils.sInfo.bluetoothOpen.get());
        binding.boothUse.setVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? View.VISIBLE : View.GONE);
    }

    public void allowLocation() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        PermissionUtils.isLocationAllow(this, true);
    }

    public void openLocation() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        if (!PermissionUtils.isLocationOpen(this)) {
            PermissionUtils.setLocationService(this);
        }
    }

    public void allowBooth() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        PermissionUtils.isBluetoothAllow(this, true);
    }

    public void openBluetooth() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        if (!PermissionUtils.isBluetoothOpen()) {
            sHadOpenBluetooth = PermissionUtils.turnOnBluetooth();
        }
    }

    /**
     * Without what the app needs, leaving this page closes every page.
     */
    @Override
    public void onBackPressed() {
        if (sFinishApp) {
            EventBus.getDefault().post(new ClosePageEvent(ClosePageEvent.ALL_ACTIVITY));
        }
        super.onBackPressed();
    }
}
