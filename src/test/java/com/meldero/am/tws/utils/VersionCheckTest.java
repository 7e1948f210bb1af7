package com.meldero.am.tws.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldero.am.tws.bean.VersionInfoBean;
import com.meldero.am.tws.net.ConstantUrl;
import com.meldero.am.tws.net.ResultCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The version rules that gate features and offer updates, and the version check against a server set by tws.server.url. */
public class VersionCheckTest {

    @Test
    public void compareVersionOffersOnlyNewerServerVersions() {
        assertTrue(CommonUtils.compareVersion("V1.0.39", "V1.0.38"));
        assertTrue(CommonUtils.compareVersion("2.7.100", "V2.7.28"));
        assertTrue(CommonUtils.compareVersion("2.8", "V2.7.29"));
        assertFalse(CommonUtils.compareVersion("2.7.28", "V2.7.28"));
        assertFalse(CommonUtils.compareVersion("2.7", "2.7.0"));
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

    @Test
    public void checkAppVersionAsksTheConfiguredServer() throws Exception {
        String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(ConstantUrl.VERSION, exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = "{\"data\":{\"url\":\"http://127.0.0.1/fw.bin\",\"version\":\"2.7.31\",\"description\":\"fixes\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("tws.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            CountDownLatch done = new CountDownLatch(1);
            VersionInfoBean[] result = new VersionInfoBean[1];
            CommonUtils.checkAppVersion(2, new ResultCallback<VersionInfoBean>() {
                @Override
                public void onResponse(VersionInfoBean response) {
                    result[0] = response;
                    done.countDown();
                }

                @Override
                public void onFailure(String errMsg) {
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals("type=2", query[0]);
            assertEquals("http://127.0.0.1/fw.bin", result[0].getData().getUrl());
            assertEquals("fixes", result[0].getData().getDescription());
            assertTrue(CommonUtils.compareVersion(result[0].getData().getVersion(), "V2.7.30"));
        } finally {
            System.clearProperty("tws.server.url");
            server.stop(0);
        }
    }
}
