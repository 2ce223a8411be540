/*
 * Shows a settings panel whose radio groups are preselected in onViewCreated from the
 * PlayerManager singleton. Each new choice is written straight back to PlayerManager as a playback
 * mode, speed or repeat mode; a sleep-timer choice is instead reported to the host activity as a
 * minute count. The host activity must implement SettingsListener, since every callback casts
 * requireActivity() to it. Instances come from newInstance, whose fullscreen flag is read in
 * onCreate and decides both the theme and, in onStart, whether the window docks at the bottom or
 * the end edge. The w2 option opens a TimePickerDialog whose pick is turned into minutes from now,
 * and dismiss and configuration changes close that picker too.
 */
package app.equalizer;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.ui.widget.view.ValueRadioButton;

import compat.DisplayCutoutHelper;

import app.player.PlayerManager;

import java.util.Calendar;

public class PlayerSettingsDialog extends AppCompatDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "b2.l";

    private TimePickerDialog timePickerDialog;
    private int selectedIndex = -1;

    /**
     * Read from the "is_fullscreen" argument in onCreate; stays false when the fragment has no
     * arguments.
     */
    private boolean fullscreen;

    /**
     * Interface to communicate with host activity.
     */
    public interface SettingsListener {
        /**
         * Receives the tapped sleep-timer button's value as the tag, plus a delay in minutes that
         * is either parsed from that value or computed from a picked clock time.
         */
        void onValueSelected(String tag, int minutes);

        /**
         * Sent from onClick for the t3 view, just before the panel dismisses itself.
         */
        void onApplyRequested();

        /**
         * Sent from onClick for the x3 view, just before the panel dismisses itself.
         */
        void onResetRequested();
    }

    public PlayerSettingsDialog() {
    }

    /**
     * The flag goes into the arguments Bundle so it is still there when the system re-creates the
     * fragment through the empty constructor.
     */
    public static PlayerSettingsDialog newInstance(boolean isFullscreen) {
        PlayerSettingsDialog dialog = new PlayerSettingsDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_fullscreen", isFullscreen);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            fullscreen = getArguments().getBoolean("is_fullscreen", false);
        }
        // STYLE_NO_FRAME drops the default dialog frame; the fullscreen flag only chooses between
        // the two themes.
        setStyle(STYLE_NO_FRAME, fullscreen ? R.style.d : R.style.f);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                // Lets the dialog content lay out under the status and navigation bars, with the
                // bars hidden in sticky immersive mode.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The cutout mode only exists from API 28, so the window is allowed into
                // short-edge cutouts only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                    DisplayCutoutHelper.setCutoutMode(windowLayoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    window.setAttributes(windowLayoutParams);
                }
            }
        }
        // attachToRoot is false because the DialogFragment adds the returned view to its dialog
        // itself.
        return layoutInflater.inflate(R.layout.Q, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // A zero dim amount leaves whatever is behind the panel undimmed.
                params.dimAmount = 0f;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Non-fullscreen gives full width and 70% of the height at the bottom, e.g.
                // 1080x2400 becomes 1080x1680. Fullscreen gives full height and 55% of the width
                // at the end edge, e.g. 2400 wide becomes 1320.
                if(!fullscreen) {
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(dm.widthPixels, (int) (dm.heightPixels * 0.7));
                } else {
                    window.setGravity(Gravity.END);
                    window.setLayout((int) (dm.widthPixels * 0.55), dm.heightPixels);
                }
                // Applies the dimAmount change made on params.
                window.setAttributes(params);
                // A transparent background, so only the inflated layout's own background is drawn.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    // Converts the picked clock time into minutes from now (wrapping past midnight).
    private void onTimePicked(int nowHour, int nowMinute, ValueRadioButton radioButton, TimePicker timePicker, int pickedHour, int pickedMinute) {
        // Hour and minute differences are worked out separately, borrowing one hour whenever the
        // picked minute is behind the current minute.
        int hour;
        int minute;
        // An earlier hour means tomorrow. E.g. now 22:50 and picked 01:10 gives hour 24-21=3; the
        // minute borrow makes it 2 h and 60-40=20 min, which is 140 minutes.
        if (pickedHour < nowHour) {
            hour = nowHour - pickedHour;
            hour = 24 - hour;
            if (nowMinute <= pickedMinute) {
                minute = pickedMinute - nowMinute;
            } else {
                hour = hour - 1;
                nowMinute = nowMinute - pickedMinute;
                minute = 60 - nowMinute;
            }
        } else if (pickedHour == nowHour) {
            hour = 0;
            if (nowMinute >= pickedMinute) {
                nowMinute = nowMinute - pickedMinute;
                minute = 60 - nowMinute;
                hour = 24 - 1;
            } else {
                minute = pickedMinute - nowMinute;
            }
        } else {
            // A later hour is a plain difference. E.g. now 10:30 and picked 12:15 borrows an hour,
            // giving 1 h 45 min = 105.
            if (nowMinute <= pickedMinute) {
                hour = pickedHour - nowHour;
                minute = pickedMinute - nowMinute;
            } else {
                hour = pickedHour - nowHour;
                hour = hour - 1;
                nowMinute = nowMinute - pickedMinute;
                minute = 60 - nowMinute;
            }
        }

        SettingsListener listener = (SettingsListener) requireActivity();
        // The reference time is the one captured when the picker opened, not when the pick was
        // confirmed.
        listener.onValueSelected(radioButton.getValue(), hour * 60 + minute);
    }

    /**
     * Cancelling rechecks the x2 button of the same group. That check fires onCheckedChanged
     * again, so x2's value is reported through onValueSelected.
     */
    private static void onTimePickCancelled(RadioGroup radioGroup, DialogInterface dialogInterface, int i) {
        ((ValueRadioButton) radioGroup.findViewById(R.id.x2)).setChecked(true);
        dialogInterface.dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Every child is a ValueRadioButton; the branches below sort the checked id into fixed id
        // sets, one per group.
        ValueRadioButton radioButton = radioGroup.findViewById(checkedId);

        if (checkedId == R.id.o2 || checkedId == R.id.n2 || checkedId == R.id.p2
                || checkedId == R.id.q2 || checkedId == R.id.l2 || checkedId == R.id.m2) {
            // Playback-mode and repeat-mode values must be integer strings, or Integer.parseInt
            // throws NumberFormatException.
            PlayerManager.getInstance().setPlaybackMode(Integer.parseInt(radioButton.getValue()));
        } else if (checkedId == R.id.g2 || checkedId == R.id.h2 || checkedId == R.id.i2
                || checkedId == R.id.j2 || checkedId == R.id.k2) {
            // Speed comes from the visible label rather than getValue, so the label must parse as
            // a float such as 1.5.
            PlayerManager.getInstance().setPlaybackSpeed(Float.parseFloat(radioButton.getText().toString()));
        } else if (checkedId == R.id.x2 || checkedId == R.id.s2 || checkedId == R.id.t2
                || checkedId == R.id.u2 || checkedId == R.id.v2) {
            SettingsListener listener = (SettingsListener) requireActivity();
            // Preset timers send the button value both as the tag and, parsed as an integer, as
            // the minute count.
            listener.onValueSelected(radioButton.getValue(), Integer.parseInt(radioButton.getValue()));
        } else if (checkedId == R.id.w2) {
            // The current time is taken once; it is the picker's initial time and the reference
            // for onTimePicked.
            final Calendar calendar = Calendar.getInstance();
            int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
            int nowMinute = calendar.get(Calendar.MINUTE);
            // The final true selects 24-hour mode.
            timePickerDialog = new TimePickerDialog(requireContext(), (timePicker, pickedHour, pickedMinute) -> onTimePicked(nowHour, nowMinute, radioButton, timePicker, pickedHour, pickedMinute), nowHour, nowMinute, true);
            // Replaces the negative button so that cancelling goes through onTimePickCancelled.
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialogInterface, i) -> onTimePickCancelled(radioGroup, dialogInterface, i));
            // The picker is kept in timePickerDialog so that dismiss and onConfigurationChanged
            // can close it.
            timePickerDialog.show();
        } else if (checkedId == R.id.e2 || checkedId == R.id.d2 || checkedId == R.id.f2) {
            PlayerManager.getInstance().setRepeatMode(Integer.parseInt(radioButton.getValue()));
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Each button notifies the host and then closes the panel; other ids are ignored.
        if (viewId == R.id.t3) {
            SettingsListener listener = (SettingsListener) requireActivity();
            listener.onApplyRequested();
            dismiss();
        } else if (viewId == R.id.x3) {
            SettingsListener listener = (SettingsListener) requireActivity();
            listener.onResetRequested();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The time picker is its own dialog window and stays open after the fragment dismisses, so
        // it is closed here if it is still showing.
        super.dismiss();
        if(timePickerDialog != null && timePickerDialog.isShowing())
            timePickerDialog.dismiss();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open picker before dismissAllowingStateLoss() runs, so no picker is left behind
        // after a rotation.
        if(timePickerDialog != null && timePickerDialog.isShowing())
            timePickerDialog.dismiss();
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatTextView doneTv = view.findViewById(R.id.t3);
        AppCompatTextView resetTv = view.findViewById(R.id.x3);

        RadioGroup playbackModeRg = view.findViewById(R.id.F2);
        RadioGroup playbackSpeedRg = view.findViewById(R.id.E2);
        RadioGroup sleepTimerRg = view.findViewById(R.id.G2);
        RadioGroup repeatModeRg = view.findViewById(R.id.D2);

        // Checked buttons use R.color.a and unchecked ones use white at alpha 0x80, about half
        // transparent.
        final int[][] states = {
                {android.R.attr.state_checked},
                {-android.R.attr.state_checked}
        };

        final int[] colors = {
                ResourcesCompat.getColor(requireContext().getResources(), R.color.a, null),
                0x80FFFFFF
        };

        final ColorStateList colorStateList = new ColorStateList(states, colors);

        // Each loop checks the button matching PlayerManager's current setting; a RadioGroup keeps
        // one checked, so with duplicate matches the last one wins.
        for (int i = 0; i < playbackModeRg.getChildCount(); i++) {
            ValueRadioButton button = (ValueRadioButton) playbackModeRg.getChildAt(i);
            button.setTextColor(colorStateList);
            if (button.getValue().equals(String.valueOf(PlayerManager.getInstance().getPlaybackMode())))
                button.setChecked(true);
        }

        for (int i = 0; i < playbackSpeedRg.getChildCount(); i++) {
            ValueRadioButton button = (ValueRadioButton) playbackSpeedRg.getChildAt(i);
            button.setTextColor(colorStateList);
            // Speed is matched on the label against String.valueOf(float), e.g. 1.0f gives "1.0",
            // so a label reading "1" would never be preselected.
            if (button.getText().equals(String.valueOf(PlayerManager.getInstance().getPlaybackSpeed())))
                button.setChecked(true);
        }

        for (int i = 0; i < sleepTimerRg.getChildCount(); i++) {
            ValueRadioButton button = (ValueRadioButton) sleepTimerRg.getChildAt(i);
            button.setTextColor(colorStateList);
            if (button.getValue().equals(PlayerManager.getInstance().getSleepTimerOption()))
                button.setChecked(true);
        }

        for (int i = 0; i < repeatModeRg.getChildCount(); i++) {
            ValueRadioButton button = (ValueRadioButton) repeatModeRg.getChildAt(i);
            button.setTextColor(colorStateList);
            if (button.getValue().equals(String.valueOf(PlayerManager.getInstance().getRepeatMode())))
                button.setChecked(true);
        }

        // Listeners are attached only after preselection, so the setChecked calls above do not
        // push values back to PlayerManager or the host.
        playbackModeRg.setOnCheckedChangeListener(this);
        playbackSpeedRg.setOnCheckedChangeListener(this);
        sleepTimerRg.setOnCheckedChangeListener(this);
        repeatModeRg.setOnCheckedChangeListener(this);

        doneTv.setOnClickListener(this);
        resetTv.setOnClickListener(this);
    }
}
