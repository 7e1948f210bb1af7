package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.RaceEarbuds;
import standin.race.Fota1568Module;

/** A dual firmware update of AB1562 earbuds through the SDK, as the app runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AB1562FotaControlTest {
    static final String ADDR = "00:11:22:33:44:62";

    final BlockingQueue<FotaStatus> mStatuses = new LinkedBlockingQueue<>();
    final List<Integer> mProgress = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void dualUpdateTransfersCommitsAndSucceeds() throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR);
        ears.chipName = "AB1562";
        ears.startSpp();
        LorvevelSDK.getInst().init(RuntimeEnvironment.getApplication());
        BlockingQueue<Integer> connection = new LinkedBlockingQueue<>();
        LorvevelConnector connector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        connector.registerConnectionListener(new LorvevelConnector.LorvevelConnectionListener() {
            @Override
            public void onStatusChanged(int status) {
                connection.add(status);
            }

            @Override
            public void onDataReceived(LorvevelBaseMsg msg) {
            }
        });
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDR);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        connector.connect(device, new ConnectionUUID(UuidTable.LORVEVEL_SPP_UUID));
        while (true) {
            Integer status = connection.poll(5, TimeUnit.SECONDS);
            assertNotNull(status);
            if (status == LorvevelConnector.CONNECTED)
                break;
        }

        LorvevelFOTAControl fota = LorvevelSDK.getInst().getLorvevelFotaControl();
        assertTrue(fota instanceof AB1562FotaControl);
        assertNotNull(fota.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual));
        fota.registerOTAStatusListener(new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
            @Override
            public void onFotaStatusChanged(FotaStatus fotaStatus) {
                mStatuses.add(fotaStatus);
            }

            @Override
            public void onFotaProgressChanged(int progress) {
                mProgress.add(progress);
            }
        });
        FotaSettings settings = new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Dual,
                file(Fota1568Module.image("2.0.0L", 20000)), file(Fota1568Module.image("2.0.0R", 20000)));
        settings.setBatteryLevelThrd(50);
        fota.startDataTransfer(settings, null);
        assertEquals(FotaStatus.STATUS_REBOOT, await(FotaStatus.STATUS_REBOOT));
        assertEquals(100, (int) mProgress.get(mProgress.size() - 1));

        fota.applyNewFirmware(60);
        assertEquals(FotaStatus.STATUS_SUCCEED, await(FotaStatus.STATUS_SUCCEED));
        // bud 0, the agent, plays right
        assertEquals("2.0.0R", ears.fota1568.buds[0].version);
        assertEquals("2.0.0L", ears.fota1568.buds[1].version);
    }

    FotaStatus await(FotaStatus expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        FotaStatus status = null;
        while (status != expected && System.currentTimeMillis() < end) {
            status = mStatuses.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (status == FotaStatus.STATUS_STARTED || status == FotaStatus.STATUS_UNKNOWN)
                continue;
            if (status != expected)
                return status;
        }
        return status;
    }

    static String file(byte[] content) throws Exception {
        File file = File.createTempFile("fota1562", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file.getPath();
    }
}
