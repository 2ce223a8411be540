/*
 * Runs one promoted web game in a WebView behind a loading overlay, bridging the page's JavaScript
 * calls to ads. The game comes from an intent extra or is later replaced by a pick from the game
 * list (result code 10) or from the exit dialog's hidden web view, and each of these paths goes
 * through loadGame. The page drives the flow through a JsBridge whose callback requests and shows
 * rewarded ads and reports when the game has loaded. The flags exiting and rewarded carry state
 * between back presses, the rewarded ad callbacks and the bridge.
 */
package com.fenvaro.promotiongame.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.fenvaro.promotiongame.vo.Game;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.fenvaro.android.xmlparser.ads.AdsHelper;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.loading.LoadingDrawable;
import net.fenvaro.android.xmlparser.loading.LoadingRenderer;
import net.fenvaro.android.xmlparser.widget.dialog.ExitDialog;
import net.fenvaro.android.xmlparser.widget.dialog.OnResultListener;

import promo.games.core.Ids;
import promo.games.core.Layouts;
import promo.games.core.bridge.JsBridge;
import promo.games.core.bridge.JsCallback;
import promo.games.core.dialog.GameDialogs;
import promo.games.core.util.GameUtils;

public class GameActivity extends AppCompatActivity {
    /**
     * Current game; replaced whenever another game is chosen from the list or the exit dialog, so
     * later reloads and analytics use the new one.
     */
    private Game game;
    private AppCompatImageView iconView;
    private AppCompatImageView loadingView;
    private FrameLayout adLayout;
    private ConstraintLayout loadingLayout;
    private WebView gameWebView;
    /**
     * Off-screen WebView created on the application context and handed to the exit dialog, which
     * shows the mini game list in it.
     */
    private WebView hiddenWebView;
    private LoadingDrawable loadingDrawable;
    private AdView bannerAd;
    RewardedAd rewardedAd;
    private ExitDialog exitDialog;
    private JsBridge jsBridge;
    /**
     * Set when back is pressed while the loading overlay is still shown, so a late onGameLoaded
     * does not show an interstitial for a screen that is closing.
     */
    private boolean exiting;
    /**
     * True between onUserEarnedReward and onRewardedAdClosed; reported to the page and then reset.
     */
    private boolean rewarded;
    private ConsentInformation consentInfo;
    private Map<String, String> eventParams;
    private Map<String, String> topGameParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.promotion_game_activity_game_loading);
        game = getIntent().getParcelableExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME");
        // Without a game extra there is nothing to play, so the activity finishes and none of the
        // fields below are set.
        if (game == null)
            finish();
        else {
            eventParams = new HashMap<>();
            topGameParams = new HashMap<>();
            // Locks orientation to the game's declared mode: landscape only when it equals
            // ORIENTATION_LANDSCAPE, portrait for any other value.
            setRequestedOrientation(game.getOrientation() == Game.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            iconView = findViewById(Ids.iv_icon);
            loadingView = findViewById(Ids.iv_loading);
            adLayout = findViewById(Ids.layout_ad);
            loadingLayout = findViewById(Ids.layout_loading);
            gameWebView = findViewById(Ids.wv_game);
            consentInfo = ConsentInformation.getInstance(getApplicationContext());
            bannerAd = AdsHelper.getInstance().loadGameBanner(this, adLayout, consentInfo.getConsentStatus());
            showLoading();
            jsBridge = new JsBridge();
            jsBridge.setCallback(jsCallback);
            WebSettings gameSetting = gameWebView.getSettings();
            // The game page is served from cache when present and only fetched over the network
            // otherwise, unlike the hidden view, which uses the default cache mode.
            gameSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            GameUtils.initWebSettings(gameSetting);
            gameWebView.loadUrl(game.getUrl());
            // The page reaches the bridge under the name javaObject; the same bridge object is
            // shared with the hidden web view, so both pages feed one callback.
            gameWebView.addJavascriptInterface(jsBridge, "javaObject");
            gameWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (TextUtils.isEmpty(url))
                        return true;
                    else {
                        // Any navigation away from the current game's exact URL opens the game
                        // list for a result instead of loading in place; a matching URL loads
                        // normally and an empty one is blocked.
                        if (!TextUtils.equals(game.getUrl(), url)) {
                            Intent intent = new Intent(GameActivity.this, GameListActivity.class);
                            intent.putExtra("com.fenvaro.promotiongame.ui.GameListActivity.FROM_GAME_DETAILS", true);
                            startActivityForResult(intent, 10);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            });
            gameWebView.setWebChromeClient(new WebChromeClient());
            hiddenWebView = new WebView(getApplicationContext());
            WebSettings hiddenSetting = hiddenWebView.getSettings();
            hiddenSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            GameUtils.initWebSettings(hiddenSetting);
            hiddenWebView.addJavascriptInterface(jsBridge, "javaObject");
            hiddenWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (TextUtils.isEmpty(url))
                        return true;
                    else {
                        // A navigation that leaves the debug or release mini list page means the
                        // user picked a game there; the game details are read from the bridge,
                        // which the page is expected to have filled first.
                        if (!TextUtils.equals(GameUtils.pageUrl(((AbstractApplication)AbstractApplication.getApplication()).isDebugMode() ? "https://mini-dev.example/h5dev/mini.html" : "https://play.example/h5game/mini/v1/index.html"), url)) {
                            Game game = jsBridge.getGame();
                            // If the page never passed a game to the bridge the navigation is
                            // swallowed and the current game keeps running.
                            if (game == null)
                                return true;
                            else {
                                game.setUrl(url);
                                GameActivity.this.game = game;
                                if (exitDialog != null && !isFinishing())
                                    exitDialog.dismiss();
                                // The hidden view may be attached to the dialog's layout; removing
                                // it from its parent lets the dialog be shown again later, and
                                // full screen is restored after the dialog's window changes.
                                ViewGroup viewGroup = (ViewGroup) hiddenWebView.getParent();
                                if (viewGroup != null) {
                                    viewGroup.removeAllViews();
                                    GameUtils.setFullScreen(getWindow());
                                }
                                loadGame();
                                // The exit_list key holds the newly picked title and is
                                // overwritten on each pick before the top_games event is sent.
                                topGameParams.put("exit_list", game.getTitle());
                                MobclickAgent.onEvent(GameActivity.this, "top_games", topGameParams);
                                return true;
                            }
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code 10 used when the game list was started; a cancelled pick or a
        // missing game extra leaves the current game untouched.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            if (data == null)
                return;
            Game game = data.getParcelableExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME");
            if (game == null)
                return;
            this.game = game;
            loadGame();
        }
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible (not GONE) back leaves at once with the default behaviour;
        // the exit dialog is only offered once the game is showing.
        if (loadingLayout.getVisibility() != View.GONE) {
            super.onBackPressed();
            exiting = true;
            return;
        }
        exitDialog = GameDialogs.createExitDialog(this, hiddenWebView, game.getOrientation()
                , new ExitDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Detaching the shared hidden web view on dismiss keeps it free to be
                        // attached to the next exit dialog.
                        ViewGroup viewGroup = (ViewGroup) hiddenWebView.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeAllViews();
                            GameUtils.setFullScreen(getWindow());
                        }
                    }
                }, new OnResultListener<Integer>() {
                    @Override
                    public void onResult(Integer buttonId) {
                        // Exit closes the game and tells AdsHelper the session ended; keep playing
                        // only re-applies full screen, and any other button does nothing here.
                        if (buttonId == Ids.btn_exit) {
                            finish();
                            AdsHelper.getInstance().onGameFinished();
                        } else if (buttonId == Ids.btn_keep_playing)
                            GameUtils.setFullScreen(getWindow());
                    }
                });
        exitDialog.show(getSupportFragmentManager(), "Exit");
        // The game_exit event is sent when the dialog opens, not when the user confirms, and only
        // for a game with a non-empty title.
        if (game != null && !TextUtils.isEmpty(game.getTitle())) {
            eventParams.put("game_title", game.getTitle());
            MobclickAgent.onEvent(this, "game_exit", eventParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // consentInfo is null when onCreate finished early for a missing game, so the banner then
        // loads with a null consent status.
        ConsentStatus status = consentInfo != null ? consentInfo.getConsentStatus() : null;
        bannerAd = AdsHelper.getInstance().loadGameBanner(this, adLayout, status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen is re-applied on every resume because dialogs, other activities and ads can
        // bring the system bars back.
        GameUtils.setFullScreen(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null)
            bannerAd.destroy();
        if (adLayout != null)
            adLayout.removeAllViews();
        if (loadingDrawable != null)
            loadingDrawable.stop();
        // Both web views are torn down here, including the hidden one that was created outside the
        // layout.
        GameUtils.destroyWebView(gameWebView);
        GameUtils.destroyWebView(hiddenWebView);
    }

    /**
     * Shows the overlay, restarts the spinner and loads the game icon; called on create and before
     * every game switch.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The loading drawable is built once and reused on later calls, so repeated switches only
        // restart it.
        if (loadingDrawable == null) {
            LoadingRenderer renderer = new LoadingRenderer(this);
            loadingDrawable = new LoadingDrawable(renderer);
        }
        loadingView.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
        Glide.with(this)
                .load(game.getIconUrl())
                .apply(new RequestOptions().placeholder(new ColorDrawable(Color.parseColor("#D3D3D3"))).centerCrop())
                .signature(new ObjectKey(game.getTitle() + "_" + game.getId()))
                .into(iconView);
    }

    /**
     * Shared path for switching games: orientation is re-applied before loading because the new
     * game may use the other mode, and the overlay stays until the page reports it has loaded.
     */
    private void loadGame() {
        setRequestedOrientation(game.getOrientation() == Game.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showLoading();
        gameWebView.loadUrl(game.getUrl());
    }

    final void runJavascript(String javascript) {
        // From KitKat on the script runs through evaluateJavascript and its result is ignored;
        // older versions load the string as a javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            gameWebView.evaluateJavascript(javascript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        else
            gameWebView.loadUrl(javascript);
    }

    private RewardedAdCallback rewardCallback = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            rewarded = true;
        }

        @Override
        public void onRewardedAdClosed() {
            super.onRewardedAdClosed();
            // The page learns whether the reward was earned, e.g. closing the ad before the reward
            // sends VideoAdsFinish(false); the flag is then cleared for the next ad.
            runJavascript("javascript:AdUtil.VideoAdsFinish(" + rewarded + ")");
            rewarded = false;
        }
    };

    /**
     * Bridge methods are called from the WebView's JavaScript thread, so each one hops to the UI
     * thread before touching ads or views.
     */
    private JsCallback jsCallback = new JsCallback() {
        @Override
        public void playRewardedAd() {
            runOnUiThread(() -> {
                // Showing only happens for an ad that has finished loading; a request made while
                // nothing is loaded is dropped.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show(GameActivity.this
                            , rewardCallback);
                }
            });
        }

        @Override
        public void requestRewardedAd() {
            runOnUiThread(() -> {
                // A loaded ad is kept rather than replaced; otherwise a new load starts, and
                // inside the lambda this refers to the JsCallback, which the load listener
                // receives.
                if (rewardedAd != null && rewardedAd.isLoaded())
                    return;
                rewardedAd = AdsHelper.getInstance().loadRewardedAd(getApplicationContext()
                        , consentInfo.getConsentStatus()
                        , new RewardedLoadListener(this));
            });
        }

        @Override
        public void onGameLoaded() {
            runOnUiThread(() -> {
                if (exiting)
                    return;
                // If AdsHelper shows an interstitial, the overlay is hidden once that ad finishes;
                // if it shows none, the overlay is hidden right away.
                boolean shouldShow = AdsHelper.getInstance().showInterstitial(() -> {
                    hideLoading();
                });
                if (!shouldShow)
                    hideLoading();
            });
        }

        @Override
        public void onExitGame() {
            runOnUiThread(() -> {
               AdsHelper.getInstance().onGameFinished();
            });
        }
    };

    /**
     * Null checks keep this usable even when the views or drawable were never set up.
     */
    private void hideLoading() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);
        if (loadingDrawable != null)
            loadingDrawable.stop();
    }
}
