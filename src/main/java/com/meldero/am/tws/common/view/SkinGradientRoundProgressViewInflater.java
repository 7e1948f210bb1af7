/*
 * Supplies views to the skin support library's layout inflation. Only the fully qualified
 * SkinGradientRoundProgressView tag is built here; any other name returns null, which leaves that
 * tag to other inflaters.
 */
package com.meldero.am.tws.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

public class SkinGradientRoundProgressViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        View view = null;
        switch (name) {
            case "com.meldero.am.tws.common.view.SkinGradientRoundProgressView":
                view = new SkinGradientRoundProgressView(context,attrs);
                break;

        }
        return view;

    }
}
