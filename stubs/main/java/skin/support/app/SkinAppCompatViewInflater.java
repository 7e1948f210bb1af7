/*
 * Stand-in for skin-support's SkinAppCompatViewInflater (skin.support.app), a library no registry
 * here serves. It builds the AppCompat widgets for the plain widget tags; the skin itself is put on
 * every view by androidx.appcompat.app.SkinAppCompatDelegateImpl, which records its resources.
 */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class SkinAppCompatViewInflater implements SkinLayoutInflater {
    private static final Map<String, String> sWidgets = new HashMap<>();

    static {
        for (String name : new String[]{"TextView", "ImageView", "Button", "EditText", "Spinner",
                "ImageButton", "CheckBox", "RadioButton", "CheckedTextView", "AutoCompleteTextView",
                "MultiAutoCompleteTextView", "RatingBar", "SeekBar", "ToggleButton"}) {
            sWidgets.put(name, "androidx.appcompat.widget.AppCompat" + name);
        }
    }

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        String className = sWidgets.get(name);
        return className == null ? null : newView(context, className, attrs);
    }

    /**
     * Builds a view of the named class through its (Context, AttributeSet) constructor; null when
     * the class is not on the class path.
     */
    public static View newView(Context context, String className, AttributeSet attrs) {
        try {
            return (View) Class.forName(className).getConstructor(Context.class, AttributeSet.class)
                    .newInstance(context, attrs);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + className, e);
        }
    }
}
