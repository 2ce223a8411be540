package com.fenvaro.pinview.pin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** For tests of the PIN screens: taps a PIN on a number pad, as a user would (the caller runs the looper). */
public final class TestPin {
    private TestPin() {
    }

    public static void enter(PinLockView pad, String pin) {
        for (char digit : pin.toCharArray()) {
            key(pad, String.valueOf(digit)).performClick();
        }
    }

    /** The number of dots shown filled. */
    public static int filled(IndicatorDots dots) {
        int count = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            count += dots.getChildAt(i).isSelected() ? 1 : 0;
        }
        return count;
    }

    private static View key(ViewGroup pad, String label) {
        for (int r = 0; r < pad.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) pad.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                TextView key = (TextView) row.getChildAt(k);
                if (key.getText().toString().equals(label)) {
                    return key;
                }
            }
        }
        throw new AssertionError("no key " + label);
    }
}
