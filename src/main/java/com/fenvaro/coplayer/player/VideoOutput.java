/*
 * Declares the two ways a player receives its video target: a SurfaceHolder or a plain Surface.
 */
package com.fenvaro.coplayer.player;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface VideoOutput {
    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);
}
