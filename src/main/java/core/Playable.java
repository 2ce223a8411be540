package core;

/**
 * What the covers' requests act on.
 */
public interface Playable {
    int getState();

    void pause();

    void resume();

    void seekTo(int position);

    /**
     * Sets the current source again and starts it at position.
     */
    void playFrom(int position);
}
