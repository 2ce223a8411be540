package promo.games.core.bridge;

/** What a game page asks of the app through the JS bridge. */
public interface JsCallback {
    void playRewardedAd();

    void requestRewardedAd();

    void onGameLoaded();

    void onExitGame();
}
