/*
 * Holds the parsed version-check reply; there are no setters, so values come only from Gson
 * filling the private fields by name.
 */
package com.meldero.am.tws.bean;

/**
 * 版本检查的返回：{"data":{"url","version","description"}}，由 Gson 解析。
 */
public class VersionInfoBean {

    /**
     * Null when the reply has no data object, so callers check it before reading the url.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        private String version;
        private String description;

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public String getDescription() {
            return description;
        }
    }
}
