/*
 * Stand-in for skin-support's SkinMaterialViewInflater (skin.support.design.app), a library no
 * registry here serves. It builds the material design tags when com.google.android.material is on
 * the class path.
 */
package skin.support.design.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinAppCompatViewInflater;
import skin.support.app.SkinLayoutInflater;

public class SkinMaterialViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return name.startsWith("com.google.android.material.") ? SkinAppCompatViewInflater.newView(context, name, attrs) : null;
    }
}
