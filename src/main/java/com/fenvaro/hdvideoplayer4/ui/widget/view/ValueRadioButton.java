/*
 * Reads its extra value once from the layout attributes at construction; nothing changes it later.
 */
package com.fenvaro.hdvideoplayer4.ui.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.fenvaro.hdvideoplayer4.R;

/**
 * A radio button carrying a value (layout attribute "value") besides its text.
 */
public class ValueRadioButton extends AppCompatRadioButton {

    private final String value;

    public ValueRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValueRadioButton);
        // Null when the layout sets no value. The TypedArray is recycled straight after the read.
        value = a.getString(R.styleable.ValueRadioButton_value);
        a.recycle();
    }

    public String getValue() {
        return value;
    }
}
