package listener;

import android.os.Bundle;

/**
 * Receives the events the covers send to the host (codes such as 1001 back, 1015 error shown),
 * with their extras.
 */
public interface ActionListener {
    void onAction(int eventCode, Bundle bundle);
}
