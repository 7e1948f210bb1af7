/*
 * Holds the values reported for an ANC user trigger: input and output paths plus per-side status,
 * offset and data fields, in a mutable bean that LorvevelAncListenerMgr.notifyAncUserTriggerResult
 * hands to listeners. Every int field starts at -1 and each array at null, and a getter returns
 * that value until its setter runs. A reader can therefore tell an unfilled field from a filled
 * one, unless -1 itself was stored. Because it is Serializable, the whole object, arrays included,
 * can be written with ObjectOutputStream.
 */
package com.lorvevel.libanc.model;

import java.io.Serializable;

public class AncUserTriggerSettings implements Serializable {
    /**
     * Both are null after the no-argument constructor; the two-argument constructor sets them
     * together, or the setters set them one at a time.
     */
    private String mInputPath, mOutputPath;

    private int status = -1;
    private int filter = -1;
    private int leftAncOffset = -1,
            rightAncOffset = -1;
    /**
     * These are assigned and returned by reference without copying; null means no data was set for
     * that side.
     */
    private byte[] leftAncData  = null,
            rightAncData  = null;
    private int leftWearingStatus = -1, rightWearingStatus = -1;
    private int leftPzFirStatus = -1, rightPzFirStatus = -1;
    private int leftPzStatus = -1,
            rightPzStatus = -1;
    private int leftSzStatus = -1,
            rightSzStatus = -1;
    private int leftMobileStatus = -1,
            rightMobileStatus = -1;
    private int leftFFGainStatus = -1, rightFFGainStatus = -1;


    /**
     * Leaves both paths null and every other field at its default, for callers that fill the
     * object through setters.
     */
    public AncUserTriggerSettings() {

    }

    public AncUserTriggerSettings(String inp, String out) {
        mInputPath = inp;
        mOutputPath = out;
    }

    public void setInputPath(String v) {
        mInputPath = v;
    }

    public String getInputPath() {
        return mInputPath;
    }

    public void setOutputPath(String v) {
        mOutputPath = v;
    }

    public String getOutputPath() {
        return mOutputPath;
    }


    /**
     * No range check is made: any int, including -1, is stored as given.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getFilter() {
        return this.filter;
    }


    /**
     * Stores the caller's array itself, so later writes to that array change what getLeftAncData
     * returns.
     */
    public void setLeftAncData(byte[] data) {
        this.leftAncData = data;
    }

    public byte[] getLeftAncData() {
        return this.leftAncData;
    }

    public void setRightAncData(byte[] data) {
        this.rightAncData = data;
    }

    public byte[] getRightAncData() {
        return this.rightAncData;
    }

    public void setLeftAncOffset(int leftAncOffset) {
        this.leftAncOffset = leftAncOffset;
    }

    public int getLeftAncOffset() {
        return this.leftAncOffset;
    }

    public void setRightAncOffset(int rightAncOffset) {
        this.rightAncOffset = rightAncOffset;
    }

    public int getRightAncOffset() {
        return this.rightAncOffset;
    }


    public void setLeftWearingStatus(int leftWearingStatus) {
        this.leftWearingStatus = leftWearingStatus;
    }

    public int getLeftWearingStatus() {
        return leftWearingStatus;
    }

    public void setRightWearingStatus(int rightWearingStatus) {
        this.rightWearingStatus = rightWearingStatus;
    }

    public int getRightWearingStatus() {
        return rightWearingStatus;
    }


    /**
     * Writes leftPzFirStatus, a field separate from leftPzStatus, which setLeftPzStatus sets
     * despite this parameter's name.
     */
    public void setLeftPzFirStatus(int leftPzStatus) {
        this.leftPzFirStatus = leftPzStatus;
    }

    public int getLeftPzFirStatus() {
        return leftPzFirStatus;
    }

    public void setRightPzFirStatus(int rightPzStatus) {
        this.rightPzFirStatus = rightPzStatus;
    }

    public int getRightPzFirStatus() {
        return rightPzFirStatus;
    }

    public void setLeftPzStatus(int leftPzIirState) {
        this.leftPzStatus = leftPzIirState;
    }

    public int getLeftPzStatus() {
        return this.leftPzStatus;
    }

    public void setRightPzStatus(int rightPzIirState) {
        this.rightPzStatus = rightPzIirState;
    }

    public int getRightPzStatus() {
        return this.rightPzStatus;
    }

    public void setLeftSzStatus(int leftSzIirState) {
        this.leftSzStatus = leftSzIirState;
    }

    public int getLeftSzStatus() {
        return this.leftSzStatus;
    }

    public void setRightSzStatus(int rightSzIirState) {
        this.rightSzStatus = rightSzIirState;
    }

    public int getRightSzStatus() {

        return this.rightSzStatus;
    }

    public void setLeftMobileStatus(int leftMobileIirState) {
        this.leftMobileStatus = leftMobileIirState;
    }

    public int getLeftMobileStatus() {
        return this.leftMobileStatus;
    }

    public void setRightMobileStatus(int rightMobileIirState) {
        this.rightMobileStatus = rightMobileIirState;
    }

    public int getRightMobileStatus() {
        return rightMobileStatus;
    }

    public void setLeftFFGainStatus(int leftFFGainStatus) {
        this.leftFFGainStatus = leftFFGainStatus;
    }

    public int getLeftFFGainStatus() {
        return this.leftFFGainStatus;
    }

    public void setRightFFGainStatus(int rightFFGainStatus) {
        this.rightFFGainStatus = rightFFGainStatus;
    }

    /**
     * Like every int getter here, this returns -1 if setRightFFGainStatus was never called.
     */
    public int getRightFFGainStatus() {
        return this.rightFFGainStatus;
    }
}
