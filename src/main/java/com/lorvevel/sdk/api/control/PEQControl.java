package com.lorvevel.sdk.api.control;

/** EQ control of the SDK. */
public interface PEQControl {
}
