/*
 * Drives the permission checklist that PermissionUtils opens over another screen, and checks its
 * four rows. Each test starts with the three Bluetooth permissions granted, but with Bluetooth
 * off, location off and no location permission. The first test clicks each unmet row and reads
 * what it started. It then changes the system state and sees the marks follow until the page
 * closes. The second test presses back with rows still unmet and sees the host screen close as
 * well.
 */
package com.meldero.am.tws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** The permission checklist: PermissionUtils opens it, its rows ask for what is missing, its marks follow the state. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {
    private Application mApp;
    private ShadowLocationManager mLocation;
    private Activity mHost;

    @Before
    public void setUp() {
        // These statics outlive a test, so each test sets them to a known start.
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        MMKVUtils.sHadLinked.clear();
        mApp = RuntimeEnvironment.getApplication();
        mLocation = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        // Only the Bluetooth permission row starts met.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        setLocation(false);
    }

    private void setLocation(boolean on) {
        // Both providers switch together, so location is fully on or fully off.
        mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        mLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The check marks of the four rows: location permission, location, Bluetooth permission, Bluetooth. */
    private static List<ImageView> checks(View view, List<ImageView> found) {
        // Walks the tree depth-first in child order, so the marks come in layout order.
        if (view instanceof ImageView) {
            found.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checks(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static int shown(ImageView view) {
        // Tells the marks apart by the resource id their drawable was made from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void click(ImageView check) {
        // Zeroing sLastClickTime lets clicks made close together each count; the click goes to the
        // row, which is the mark's parent.
        CommonUtils.sLastClickTime = 0;
        ((View) check.getParent()).performClick();
    }

    private BluetoothActivity openFromPermissionCheck() {
        // PermissionUtils.updateInfo sees what is missing and starts BluetoothActivity from this
        // host.
        mHost = Robolectric.buildActivity(TwsSettingSoundActivity.class).setup().get();
        PermissionUtils.updateInfo(mHost);
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(BluetoothActivity.sFinishApp);
        // The checklist is built from the very intent the host started.
        return Robolectric.buildActivity(BluetoothActivity.class, intent).setup().get();
    }

    @Test
    public void rowsAskForWhatIsMissingAndThePageClosesWhenAllIsThere() {
        BluetoothActivity activity = openFromPermissionCheck();
        List<ImageView> checks = checks(activity.findViewById(android.R.id.content), new ArrayList<>());
        assertEquals(4, checks.size());
        // The normal mark means unmet, the check means met.
        assertEquals(R.mipmap.ic_sound_check_normal, shown(checks.get(0)));
        assertEquals(R.mipmap.ic_sound_check_normal, shown(checks.get(1)));
        assertEquals(R.mipmap.ic_sound_check, shown(checks.get(2)));
        assertEquals(R.mipmap.ic_sound_check_normal, shown(checks.get(3)));

        click(checks.get(0));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The location permission row asks for fine location under PermissionUtils' request code.
        assertEquals(PermissionUtils.REQUEST_CODE_LOCATION_PERMISSION, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        click(checks.get(1));
        // Location settings are opened for a result, so the page hears when the user comes back.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // The user grants location and switches it on; back on the page the marks follow.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setLocation(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_sound_check, shown(checks.get(0)));
        assertEquals(R.mipmap.ic_sound_check, shown(checks.get(1)));
        // Bluetooth is still off, so the page stays open.
        assertFalse(activity.isFinishing());

        // Bluetooth comes on and the system says so.
        click(checks.get(3));
        // The row switches the adapter on itself and records that in sHadOpenBluetooth.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(BluetoothActivity.sHadOpenBluetooth);
        // The last mark follows the state broadcast, which the test sends as the system would.
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_sound_check, shown(checks.get(3)));
        assertFalse(BluetoothActivity.sFinishApp);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileSomethingIsMissingClosesEveryPage() {
        BluetoothActivity activity = openFromPermissionCheck();
        // Back with rows unmet finishes both the checklist and the screen that opened it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(mHost.isFinishing());
    }
}
