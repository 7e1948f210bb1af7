/*
 * Stand-in for skin-support's SkinCardViewInflater (skin.support.app), a library no registry here
 * serves. It builds the CardView tags when androidx.cardview is on the class path.
 */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SkinCardViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return name.startsWith("androidx.cardview.") ? SkinAppCompatViewInflater.newView(context, name, attrs) : null;
    }
}
