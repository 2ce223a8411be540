/*
 * Preference whose bind step first runs the stock androidx binding and then checks whether the
 * row's root view is a GameNativeView, so a preference screen can host that view as a row.
 */
package com.fenvaro.hdvideoplayer4.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.fenvaro.promotiongame.widget.view.GameNativeView;

public class GamePreference extends Preference {
    public GamePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        // The cast is guarded, so a layout with a different root type binds like a plain
        // Preference.
        if (view instanceof GameNativeView) {
            GameNativeView gameNativeView = (GameNativeView) view;
        }
    }
}
