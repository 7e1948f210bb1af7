/*
 * Defines the string codes for the ios, google and none channels.
 */
package com.meldero.am.tws.config;

//渠道
public class Channel {
    public static final String IOS = "ios";
    public static final String GOOGLE = "google";
    public static final String NONE = "none";
}
