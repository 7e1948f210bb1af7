/*
 * Nested integer codes 0, 1 and 2 tell apart a first load, a refresh and a load-more.
 */
package com.meldero.am.tws.constant;

public class MainConstant {

    public class LoadData {
        public static final int FIRST_LOAD = 0;
        public static final int REFRESH = 1;
        public static final int LOAD_MORE = 2;
    }
}
