package com.lorvevel.libbase;

/**
 * What every chip family's MMI manager offers to the device controls that hand it out.
 */
public interface LorvevelMmiMgrBase {
    void destroy();
}
