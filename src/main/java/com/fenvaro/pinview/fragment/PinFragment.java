package com.fenvaro.pinview.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvaro.hdvideoplayer4.R;

import pinlock.PinLockHost;

/**
 * A 4-digit PIN screen. With no stored PIN (or in change mode) the entered PIN is the new one;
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
        EditText input = view.findViewById(R.id.hd_pin_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PIN_LENGTH) {
                    onPinComplete(input, s.toString());
                }
            }
        });
    }

    private void onPinComplete(EditText input, String pin) {
        boolean newPin = requireArguments().getBoolean(ARG_CHANGE_PIN)
                || TextUtils.isEmpty(pinListener.getPinCode());
        if (newPin || pin.equals(pinListener.getPinCode())) {
            pinListener.onPinEntered(pin);
            getParentFragmentManager().beginTransaction()
                    .replace(getId(), pinListener.createContentFragment())
                    .commit();
        } else {
            input.setText("");
        }
    }
}
