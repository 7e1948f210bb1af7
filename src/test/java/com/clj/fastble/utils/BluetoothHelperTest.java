package com.clj.fastble.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.clj.fastble.interfaces.IBTBoudListener;
import com.clj.fastble.interfaces.IBTConnectListener;
import com.clj.fastble.interfaces.IBTScanListener;
import com.clj.fastble.interfaces.IBTStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The classic Bluetooth broadcasts that MyApplication's listeners act on reach them through BluetoothHelper; LE links don't. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothHelperTest {

    @Test
    public void systemBroadcastsReachTheListeners() {
        final List<String> events = new ArrayList<>();
        BluetoothHelper helper = new BluetoothHelper();
        helper.setBTScanListener(new IBTScanListener() {
            @Override
            public void onScanStart() {
                events.add("scan start");
            }

            @Override
            public void onFindDevice(BluetoothDevice bluetoothDevice) {
                events.add("found " + bluetoothDevice.getAddress());
            }

            @Override
            public void onScanStop(List<BluetoothDevice> bluetoothDeviceList) {
                events.add("scan stop " + bluetoothDeviceList.size());
            }
        });
        helper.setBTBoudListener(new IBTBoudListener() {
            @Override
            public void onBondStateChange(BluetoothDevice bluetoothDevice) {
                events.add("bond " + bluetoothDevice.getAddress());
            }
        });
        helper.setBTStateListener(new IBTStateListener() {
            @Override
            public void onStateChange(int state) {
                events.add("state " + state);
            }
        });
        helper.setBTConnectListener(new IBTConnectListener() {
            @Override
            public void onConnecting(BluetoothDevice bluetoothDevice) {
                events.add("connecting");
            }

            @Override
            public void onConnectedDevice(List<BluetoothDevice> bluetoothDeviceList) {
            }

            @Override
            public void onConnected(BluetoothDevice bluetoothDevice) {
                events.add("connected " + bluetoothDevice.getAddress());
            }

            @Override
            public void onDisConnecting(BluetoothDevice bluetoothDevice) {
            }

            @Override
            public void onDisConnect(BluetoothDevice bluetoothDevice) {
                events.add("disconnected " + bluetoothDevice.getAddress());
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        helper.init(app);

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        String mac = device.getAddress();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_TRANSPORT, BluetoothDevice.TRANSPORT_LE));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("scan start", "found " + mac, "found " + mac, "scan stop 1", "bond " + mac,
                "state " + BluetoothAdapter.STATE_OFF, "connected " + mac, "disconnected " + mac), events);
    }
}
