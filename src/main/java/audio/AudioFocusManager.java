package audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up music audio focus for a player, and passes focus changes to its listener.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private Listener listener;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when focus for music playback is granted.
     */
    public boolean requestFocus() {
        return audioManager != null && audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void release() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (listener != null) {
            listener.onAudioFocusChange(focusChange);
        }
    }

    public interface Listener {
        void onAudioFocusChange(int focusChange);
    }
}
