package com.meldero.am.tws.net;

public class ConstantUrl {
    /**
     * The system property tws.server.url, when set (e.g. http://127.0.0.1:8080), replaces the
     * server base URL.
     */
    public static String getUrl(String urlPath) {
        return System.getProperty("tws.server.url", "https://service.example") + urlPath;
    }

    public static final String VERSION = "/api/version-manager/newest-version-tws";
}
