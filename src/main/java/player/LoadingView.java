/*
 * Shows or hides a spinner cover, drawn at the low cover level 1, according to player event codes,
 * and hides it on any error event.
 */
package player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvaro.hdvideoplayer4.R;

import cover.BaseCover;

/**
 * A spinner over the video while a source is prepared, while the player buffers and while a seek
 * runs.
 */
public class LoadingView extends BaseCover {

    public LoadingView(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.cover_loading, null);
    }

    @Override
    public int getCoverLevel() {
        return levelLow(1);
    }

    @Override
    public void onPlayerEvent(int what, Bundle extras) {
        // Three codes show the spinner and ten hide it. Any other code leaves it as it is, so once
        // shown it stays up until a hiding code or an error arrives.
        switch (what) {
            case -2:
            case -2048:
            case -8192:
                setCoverVisibility(View.VISIBLE);
                break;
            case -8:
            case -16:
            case -64:
            case -128:
            case -256:
            case -512:
            case -1024:
            case -4096:
            case -16384:
            case -1048576:
                setCoverVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onErrorEvent(int what, Bundle extras) {
        // Any error hides the spinner, whatever its code.
        setCoverVisibility(View.GONE);
    }
}
