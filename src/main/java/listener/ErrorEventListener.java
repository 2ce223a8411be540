package listener;

import android.os.Bundle;

/**
 * Receives the player error events (codes such as -16775168) with their extras.
 */
public interface ErrorEventListener {
    void onErrorEvent(int errorCode, Bundle bundle);
}
