package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import power.hd.videoplayer.R;

/**
 * Picks the theme colour: position 0 is the default colour, any other answer is the chosen colour's
 * resource id.
 */
public class ColorController extends DialogFragment {
    public static final String TAG = "ColorController";

    private static final int[] COLORS = {0, R.color.bluePrimary, R.color.greenPrimary, R.color.purplePrimary,
            R.color.orangePrimary, R.color.pinkPrimary, R.color.redPrimary};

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
                    if (listener != null) {
                        listener.onColorSelected(COLORS[which]);
                    }
                })
                .create();
    }
}
