/*
 * Holds two host base URLs, one regular and one for testing.
 */
package com.meldero.am.tws.constant;

public class Constant {
    public static final String AM_HOST_URL = "https://diy.vendor.example";
    public static final String AM_HOST_URL_TEST = "https://diy-test.vendor.example";
}
