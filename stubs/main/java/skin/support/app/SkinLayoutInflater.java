/*
 * Stand-in for skin-support's SkinLayoutInflater (skin.support.app), a library no registry here
 * serves. An inflater added to SkinCompatManager builds the views of the tag names it knows and
 * returns null for the others.
 */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
