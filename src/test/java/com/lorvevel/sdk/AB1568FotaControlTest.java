package com.lorvevel.sdk;

import static com.lorvevel.sdk.SdkConnection.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvevel.sdk.api.ota.FotaSettings.FotaTargetEnum;
import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.RaceEarbuds;
import standin.race.Fota1568Module;

/**
 * The firmware update of the AB1568 family through LorvevelSDK's FOTA control, as LorvevelService
 * and TwsVersionActivity drive it (TwsVersionActivityTest updates an AB1568 pair through the app):
 * the relay of a dual chip, the state word that skips a finished transfer, and the failures the
 * app reads as their status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AB1568FotaControlTest {
    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void relayUpdateOfADualChip() throws Exception {
        RaceEarbuds ears = SdkConnection.connect("AB1568_DUAL_CHIP", true);
        SdkConnection.FotaRun run = new SdkConnection.FotaRun(FotaTargetEnum.Dual);
        assertEquals(AB1568RelayFotaControl.class, run.control.getClass());
        String image = file(Fota1568Module.image("2.0.0", 60000));
        run.start(FotaTargetEnum.Dual, image, image);
        run.await(FotaStatus.STATUS_SUCCEED);
        assertTrue(run.progress.contains(50));
        assertEquals(100, (int) run.progress.get(run.progress.size() - 1));
        assertEquals("2.0.0", ears.fota1568.buds[0].version);
        assertEquals("2.0.0", ears.fota1568.buds[1].version);

        // the relay control's manager is the base one too, so destroy reaches the connector
        LorvevelSDK.getInst().destroy();
        assertFalse(LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker().isConnected(SdkConnection.ADDR));
    }

    @Test
    public void singleEarbudThatHoldsTheImageIsCommittedWithoutATransfer() throws Exception {
        RaceEarbuds ears = SdkConnection.connect("AB1568", false);
        SdkConnection.FotaRun run = new SdkConnection.FotaRun(FotaTargetEnum.Single);
        // the image is in place and the state word says 529 (transfer done): nothing is programmed
        byte[] image = Fota1568Module.image("3.0.0", 9000);
        Fota1568Module.Bud bud = ears.fota1568.buds[0];
        System.arraycopy(image, 0, bud.flash, 0, image.length);
        bud.state = 0x0211;
        run.start(FotaTargetEnum.Single, file(image), file(image));
        run.await(FotaStatus.STATUS_SUCCEED);
        assertFalse(ears.receivedIds.contains(0x0402));
        assertEquals("3.0.0", bud.version);
    }

    @Test
    public void lowBatteryCancelAndBadImagesReachTheAppAsTheirStatus() throws Exception {
        RaceEarbuds ears = SdkConnection.connect("AB1568", true);
        SdkConnection.FotaRun run = new SdkConnection.FotaRun(FotaTargetEnum.Dual);
        run.lowBatteryFailsAndCancelEnds(ears);

        ears.receivedIds.clear();
        String oversized = file(Fota1568Module.image("2.0.0", Fota1568Module.PARTITION_LENGTH));
        run.start(FotaTargetEnum.Dual, oversized, oversized);
        run.await(FotaStatus.FOTA_BIN_FILE_SIZE_TOO_LARGE);
        assertFalse(ears.receivedIds.contains(0x0404));

        byte[] bad = Fota1568Module.image("2.0.0", 9000);
        bad[5000] ^= 1;
        ears.receivedIds.clear();
        run.start(FotaTargetEnum.Dual, file(bad), file(bad));
        run.await(FotaStatus.EXCEPTION);
        assertFalse(ears.receivedIds.contains(0x1C06));
        assertEquals(Fota1568Module.STATE_IDLE, ears.fota1568.buds[0].state);
    }
}
