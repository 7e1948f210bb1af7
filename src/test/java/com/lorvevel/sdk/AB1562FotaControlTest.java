package com.lorvevel.sdk;

import static com.lorvevel.sdk.SdkConnection.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvevel.sdk.api.ota.FotaSettings.FotaTargetEnum;
import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.RaceEarbuds;
import standin.race.Fota1568Module;

/** The firmware update of AB1562 earbuds through LorvevelSDK's FOTA control, as the app runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AB1562FotaControlTest {
    @After
    public void tearDown() {
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void dualUpdateTransfersCommitsAndSucceeds() throws Exception {
        RaceEarbuds ears = SdkConnection.connect("AB1562", true);
        SdkConnection.FotaRun run = new SdkConnection.FotaRun(FotaTargetEnum.Dual);
        // instanceof lets any subclass of AB1562FotaControl pass as well.
        assertTrue(run.control instanceof AB1562FotaControl);
        // The images are 20000 bytes each. The second ends up on bud 0, the agent, and the first
        // on bud 1.
        run.start(FotaTargetEnum.Dual, file(Fota1568Module.image("2.0.0L", 20000)), file(Fota1568Module.image("2.0.0R", 20000)));
        run.await(FotaStatus.STATUS_SUCCEED);
        assertEquals(100, (int) run.progress.get(run.progress.size() - 1));
        // bud 0, the agent, plays right
        assertEquals("2.0.0R", ears.fota1568.buds[0].version);
        assertEquals("2.0.0L", ears.fota1568.buds[1].version);
    }

    @Test
    public void separateFileSystemImageFollowsTheFirmwaresReboot() throws Exception {
        RaceEarbuds ears = SdkConnection.connect("AB1562", false);
        ears.fota1562.separateFs = true;
        SdkConnection.FotaRun run = new SdkConnection.FotaRun(FotaTargetEnum.Single);
        // the file-system image is looked for beside the firmware package
        File dir = Files.createTempDirectory("fota1562").toFile();
        File firmware = new File(dir, "FotaPackage.bin");
        Files.write(firmware.toPath(), Fota1568Module.image("3.0.0", 9000));
        run.start(FotaTargetEnum.Single, firmware.getPath(), firmware.getPath());
        // FileSystemImage.bin does not exist yet, so the run ends with FOTA_BIN_FILE_NOT_FOUND.
        run.await(FotaStatus.FOTA_BIN_FILE_NOT_FOUND);

        // Writing a 5000-byte file-system image, version 2.1, next to the package lets the same
        // run succeed.
        Files.write(new File(dir, "FileSystemImage.bin").toPath(), Fota1568Module.image("2.1", 5000));
        run.start(FotaTargetEnum.Single, firmware.getPath(), firmware.getPath());
        run.await(FotaStatus.STATUS_SUCCEED);
        // The list of statuses goes in the failure message, so a missing
        // STATUS_READY_TO_UPDATE_FILESYSTEM shows what came instead.
        assertTrue(run.statuses.toString(), run.statuses.contains(FotaStatus.STATUS_READY_TO_UPDATE_FILESYSTEM));
        assertEquals("3.0.0", ears.fota1568.buds[0].version);
        assertEquals("2.1", ears.fota1562.fsVersions[0]);
    }

    @Test
    public void lowBatteryCancelAndACorruptImageFail() throws Exception {
        RaceEarbuds ears = SdkConnection.connect("AB1562", true);
        SdkConnection.FotaRun run = new SdkConnection.FotaRun(FotaTargetEnum.Dual);
        run.lowBatteryFailsAndCancelEnds(ears);

        byte[] bad = Fota1568Module.image("2.0.0", 9000);
        bad[5000] ^= 1;
        // Here the corrupt image is the first path, so the buds' states are the reverse of the
        // AB155x test, where the corrupt image was passed second.
        run.start(FotaTargetEnum.Dual, file(bad), file(Fota1568Module.image("2.0.0", 9000)));
        run.await(FotaStatus.EXCEPTION);
        // the integrity check of the partner's (left) image fails; the agent's was marked ready
        assertEquals(0x0311, ears.fota1568.buds[0].state);
        assertEquals(Fota1568Module.STATE_IDLE, ears.fota1568.buds[1].state);
    }
}
