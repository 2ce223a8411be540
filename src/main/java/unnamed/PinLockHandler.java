/*
 * Receives each complete entry from the PIN pad and branches on whether a PIN already exists. A
 * first entry passes the new PIN to the e-mail step under "pin_code". Later entries are compared
 * with the stored PIN: a match navigates to the private list, and a mismatch shakes the dots,
 * vibrates and resets the pad for another try.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.animation.TranslateAnimation;

import androidx.navigation.fragment.NavHostFragment;

import com.fenvaro.hdvideoplayer4.ui.fragment.PinFragment;
import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.pinview.pin.PinLockListener;
import com.fenvaro.pinview.pin.PinLockView;

import power.hd.videoplayer.R;

/**
 * The PIN screen's entry handler: with no PIN stored, the entered one goes on to the recovery
 * e-mail screen; otherwise the right PIN opens the private list and a wrong one shakes the dots,
 * vibrates and clears the pad.
 */
public class PinLockHandler implements PinLockListener {
    private final PinFragment fragment;
    private final boolean hasPin;
    private final String pin;
    private final IndicatorDots dots;
    private final TranslateAnimation shake;
    private final Vibrator vibrator;
    private final PinLockView pinLockView;

    public PinLockHandler(PinFragment fragment, boolean hasPin, String pin, IndicatorDots dots,
                          TranslateAnimation shake, Vibrator vibrator, PinLockView pinLockView) {
        this.fragment = fragment;
        this.hasPin = hasPin;
        this.pin = pin;
        this.dots = dots;
        this.shake = shake;
        this.vibrator = vibrator;
        this.pinLockView = pinLockView;
    }

    @Override
    public void onComplete(String entered) {
        if (!hasPin) {
            Bundle bundle = new Bundle();
            bundle.putString("pin_code", entered);
            NavHostFragment.findNavController(fragment).navigate(R.id.action_to_email, bundle);
        } else if (!TextUtils.equals(entered, pin)) {
            dots.startAnimation(shake);
            // API 26 and up takes a VibrationEffect, and older releases use the millisecond
            // overload; both vibrate for 30 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(30);
            }
            // Clearing the pad lets the user type a fresh PIN without deleting digits one by one.
            pinLockView.resetPin();
        } else {
            NavHostFragment.findNavController(fragment).navigate(R.id.action_to_private);
        }
    }
}
