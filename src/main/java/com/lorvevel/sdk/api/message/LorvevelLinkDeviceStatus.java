/*
 * One phone from the link history. Its raw address and name bytes are fixed at construction, while
 * its old and new link status can be overwritten later by setOldStatus and setNewStatus.
 */
package com.lorvevel.sdk.api.message;

/** A phone the earbuds know, with its link status before and after a change. */
public class LorvevelLinkDeviceStatus {
    private byte mOldStatus;
    private byte mNewStatus;
    private final byte[] mAddress;
    private final byte[] mName;

    /**
     * Stores the address and name arrays as given, without copying them.
     */
    public LorvevelLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
        mOldStatus = oldStatus;
        mNewStatus = newStatus;
        mAddress = address;
        mName = name;
    }

    public byte[] getAddress() {
        return mAddress;
    }

    public byte[] getName() {
        return mName;
    }

    public void setOldStatus(byte oldStatus) {
        mOldStatus = oldStatus;
    }

    public void setNewStatus(byte newStatus) {
        mNewStatus = newStatus;
    }
}
