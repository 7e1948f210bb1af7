/*
 * Checks that a scan finding nothing on MainActivity's scan page starts LinkGuideActivity for
 * result, and what each of the guide's exits then does. setUp grants the location and Bluetooth
 * permissions, enables GPS and Bluetooth, and empties the saved pairs before each test.
 * scanUntilGuide idles until the guide's intent appears and hands it out through a one-element
 * array. Each test then builds the guide from that intent and clicks search again, presses back,
 * or posts a ClosePageEvent.
 */
package com.meldero.am.tws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.event.ClosePageEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/** A scan that finds no earbuds opens the pairing guide; the guide rescans, closes or ends the app. */
@RunWith(RobolectricTestRunner.class)
public class LinkGuideActivityTest {

    @Before
    public void setUp() {
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        // Emptied so no saved pair from an earlier test is present when MainActivity starts.
        MMKVUtils.sHadLinked.clear();
        CommonUtils.sLastClickTime = 0;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The GPS provider and the Bluetooth adapter are both reported as enabled for every test.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** MainActivity on the given page, scanning until its empty result opens the guide. */
    private static MainActivity scanUntilGuide(int pageType, ShadowActivity.IntentForResult[] guide) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.PAGE_TYPE, pageType);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Up to 300 steps of 100 ms, so 30 s of simulated time. Each step takes one entry from the
        // for-result queue, so entries for other screens are dropped.
        for (int i = 0; i < 300 && guide[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            if (started != null && LinkGuideActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                guide[0] = started;
            }
        }
        // The guide must have been started, with request code 100, and its from_type extra must be
        // the page it came from.
        assertNotNull(guide[0]);
        assertEquals(100, guide[0].requestCode);
        assertEquals(pageType, guide[0].intent.getIntExtra("from_type", 0));
        return main;
    }

    @Test
    public void searchAgainRescansAndClosesTheGuide() {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        MainActivity main = scanUntilGuide(MainActivity.PAGE_SCAN, started);
        View search = main.findViewById(R.id.search);
        assertEquals(View.GONE, search.getVisibility());

        // The guide is built on its own from the captured intent, while main stays alive beside
        // it.
        LinkGuideActivity guide = Robolectric.buildActivity(LinkGuideActivity.class, started[0].intent).setup().get();
        CommonUtils.sLastClickTime = 0;
        // Clicking search_again makes main's search view visible again and finishes only the
        // guide.
        guide.findViewById(R.id.search_again).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        assertTrue(guide.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backFromTheScanPageEndsTheApp() {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        MainActivity scan = scanUntilGuide(MainActivity.PAGE_SCAN, started);
        LinkGuideActivity guide = Robolectric.buildActivity(LinkGuideActivity.class, started[0].intent).setup().get();
        // From the scan page, back finishes both the guide and the MainActivity that opened it.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aFinishedBondClosesTheGuide() {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        scanUntilGuide(MainActivity.PAGE_SCAN, started);
        LinkGuideActivity guide = Robolectric.buildActivity(LinkGuideActivity.class, started[0].intent).setup().get();
        // The post finishes the guide before the assert, with no idle in between.
        EventBus.getDefault().post(new ClosePageEvent(4));
        assertTrue(guide.isFinishing());
    }
}
