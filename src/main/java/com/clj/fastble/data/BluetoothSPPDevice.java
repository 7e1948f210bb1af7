/*
 * Holds the details of one SPP Bluetooth device in plain mutable fields: an ID, an address, an
 * integer connection status, an integer master/slave mode and a bond flag. The accessors read and
 * write these fields with no checks, so a null string or any int value is stored as given.
 */
package com.clj.fastble.data;

/**
 * @Classname BluetoothSPPDevice
 * @Description 蓝牙SPP设备对象
 */
public class BluetoothSPPDevice {

    /**
     * ID
     */
    private String id;

    /**
     * 蓝牙地址
     */
    private String bluetoothAddress;

    /**
     * 连接的状态
     */
    private int connectionStatus;

    /**
     * 主从模式
     */
    private int masterSlaverMode;

    /**
     * Public, so callers can set it directly or through setBoud; isBoud reads this same field
     * either way.
     */
    public boolean mBoud;

    public boolean isBoud(){
        return mBoud;
    }

    public void setBoud(boolean isBoud){
        mBoud = isBoud;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public int getMasterSlaverMode() {
        return masterSlaverMode;
    }

    public void setMasterSlaverMode(int masterSlaverMode) {
        this.masterSlaverMode = masterSlaverMode;
    }

}
