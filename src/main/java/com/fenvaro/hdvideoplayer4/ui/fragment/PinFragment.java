/*
 * Shows a 4-digit PIN pad whose prompt depends on whether a PIN is already stored: with one, it
 * asks for entry and shows a link to the email screen for a forgotten PIN; without one, it asks to
 * set one. Digit entry is handed to PinLockHandler along with the stored PIN, the indicator dots,
 * a shake animation and the vibrator.
 */
package com.fenvaro.hdvideoplayer4.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.navigation.fragment.NavHostFragment;

import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.pinview.pin.PinLockView;

import app.ui.PrefsStore;
import power.hd.videoplayer.R;
import unnamed.BaseFragment;
import unnamed.PinLockHandler;

public class PinFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        IndicatorDots dots = view.findViewById(R.id.pin_indicator_dots);
        PinLockView pinLockView = view.findViewById(R.id.pin_view);
        AppCompatTextView tvInputPin = view.findViewById(R.id.tv_input_pin);
        AppCompatTextView tvForgetPin = view.findViewById(R.id.tv_forget_pin);
        // An empty default means no PIN is set, which switches the screen to set-PIN mode.
        String pin = (String) PrefsStore.getObject(getBaseActivity(), "pin_code", "");
        boolean hasPin = !TextUtils.isEmpty(pin);
        tvInputPin.setText(hasPin ? R.string.enter_pin_code : R.string.set_pin);
        tvForgetPin.setVisibility(hasPin ? View.VISIBLE : View.GONE);
        tvForgetPin.setOnClickListener(v -> NavHostFragment.findNavController(PinFragment.this).navigate(R.id.action_to_email));
        final Vibrator vibrator = (Vibrator) getBaseActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // A horizontal shake of 7.5 px either side: 100 ms per pass, repeated twice in reverse, so
        // three passes in all.
        TranslateAnimation shake = new TranslateAnimation(-7.5f, 7.5f, 0, 0);
        shake.setInterpolator(new OvershootInterpolator());
        shake.setDuration(100);
        shake.setRepeatCount(2);
        shake.setRepeatMode(Animation.REVERSE);
        // The length is set before the dots are attached so they show four slots.
        pinLockView.setPinLength(4);
        dots.setIndicatorType(0);
        pinLockView.attachIndicatorDots(dots);
        // The handler receives the stored PIN and whether one exists, so it can tell entry from
        // setup.
        pinLockView.setPinLockListener(new PinLockHandler(PinFragment.this, hasPin, pin, dots, shake, vibrator, pinLockView));
    }
}
