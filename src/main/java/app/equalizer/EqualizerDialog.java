/*
 * Shows a dialog of audio effect controls: five equalizer band bars, a left/right balance bar, a
 * media volume bar, bass boost and virtualizer dials, and reverb and equalizer preset pickers.
 * onCreate reads the stream volume, the full-screen argument and the accent color. onCreateView
 * picks the layout, and onViewCreated finds the views, restores saved values from PrefsStore and
 * attaches listeners. Those listeners push each change to the PlayerManager singleton and save it
 * back to PrefsStore. A master switch enables or disables every control, and a ContentObserver
 * registered in onViewCreated and unregistered in onDestroy keeps the volume bar in step with
 * system volume changes.
 */
package app.equalizer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.ui.widget.view.ArcProgressView;
import com.fenvaro.hdvideoplayer4.ui.widget.view.RotateView;
import com.fenvaro.hdvideoplayer4.ui.widget.view.VerticalSeekBar;

import app.adapter.StringListAdapter;
import app.player.PlayerManager;
import app.ui.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import theme.ColorUtil;

import settings.AppSettings;

public class EqualizerDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "b2.i";

    /**
     * Tags are set on the bars in onViewCreated. onProgressChanged switches on them to tell the
     * balance bar from the volume bar, and tintSeekBar uses soundTrackTag to skip the progress
     * layer tint.
     */
    private final String soundTrackTag = "sound_track";
    private final String band100Tag = "100";
    private final String band500Tag = "500";
    private final String band1kTag = "1k";
    private final String band4kTag = "4k";
    private final String band16kTag = "16k";
    private final String volumeTag = "volume";
    private AudioManager audioManager;
    private ContentObserver volumeObserver;
    /**
     * Measured in volume steps but held as float, so the percent conversions divide in floating
     * point instead of truncating.
     */
    private float maxVolume;
    private float currentVolume;
    /**
     * Kept so onConfigurationChanged can close the reverb list together with this fragment.
     */
    private AlertDialog reverbDialog;
    /**
     * Disabled spec first, then enabled; filled in onCreate and paired index by index with the two
     * colors of the tint list built in onViewCreated.
     */
    private int[][] colorStateSpecs=new int[2][];
    private String skinName;
    private boolean fullScreen;
    /**
     * Image for the bass boost and virtualizer arcs while enabled; set to a default in onCreate,
     * then replaced by the skin switch in onViewCreated.
     */
    private int activeIconRes;
    private int accentColor;
    /**
     * Held so a second tap on the preset label dismisses the open popup instead of stacking
     * another.
     */
    private PopupWindow presetPopup;

    public static EqualizerDialog newInstance(boolean isFullScreen) {
        EqualizerDialog dialog = new EqualizerDialog();
        Bundle bundle = new Bundle();
        // The key must match the one read back in onCreate; without arguments, fullScreen stays
        // false.
        bundle.putBoolean("is_full_screen", isFullScreen);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Instead of rebuilding for the new configuration, the open reverb dialog and this fragment
     * are both dismissed; the state-loss variant does not fail if state was already saved.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (reverbDialog != null) {
            reverbDialog.dismiss();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, skin.support.design.R.style.a);
        audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        // Both volumes are read once here; after that, only the observer in onViewCreated
        // refreshes currentVolume.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (getArguments() != null) {
            fullScreen = getArguments().getBoolean("is_full_screen", false);
        }

        // The stored value comes back as Object and is cast. The themed accent is used only when a
        // skin name is set and night mode is off; otherwise a fixed color is used.
        boolean isNightMode = (boolean) PrefsStore.getObject(requireContext(), "is_night", false);
        skinName = AppSettings.getInstance().getSkinName();
        if (!TextUtils.isEmpty(skinName) && !isNightMode) {
            accentColor = ColorUtil.getColor(requireContext(), R.color.e);
        } else {
            accentColor = ContextCompat.getColor(requireContext(), R.color.b);
        }
        // A negative attribute means "not enabled". ColorStateList picks the first matching spec,
        // so the disabled entry has to come first.
        colorStateSpecs[0] = new int[]{-android.R.attr.state_enabled};
        colorStateSpecs[1] = new int[]{android.R.attr.state_enabled};
        activeIconRes = R.drawable.r;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window flags go on before inflation: navigation is hidden with sticky immersive mode,
        // and a touch outside cancels the dialog.
        if (getDialog()!=null){
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

        return inflater.inflate(fullScreen ? R.layout.L : R.layout.M, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on the application context's resolver, the same one the observer was
        // registered on in onViewCreated.
        requireContext().getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch ((String) seekBar.getTag()) {
            case soundTrackTag:
                // Equal-power balance between the two channels
                float leftVolume = (float) Math.sqrt(1.0 - progress * progress / 10000.0);
                float rightVolume = (float) Math.sqrt(1.0 - (100 - progress) * (100 - progress) / 10000.0);
                // Worked values: progress 0 gives left 1.0 and right 0.0, 50 gives about 0.866 for
                // both, and 100 gives left 0.0 and right 1.0. Progress outside 0..100 makes a sqrt
                // argument negative and yields NaN.
                PlayerManager.getInstance().setVolume(leftVolume, rightVolume);
                // Also saved when the progress is set from code, so restoring the bar in
                // onViewCreated writes the same value back.
                PrefsStore.putObject(requireContext(), "volume_track_progress", progress);
                break;
            case volumeTag:
                VerticalSeekBar verticalSeekBar = (VerticalSeekBar) seekBar;
                // The observer and onViewCreated also move this bar. Filtering on a user drag
                // keeps those programmatic updates from being written back to the system. For
                // example, progress 50 with maxVolume 15 sets (int) 7.5 = 7.
                if (verticalSeekBar.getFromUser()) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (progress / 100.0 * maxVolume), 0);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStart() {
        super.onStart();
       if (getDialog()!=null){
            Window window = getDialog().getWindow();
            if (window!=null){
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Sized to 80% of each screen dimension; a 1080x2340 display gives 864x1872.
                window.setLayout((int) (0.8 * metrics.widthPixels), (int) (0.8 * metrics.heightPixels));
                window.setGravity(Gravity.CENTER);
                // A transparent background lets the layout's own shape show, and a dim of zero
                // leaves the activity behind undimmed.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.0f;
                window.setAttributes(lp);
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwitchCompat eqSwitchCompat = view.findViewById(R.id.o3);
        AppCompatTextView reverbPresetTextView = view.findViewById(R.id.U3);
        TextView soundTrackLeftLabel = view.findViewById(R.id.K3);
        TextView soundTrackRightLabel = view.findViewById(R.id.T3);
        AppCompatSeekBar soundTrackSeekBar = view.findViewById(R.id.i3);
        VerticalSeekBar band100 = view.findViewById(R.id.c3);
        VerticalSeekBar band500 = view.findViewById(R.id.g3);
        VerticalSeekBar band1k = view.findViewById(R.id.e3);
        VerticalSeekBar band4k = view.findViewById(R.id.f3);
        VerticalSeekBar band16k = view.findViewById(R.id.d3);
        VerticalSeekBar volumeSeekBar = view.findViewById(R.id.h3);
        AppCompatTextView eqPresetTextView = view.findViewById(R.id.S3);
        RotateView bassboostRotateView = view.findViewById(R.id.X2);
        RotateView virtualRotateView = view.findViewById(R.id.W2);
        ArcProgressView bassboostArcImageView = view.findViewById(R.id.x);
        ArcProgressView virtualArcImageView = view.findViewById(R.id.u);
        ArcProgressView eqArcImageView = view.findViewById(R.id.y);
        ArcProgressView reverbArcImageView = view.findViewById(R.id.v);
        // Tags have to be in place before any listener fires, since onProgressChanged and
        // tintSeekBar read them.
        soundTrackSeekBar.setTag(soundTrackTag);
        band100.setTag(band100Tag);
        band500.setTag(band500Tag);
        band1k.setTag(band1kTag);
        band4k.setTag(band4kTag);
        band16k.setTag(band16kTag);
        volumeSeekBar.setTag(volumeTag);

        // Preset labels take color g while disabled and the accent while enabled, following
        // colorStateSpecs.
        ColorStateList presetBackgroundTintList = new ColorStateList(colorStateSpecs, new int[]{ContextCompat.getColor(requireContext(), R.color.g), accentColor});
        reverbPresetTextView.setSupportBackgroundTintList(presetBackgroundTintList);
        eqPresetTextView.setSupportBackgroundTintList(presetBackgroundTintList);
        // This block mirrors updateEqEnabledFromSwitch; a new control must be added to both places
        // to follow the switch.
        boolean isEnable = (boolean) PrefsStore.getObject(requireContext(), "is_eq_enable", false);
        eqSwitchCompat.setChecked(isEnable);
        reverbPresetTextView.setEnabled(isEnable);
        soundTrackSeekBar.setEnabled(isEnable);
        band100.setEnabled(isEnable);
        band500.setEnabled(isEnable);
        band1k.setEnabled(isEnable);
        band4k.setEnabled(isEnable);
        band16k.setEnabled(isEnable);
        volumeSeekBar.setEnabled(isEnable);
        eqPresetTextView.setEnabled(isEnable);
        bassboostRotateView.setEnabled(isEnable);
        virtualRotateView.setEnabled(isEnable);
        bassboostArcImageView.setImageResource(isEnable ? activeIconRes : R.drawable.q);
        virtualArcImageView.setImageResource(isEnable ? activeIconRes : R.drawable.q);

        // On API 28 and above the balance bar and its labels are hidden, and the saved balance is
        // restored only below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            soundTrackSeekBar.setVisibility(View.GONE);
            soundTrackLeftLabel.setVisibility(View.GONE);
            soundTrackRightLabel.setVisibility(View.GONE);
        }
        // A Handler created on the UI thread makes onChange run there, so it can update views. It
        // watches all of Settings.System including descendants, so any system setting change
        // triggers a re-read of the volume.
        volumeObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (PlayerManager.getInstance().getDataStore()!=null && PlayerManager.getInstance().getDataStore().getPreferences()!=null) {
                    // The mute flag is written only when the player's data store and its
                    // preferences both exist; a volume of zero or less counts as muted.
                    PlayerManager.getInstance().getDataStore().getPreferences().putBoolean("is_mute", currentVolume <= 0);
                }
                // Converts steps to percent, for example 7 of 15 gives (int) 46.67 = 46.
                volumeSeekBar.setProgress((int) (currentVolume / maxVolume * 100));
            }
        };
        requireContext().getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        // Indexes 0 to 4 are the equalizer bands, in the order the saved offsets use, and index 5
        // is the volume bar. The loops over the first five touch only bands, while the tint loops
        // cover all six.
        VerticalSeekBar[] bands = new VerticalSeekBar[]{band100, band500, band1k, band4k, band16k, volumeSeekBar};
        if (isEnable) {
            // Bars are tinted only when enabled, so disabled bars keep their default drawable
            // colors.
            tintSeekBarLater(soundTrackSeekBar);
            for (VerticalSeekBar band : bands) {
                tintSeekBarLater(band);
            }
        }
        Drawable thumbDrawable;
        Drawable trackDrawable;
        // The skin picks the switch drawables and the active arc icon. Blue, night, empty and
        // unknown names share the default. Because activeIconRes changes here after the arcs were
        // first set, they are set again below.
        switch (skinName) {
            case "green":
                activeIconRes = R.drawable.r;
                thumbDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.O);
                trackDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.T);
                break;
            case "purple":
                activeIconRes = R.drawable.u;
                thumbDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.R);
                trackDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.W);
                break;
            case "pink":
                activeIconRes = R.drawable.t;
                thumbDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.Q);
                trackDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.V);
                break;
            case "orange":
                activeIconRes = R.drawable.s;
                thumbDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.P);
                trackDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.U);
                break;
            case "red":
                activeIconRes = R.drawable.v;
                thumbDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.S);
                trackDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.X);
                break;
            case "blue":
            case "night":
            case "":
            default:
                activeIconRes = R.drawable.r;
                thumbDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.O);
                trackDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.T);
        }

        eqSwitchCompat.setThumbDrawable(thumbDrawable);
        eqSwitchCompat.setTrackDrawable(trackDrawable);

        // The five saved values are offsets from each bar's midpoint; with a max of 20, an offset
        // of 3 gives progress 13.
        int[] eqValue = (int[]) PrefsStore.getObject(requireContext(), "eq_value", new int[]{3, 0, 0, 0, 3});
        for (int i = 0; i < 5; i++) {
            bands[i].setProgress(bands[i].getMax() / 2 + eqValue[i]);
        }
        eqPresetTextView.setText((String) PrefsStore.getObject(requireContext(), "eq_name", "Normal"));
        reverbPresetTextView.setText((String) PrefsStore.getObject(requireContext(), "eq_presetreverb_name", "NONE"));
        eqArcImageView.setImageResource(R.drawable.p);
        reverbArcImageView.setImageResource(R.drawable.p);
        bassboostArcImageView.setImageResource(eqSwitchCompat.isChecked() ? activeIconRes : R.drawable.q);
        virtualArcImageView.setImageResource(eqSwitchCompat.isChecked() ? activeIconRes : R.drawable.q);
        // Both dial values are stored in 0..1000 as floats and default to the midpoint 500.
        float bassBoostValue = (float) PrefsStore.getObject(requireContext(), "eq_bassboost_value", 500f);
        float virtualValue = (float) PrefsStore.getObject(requireContext(), "3d_value", 500f);
        bassboostRotateView.minDegree = 50;
        bassboostRotateView.maxDegree = 310;
        virtualRotateView.minDegree = 50;
        virtualRotateView.maxDegree = 310;
        // Stored values are in 0..1000, mapped onto the dial's degree range
        bassboostRotateView.setDegree(bassboostRotateView.minDegree + bassBoostValue / 1000f * (bassboostRotateView.maxDegree - bassboostRotateView.minDegree));
        virtualRotateView.setDegree(virtualRotateView.minDegree + virtualValue / 1000f * (virtualRotateView.maxDegree - virtualRotateView.minDegree));
        bassboostArcImageView.setDegree(bassboostRotateView.minDegree + bassBoostValue / 1000f * (bassboostRotateView.maxDegree - bassboostRotateView.minDegree));
        virtualArcImageView.setDegree(virtualRotateView.minDegree + virtualValue / 1000f * (virtualRotateView.maxDegree - virtualRotateView.minDegree));
        // The equalizer and reverb arcs always show the full 310-degree sweep.
        eqArcImageView.setDegree(310);
        reverbArcImageView.setDegree(310);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            soundTrackSeekBar.setProgress((Integer) PrefsStore.getObject(requireContext(), "volume_track_progress", 50));
        }
        volumeSeekBar.setProgress((int) (currentVolume / maxVolume * 100));
        eqSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) ->
                updateEqEnabledFromSwitch(eqSwitchCompat,reverbPresetTextView, soundTrackSeekBar, band100, band500, band1k, band4k, band16k, volumeSeekBar, eqPresetTextView, bassboostRotateView, virtualRotateView, bassboostArcImageView, virtualArcImageView, bands,buttonView, isChecked));
        bassboostRotateView.setOnChangeListener((degrees, percent) -> {
            // The dial's 0..1 percent is scaled back to 0..1000, cut to short for the player,
            // mirrored on the arc, and saved as float to match the float read at restore.
            PlayerManager.getInstance().updateBassBoost((short) (percent * 1000));
            bassboostArcImageView.setDegree(degrees);
            PrefsStore.putObject(requireContext(), "eq_bassboost_value", percent * 1000);
        });
        virtualRotateView.setOnChangeListener((degrees, percent) -> {
            PlayerManager.getInstance().updateVirtualizer((short) (percent * 1000));
            virtualArcImageView.setDegree(degrees);
            PrefsStore.putObject(requireContext(), "3d_value", percent * 1000);
        });

        // Offsets are recomputed from the actual progress, which setProgress keeps within range.
        // The array is shared by all five listeners and saved as a whole on every change.
        for (int i = 0; i < 5; i++) {
            VerticalSeekBar bandBar = bands[i];
            eqValue[i] = bandBar.getProgress() - bandBar.getMax() / 2;
            int finalI = i;
            bandBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    eqValue[finalI] = progress - bands[finalI].getMax() / 2;
                    // The band index and the offset scaled by 100 go to the player; an offset of 3
                    // becomes 300.
                    PlayerManager.getInstance().updateBandLevel((short) finalI, (short) (eqValue[finalI] * 100));
                    PrefsStore.putObject(requireContext(), "eq_value", eqValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        soundTrackSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        reverbPresetTextView.setOnClickListener(v -> {
            showReverbPresetDialog(reverbPresetTextView, v);
        });

        eqPresetTextView.setOnClickListener(v -> {
            togglePresetPopup(eqPresetTextView, bands, v);
        });

    }

    private void showReverbPresetDialog(AppCompatTextView reverbPresetTextView, View v) {
        // The picked index is used both as the reverb preset number and as the position of the
        // name in this array.
        String[] presets = getResources().getStringArray(R.array.b);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        reverbDialog = builder.setCancelable(true).setTitle(R.string.p0).setItems(presets, (dialog, which) -> onReverbPresetSelected(presets, reverbPresetTextView, dialog, which)).create();
        reverbDialog.show();
    }

    private void onReverbPresetSelected(String[] presets, AppCompatTextView reverbPresetTextView, DialogInterface dialog, int which) {
        PlayerManager.getInstance().updateReverbPreset((short) which);
        // The click can arrive after the fragment has detached. In that case nothing is saved, but
        // the player and the label are still updated.
        if (getContext() != null) {
            PrefsStore.putObject(getContext(), "eq_presetreverb_name", presets[which]);
            PrefsStore.putObject(getContext(), "eq_presetreverb_value", which);
        }
        reverbPresetTextView.setText(presets[which]);
    }

    private void tintSeekBarLater(SeekBar seekBar) {
        // Posted so tinting runs after the pending layout pass, when the state drawable's current
        // child matches the enabled state set just before.
        seekBar.post(() -> tintSeekBar(seekBar));
    }

    private void tintSeekBar(SeekBar seekBar) {
        // Expects a StateListDrawable whose current child is a LayerDrawable. Layer 2 of the
        // progress drawable gets the accent with SRC_IN, which keeps its shape and replaces its
        // color; the balance bar's progress is left as is.
        if (!soundTrackTag.equals(seekBar.getTag())) {
            LayerDrawable layerDrawable = (LayerDrawable) ((StateListDrawable) seekBar.getProgressDrawable()).getCurrent();
            layerDrawable.getDrawable(2).setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        LayerDrawable thumbCurrent = (LayerDrawable) ((StateListDrawable) seekBar.getThumb()).getCurrent();
        // The thumb may lack the dot layer, in which case only the redraw happens.
        Drawable dot = thumbCurrent.findDrawableByLayerId(R.id.Y0);
        if (dot!=null){
            dot.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        seekBar.invalidate();
    }

    private void updateEqEnabledFromSwitch(SwitchCompat eqSwitchCompat,AppCompatTextView reverbPresetTextView, AppCompatSeekBar soundTrackSeekBar, VerticalSeekBar band100, VerticalSeekBar band500, VerticalSeekBar band1k, VerticalSeekBar band4k, VerticalSeekBar band16k, VerticalSeekBar volumeSeekBar, AppCompatTextView eqPresetTextView, RotateView bassboostRotateView, RotateView virtualRotateView, ArcProgressView bassboostArcImageView, ArcProgressView virtualArcImageView, VerticalSeekBar[] bands, CompoundButton buttonView, boolean isChecked) {

        // The new state is saved first, so the player call at the end can read it.
        PrefsStore.putObject(requireContext(), "is_eq_enable", isChecked);
        // The switch is already in this state, so setChecked does not fire the listener again.
        eqSwitchCompat.setChecked(isChecked);
        reverbPresetTextView.setEnabled(isChecked);
        soundTrackSeekBar.setEnabled(isChecked);
        band100.setEnabled(isChecked);
        band500.setEnabled(isChecked);
        band1k.setEnabled(isChecked);
        band4k.setEnabled(isChecked);
        band16k.setEnabled(isChecked);
        volumeSeekBar.setEnabled(isChecked);
        eqPresetTextView.setEnabled(isChecked);
        bassboostRotateView.setEnabled(isChecked);
        virtualRotateView.setEnabled(isChecked);
        bassboostArcImageView.setImageResource(isChecked ? activeIconRes : R.drawable.q);
        virtualArcImageView.setImageResource(isChecked ? activeIconRes : R.drawable.q);
        if (isChecked) {
            tintSeekBarLater(soundTrackSeekBar);
            for (VerticalSeekBar band : bands) {
                tintSeekBarLater(band);
            }
        }
        // The player gets the application context and the new state to re-apply or drop the saved
        // effects.
        PlayerManager.getInstance().restoreSettings(requireContext().getApplicationContext(), isChecked);

    }

    private void togglePresetPopup(AppCompatTextView eqPresetTextView, VerticalSeekBar[] bands, View v) {
        if (presetPopup != null && presetPopup.isShowing()) {
            presetPopup.dismiss();
        } else {
            // The content is measured before showing, while the popup width is taken from the
            // tapped label so the list lines up under it.
            View contentView = getLayoutInflater().inflate(R.layout.V, null, false);
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            RecyclerView recyclerView = contentView.findViewById(R.id.Y2);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            String[] presetNames = getResources().getStringArray(R.array.a);
            List<String> presets = new ArrayList<>(Arrays.asList(presetNames));
            // This array runs parallel to the names: each entry holds five
            // comma-and-space-separated band offsets, for example "3, 0, 0, 0, 3".
            List<String> eqValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.c)));
            // The adapter receives the current label text and the accent so it can mark the active
            // preset.
            StringListAdapter adapter = new StringListAdapter(presets, eqPresetTextView.getText().toString(), accentColor);
            recyclerView.setAdapter(adapter);
            presetPopup = new PopupWindow();
            presetPopup.setContentView(contentView);
            presetPopup.setWidth(v.getMeasuredWidth());
            presetPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Touches outside the popup dismiss it, alongside the toggle on the label.
            presetPopup.setOutsideTouchable(true);
            presetPopup.setAnimationStyle(android.R.style.Animation_Translucent);
            presetPopup.showAsDropDown(v, 0, 0);
            adapter.setListener((itemView, position) -> {
                onEqPresetSelected(adapter, eqValues, bands, eqPresetTextView, itemView, position);
            });
        }

    }

    private void onEqPresetSelected(StringListAdapter adapter, List<String> eqValues, VerticalSeekBar[] bands, AppCompatTextView eqPresetTextView, View view, int position) {
        String presetName = adapter.getItem(position);
        // The split is on exactly comma plus space. Each parsed offset moves its bar, which also
        // fires that bar's own listener, and is sent to the player here as well.
        String[] levels = eqValues.get(position).split(", ");
        int[] eqValue = new int[5];
        for (int i = 0; i < levels.length; i++) {
            int progress = Integer.parseInt(levels[i]);
            eqValue[i] = progress;
            bands[i].setProgress(bands[i].getMax() / 2 + progress);
            PlayerManager.getInstance().updateBandLevel((short) i, (short) (eqValue[i] * 100));
        }
        if (getContext() != null) {
            // The whole preset is saved only while the fragment is still attached; the label
            // update below happens either way.
            PrefsStore.putObject(getContext(), "eq_value", eqValue);
            PrefsStore.putObject(getContext(), "eq_name", presetName);
        }
        eqPresetTextView.setText(presetName);
        adapter.notifyDataSetChanged();
        // Closes the popup after the choice, so the next tap on the label builds a fresh one.
        presetPopup.dismiss();
    }
}
