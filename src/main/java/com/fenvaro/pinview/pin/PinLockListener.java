package com.fenvaro.pinview.pin;

/**
 * Told by a {@link PinLockView} when the whole PIN has been entered.
 */
public interface PinLockListener {
    void onComplete(String pin);
}
