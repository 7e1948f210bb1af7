/*
 * Tests screens that work with no earbuds connected. MainActivity lists the pairs saved in
 * MMKVUtils.sHadLinked, lets new ones be added, and deletes a checked one after a confirm.
 * SplashActivityLegion opens the main screen after a delay unless it has been stopped first.
 * RealMvvmActivity shows its view model's text. View lookup reuses ConnectedScreensTest.find and
 * row, and each click resets CommonUtils.sLastClickTime first.
 */
package com.meldero.am.tws.view;

import static com.meldero.am.tws.view.ConnectedScreensTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.real_mvvm.RealMvvmActivity;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Screens that need no earbuds connected: my earbuds (the saved pairs), a splash and the MVVM sample. */
@RunWith(RobolectricTestRunner.class)
public class NotConnectedScreensTest {

    /** Taps the view showing text, or the row holding it. */
    private static void tap(View screen, String text) {
        CommonUtils.sLastClickTime = 0;
        ConnectedScreensTest.row(screen, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TwsListItemBean saved(String mac, String name) {
        // A saved pair for mac, at RSSI -50, with a three-byte scan record. Its id is mac and its
        // display name is name.
        TwsListItemBean bean = new TwsListItemBean(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -50, new byte[]{2, 1, 6}, 0);
        bean.id.set(mac);
        bean.newName.set(name);
        return bean;
    }

    @Test
    public void myEarbudsAddsNewOnesAndDeletesTheCheckedPairAfterAConfirm() {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MMKVUtils.sHadLinked.add(saved("11:22:33:44:55:66", "Buds A"));
        MMKVUtils.sHadLinked.add(saved("11:22:33:44:55:77", "Buds B"));
        MMKVUtils.setLinkedTwsInfo();
        // Built with no PAGE_TYPE extra, and it opens on the my_tws page that lists the saved
        // pairs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        assertEquals(main.getString(R.string.my_tws), ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        assertNotNull(find(screen, "Buds A"));

        tap(screen, main.getString(R.string.add_tws));
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), add.getComponent().getClassName());
        // Adding opens another MainActivity on PAGE_MY_1.
        assertEquals(MainActivity.PAGE_MY_1, add.getIntExtra(MainActivity.PAGE_TYPE, 0));

        // More, then edit: delete mode. The checked pair goes once the dialog is confirmed.
        CommonUtils.sLastClickTime = 0;
        // ic_top_more opens a popup window, and the edit entry in its content turns on delete
        // mode.
        main.findViewById(R.id.ic_top_more).performClick();
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), main.getString(R.string.edit));
        tap(screen, "Buds B");
        tap(screen, main.getString(R.string.delele));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), main.getString(R.string.sure_delete)));
        // Confirming the dialog removes Buds B from the list and keeps both Buds A and the add_tws
        // entry.
        confirm.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(screen, "Buds B"));
        assertNotNull(find(screen, "Buds A"));
        assertNotNull(find(screen, main.getString(R.string.add_tws)));

        // Delete mode with nothing checked greys the button out; leaving it makes adding work again.
        CommonUtils.sLastClickTime = 0;
        main.findViewById(R.id.ic_top_more).performClick();
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), main.getString(R.string.edit));
        // In delete mode with nothing checked, add_tws is not clickable, and cancel makes it
        // clickable again.
        assertFalse(main.findViewById(R.id.add_tws).isClickable());
        main.findViewById(R.id.cancel).performClick();
        assertTrue(main.findViewById(R.id.add_tws).isClickable());

        MMKVUtils.sHadLinked.clear();
        // After the in-memory list is cleared, reloading from storage gives back only Buds A.
        MMKVUtils.getLinkedTwsInfo();
        assertEquals(1, MMKVUtils.sHadLinked.size());
        assertEquals("Buds A", MMKVUtils.sHadLinked.get(0).newName.get());

        // The add page puts the pair in use first, 2 s on, on the main thread that shows the list.
        MMKVUtils.sDetailInfo.mBleDevice = MMKVUtils.sHadLinked.get(0);
        View addPage = Robolectric.buildActivity(MainActivity.class, add).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(find(addPage, "Buds A"));
        // Reset so later tests do not see a device in use.
        MMKVUtils.sDetailInfo.mBleDevice = null;
    }

    @Test
    public void theSplashOpensTheMainScreenOnlyWhileTheUserStays() {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        Robolectric.buildActivity(SplashActivityLegion.class).setup();
        // After 1500 ms, the splash has started MainActivity, read from the application shadow's
        // queue of started intents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Left before the delay (Home or Back), it finishes on stop and opens nothing after.
        Robolectric.buildActivity(SplashActivityLegion.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMvvmScreenShowsWhatItsViewModelFetched() {
        RealMvvmActivity activity = Robolectric.buildActivity(RealMvvmActivity.class).setup().get();
        // The text is already present right after setup, with no idle.
        assertEquals("this data from net", ((TextView) activity.findViewById(R.id.text_view)).getText().toString());
    }
}
