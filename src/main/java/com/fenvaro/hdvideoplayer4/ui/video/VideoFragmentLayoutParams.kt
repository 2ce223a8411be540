/*
 * Sizes a dialog to the screen width minus 200 pixels, so a 1080-pixel-wide screen gives 880, with
 * a height that wraps its content.
 */
package com.fenvaro.hdvideoplayer4.ui.video

import android.content.Context
import android.view.ViewGroup
import dialog.CustomDialog

class VideoFragmentLayoutParams :
    CustomDialog.SizeProvider {
    override fun getWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels - 200
    }

    override fun getHeight(context: Context): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
