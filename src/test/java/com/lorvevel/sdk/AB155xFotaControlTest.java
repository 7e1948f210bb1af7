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
 * The firmware update of an AB155x pair as LorvevelService and TwsVersionActivity drive it:
 * LorvevelSDK connects over SPP, AB155xFotaControl reads the versions and transfers each side its
 * image, applyNewFirmware(60) follows STATUS_REBOOT, and STATUS_SUCCEED comes once the earbuds
 * run the new version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AB155xFotaControlTest {
    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void dualUpdateOfAnAb155xPair() throws Exception {
        // The chip name "AB1558" makes the SDK pick exactly AB155xFotaControl, which the next
        // lines confirm.
        RaceEarbuds ears = SdkConnection.connect("AB1558", true);
        SdkConnection.FotaRun run = new SdkConnection.FotaRun(FotaTargetEnum.Dual);
        assertEquals(AB155xFotaControl.class, run.control.getClass());
        // The images are 30000 bytes each. The image passed second ends up on bud 0 and the one
        // passed first on bud 1, as the version checks below show.
        run.start(FotaTargetEnum.Dual, file(Fota1568Module.image("2.0.0L", 30000)), file(Fota1568Module.image("2.0.0R", 30000)));
        run.await(FotaStatus.STATUS_SUCCEED);
        assertTrue(run.progress.contains(50));
        assertEquals(100, (int) run.progress.get(run.progress.size() - 1));
        // bud 0, the agent, plays right
        assertEquals("2.0.0R", ears.fota1568.buds[0].version);
        assertEquals("2.0.0L", ears.fota1568.buds[1].version);
    }

    @Test
    public void singleUpdateCommitsAndRebootsTheConnectedEarbud() throws Exception {
        RaceEarbuds ears = SdkConnection.connect("AB1558", true);
        SdkConnection.FotaRun run = new SdkConnection.FotaRun(FotaTargetEnum.Single);
        String image = file(Fota1568Module.image("3.0.0", 9000));
        // In a single update only the connected earbud, bud 0, is programmed, so bud 1 keeps its
        // starting version, 1.0.0.
        run.start(FotaTargetEnum.Single, image, image);
        run.await(FotaStatus.STATUS_SUCCEED);
        assertEquals("3.0.0", ears.fota1568.buds[0].version);
        assertEquals("1.0.0", ears.fota1568.buds[1].version);
    }

    @Test
    public void lowBatteryMissingOversizedCorruptAndCancelledTransfersFail() throws Exception {
        RaceEarbuds ears = SdkConnection.connect("AB1558", true);
        SdkConnection.FotaRun run = new SdkConnection.FotaRun(FotaTargetEnum.Dual);
        run.lowBatteryFailsAndCancelEnds(ears);

        String image = file(Fota1568Module.image("2.0.0", 9000));
        // The second path does not exist, so the run ends with FOTA_BIN_FILE_NOT_FOUND.
        run.start(FotaTargetEnum.Dual, image, image + ".gone");
        run.await(FotaStatus.FOTA_BIN_FILE_NOT_FOUND);

        // An image as large as the whole partition is rejected before command 0x1C53 is ever sent.
        // The id list is cleared first so the check covers only this run.
        String oversized = file(Fota1568Module.image("2.0.0", Fota1568Module.PARTITION_LENGTH));
        ears.receivedIds.clear();
        run.start(FotaTargetEnum.Dual, image, oversized);
        run.await(FotaStatus.FOTA_BIN_FILE_SIZE_TOO_LARGE);
        assertFalse(ears.receivedIds.contains(0x1C53));

        byte[] bad = Fota1568Module.image("2.0.0", 9000);
        // Flipping one bit at offset 5000 corrupts the image while keeping its size, so only an
        // integrity check can catch it.
        bad[5000] ^= 1;
        run.start(FotaTargetEnum.Dual, image, file(bad));
        run.await(FotaStatus.EXCEPTION);
        // the partner's (left) good image was marked ready, the agent's corrupt one never
        assertEquals(0x0311, ears.fota1568.buds[1].state);
        assertEquals(Fota1568Module.STATE_IDLE, ears.fota1568.buds[0].state);
    }
}
