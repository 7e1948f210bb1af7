/*
 * Carries both sides of an ANC user trigger. It holds the input and output paths a caller
 * supplies, plus the per-side offsets, coefficient data, status and filter that come back. Left
 * and right each have their own offset and data array, and each is set on its own.
 */
package com.lorvevel.sdk.api.message;

/** Input and result of an ANC user trigger (personal ANC tuning). */
public class LorvevelAncUserTriggerSettings {
    private String mInputPath;
    private String mOutputPath;
    private int mLeftAncOffset;
    private int mRightAncOffset;
    private byte[] mLeftAncData;
    private byte[] mRightAncData;
    private int mStatus;
    private int mFilter;

    public String getInputPath() {
        return mInputPath;
    }

    public void setInputPath(String inputPath) {
        mInputPath = inputPath;
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void setOutputPath(String outputPath) {
        mOutputPath = outputPath;
    }

    public int getLeftAncOffset() {
        return mLeftAncOffset;
    }

    public void setLeftAncOffset(int offset) {
        mLeftAncOffset = offset;
    }

    public int getRightAncOffset() {
        return mRightAncOffset;
    }

    public void setRightAncOffset(int offset) {
        mRightAncOffset = offset;
    }

    public byte[] getLeftAncData() {
        return mLeftAncData;
    }

    /**
     * Keeps the array reference as given, so later writes to that array show through
     * getLeftAncData; the right-side setter behaves the same way.
     */
    public void setLeftAncData(byte[] data) {
        mLeftAncData = data;
    }

    public byte[] getRightAncData() {
        return mRightAncData;
    }

    public void setRightAncData(byte[] data) {
        mRightAncData = data;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setFilter(int filter) {
        mFilter = filter;
    }
}
