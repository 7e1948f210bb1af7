package com.lorvevel.sdk.api.message;

/** A caller's own RACE command and the frame type of the answer it waits for. */
public class LorvevelCmdSettings {
    private final byte[] mCommand;
    private final Byte mRespType;

    public LorvevelCmdSettings(byte[] command, Byte respType) {
        mCommand = command;
        mRespType = respType;
    }

    public byte[] getCommand() {
        return mCommand;
    }

    public Byte getRespType() {
        return mRespType;
    }
}
