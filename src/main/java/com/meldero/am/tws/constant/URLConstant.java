/*
 * Joins a base URL and a themes API path into one full news URL constant.
 */
package com.meldero.am.tws.constant;

public class URLConstant {

    public static final String URL_BASE = "https://news-at.zhihu.com/";
    public static final String URL_PATH = "api/4/themes";

    public static final String URL_NEWS = URL_BASE + URL_PATH;
}
