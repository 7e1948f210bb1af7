/*
 * Event that names which page or pages should close, using one of the integer codes declared
 * below.
 */
package com.meldero.am.tws.event;

/**
 * 关闭页面
 */
public class ClosePageEvent {
    //1申请权限页面关闭；2所有页面关闭；3当前页面；
    public static final int PERMISSION_ACTIVITY = 1;
    public static final int ALL_ACTIVITY = 2;
    public static final int OTHER_ACTIVITY = 3;
    /**
     * Code 4 adds the guide page to the codes described above.
     */
    public static final int GUIDE_ACTIVITY=4;


    public int mPageType;

    public ClosePageEvent(int pageType) {
        this.mPageType = pageType;
    }
}
