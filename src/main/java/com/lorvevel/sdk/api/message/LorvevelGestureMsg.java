package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.List;

/** Gesture settings of the earbuds; the content is the constructor argument. */
public class LorvevelGestureMsg extends LorvevelBaseMsg {
    public LorvevelGestureMsg(List<LorvevelGestureSettings> content) {
        super(LorvevelMessageID.GESTURE_STATUS, content);
    }
}
