/*
 * Shows the online game centre page in a WebView built in code, with a toolbar, a banner and a
 * spinner until the first page finishes loading. When the page navigates away from the menu
 * address, the game the page passed to the JsBridge is either returned to GameActivity as an
 * activity result (when opened from a game with the FROM_GAME_DETAILS extra) or started directly.
 * A page ad is preloaded in onCreate and shown in onDestroy, and onResume sets up edge-to-edge
 * system bars per API level.
 */
package com.fenvaro.promotiongame.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.fenvaro.promotiongame.vo.Game;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import net.fenvaro.android.xmlparser.ads.AdsHelper;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.loading.LoadingDrawable;
import net.fenvaro.android.xmlparser.loading.LoadingRenderer;

import promo.games.core.Ids;
import promo.games.core.Layouts;
import promo.games.core.Strings;
import promo.games.core.bridge.JsBridge;
import promo.games.core.util.GameUtils;

public class GameListActivity extends AppCompatActivity {
    private LoadingDrawable loadingDrawable;
    private FrameLayout adLayout;
    private WebView webView;
    private AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.promotion_game_activity_game_list);
        // True only when GameActivity opened this list for a result; it decides whether a pick is
        // returned or launched.
        boolean fromGameDetails = getIntent().getBooleanExtra("com.fenvaro.promotiongame.ui.GameListActivity.FROM_GAME_DETAILS", false);
        webView = new WebView(GameListActivity.this);
        adLayout = findViewById(Ids.layout_ad);
        Toolbar toolbar = findViewById(Ids.toolbar);
        FrameLayout webLayout = findViewById(Ids.layout_web_view);
        AppCompatImageView loadingView = findViewById(Ids.iv_loading);
        // The web view stays invisible until onPageFinished so a half-drawn page is not shown
        // behind the spinner.
        webView.setVisibility(View.INVISIBLE);
        webLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (loadingDrawable == null) {
            LoadingRenderer renderer = new LoadingRenderer(GameListActivity.this);
            loadingDrawable = new LoadingDrawable(renderer);
        }
        loadingView.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        bannerAd = AdsHelper.getInstance().loadBanner(this, adLayout, consentInformation.getConsentStatus());
        // Preloaded here so the GAME_PAGE ad can be shown when this screen is destroyed.
        AdsHelper.getInstance().preloadPageAd(this, consentInformation.getConsentStatus(), AdsHelper.GAME_PAGE, true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Strings.promotion_game_online_game_center);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        JsBridge jsBridge = new JsBridge();
        Map<String, String> eventParams = new HashMap<>();
        WebSettings gameSetting = webView.getSettings();
        gameSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        gameSetting.setDomStorageEnabled(true);
        gameSetting.setDatabaseEnabled(true);
        gameSetting.setJavaScriptEnabled(true);
        gameSetting.setUseWideViewPort(true);
        gameSetting.setLoadWithOverviewMode(true);
        gameSetting.setDefaultTextEncodingName("utf-8");
        gameSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(jsBridge, "javaObject");
        // The debug flag selects the development or production menu page; the same choice is
        // repeated in the navigation check so both compare the same address.
        webView.loadUrl(GameUtils.pageUrl(((AbstractApplication)AbstractApplication.getApplication()).isDebugMode() ?
                "https://static-dev.example/h5dev/index.html" : "https://play.example/h5game/menu/v1/index.html"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url))
                    return true;
                else {
                    // Any navigation other than the menu page itself is taken as a game pick; an
                    // empty URL is blocked and the menu page loads normally.
                    if (!TextUtils.equals(GameUtils.pageUrl(((AbstractApplication)AbstractApplication.getApplication()).isDebugMode() ?
                            "https://static-dev.example/h5dev/index.html" : "https://play.example/h5game/menu/v1/index.html"), url)) {
                        Game game = jsBridge.getGame();
                        // If the page navigates without first passing a game to the bridge, the
                        // navigation is swallowed and nothing starts.
                        if (game == null)
                            return true;
                        else {
                            // The clicked URL becomes the game's URL, so GameActivity loads
                            // exactly the address the page navigated to.
                            game.setUrl(url);
                            // The result carries the game under the extra key GameActivity reads
                            // in onActivityResult, then this list closes.
                            if (fromGameDetails) {
                                eventParams.put("main_list", game.getTitle());
                                Intent intent = new Intent();
                                intent.putExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME", game);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                eventParams.put("main_list", game.getTitle());
                                GameUtils.startGame(GameListActivity.this, game);
                            }
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page load, not only the first, so the spinner stays
                // hidden and the view stays visible afterwards.
                loadingView.setVisibility(View.GONE);
                // webView is set to null in onDestroy, so a late callback does nothing.
                if (webView != null)
                    webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Lays content out behind the status bar on every API level; the later calls add flags by
        // OR-ing with the current visibility so earlier flags are kept.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // From Marshmallow on, the bars become transparent with dark icons; on Lollipop 21 to
            // 22, which lacks light bar icons, they are tinted translucent black, alpha 33 of 255.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    window.setNavigationBarColor(Color.TRANSPARENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // On Pie and later content may extend into a short-edge display cutout.
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        getWindow().setAttributes(lp);
                    }
                }
            } else {
                window.setStatusBarColor(Color.argb(33, 0, 0, 0));
                window.setNavigationBarColor(Color.argb(33, 0, 0, 0));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no bar colour setters, so translucent status and navigation flags are
            // used instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDrawable != null)
            loadingDrawable.stop();
        if (bannerAd != null)
            bannerAd.destroy();
        if (adLayout != null)
            adLayout.removeAllViews();
        if (webView != null) {
            // The page is blanked and its history cleared before destroy, and the field is nulled
            // so pending WebView callbacks see it as gone.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        // Shows the page ad preloaded in onCreate as the game centre closes.
        AdsHelper.getInstance().showPageAd(this, AdsHelper.GAME_PAGE, true);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The override configuration is not applied on API 21 to 25
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key, which closes the list without
            // setting a result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
