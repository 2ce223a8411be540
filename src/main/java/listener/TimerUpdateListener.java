package listener;

/**
 * A cover that shows playback progress: called on every tick of the player's timer.
 */
public interface TimerUpdateListener {
    void onTimerUpdate(int currentMs, int durationMs, int bufferPercent);
}
