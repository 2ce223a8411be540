// Stand-in for the ColorPreference library's ColorPreferenceCompat (com.kizitonwose.colorpreference,
// not served by Maven Central): a preference that keeps a colour value and shows it as a swatch.
package com.kizitonwose.colorpreferencecompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A preference holding one colour; the row's widget shows it.
 */
public class ColorPreferenceCompat extends Preference {
    private int value;
    private View swatch;

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    /** Keeps the colour and shows it. */
    public void setValue(int value) {
        this.value = value;
        persistInt(value);
        if (swatch != null) {
            swatch.setBackgroundColor(value);
        }
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        swatch = holder.findViewById(android.R.id.widget_frame);
        if (swatch != null) {
            swatch.setBackgroundColor(value);
        }
    }
}
