package bundle;

import android.os.Bundle;

/**
 * Makes the Bundles that carry event data. Every call returns a new, empty Bundle, so a caller
 * may keep one while other events are sent.
 */
public final class BundleFactory {

    private BundleFactory() {
    }

    public static Bundle obtain() {
        return new Bundle();
    }
}
