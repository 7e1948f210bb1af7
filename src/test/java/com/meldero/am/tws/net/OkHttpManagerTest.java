package com.meldero.am.tws.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The version check rests on OkHttpManager.getAsyn and ResultCallback: 2xx bodies are parsed, other codes fail. */
public class OkHttpManagerTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/ok");
            byte[] body = ("{\"type\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String get(String path) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] result = new String[1];
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        OkHttpManager.getInstance().getAsyn(base + path, params, new ResultCallback<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                result[0] = "ok " + response.get("type");
                done.countDown();
            }

            @Override
            public void onFailure(String errMsg) {
                result[0] = errMsg;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void parsesSuccessAndReportsFailureCode() throws Exception {
        assertEquals("ok type=2", get("/ok"));
        assertEquals("request fail on code = 404", get("/missing"));
    }
}
