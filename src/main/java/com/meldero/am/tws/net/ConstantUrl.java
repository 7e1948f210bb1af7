package com.meldero.am.tws.net;

public class ConstantUrl {
    public static String getUrl(String urlPath) {
        return "https://service.example" + urlPath;
    }

    public static final String VERSION = "/api/version-manager/newest-version-tws";
}
