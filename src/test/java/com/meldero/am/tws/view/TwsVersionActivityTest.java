/*
 * Runs TwsVersionActivity's type-2 update end to end under Robolectric, against the phone built by
 * AppStart.Phone, its earbuds and a RaceEarbuds SPP peer at the same classic address. download
 * connects the earbuds through CommonUtils.connect and, if asked, adds them to the adapter's
 * bonded set. It then seeds the MMKVUtils detail info, binds LorvevelService and opens the
 * activity, stepping the phone's clock through idleUntil until a FinishDialog shows. Each test
 * clicks that dialog's ok button and then checks one of two outcomes: both buds on the new
 * version, or an UpdateFailDialog with the version unchanged. tearDown releases the SDK and BLE
 * singletons and stops the phone between tests.
 */
package com.meldero.am.tws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.clj.fastble.BleManager;
import com.clj.fastble.bluetooth.LorvevelService;
import com.clj.fastble.utils.BluetoothUtils;
import com.lorvevel.sdk.LorvevelSDK;
import com.meldero.am.tws.AppStart;
import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.common.dialog.CommonProgressDialog;
import com.meldero.am.tws.common.dialog.FinishDialog;
import com.meldero.am.tws.common.dialog.UpdateFailDialog;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.RaceEarbuds;
import standin.StandInEarbuds;

/**
 * The firmware update screen (TwsVersionActivity type 2): the newer file from the stand-in update
 * server is downloaded, transferred to the stand-in earbuds over the SDK, applied on reboot, and
 * the screen shows success with the new version. Earbuds missing from the bonded devices fail the
 * install before it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class TwsVersionActivityTest {
    /**
     * Set in download. It stays null if a test fails before that point, which is why tearDown
     * checks it.
     */
    private AppStart.Phone mPhone;
    /**
     * The tests compare the per-bud firmware versions in fota1568.buds against expected values.
     */
    private RaceEarbuds mRace;

    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
        if (mPhone != null)
            mPhone.stop();
        BleManager.getInstance().disconnectAllDevice();
    }

    @Test
    public void updateDownloadsTransfersAppliesAndShowsTheNewVersion() throws Exception {
        // The dialog returned is the one shown after the download, and its ok button starts the
        // install.
        final Dialog installNow = download(true);
        installNow.findViewById(R.id.ok).performClick();
        idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The cached app version carries a "V" prefix, while the buds report plain
                // "2.7.31". The second condition makes sure the FinishDialog on top is a new one
                // and not the install-now dialog.
                return "V2.7.31".equals(CommonUtils.sTwsVersion)
                        && ShadowDialog.getLatestDialog() != installNow && ShadowDialog.getLatestDialog() instanceof FinishDialog;
            }
        });
        // Both buds must carry the new version, not just the first.
        assertEquals("2.7.31", mRace.fota1568.buds[0].version);
        assertEquals("2.7.31", mRace.fota1568.buds[1].version);
    }

    @Test
    public void earbudsNotBondedFailTheInstallWithoutStartingIt() throws Exception {
        Dialog installNow = download(false);
        String version = mRace.fota1568.buds[0].version;
        CommonUtils.sLastClickTime = 0;
        installNow.findViewById(R.id.ok).performClick();
        idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowDialog.getLatestDialog() instanceof UpdateFailDialog;
            }
        });
        // After the failure dialog appears, 30 more steps (3 s, since idleUntil's 600 steps cover
        // 60 s) give any late progress dialog time to show.
        for (int i = 0; i < 30; i++) {
            mPhone.step();
        }
        // If no progress dialog is left showing, the transfer never started.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof CommonProgressDialog && dialog.isShowing());
        }
        // Without bonding, the first bud's version must match the one read before the click.
        assertEquals(version, mRace.fota1568.buds[0].version);
    }

    /**
     * Connects the stand-in earbuds, bonded or not, opens the firmware update screen and lets it
     * download the newer file; returns the "install now" dialog that follows.
     */
    private Dialog download(boolean bonded) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        mPhone = new AppStart.Phone(false);
        final StandInEarbuds earbuds = mPhone.mEarbuds;
        // The SPP peer listens at the classic address of the same earbuds whose BLE side is
        // connected below.
        mRace = new RaceEarbuds(earbuds.getClassicDevice().getAddress()).startSpp();
        TwsListItemBean bean = new TwsListItemBean(earbuds.getBleDevice(), -50, earbuds.scanRecord(), 0);
        bean.id.set(bean.getMac());
        bean.newName.set(AppStart.EARBUDS_NAME);
        CommonUtils.connect(null, bean, false, BluetoothUtils.getBluetoothDevice(false, bean.getScanRecord()), null);
        idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Waits until the app is connected and the earbuds have received at least ten
                // entries.
                return !CommonUtils.isDisConnect() && earbuds.getReceived().size() >= 10;
            }
        });
        // Only the bonded run fills the adapter's bonded set. In the other run it stays empty, and
        // the second test relies on that to fail the install.
        if (bonded) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(earbuds.getClassicDevice()));
        }
        MMKVUtils.sDetailInfo.batteryLeft.set(90);
        MMKVUtils.sDetailInfo.batteryRight.set(90);
        MMKVUtils.sDetailInfo.haveNewTws.set(1);

        LorvevelService service = Robolectric.buildService(LorvevelService.class).create().get();
        // Any bindService for the LorvevelService component then receives the binder of this
        // Robolectric-built service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorvevelService.class), service.onBind(null));
        // The URL points at the phone's own server, so the download is served locally.
        Intent intent = new Intent(app, TwsVersionActivity.class).putExtra("type", 2).putExtra("version", "2.7.31")
                .putExtra("url", mPhone.mServer.getUrl() + "/download/2/tws-fw-2.7.31.bin");
        TwsVersionActivity activity = Robolectric.buildActivity(TwsVersionActivity.class, intent).setup().get();
        CommonUtils.sLastClickTime = 0;
        activity.update();

        // The download is finished once a FinishDialog is showing, and that dialog is what
        // download returns.
        idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowDialog.getLatestDialog() instanceof FinishDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the phone's time pass until done holds, for at most 60 s of it. */
    private void idleUntil(BooleanSupplier done) {
        // 600 steps stand for 60 s, so each mPhone.step advances 100 ms. done is checked before
        // every step, and the assertTrue below fails the test if it still does not hold.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            mPhone.step();
        }
        assertTrue(done.getAsBoolean());
    }
}
