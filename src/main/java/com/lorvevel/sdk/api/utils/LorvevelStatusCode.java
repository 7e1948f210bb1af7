package com.lorvevel.sdk.api.utils;

/** Outcome of a flow. */
public enum LorvevelStatusCode {
    STATUS_SUCCESS,
    STATUS_FAIL,
    STATUS_TIMEOUT,
    STATUS_CANCEL,
}
