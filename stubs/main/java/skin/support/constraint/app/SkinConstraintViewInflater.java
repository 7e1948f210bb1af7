/*
 * Stand-in for skin-support's SkinConstraintViewInflater (skin.support.constraint.app), a library
 * no registry here serves. It builds the ConstraintLayout tags when androidx.constraintlayout is on
 * the class path.
 */
package skin.support.constraint.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinAppCompatViewInflater;
import skin.support.app.SkinLayoutInflater;

public class SkinConstraintViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return name.startsWith("androidx.constraintlayout.") ? SkinAppCompatViewInflater.newView(context, name, attrs) : null;
    }
}
