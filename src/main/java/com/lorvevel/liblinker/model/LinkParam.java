/*
 * Holds one link's address, link type and MTU, set once by the constructor and read back through
 * getters; subclasses pass their own fixed type and MTU here.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkTypeEnum;

/** Address, link type and MTU of one link. */
public class LinkParam {
    String LinkAddress;
    LinkTypeEnum LinkType;
    int Mtu;

    public LinkParam(String address, LinkTypeEnum linkType, int mtu) {
        LinkAddress = address;
        LinkType = linkType;
        Mtu = mtu;
    }

    public String getLinkAddress() {
        return LinkAddress;
    }

    public LinkTypeEnum getLinkType() {
        return LinkType;
    }

    public int getMtu() {
        return Mtu;
    }
}
