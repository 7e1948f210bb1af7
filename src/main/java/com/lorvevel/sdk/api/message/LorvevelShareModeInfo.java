package com.lorvevel.sdk.api.message;

/** Share-mode (or pairing-mode) state the device reported, or the outcome of setting it. */
public class LorvevelShareModeInfo {
    public enum ShareModeState {
        STATE_SET_SUCCESS,
        STATE_SET_FAIL,
    }

    private byte mState;
    private ShareModeState mShareModeState;

    public LorvevelShareModeInfo(byte state) {
        mState = state;
    }

    public LorvevelShareModeInfo(ShareModeState shareModeState) {
        mShareModeState = shareModeState;
    }
}
