/*
 * Shows a four-digit PIN pad that either creates or checks the PIN stored under "pin_code" in
 * preferences. With no stored PIN, the completed entry is passed as the "pin_code" argument to the
 * e-mail screen, which saves it. With a stored PIN, a match navigates to the private screen; a
 * mismatch shakes the dots, vibrates for 30 ms and clears the entry. The forgot-PIN link appears
 * only when a PIN exists and opens the e-mail screen without arguments, which puts it into
 * recovery mode.
 */
package com.fenvaro.hdvideoplayer4.ui.privacy;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.ui.PrefsStore;

import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.pinview.pin.PinLockListener;
import com.fenvaro.pinview.pin.PinLockView;

import power.hd.videoplayer.R;

public class PinFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        IndicatorDots indicatorDots = view.findViewById(R.id.pin_indicator_dots);
        PinLockView pinLockView = view.findViewById(R.id.pin_view);
        AppCompatTextView tvInputPin = view.findViewById(R.id.tv_input_pin);
        TextView tvForgetPin = view.findViewById(R.id.tv_forget_pin);
        // Read once when the view is built; every later comparison uses this snapshot.
        String storedPin = (String) PrefsStore.getObject(requireActivity(), "pin_code", "");
        boolean hasPin = !TextUtils.isEmpty(storedPin);

        tvInputPin.setText(hasPin ? R.string.enter_pin_code : R.string.set_pin);
        tvForgetPin.setVisibility(hasPin ? View.VISIBLE : View.GONE);
        tvForgetPin.setOnClickListener(v -> {
            NavHostFragment.findNavController(PinFragment.this).navigate(R.id.action_to_email);
        });

        Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Horizontal shake shown on a wrong PIN
        TranslateAnimation shake = new TranslateAnimation(-7.5f, 7.5f, 0, 0);
        // Each pass moves from -7.5 to +7.5 px in 100 ms; repeatCount 2 with REVERSE gives three
        // passes: out, back and out again.
        shake.setInterpolator(new OvershootInterpolator());
        shake.setDuration(100);
        shake.setRepeatCount(2);
        shake.setRepeatMode(Animation.REVERSE);

        // onComplete fires once four digits have been entered.
        pinLockView.setPinLength(4);
        indicatorDots.setIndicatorType(0);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // No PIN exists yet, so the entry is handed to the e-mail screen rather than saved
                // here.
                if (!hasPin) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pin_code", pin);
                    NavHostFragment.findNavController(PinFragment.this).navigate(R.id.action_to_email, bundle);
                } else {
                    if (!TextUtils.equals(pin, storedPin)) {
                        indicatorDots.startAnimation(shake);
                        // API 26 and later take a VibrationEffect; older versions take the plain
                        // duration, 30 ms in both cases.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
                        }else{
                            vibrator.vibrate(30);
                        }
                        // Clears the dots so the user can try again right away.
                        pinLockView.resetPin();
                    } else {
                        NavHostFragment.findNavController(PinFragment.this).navigate(R.id.action_to_private);
                    }
                }
            }
        });

    }
}
