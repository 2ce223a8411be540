/*
 * Dialog form of the theme picker, using the same layout and ThemeColorAdapter, with a toolbar
 * whose navigation icon dismisses it. A tap stores the color resource in selectedColor, paints the
 * preview and loads the matching skin, passing this fragment as the loader listener. onSuccess
 * publishes the color and night-off on LiveDataBus, saves is_night as false and recolors the
 * dialog window's bars. show adds the fragment through its own committed transaction.
 */
package com.fenvaro.hdvideoplayer4.ui.theme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdvideoplayer4.R;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import bus.LiveDataBus;
import theme.ColorUtil;
import skin.support.SkinCompatManager;
import app.ui.PrefsStore;

@Deprecated
public class ThemeFragment extends DialogFragment implements SkinCompatManager.SkinLoaderListener {

    public static final String TAG = "com.fenvaro.hdvideoplayer4.ui.theme.b";

    /**
     * Stays 0 until a color is tapped; onSuccess publishes whatever it holds.
     */
    private int selectedColor;
    private AppCompatImageView previewView;

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment under the given tag with a plain commit and no back stack entry. The
        // add runs later rather than at return, and commit throws if the host has already saved
        // its state.
        manager.beginTransaction()
                .add(this, tag)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NORMAL, R.style.e);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog; the bars are colored only
        // when there is one.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int color = ColorUtil.getColor(requireContext(), R.color.e);
                window.setStatusBarColor(color);
                window.setNavigationBarColor(color);
            }
        }
        return inflater.inflate(R.layout.n, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.s3);
        RecyclerView listView = view.findViewById(R.id.a3);
        previewView = view.findViewById(R.id.N0);

        toolbar.setTitle(R.string.w0);
        toolbar.setNavigationIcon(R.drawable.w);
        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));
        previewView.setBackgroundColor(ColorUtil.getColor(requireActivity(), R.color.e));

        listView.setHasFixedSize(true);
        // Unlike onCreateView, this reads getDialog without a null check, so the fragment has to
        // be shown as a dialog.
        listView.setLayoutManager(new LinearLayoutManager(getDialog().getContext(), LinearLayoutManager.HORIZONTAL, false));

        ThemeColorAdapter adapter = new ThemeColorAdapter(getDialog().getContext());
        listView.setAdapter(adapter);
        adapter.setListener((v, position) -> onColorSelected(adapter, v, position));
    }

    private void onBackClicked(View view) {
        dismiss();
    }

    private void onColorSelected(ThemeColorAdapter adapter, View view, int position) {
        // Stored before loadSkin because onSuccess publishes it. It is a color resource id.
        selectedColor = adapter.getColorRes(position);
        previewView.setBackgroundResource(selectedColor);
        applyThemeColor(adapter.getColorName(position));
    }

    private void applyThemeColor(String colorName) {
        // "origin" loads an empty skin name with no strategy; other names are passed through as
        // built-in skins.
        if (TextUtils.equals(colorName, "origin")) {
            // The fragment itself receives the loader callbacks.
            SkinCompatManager.getInstance().loadSkin("", this, SkinCompatManager.SKIN_LOADER_STRATEGY_NONE);
        } else {
            SkinCompatManager.getInstance().loadSkin(colorName, this, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
        }
    }

    @Override
    public void onSuccess() {
        LiveDataBus.get().with("theme_change", Integer.class).setValue(selectedColor);
        LiveDataBus.get().with("is_night_mode", Boolean.class).setValue(false);

        // Uses the application context, so saving does not depend on the fragment's own context.
        PrefsStore.putObject(AbstractApplication.getApplication(), "is_night", false);

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Here the status bar takes f and the navigation bar takes e, both read through
                // the dialog's context.
                window.setStatusBarColor(ColorUtil.getColor(getDialog().getContext(), R.color.f));
                window.setNavigationBarColor(ColorUtil.getColor(getDialog().getContext(), R.color.e));
            }
        }
    }

    @Override
    public void onFailed(String errMsg) {

    }
}
