package com.meldero.am.tws.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldero.am.tws.bean.VersionInfoBean;
import com.meldero.am.tws.net.ResultCallback;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.UpdateServer;

/** The version rules that gate features and offer updates, and the version check against the stand-in update server. */
public class VersionCheckTest {

    @Test
    public void compareVersionOffersOnlyNewerServerVersions() {
        assertTrue(CommonUtils.compareVersion("V1.0.39", "V1.0.38"));
        // Parts compare as numbers, and a leading V is ignored: 100 beats 28.
        assertTrue(CommonUtils.compareVersion("2.7.100", "V2.7.28"));
        assertTrue(CommonUtils.compareVersion("2.8", "V2.7.29"));
        assertFalse(CommonUtils.compareVersion("2.7.28", "V2.7.28"));
        // Equal parts with one part missing count as not newer.
        assertFalse(CommonUtils.compareVersion("2.7", "2.7.0"));
        // 9 is below 10 as a number, though "9" sorts after "10" as text.
        assertFalse(CommonUtils.compareVersion("V2.7.9", "V2.7.10"));
        assertFalse(CommonUtils.compareVersion(null, "V1.0.38"));
    }

    @Test
    public void blackWarriorGateBlocksOnlyOlderKnownFirmware() {
        assertTrue(CommonUtils.compareVersionForBlackWarrior("2.7.29", "V2.7.28"));
        assertTrue(CommonUtils.compareVersionForBlackWarrior("2.7.13", "V2.6.99"));
        assertFalse(CommonUtils.compareVersionForBlackWarrior("2.7.29", "V2.7.29"));
        assertFalse(CommonUtils.compareVersionForBlackWarrior("2.7.14", "V2.7.100"));
        assertFalse(CommonUtils.compareVersionForBlackWarrior("2.7.29", "V3"));
        // Not read from the earbuds yet.
        assertFalse(CommonUtils.compareVersionForBlackWarrior("2.7.29", ""));
    }

    /** The version the app or the firmware can update to, as CommonUtils.checkAppVersion asks the update server. */
    private static String check(int type) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback hand back its result.
        String[] result = new String[1];
        CommonUtils.checkAppVersion(type, new ResultCallback<VersionInfoBean>() {
            @Override
            public void onResponse(VersionInfoBean response) {
                result[0] = response.getData().getVersion() + " " + response.getData().getUrl();
                done.countDown();
            }

            @Override
            public void onFailure(String errMsg) {
                result[0] = errMsg;
                done.countDown();
            }
        });
        // Fails instead of hanging if neither callback comes within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void checkAppVersionAsksTheConfiguredServerAndReportsItsErrors() throws Exception {
        File firmware = new File(Files.createTempDirectory("fw").toFile(), "tws-fw-2.7.31.bin");
        Files.write(firmware.toPath(), new byte[16]);
        // Only a firmware file: the app's version check gets a 404.
        UpdateServer server = new UpdateServer(null, firmware).start();
        System.setProperty("tws.server.url", server.getUrl());
        try {
            // Type 2 asks for firmware: the answer names the file's version and its path under
            // /download/2/.
            assertEquals("2.7.31 " + server.getUrl() + "/download/2/tws-fw-2.7.31.bin", check(2));
            // Type 1 is the app check, and its 404 comes back through onFailure as this text.
            assertEquals("request fail on code = 404", check(1));
        } finally {
            System.clearProperty("tws.server.url");
            server.stop();
        }
    }
}
