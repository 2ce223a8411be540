package promo.games.core.dialog;

import android.app.Activity;
import android.webkit.WebView;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.widget.dialog.ExitDialog;
import net.fenvaro.android.xmlparser.widget.dialog.OnResultListener;

import promo.games.core.util.GameUtils;

/** Dialogs of the game screens. */
public final class GameDialogs {

    private GameDialogs() {
    }

    /**
     * The dialog asked on leaving a game: the mini game list loads into the given WebView, shown above
     * the exit and keep-playing buttons.
     */
    public static ExitDialog createExitDialog(Activity activity, WebView miniGames, int orientation,
                                              ExitDialog.OnDismissListener onDismiss,
                                              OnResultListener<Integer> onResult) {
        miniGames.loadUrl(GameUtils.pageUrl(((AbstractApplication) AbstractApplication.getApplication()).isDebugMode()
                ? "https://mini-dev.example/h5dev/mini.html" : "https://play.example/h5game/mini/v1/index.html"));
        return ExitDialog.newInstance(miniGames, orientation, onDismiss, onResult);
    }
}
