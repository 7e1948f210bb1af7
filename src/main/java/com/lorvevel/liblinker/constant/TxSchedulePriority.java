package com.lorvevel.liblinker.constant;

/** Queue of the TX scheduler an item waits in. */
public enum TxSchedulePriority {
    High,
    Middle,
    Low,
}
