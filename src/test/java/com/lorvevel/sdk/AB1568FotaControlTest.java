package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.RaceEarbuds;
import standin.race.Fota1568Module;

/**
 * The firmware update as LorvevelService and TwsVersionActivity drive it: LorvevelSDK connects
 * over SPP, its FOTA control for the reported chip transfers the file, applyNewFirmware(60)
 * follows STATUS_REBOOT, and STATUS_SUCCEED comes once the earbuds run the new version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AB1568FotaControlTest {
    static final String ADDR = "00:11:22:33:44:55";

    final List<Integer> mConnection = new CopyOnWriteArrayList<>();
    final List<FotaStatus> mStatus = new CopyOnWriteArrayList<>();
    final List<Integer> mProgress = new CopyOnWriteArrayList<>();
    RaceEarbuds mEars;

    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void dualUpdateOfAnAb1568() throws Exception {
        assertEquals(AB1568FotaControl.class, update("AB1568").getClass());
    }

    @Test
    public void relayUpdateOfADualChip() throws Exception {
        LorvevelFOTAControl control = update("AB1568_DUAL_CHIP");
        assertEquals(AB1568RelayFotaControl.class, control.getClass());
        // the relay control's manager is the base one too, so destroy reaches the connector
        LorvevelSDK.getInst().destroy();
        assertFalse(LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker().isConnected(ADDR));
    }

    @Test
    public void lowBatteryAndCancelReachTheAppAsTheirStatus() throws Exception {
        LorvevelFOTAControl control = connect("AB1568");
        mEars.fota1568.buds[1].battery = 30;
        start(control, Fota1568Module.image("2.0.0", 60000));
        await(() -> mStatus.size() > 1);
        assertEquals(FotaStatus.BATTERY_LOW, mStatus.get(1));

        mStatus.clear();
        mEars.fota1568.buds[1].battery = 90;
        start(control, Fota1568Module.image("2.0.0", 200000));
        await(() -> !mProgress.isEmpty());
        assertTrue(control.stopDataTransfer());
        await(() -> mStatus.size() > 1);
        assertEquals(FotaStatus.USER_CANCELLED, mStatus.get(1));
    }

    LorvevelFOTAControl update(String chipName) throws Exception {
        LorvevelFOTAControl control = connect(chipName);
        start(control, Fota1568Module.image("2.0.0", 60000));
        await(() -> mStatus.contains(FotaStatus.STATUS_SUCCEED) || mStatus.size() > 3);

        assertEquals(FotaStatus.STATUS_STARTED, mStatus.get(0));
        assertEquals(FotaStatus.STATUS_REBOOT, mStatus.get(1));
        assertEquals(FotaStatus.STATUS_SUCCEED, mStatus.get(2));
        assertTrue(mProgress.contains(50));
        assertEquals(100, (int) mProgress.get(mProgress.size() - 1));
        assertEquals("2.0.0", mEars.fota1568.buds[0].version);
        assertEquals("2.0.0", mEars.fota1568.buds[1].version);
        return control;
    }

    /** Connects as LorvevelService.initSPPOTA does; the FOTA control applies the firmware on STATUS_REBOOT as the update screen does. */
    LorvevelFOTAControl connect(String chipName) throws Exception {
        mEars = new RaceEarbuds(ADDR).startSpp();
        mEars.chipName = chipName;
        LorvevelSDK.getInst().init(RuntimeEnvironment.getApplication());
        LorvevelConnector connector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        connector.registerConnectionListener(new LorvevelConnector.LorvevelConnectionListener() {
            @Override
            public void onStatusChanged(int status) {
                mConnection.add(status);
            }

            @Override
            public void onDataReceived(LorvevelBaseMsg msg) {
            }
        });
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDR);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        connector.connect(device, new ConnectionUUID(UuidTable.LORVEVEL_SPP_UUID));
        await(() -> mConnection.contains(LorvevelConnector.CONNECTED));

        final LorvevelFOTAControl control = LorvevelSDK.getInst().getLorvevelFotaControl();
        assertNotNull(control.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual));
        control.registerOTAStatusListener(new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
            @Override
            public void onFotaStatusChanged(FotaStatus status) {
                mStatus.add(status);
                if (status == FotaStatus.STATUS_REBOOT)
                    control.applyNewFirmware(60);
            }

            @Override
            public void onFotaProgressChanged(int progress) {
                mProgress.add(progress);
            }
        });
        return control;
    }

    /** Starts the transfer as LorvevelService.startOTAThread does. */
    static void start(LorvevelFOTAControl control, byte[] image) throws Exception {
        File file = File.createTempFile("fota", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), image);
        FotaSettings settings = new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Dual, file.getPath(), file.getPath());
        settings.setFotaMode(FotaSettings.FotaModeEnum.Active);
        settings.setBatteryLevelThrd(50);
        control.startDataTransfer(settings, null);
    }

    /** Runs the main looper, where the SDK posts its next steps, until the condition holds. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
