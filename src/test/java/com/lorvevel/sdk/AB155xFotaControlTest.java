package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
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
import java.util.function.BooleanSupplier;

import standin.RaceEarbuds;
import standin.race.Fota1568Module;

/**
 * The firmware update of an AB155x pair as LorvevelService and TwsVersionActivity drive it:
 * LorvevelSDK connects over SPP, AB155xFotaControl reads the versions and transfers the file,
 * applyNewFirmware(60) follows STATUS_REBOOT, and STATUS_SUCCEED comes once the earbuds run the
 * new version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AB155xFotaControlTest {
    static final String ADDR = "00:11:22:33:44:77";

    final List<Integer> mConnection = new CopyOnWriteArrayList<>();
    final List<FotaStatus> mStatus = new CopyOnWriteArrayList<>();
    final List<Integer> mProgress = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void dualUpdateOfAnAb155xPair() throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR);
        ears.chipName = "AB1558";
        ears.startSpp();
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
        assertEquals(AB155xFotaControl.class, control.getClass());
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
        File file = File.createTempFile("fota", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), Fota1568Module.image("2.0.0", 30000));
        FotaSettings settings = new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Dual, file.getPath(), file.getPath());
        settings.setFotaMode(FotaSettings.FotaModeEnum.Active);
        settings.setBatteryLevelThrd(50);
        assertTrue(control.startDataTransfer(settings, null));
        await(() -> mStatus.contains(FotaStatus.STATUS_SUCCEED) || mStatus.size() > 3);

        assertEquals(List.of(FotaStatus.STATUS_STARTED, FotaStatus.STATUS_REBOOT, FotaStatus.STATUS_SUCCEED), mStatus);
        assertTrue(mProgress.contains(50));
        assertEquals(100, (int) mProgress.get(mProgress.size() - 1));
        assertEquals("2.0.0", ears.fota1568.buds[0].version);
        assertEquals("2.0.0", ears.fota1568.buds[1].version);
    }

    /** Runs the main looper, where the SDK posts its next steps, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
