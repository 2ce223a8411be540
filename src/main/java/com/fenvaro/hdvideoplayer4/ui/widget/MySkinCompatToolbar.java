package com.fenvaro.hdvideoplayer4.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.fenvaro.hdvideoplayer4.R;

import skin.support.widget.SkinCompatToolbar;
import theme.ColorUtil;

public class MySkinCompatToolbar extends SkinCompatToolbar {
    public MySkinCompatToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLogo();
    }

    private void initLogo() {
        setLogo(ColorUtil.getDrawable(getContext(), R.drawable.l));
    }

    /**
     * super.applySkin() runs first, then the logo is loaded again the same way the constructor loads it.
     */
    @Override
    public void applySkin() {
        super.applySkin();
        setLogo(ColorUtil.getDrawable(getContext(), R.drawable.l));
    }
}
