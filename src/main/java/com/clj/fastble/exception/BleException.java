/*
 * Describes a failed Bluetooth operation as a numeric code and a text, and can be serialized to
 * pass it along.
 */
package com.clj.fastble.exception;

import java.io.Serializable;

/**
 * 蓝牙操作失败的原因：code 区分超时、连接断开、GATT 状态错误和其他错误，description 给出说明。
 */
public class BleException implements Serializable {

    /**
     * The three codes run from 100 to 102, but the constructor does not check its code, so other
     * values can still be stored.
     */
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private int code;
    private String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
