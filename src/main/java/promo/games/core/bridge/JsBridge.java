package promo.games.core.bridge;

import android.webkit.JavascriptInterface;

import com.fenvaro.promotiongame.vo.Game;
import com.google.gson.Gson;

/**
 * The object the game pages reach as "javaObject": a menu page names the game the user picked (its JSON)
 * before it navigates to it, and a game page reports its state and asks for rewarded ads.
 */
public class JsBridge {
    private volatile Game game;
    private volatile JsCallback callback;

    public Game getGame() {
        return game;
    }

    public void setCallback(JsCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void setGame(String json) {
        game = new Gson().fromJson(json, Game.class);
    }

    @JavascriptInterface
    public void playRewardedAd() {
        JsCallback c = callback;
        if (c != null) {
            c.playRewardedAd();
        }
    }

    @JavascriptInterface
    public void requestRewardedAd() {
        JsCallback c = callback;
        if (c != null) {
            c.requestRewardedAd();
        }
    }

    @JavascriptInterface
    public void onGameLoaded() {
        JsCallback c = callback;
        if (c != null) {
            c.onGameLoaded();
        }
    }

    @JavascriptInterface
    public void onExitGame() {
        JsCallback c = callback;
        if (c != null) {
            c.onExitGame();
        }
    }
}
