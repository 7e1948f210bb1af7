package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.constant.UuidTable;

import java.util.UUID;

/** SPP Specific Link Parameter class */
public class SppLinkParam extends LinkParam {
    /** Largest chunk handed to the RFCOMM socket in one write. */
    static final int DEFAULT_MTU = 1000;

    UUID SppUUID;

    public SppLinkParam(String address) {
        this(address, UuidTable.LORVEVEL_SPP_UUID);
    }

    public SppLinkParam(String address, UUID sppUUID) {
        super(address, LinkTypeEnum.SPP, DEFAULT_MTU);
        SppUUID = sppUUID;
    }

    public UUID getSppUUID() {
        return SppUUID;
    }
}
