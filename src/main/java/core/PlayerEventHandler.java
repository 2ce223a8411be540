package core;

import android.os.Bundle;

/**
 * Gets every event the covers send. By default it carries out their requests: pause, resume,
 * seek {key_int} and retry {current_position}.
 */
public class PlayerEventHandler<T extends Playable> {

    public static final int REQUEST_PAUSE = 3001;
    public static final int REQUEST_RESUME = 3002;
    public static final int REQUEST_SEEK = 3003;
    public static final int REQUEST_RETRY = 3004;

    public void handleEvent(T parent, int code, Bundle extras) {
        switch (code) {
            case REQUEST_PAUSE:
                parent.pause();
                break;
            case REQUEST_RESUME:
                // A player with nothing prepared (idle after a reset, error, stopped) cannot
                // resume, so its source is opened again.
                int state = parent.getState();
                if (state == 2 || state == 3 || state == 4 || state == 6) {
                    parent.resume();
                } else {
                    retry(parent, extras);
                }
                break;
            case REQUEST_SEEK:
                if (extras != null) {
                    parent.seekTo(extras.getInt("key_int"));
                }
                break;
            case REQUEST_RETRY:
                retry(parent, extras);
                break;
        }
    }

    private void retry(T parent, Bundle extras) {
        parent.playFrom(extras != null ? extras.getInt("current_position") : 0);
    }
}
