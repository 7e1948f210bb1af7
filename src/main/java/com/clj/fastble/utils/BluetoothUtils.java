/*
 * Parses advertisement bytes into a BluetoothSPPDevice, keeps a list of devices found by classic
 * discovery, and wraps adapter queries for bonded devices, headset state and classic connection
 * state. initBlueTooth registers a receiver and starts discovery. The receiver empties the shared
 * static list when discovery starts and adds each newly found named device. getBluetoothDevice
 * reads that list, so auto-bonding can only match devices seen in the current discovery round.
 * Bonding and the classic connection check call Bluetooth methods by reflection.
 */
package com.clj.fastble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.data.BluetoothSPPDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BluetoothUtils {
    private static BluetoothReceiver receiver;
    /**
     * Written by the discovery receiver and read by getBluetoothDevice. It holds each named device
     * once, in the order found, and is emptied when a new discovery starts.
     */
    public static List<BluetoothDevice> list = new ArrayList<>();
    private static final String TAG="BluetoothUtils";

    /**
     * Works on the hex text of data and cuts it from the first occurrence of the marker string.
     * Offsets are byte indexes times two, because each byte is two hex characters: bytes 0 to 9
     * are the marker, bytes 10 to 15 are the address, byte 16 is the connection status and byte 17
     * is the mode. It returns null if the marker is absent or any step throws, for example when
     * fewer than 18 bytes follow the marker start.
     */
    public static BluetoothSPPDevice getBluetoothDevice(boolean isAutoBond, byte[] data) {
        BluetoothSPPDevice bluetoothSPPDevice;
        BluetoothAdapter.getDefaultAdapter();
        try {
            String dataStr = HexUtil.formatHexString(data);
            if (dataStr.contains("ff416e6772794d69616f")) {
                dataStr = dataStr.substring(dataStr.indexOf("ff416e6772794d69616f"));
                bluetoothSPPDevice = new BluetoothSPPDevice();
                bluetoothSPPDevice.setId("416e6772794d69616f");
                // Hex characters 20 to 31 after the marker start are the six address bytes, kept
                // without colons. They are later compared with device addresses that have colons
                // removed and are lower-cased.
                bluetoothSPPDevice.setBluetoothAddress(dataStr.substring(10 * 2, 16 * 2));
                // Only the exact byte text "01" counts as connected; any other value gives status
                // 0 and starts the auto-bond search.
                if (dataStr.substring(16 * 2, 17 * 2).equals("01")) {
                    bluetoothSPPDevice.setConnectionStatus(1);
                } else {
                    bluetoothSPPDevice.setConnectionStatus(0);
                    // Each discovered device is compared with the parsed address. Because the
                    // receiver never adds a device twice, at most one entry can match, and that
                    // entry is bonded only when isAutoBond is true.
                    for (int i = 0; i < list.size(); i++) {
                        BleLog.i(list.get(i).getAddress().replace(":", "").toLowerCase() + "--------" + bluetoothSPPDevice.getBluetoothAddress());
                        if (isAutoBond && list.get(i).getAddress().replace(":", "").toLowerCase().equals(bluetoothSPPDevice.getBluetoothAddress())) {
                            bluetoothSPPDevice.setBoud(true);
                            createOrRemoveBond(1, list.get(i));
                        }
                    }
                }
                // A byte 17 of "01" gives mode 1; any other value gives 0.
                if (dataStr.substring(17 * 2, 18 * 2).equals("01")) {
                    bluetoothSPPDevice.setMasterSlaverMode(1);
                } else bluetoothSPPDevice.setMasterSlaverMode(0);
                BleLog.d(" 蓝牙地址" + bluetoothSPPDevice.getBluetoothAddress());

                MyLog.d(TAG," ConnectionStatus: "+bluetoothSPPDevice.getConnectionStatus()+" MasterSlaverMode"+bluetoothSPPDevice.getMasterSlaverMode());
                return bluetoothSPPDevice;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared adapter reference that each method reassigns from getDefaultAdapter before using it.
     */
    static BluetoothAdapter bluetoothAdapter;
    /**
     * Registers on the application context, so the receiver is tied to the application rather than
     * to the caller's context. The filter also lists bond-state and discovery-finished actions,
     * but the receiver handles neither.
     */
    public static void initBlueTooth(Context context){

        IntentFilter filter=new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);//发现设备
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//配对状态改变
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        receiver=new BluetoothReceiver();
        context.getApplicationContext().registerReceiver(receiver,filter);
        bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        // Starting discovery broadcasts ACTION_DISCOVERY_STARTED, which clears list before new
        // results arrive.
        bluetoothAdapter.startDiscovery();
    }

    public static void ScanBlueTooth(){
        bluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.startDiscovery();
    }

    public static void cancelScanBlueTooth(){
        bluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
    }

    private static class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            switch (action){
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice bluetoothDevice=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Bundle bundle = intent.getExtras();
                    // Defaults to -120 when the intent has no extras. The value is only logged.
                    short rssi = -120;
                    if (bundle != null) {
                        rssi = bundle.getShort(BluetoothDevice.EXTRA_RSSI);
                    }
                    Log.i(""+bluetoothDevice.getName(),"rssi"+rssi);
                    // indexOf relies on BluetoothDevice equality, which compares addresses, so a
                    // device reported again is not re-added. Devices without a name are skipped.
                    if(list.indexOf(bluetoothDevice)==-1&&bluetoothDevice.getName()!=null){
                        list.add(bluetoothDevice);
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    list.clear();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * True when both arguments are non-null and the device address, with colons removed and
     * lower-cased, equals the parsed address. For example, "AA:BB:CC:DD:EE:FF" becomes
     * "aabbccddeeff".
     */
    public static boolean BluetoothMacComparison(BluetoothDevice bluetoothDevice,BluetoothSPPDevice bluetoothSPPDevice){
        if(bluetoothDevice!=null&&bluetoothSPPDevice!=null&&bluetoothDevice.getAddress().replace(":", "").toLowerCase().equals(bluetoothSPPDevice.getBluetoothAddress())){
            return true;
        }
        return false;
    }

    /**
     * Returns a new list of bonded devices that report a name, or an empty list when nothing is
     * bonded.
     */
    public static List<BluetoothDevice> getBondedDevice() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();// 與裝置已配對的藍芽設備集合
        List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();// 用於存放已配對且有名稱的藍芽設備
        if (devices.size() > 0) {
            Iterator<BluetoothDevice> d = devices.iterator();
            while (d.hasNext()) {// 判斷是否有下一個元素
                BluetoothDevice btd = d.next();
                if (deviceList.indexOf(btd) == -1&&btd.getName()!=null)// 防止重複新增
                    deviceList.add(btd);
            }
        }
        return deviceList;
    }

    /**
     * Any headset profile state other than disconnected, such as connecting, connected or
     * disconnecting, returns true. Any exception returns false.
     */
    public static boolean isBlueToothHeadsetConnected() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            int headsetState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET); //可操控藍芽耳機的連接狀態
            if (headsetState == BluetoothProfile.STATE_DISCONNECTED) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * A flag of 1 calls createBond and 2 calls removeBond, both by reflection; any other flag does
     * nothing. Reflection failures are printed and swallowed, so the caller gets no signal.
     */
    public static void createOrRemoveBond(int flag,BluetoothDevice bluetoothDevice){
                switch (flag){
                    case 1:// 配對藍芽裝置
                        try {
                            Method createBondMethod = BluetoothDevice.class
                                    .getMethod("createBond");
                            createBondMethod.invoke(bluetoothDevice);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        break;
                    case 2:// 取消配對裝置
                        try {
                            Method removeBondMethod = BluetoothDevice.class
                                    .getMethod("removeBond");
                            removeBondMethod.invoke(bluetoothDevice);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        break;

                }
    }

    /**
     * True only when the adapter reports a connected state and some connected bonded device's
     * colonless lower-case address occurs inside bluetoothAddress. Any reflection failure yields false.
     */
    public static boolean isConnectClassicBT(String bluetoothAddress) {
        if (TextUtils.isEmpty(bluetoothAddress)) {
            return false;
        }
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Looks up the adapter's non-public getConnectionState; only the value STATE_CONNECTED
            // leads to the bonded-device scan.
            Method connectionMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",null);
            connectionMethod.setAccessible(true);
            int state = (int) connectionMethod.invoke(mAdapter,null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.d("test","BluetoothAdapter.STATE_CONNECTED");
                final Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
                Log.d("test","devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected",null);
                    connectionMethod.setAccessible(true);
                    boolean  isConnected = (boolean) isConnectedMethod.invoke(device,null);
                    if (isConnected) {
                        if (bluetoothAddress.contains(device.getAddress().replaceAll(":", "").toLowerCase())) {
                            return true;
                        }
                    } else {
                        Log.d("test", device.getName() +" connect false"+"("+device.getAddress()+")");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
