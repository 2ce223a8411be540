// Stand-in for the skin-support library (not served by any registry): a view inflater that the skin
// manager asks for skin-aware views.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Makes a skin-aware view for a layout tag.
 */
public interface SkinLayoutInflater {
    /** Returns the view for the tag name, or null to leave the tag to the next inflater. */
    View createView(Context context, String name, AttributeSet attrs);
}
