/*
 * Shows the theme colour names as a list dialog. A tap stores the primary and dark colour resource
 * ids in preferences, loads the matching skin, publishes the primary id on the "theme_change" bus
 * channel and then calls the optional listener. COLORS and SKINS are both indexed by the tapped
 * position, so each needs at least as many entries as the names array resource, in the same order.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.PrefsStore;
import bus.LiveDataBus;
import power.hd.videoplayer.R;
import skin.support.SkinCompatManager;

/**
 * Picks the theme colour: stores it, loads its skin and tells the screens. Position 0 is the default
 * colour, any other answer is the chosen colour's resource id.
 */
public class ColorController extends DialogFragment {
    public static final String TAG = "ColorController";

    /**
     * Entry 0 holds 0 as a placeholder: the default choice stores colorPrimary instead, and the
     * listener receives 0 for it.
     */
    private static final int[] COLORS = {0, R.color.bluePrimary, R.color.greenPrimary, R.color.purplePrimary,
            R.color.orangePrimary, R.color.pinkPrimary, R.color.redPrimary};
    private static final String[] SKINS = {"", "skin_blue.skin", "skin_green.skin", "skin_purple.skin",
            "skin_orange.skin", "skin_pink.skin", "skin_red.skin"};

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private OnColorSelectedListener listener;

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.theme_color)
                .setItems(R.array.theme_color_names, (dialog, which) -> {
                    int primary = which == 0 ? R.color.colorPrimary : COLORS[which];
                    PrefsStore.putObject(requireContext(), "theme_color_primary", primary);
                    // Only position 0 gets a separate dark colour. Any other position stores the
                    // same id under both keys, e.g. position 2 stores greenPrimary for both.
                    PrefsStore.putObject(requireContext(), "theme_color_primary_dark", which == 0 ? R.color.colorPrimaryDark : primary);
                    // Position 0 uses the no-loader strategy. Every other position loads its named
                    // skin file through the assets strategy.
                    SkinCompatManager.getInstance().loadSkin(SKINS[which], null, which == 0
                            ? SkinCompatManager.SKIN_LOADER_STRATEGY_NONE : SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS);
                    LiveDataBus.get().with("theme_change", Integer.class).setValue(primary);
                    if (listener != null) {
                        // Passes the COLORS entry rather than primary, so the default choice
                        // reports 0 while the others report their colour id.
                        listener.onColorSelected(COLORS[which]);
                    }
                })
                .create();
    }
}
