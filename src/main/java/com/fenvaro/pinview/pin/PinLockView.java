/*
 * Builds its own number pad in code, four rows of three square keys, and collects the typed digits
 * in a buffer capped at pinLength. Each digit or delete press redraws the attached IndicatorDots
 * with the new count. When an append makes the buffer full, the listener gets the PIN. The full
 * buffer then ignores further digits until a delete or resetPin shortens it.
 */
package com.fenvaro.pinview.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number pad for a PIN: keys 1-9, 0 and a delete key. Each key press updates the attached
 * {@link IndicatorDots}; once pinLength digits are in, the listener gets the PIN.
 */
public class PinLockView extends LinearLayout {
    /**
     * Twelve entries fill four rows of three. The empty entry at index 9 is a blank spacer with no
     * click listener, and the last entry acts as delete because it is not a digit.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫"};
    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private IndicatorDots indicatorDots;
    private PinLockListener pinLockListener;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 72 dp per key, converted to pixels with the screen density; for example, density 2.625
        // gives 189 px.
        int keySize = (int) (72 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at indices 0, 3, 6 and 9, so row is set before the first key is
            // added to it.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER);
                addView(row);
            }
            TextView key = new TextView(context);
            key.setText(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(26);
            key.setTextColor(0xFFFFFFFF);
            // Copied to an effectively final local, because the lambda cannot capture KEYS[i] with
            // the changing loop index.
            String value = KEYS[i];
            if (!value.isEmpty()) {
                key.setOnClickListener(v -> onKey(value));
            }
            row.addView(key, new LayoutParams(keySize, keySize));
        }
    }

    private void onKey(String key) {
        if (Character.isDigit(key.charAt(0))) {
            // A digit typed while the buffer is full is dropped, so the listener is not called
            // again with the same PIN.
            if (pin.length() >= pinLength) {
                return;
            }
            pin.append(key);
        } else if (pin.length() > 0) {
            pin.deleteCharAt(pin.length() - 1);
        }
        if (indicatorDots != null) {
            indicatorDots.updateDots(pin.length());
        }
        if (pin.length() == pinLength && pinLockListener != null) {
            pinLockListener.onComplete(pin.toString());
        }
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (indicatorDots != null) {
            indicatorDots.setPinLength(pinLength);
        }
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        // Pushes the current length to the dots, so they match even when setPinLength ran before
        // anything was attached.
        indicatorDots.setPinLength(pinLength);
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        this.pinLockListener = pinLockListener;
    }

    /** Clears the entered digits. */
    public void resetPin() {
        pin.setLength(0);
        if (indicatorDots != null) {
            indicatorDots.updateDots(0);
        }
    }
}
