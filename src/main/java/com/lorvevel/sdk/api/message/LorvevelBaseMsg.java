package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/** Result or push of the SDK: what it is (message id) and its content. */
public class LorvevelBaseMsg {
    private LorvevelMessageID mMessageId = LorvevelMessageID.UNKNOWN;
    private Object mMsgContent;
    private boolean mIsPush = false;

    public LorvevelBaseMsg() {
    }

    LorvevelBaseMsg(LorvevelMessageID messageId, Object msgContent) {
        mMessageId = messageId;
        mMsgContent = msgContent;
    }

    public LorvevelMessageID getMsgID() {
        return mMessageId;
    }

    public void setMessageId(LorvevelMessageID messageId) {
        mMessageId = messageId;
    }

    public Object getMsgContent() {
        return mMsgContent;
    }

    public void setMsgContent(Object msgContent) {
        mMsgContent = msgContent;
    }

    /** True when the device sent it on its own rather than in answer to a flow. */
    public boolean isPush() {
        return mIsPush;
    }

    public void setPush(boolean isPush) {
        mIsPush = isPush;
    }
}
