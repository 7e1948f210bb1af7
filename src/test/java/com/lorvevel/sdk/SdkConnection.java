package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.FotaStatus;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.RaceEarbuds;
import standin.race.Fota1568Module;

/**
 * Test helper: joins LorvevelSDK to stand-in earbuds over SPP as LorvevelService.initSPPOTA does,
 * and waits for what the SDK reports. Waits end on a condition; their limit only bounds a failure.
 */
public class SdkConnection {
    public static final String ADDR = "00:11:22:33:44:66";
    public static final long WAIT_SECONDS = 20;

    /**
     * The connector's statuses and the results of the TWS query it starts on each CONNECTED, for
     * the connection made last.
     */
    static final List<Object> sLink = new CopyOnWriteArrayList<>();
    static final LorvevelDeviceListener TWS_LISTENER = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (msg.getMsgID() == LorvevelMessageID.TWS_STATUS)
                sLink.add(code);
        }

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        }
    };
    static final LorvevelConnector.LorvevelConnectionListener LINK_LISTENER = new LorvevelConnector.LorvevelConnectionListener() {
        @Override
        public void onStatusChanged(int status) {
            sLink.add(status);
        }

        @Override
        public void onDataReceived(LorvevelBaseMsg msg) {
        }
    };

    /**
     * Connects to earbuds reporting the chip and returns once the link is settled, so the
     * controls exist and no request is left in flight.
     */
    public static RaceEarbuds connect(String chip, boolean partnerExisting) throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR);
        ears.chipName = chip;
        ears.mmi.partnerExisting = partnerExisting;
        ears.startSpp();
        sLink.clear();
        SDKBaseControl.registerGlobalListener(TWS_LISTENER);
        LorvevelSDK.getInst().init(RuntimeEnvironment.getApplication());
        LorvevelConnector connector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        connector.registerConnectionListener(LINK_LISTENER);
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDR);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        connector.connect(device, new ConnectionUUID(UuidTable.LORVEVEL_SPP_UUID));
        awaitSettled();
        assertEquals(sLink.toString(), LorvevelStatusCode.STATUS_SUCCESS, sLink.get(sLink.size() - 1));
        return ears;
    }

    /**
     * Waits until the link is up and the TWS query of its last CONNECTED has been answered. The
     * connector identifies the chip again on each reconnection (after a firmware update's
     * reboot); LorvevelSDK.destroy() does not stop that, and a control it builds after destroy
     * fails a later connection's request with its response timeout.
     */
    public static void awaitSettled() throws InterruptedException {
        idleUntil(sLink, () -> {
            int connected = sLink.lastIndexOf(LorvevelConnector.CONNECTED);
            return connected > sLink.lastIndexOf(LorvevelConnector.DISCONNECTED) && connected < sLink.size() - 1;
        });
    }

    public interface Call {
        void run(LorvevelDeviceListener listener);
    }

    /** Runs a get and returns the content of its one result, which must come as onRead. */
    public static Object read(Call call, LorvevelStatusCode expected) throws Exception {
        return await(call, expected, true);
    }

    /** Runs a set and returns the content of its one result, which must come as onChanged. */
    public static Object change(Call call, LorvevelStatusCode expected) throws Exception {
        return await(call, expected, false);
    }

    static Object await(Call call, LorvevelStatusCode expected, final boolean isRead) throws Exception {
        final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        call.run(new LorvevelDeviceListener() {
            @Override
            public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                results.add(new Object[]{isRead, code, msg});
            }

            @Override
            public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                results.add(new Object[]{!isRead, code, msg});
            }
        });
        Object[] result = results.poll(WAIT_SECONDS, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        assertEquals(true, result[0]);
        assertEquals(expected, result[1]);
        return ((LorvevelBaseMsg) result[2]).getMsgContent();
    }

    /**
     * Runs the main looper, where the SDK posts its next steps, at least once and until the
     * condition holds; what is shown when it does not.
     */
    public static void idleUntil(Object what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_SECONDS * 1000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /** A temporary file holding the content. */
    public static String file(byte[] content) throws Exception {
        File file = File.createTempFile("fota", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    /**
     * The FOTA control of the connected earbuds, with a listener that keeps what it reports and,
     * as TwsVersionActivity does, applies the firmware on the main thread after STATUS_REBOOT.
     */
    public static class FotaRun implements LorvevelFOTAControl.LorvevelFOTAStatusListener {
        public final LorvevelFOTAControl control = LorvevelSDK.getInst().getLorvevelFotaControl();
        public final List<FotaStatus> statuses = new CopyOnWriteArrayList<>();
        public final List<Integer> progress = new CopyOnWriteArrayList<>();

        /** Reads the versions first, as TwsVersionActivity does. */
        public FotaRun(FotaSettings.FotaTargetEnum target) {
            assertNotNull(control.requestDFUInfo(target));
            control.registerOTAStatusListener(this);
        }

        @Override
        public void onFotaStatusChanged(FotaStatus status) {
            // startDataTransfer posts its STATUS_STARTED, which reads the status only when it
            // runs: after a fast transfer it repeats STATUS_REBOOT, and the firmware is applied once.
            boolean repeated = !statuses.isEmpty() && statuses.get(statuses.size() - 1) == status;
            statuses.add(status);
            if (status == FotaStatus.STATUS_REBOOT && !repeated) {
                new Handler(Looper.getMainLooper()).post(() -> control.applyNewFirmware(60));
            }
        }

        @Override
        public void onFotaProgressChanged(int percent) {
            progress.add(percent);
        }

        /** Starts a transfer as LorvevelService.startOTAThread does: typical, active, battery 50 at least. */
        public void start(FotaSettings.FotaTargetEnum target, String left, String right) {
            statuses.clear();
            progress.clear();
            FotaSettings settings = new FotaSettings(FotaSettings.FotaTypeEnum.Typical, target, left, right);
            settings.setFotaMode(FotaSettings.FotaModeEnum.Active);
            settings.setBatteryLevelThrd(50);
            control.startDataTransfer(settings, null);
        }

        /**
         * A dual transfer fails with BATTERY_LOW while the partner's battery is below the
         * threshold, before the earbuds are told to start; one cancelled once under way ends with
         * USER_CANCELLED, and the earbuds are told to stop.
         */
        public void lowBatteryFailsAndCancelEnds(RaceEarbuds ears) throws Exception {
            String image = file(Fota1568Module.image("2.0.0", 200000));
            ears.fota1568.buds[1].battery = 30;
            start(FotaSettings.FotaTargetEnum.Dual, image, image);
            await(FotaStatus.BATTERY_LOW);
            assertFalse(ears.fota1568.isFotaStarted());
            ears.fota1568.buds[1].battery = 90;

            start(FotaSettings.FotaTargetEnum.Dual, image, image);
            idleUntil(statuses, () -> ears.fota1568.isFotaStarted() && !progress.isEmpty());
            assertTrue(control.stopDataTransfer());
            await(FotaStatus.USER_CANCELLED);
            assertFalse(ears.fota1568.isFotaStarted());
        }

        /**
         * Waits for the status, or another that ends the update (success or a failure), and fails
         * unless the status is the first of these to come.
         */
        public void await(FotaStatus expected) throws InterruptedException {
            idleUntil(statuses, () -> first(expected) != null);
            assertEquals(statuses.toString(), expected, first(expected));
            awaitSettled();
        }

        FotaStatus first(FotaStatus expected) {
            for (FotaStatus status : statuses) {
                if (status == expected || status == FotaStatus.STATUS_SUCCEED || status.getValue() < FotaStatus.STATUS_UNKNOWN.getValue())
                    return status;
            }
            return null;
        }
    }
}
