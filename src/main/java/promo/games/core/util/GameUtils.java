/*
 * Static helpers the game screens share: starting the game activity, pointing page addresses at a
 * configured server, and setting up, full-screening and tearing down WebViews.
 */
package promo.games.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvaro.promotiongame.ui.GameActivity;
import com.fenvaro.promotiongame.vo.Game;

/** Helpers of the game screens. */
public final class GameUtils {

    private GameUtils() {
    }

    public static void startGame(Activity activity, Game game) {
        // The game rides under this fixed key string, so whoever reads the intent needs the same
        // key to get it back.
        activity.startActivity(new Intent(activity, GameActivity.class)
                .putExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME", game));
    }

    /**
     * A game page's address on the game server: the setting promotion.game.server (e.g.
     * "http://127.0.0.1:8080") replaces the scheme and host of the written address; unset, the written
     * address stays.
     */
    public static String pageUrl(String url) {
        String server = System.getProperty("promotion.game.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return server.replaceAll("/+$", "") + Uri.parse(url).getEncodedPath();
    }

    public static void initWebSettings(WebSettings settings) {
        // Scripts and DOM storage let game pages run and keep state; wide viewport with overview
        // mode fits the page to the view's width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /** Hides the status and navigation bars until the user swipes them in. */
    public static void setFullScreen(Window window) {
        // The same flags ScreenHelper.setFullscreen uses when showBars is false.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Detached from its parent first so destroy() acts on a WebView outside the view tree; a
        // blank page and cleared history come before it.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webView.destroy();
    }
}
