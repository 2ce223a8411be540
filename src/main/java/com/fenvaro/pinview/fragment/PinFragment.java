package com.fenvaro.pinview.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.pinview.pin.PinLockView;

import pinlock.PinLockHost;

/**
 * A 4-digit PIN screen on the library's number pad. With no stored PIN (or in change mode) the entered PIN is the new one;
 * otherwise it must match the stored one. A passed PIN goes to the host, and the host's content
 * fragment takes this screen's place; a wrong one is cleared.
 */
public class PinFragment extends Fragment {
    private static final String ARG_CHANGE_PIN = "change_pin";
    private static final int PIN_LENGTH = 4;

    private PinLockHost pinListener;

    public static PinFragment newInstance(boolean changePin) {
        PinFragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CHANGE_PIN, changePin);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPinListener(PinLockHost pinListener) {
        this.pinListener = pinListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hd_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        PinLockView pinLockView = view.findViewById(R.id.hd_pin_pad);
        pinLockView.setPinLength(PIN_LENGTH);
        pinLockView.attachIndicatorDots((IndicatorDots) view.findViewById(R.id.hd_pin_dots));
        pinLockView.setPinLockListener(pin -> onPinComplete(pinLockView, pin));
    }

    private void onPinComplete(PinLockView pinLockView, String pin) {
        boolean newPin = requireArguments().getBoolean(ARG_CHANGE_PIN)
                || TextUtils.isEmpty(pinListener.getPinCode());
        if (newPin || pin.equals(pinListener.getPinCode())) {
            pinListener.onPinEntered(pin);
            getParentFragmentManager().beginTransaction()
                    .replace(getId(), pinListener.createContentFragment())
                    .commit();
        } else {
            pinLockView.resetPin();
        }
    }
}
