/*
 * Fixes the active environment to prod and the channel to google, as compile-time constants.
 */
package com.meldero.am.tws.config;

//渠道配置
public class Config {
    public static final String env = Env.PROD;
    public static final String channel = Channel.GOOGLE;

}
