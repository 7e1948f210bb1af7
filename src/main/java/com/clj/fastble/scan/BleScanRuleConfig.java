/*
 * Holds the scan filters, autoConnect flag and timeout; they are filled in through the nested
 * Builder, since the config has getters but no setters.
 */
package com.clj.fastble.scan;

import java.util.UUID;

/**
 * 扫描规则：只扫描指定服务或指定 mac 的设备，连接时的 autoConnect 参数，扫描超时时间（毫秒，0 为不超时）。
 */
public class BleScanRuleConfig {

    private UUID[] mServiceUuids = null;
    private String mDeviceMac = null;
    private boolean mAutoConnect = false;
    /**
     * The defaults for a config built with no setter calls are no service or mac filter,
     * autoConnect false and a 10000 ms timeout; the builder starts from the same values.
     */
    private long mScanTimeOut = 10000;

    public UUID[] getServiceUuids() {
        return mServiceUuids;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {

        private UUID[] mServiceUuids = null;
        private String mDeviceMac = null;
        private boolean mAutoConnect = false;
        private long mTimeOut = 10000;

        public Builder setServiceUuids(UUID[] uuids) {
            this.mServiceUuids = uuids;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            this.mDeviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.mAutoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.mTimeOut = timeOut;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several. The uuid array is stored by reference, not copied, so changing it later
         * changes every config built from it.
         */
        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mServiceUuids = this.mServiceUuids;
            config.mDeviceMac = this.mDeviceMac;
            config.mAutoConnect = this.mAutoConnect;
            config.mScanTimeOut = this.mTimeOut;
            return config;
        }
    }
}
