package com.fenvaro.hdvideoplayer4.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvaro.hdvideoplayer4.R;

import skin.support.widget.SkinCompatTextView;
import theme.ColorUtil;

public class MyTextView extends SkinCompatTextView {
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text color is applied after super.applySkin(), so it takes the place of any color that call set.
     */
    @Override
    public void applySkin() {
      super.applySkin();
        setTextColor(ColorUtil.getColor(getContext(), R.color.t));
    }

}
