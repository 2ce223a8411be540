package com.fenvaro.hdvideoplayer4.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.fenvaro.hdvideoplayer4.R;

import resources.ColorUtil;

import toolbar.SkinToolbar;

public class MySkinCompatToolbar extends SkinToolbar {
    public MySkinCompatToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLogo();
    }

    private void initLogo() {
        setLogo(ColorUtil.getDrawable(getContext(), R.drawable.l));
    }

    /**
     * super.g() runs first, then the logo is loaded again the same way the constructor loads it.
     */
    @Override
    public void g() {
        super.g();
        setLogo(ColorUtil.getDrawable(getContext(), R.drawable.l));
    }
}
