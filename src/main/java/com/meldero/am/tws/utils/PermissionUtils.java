/*
 * Checks whether Bluetooth and location are switched on and permitted, opens the matching settings
 * screens, and decides whether the permission guide page is needed. updateInfo writes each check
 * into the shared sInfo observables. It then either opens BluetoothActivity and marks the app to
 * finish, or posts a ClosePageEvent so that page closes. The request codes let the calling
 * activity tell which result came back.
 */
package com.meldero.am.tws.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.bean.PermissionInfoBean;
import com.meldero.am.tws.event.ClosePageEvent;
import com.meldero.am.tws.view.BluetoothActivity;

import org.greenrobot.eventbus.EventBus;

public class PermissionUtils {
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 0x03;

    public static final int REQUEST_CODE_LOCATION_SETTINGS = 0x02;

    public static final int REQUEST_CODE_SYSTEM_SETTING = 4;
    public static final int REQUEST_CODE_BLUETOOTH_PERMISSION = 5;

    /**
     * Single shared instance that updateInfo overwrites on each call.
     */
    public static final PermissionInfoBean sInfo = new PermissionInfoBean();
    /**
     * 1.检测蓝牙开关
     */
    public static boolean isBluetoothOpen() {
        // A null adapter means no Bluetooth hardware, so a toast is shown and false is returned;
        // otherwise the result is whether the adapter is enabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Device supports Bluetooth
            if (bluetoothAdapter.isEnabled()) {
                return true;
            }
        } else { // Device doesn't support Bluetooth
            ToastUtils.show("该设备不支持蓝牙或没有蓝牙模块");
            return false;
        }
        return false;
    }

    public static boolean turnOnBluetooth(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Device supports Bluetooth
            return bluetoothAdapter.enable();
        } else { // Device doesn't support Bluetooth
            return false;
        }
    }

    /**
     * 从当前activity跳转到权限引导页面
     */
    public static void openPermissionActivity() {
        // Does nothing when there is no current activity; the zero transition resources start the
        // guide page without an animation.
        if (MyApplication.sActivity != null) {
            Intent intent = new Intent(MyApplication.sActivity, BluetoothActivity.class);
            MyApplication.sActivity.startActivity(intent);
            MyApplication.sActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 2.检测位置开关是否打开
     *
     * @return true为打开，
     */
    public static final boolean isLocationOpen(final Context context) {
        // True when either the network or the GPS provider is enabled.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }

    /**
     * 打开位置设置界面
     */
    public static void setLocationService(Activity context) {
        if (null != context) {
            context.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS);
        }
    }

    /**
     * 3.检测位置权限是否授权(例如，安卓6.0或以上版本要手动申请)
     *
     * @return false 则需要手动申请
     */
    public static boolean isLocationAllow(Activity activity, boolean requestPermission) {
        // A null activity counts as allowed, and below Android 6.0 the result is always true
        // because runtime checks start at that level.
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Requesting does not change the result: the grant arrives later through the
                // activity's permission callback with REQUEST_CODE_LOCATION_PERMISSION, so this
                // call still returns false.
                if (requestPermission) {
                    activity.requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_CODE_LOCATION_PERMISSION);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Only BLUETOOTH_SCAN is checked, but all three Bluetooth permissions are requested together
     * under REQUEST_CODE_BLUETOOTH_PERMISSION; like isLocationAllow, it returns false right after
     * a request.
     */
    public static boolean isBluetoothAllow(Activity activity, boolean requestPermission) {
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN)
                    != PackageManager.PERMISSION_GRANTED) {
                if (requestPermission) {
                    activity.requestPermissions(
                            new String[]{Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_ADVERTISE,Manifest.permission.BLUETOOTH_CONNECT},
                            REQUEST_CODE_BLUETOOTH_PERMISSION);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 打开系统设置
     */
    public static void openSystemSetting(Activity context) {
        // Opens this app's details page in system settings; any failure to start it is ignored.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivityForResult(intent, REQUEST_CODE_SYSTEM_SETTING);
        } catch (Exception e) {

        }
    }

    /**
     * 更新开关状态和权限状态
     */
    public static void updateInfo(Activity activity) {
        PermissionInfoBean info = sInfo;
        info.bluetoothOpen.set(isBluetoothOpen());
        info.locationOpen.set(isLocationOpen(activity));
        info.locationAllow.set(isLocationAllow(activity, false));
        // bluetoothUse is refreshed only above Android 11 (API 30), and it is read only under that
        // same condition.
        if (android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.R){
            info.bluetoothUse.set(isBluetoothAllow(activity, false));
        }

        // Checks run in order: location off or not allowed opens the guide page; then, above API
        // 30, a missing Bluetooth permission does; then Bluetooth off with no linked devices does.
        // Otherwise the page is closed, so Bluetooth off with one saved device still closes it.
        if (info.locationOpen.get() && info.locationAllow.get()) {
            if (android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.R&&!info.bluetoothUse.get()){
                PermissionUtils.openPermissionActivity();
                BluetoothActivity.sFinishApp = true;
            }else
            if (!info.bluetoothOpen.get()&&MMKVUtils.sHadLinked.size()==0) {
                PermissionUtils.openPermissionActivity();
                BluetoothActivity.sFinishApp = true;
            } else {
                BluetoothActivity.sFinishApp = false;
                EventBus.getDefault().post(new ClosePageEvent(ClosePageEvent.PERMISSION_ACTIVITY));

            }
        } else {
            PermissionUtils.openPermissionActivity();
            BluetoothActivity.sFinishApp = true;
        }
    }


}
