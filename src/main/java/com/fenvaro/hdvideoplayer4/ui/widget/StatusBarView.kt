/*
 * A view whose measured height is the system status bar height, read from the platform dimension
 * resource, so placing it in a layout reserves that space.
 */
package com.fenvaro.hdvideoplayer4.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import basewidget.BaseView
import basewidget.Initializable

class StatusBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseView(context, attrs, defStyle), Initializable {

    init {
        init()
    }

    fun getStatusBarHeight(context: Context): Int {
        @SuppressLint("InternalInsetResource", "DiscouragedApi") val resId =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when no such resource exists, and the view then measures to zero
        // height.
        return if (resId > 0) {
            context.resources.getDimensionPixelSize(resId)
        } else {
            0
        }
    }

    override fun init() {
        super.init()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = getStatusBarHeight(context)
        setMeasuredDimension(widthMeasureSpec, height)
    }
}
