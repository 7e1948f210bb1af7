/*
 * Converts screen sizes using the context's DisplayMetrics. It converts dp to pixels with rounding
 * and pixels to dp without rounding. all2Px maps a value in any of six unit codes to pixels.
 */
package com.meldero.am.tws.utils;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtils {
    public static final int COMPLEX_UNIT_PX = 1;
    public static final int COMPLEX_UNIT_DIP = 2;
    public static final int COMPLEX_UNIT_SP = 3;
    public static final int COMPLEX_UNIT_PT = 4;
    public static final int COMPLEX_UNIT_IN = 5;
    public static final int COMPLEX_UNIT_MM = 6;

    public static int dip2px(float dpValue, Context context) {
        float mScale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: at density
        // 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dpValue * mScale + 0.5f);
    }

    public static float px2dip(int pxValue, Context context) {
        float mScale = context.getResources().getDisplayMetrics().density;
        // Plain float division with no rounding, so 21 px at density 2.0 gives 10.5.
        return pxValue / mScale;
    }


    /**
     * 考虑像素密度，得到像素
     */
    public static float all2Px(int unit, float value, Context context) {
        switch (unit) {
            case COMPLEX_UNIT_PX:
                return value;
            case COMPLEX_UNIT_DIP:
                return value * context.getResources().getDisplayMetrics().density;
            case COMPLEX_UNIT_SP:
                return value * context.getResources().getDisplayMetrics().scaledDensity;
            case COMPLEX_UNIT_PT:
                // A point is 1/72 inch and xdpi is horizontal pixels per inch, so at xdpi 320, 9
                // pt gives 9 × 320 / 72 = 40 px; the millimetre case uses 25.4 mm per inch the
                // same way.
                return value * context.getResources().getDisplayMetrics().xdpi * (1.0f / 72);
            case COMPLEX_UNIT_IN:
                return value * context.getResources().getDisplayMetrics().xdpi;
            case COMPLEX_UNIT_MM:
                return value * context.getResources().getDisplayMetrics().xdpi * (1.0f / 25.4f);
        }
        // Any unit code outside 1 to 6 yields 0.
        return 0;
    }
}
