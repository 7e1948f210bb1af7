package com.meldero.am.tws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.bluetooth.LorvevelService;
import com.clj.fastble.utils.BluetoothUtils;
import com.lorvevel.sdk.LorvevelSDK;
import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.common.dialog.FinishDialog;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.RaceEarbuds;
import standin.StandInEarbuds;
import standin.UpdateServer;
import standin.race.Fota1568Module;

/**
 * The firmware update screen (TwsVersionActivity type 2): the newer file from the stand-in update
 * server is downloaded, transferred to the stand-in earbuds over the SDK, applied on reboot, and
 * the screen shows success with the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class TwsVersionActivityTest {
    static final String CLASSIC = "AA:BB:CC:DD:EE:01";
    private StandInEarbuds mEarbuds;
    private UpdateServer mServer;

    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
        if (mEarbuds != null)
            mEarbuds.stop();
        if (mServer != null)
            mServer.stop();
        BleManager.getInstance().disconnectAllDevice();
    }

    @Test
    public void updateDownloadsTransfersAppliesAndShowsTheNewVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.APP_STATUS = MyApplication.APP_STATUS_NORMAL;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        File firmware = new File(Files.createTempDirectory("fw").toFile(), "tws-fw-2.7.31.bin");
        Files.write(firmware.toPath(), Fota1568Module.image("2.7.31", 60000));
        mServer = new UpdateServer(null, firmware).start();

        mEarbuds = new StandInEarbuds(app, "Buds", "11:22:33:44:55:66", CLASSIC).start();
        RaceEarbuds race = new RaceEarbuds(CLASSIC).startSpp();
        TwsListItemBean bean = new TwsListItemBean(mEarbuds.getBleDevice(), -50, mEarbuds.scanRecord(), 0);
        bean.id.set(bean.getMac());
        bean.newName.set("Buds");
        CommonUtils.connect(null, bean, false, BluetoothUtils.getBluetoothDevice(false, bean.getScanRecord()), null);
        idleUntil(() -> !CommonUtils.isDisConnect() && mEarbuds.getReceived().size() >= 10);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(mEarbuds.getClassicDevice()));
        MMKVUtils.sDetailInfo.batteryLeft.set(90);
        MMKVUtils.sDetailInfo.batteryRight.set(90);
        MMKVUtils.sDetailInfo.haveNewTws.set(1);

        LorvevelService service = Robolectric.buildService(LorvevelService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorvevelService.class), service.onBind(null));
        Intent intent = new Intent(app, TwsVersionActivity.class).putExtra("type", 2).putExtra("version", "2.7.31")
                .putExtra("url", mServer.getUrl() + "/download/2/" + firmware.getName());
        TwsVersionActivity activity = Robolectric.buildActivity(TwsVersionActivity.class, intent).setup().get();
        CommonUtils.sLastClickTime = 0;
        activity.update();

        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FinishDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog installNow = ShadowDialog.getLatestDialog();
        installNow.findViewById(R.id.ok).performClick();
        idleUntil(() -> ("V2.7.31").equals(CommonUtils.sTwsVersion));
        idleUntil(() -> ShadowDialog.getLatestDialog() != installNow && ShadowDialog.getLatestDialog() instanceof FinishDialog);
        assertEquals("2.7.31", race.fota1568.buds[0].version);
        assertEquals("2.7.31", race.fota1568.buds[1].version);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 25000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
