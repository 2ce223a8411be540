package anim;

import android.animation.TimeInterpolator;

/** Starts fast and slows into the end, for views sliding in. */
public class TransitionInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest;
    }
}
