package listener;

import android.os.Bundle;

/**
 * Receives the player events (negative bit-flag codes such as -8 prepared, -512 completed,
 * -268435456 status changed) with their extras.
 */
public interface PlayerEventListener {
    void onPlayerEvent(int eventCode, Bundle bundle);
}
