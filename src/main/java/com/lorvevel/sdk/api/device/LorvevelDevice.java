/*
 * Mutable record of one earbud or headset. It holds the address to connect to, the preferred
 * protocol and connection strategy, and the identity, role, channel, battery and firmware values
 * the device reported. Every field is written by a plain setter with no checks, and all fields
 * except the ApiStrategy also have a getter.
 */
package com.lorvevel.sdk.api.device;

import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;

/** One earbud (or headset): the address to connect to, and what the device reported about itself. */
public class LorvevelDevice {
    /**
     * LorvevelPEQControl uses this both as the manager's address and as the key for its linker
     * host lookup.
     */
    private String mTargetAddr;
    private String mDeviceName;
    private String mDeviceMAC;
    /**
     * Starts as PROTOCOL_UNKNOWN. LorvevelPEQControl treats any value other than PROTOCOL_BLE,
     * this default included, as SPP.
     */
    private ConnectionProtocol mPreferredProtocol = ConnectionProtocol.PROTOCOL_UNKNOWN;
    private ApiStrategy mApiStrategy;
    private DeviceRole mRole;
    private boolean mConnectable;
    /**
     * -1 marks a level not yet reported, the same sentinel that LorvevelBatteryInfo uses.
     */
    private int mBatteryInfo = -1;
    private AudioChannel mChannel;
    private String mDeviceVid;
    private String mDevicePid;
    private String mDeviceMid;
    private String mFirmwareVer;

    /**
     * Leaves every field at its default: the strings, role, channel and strategy are null, and
     * connectable is false.
     */
    public LorvevelDevice() {
    }

    public String getTargetAddr() {
        return mTargetAddr;
    }

    public void setTargetAddr(String targetAddr) {
        mTargetAddr = targetAddr;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceMAC() {
        return mDeviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        mDeviceMAC = deviceMAC;
    }

    public ConnectionProtocol getPreferredProtocol() {
        return mPreferredProtocol;
    }

    /**
     * Set this before a LorvevelPEQControl is built for the device, because its constructor reads
     * the protocol only once to pick the link parameter.
     */
    public void setPreferredProtocol(ConnectionProtocol protocol) {
        mPreferredProtocol = protocol;
    }

    public void setApiStrategy(ApiStrategy apiStrategy) {
        mApiStrategy = apiStrategy;
    }

    public DeviceRole getRole() {
        return mRole;
    }

    public void setRole(DeviceRole role) {
        mRole = role;
    }

    public boolean isConnectable() {
        return mConnectable;
    }

    public void setConnectable(boolean connectable) {
        mConnectable = connectable;
    }

    public int getBatteryInfo() {
        return mBatteryInfo;
    }

    public void setBatteryInfo(int batteryInfo) {
        mBatteryInfo = batteryInfo;
    }

    public AudioChannel getChannel() {
        return mChannel;
    }

    public void setChannel(AudioChannel channel) {
        mChannel = channel;
    }

    public String getDeviceVid() {
        return mDeviceVid;
    }

    public void setDeviceVid(String vid) {
        mDeviceVid = vid;
    }

    public String getDevicePid() {
        return mDevicePid;
    }

    public void setDevicePid(String pid) {
        mDevicePid = pid;
    }

    public String getDeviceMid() {
        return mDeviceMid;
    }

    public void setDeviceMid(String mid) {
        mDeviceMid = mid;
    }

    public String getFirmwareVer() {
        return mFirmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        mFirmwareVer = firmwareVer;
    }
}
