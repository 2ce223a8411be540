package com.fenvaro.hdvideoplayer4.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvaro.hdvideoplayer4.R;

import resources.ColorUtil;

import skin.support.widget.SkinCompatTextView;

public class MyTextView extends SkinCompatTextView {
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text color is applied after super.g(), so it takes the place of any color that call set.
     */
    @Override
    public void g() {
      super.g();
        setTextColor(ColorUtil.getColor(getContext(), R.color.t));
    }

}
