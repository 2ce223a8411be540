/*
 * Takes a mini-game WebView from the caller and moves it into its own layout. After dismissing, it
 * reports which of two buttons was tapped through the result listener, and the dismiss listener
 * hears every dismissal. newInstance stores the WebView, the orientation and both listeners in
 * plain fields, so they exist only on the instance it creates.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.fenvaro.promotiongame.R;
import com.fenvaro.promotiongame.vo.Game;

/**
 * Asks before leaving a game, over the mini game list: the exit and keep-playing buttons report their
 * ids to the result listener and close the dialog.
 */
public class ExitDialog extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    private WebView miniGames;
    private int orientation;
    private OnDismissListener onDismiss;
    private OnResultListener<Integer> onResult;

    public static ExitDialog newInstance(WebView miniGames, int orientation, OnDismissListener onDismiss,
                                         OnResultListener<Integer> onResult) {
        ExitDialog dialog = new ExitDialog();
        dialog.miniGames = miniGames;
        dialog.orientation = orientation;
        dialog.onDismiss = onDismiss;
        dialog.onResult = onResult;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.promotion_game_dialog_exit, container, false);
        // A landscape game gets the list beside the buttons.
        root.setOrientation(orientation == Game.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (miniGames == null) {
            // Recreated without its game: nothing to ask.
            dismissAllowingStateLoss();
            return root;
        }
        // A view can have only one parent, so the WebView is first detached from wherever it was
        // shown; addView would throw otherwise.
        if (miniGames.getParent() instanceof ViewGroup) {
            ((ViewGroup) miniGames.getParent()).removeView(miniGames);
        }
        ((FrameLayout) root.findViewById(R.id.layout_mini_games)).addView(miniGames,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Both buttons share this listener. The result is the tapped view's id, btn_exit or
        // btn_keep_playing, and the dialog is dismissed before the listener hears it.
        View.OnClickListener choose = v -> {
            dismiss();
            onResult.onResult(v.getId());
        };
        root.findViewById(R.id.btn_exit).setOnClickListener(choose);
        root.findViewById(R.id.btn_keep_playing).setOnClickListener(choose);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null when no dismiss listener was given; the dismissal then goes unreported.
        if (onDismiss != null) {
            onDismiss.onDismiss();
        }
    }
}
