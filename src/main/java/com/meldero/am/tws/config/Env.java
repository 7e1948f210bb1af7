/*
 * Lists the prod, pre and dev environment codes as string constants.
 */
package com.meldero.am.tws.config;

//环境
public class Env {
    public static final String PROD = "prod";
    public static final String PRE = "pre";
    public static final String DEV = "dev";
}
