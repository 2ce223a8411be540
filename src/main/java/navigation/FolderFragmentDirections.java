package navigation;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.fenvaro.hdvideoplayer4.R;

/**
 * The actions the home graph (navigation_main) gives its folder list, written as Safe Args would
 * generate them.
 */
public class FolderFragmentDirections {
    private FolderFragmentDirections() {
    }

    /** Back to the flat video list. */
    public static NavDirections actionSwitchToVideo() {
        return new ActionOnlyNavDirections(R.id.action_switch_to_video);
    }
}
