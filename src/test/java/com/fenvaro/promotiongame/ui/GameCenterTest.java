/*
 * Runs the game center screens under Robolectric with the game server set to a local address
 * through the promotion.game.server property, and drives them the way their pages would, through
 * the JavaScript interface registered as "javaObject" and through the WebView client's URL
 * override. The first test checks the menu URL and title, that a navigation with no picked game
 * starts nothing, and that a picked game either starts GameActivity or, when the list was opened
 * with FROM_GAME_DETAILS, comes back as the result. Another test clears the property to check the
 * HTTPS default, and the last walks GameActivity through ad calls, its loading cover and the exit
 * dialog.
 */
package com.fenvaro.promotiongame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.fenvaro.promotiongame.R;
import com.fenvaro.promotiongame.vo.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import promo.games.core.bridge.JsBridge;

/** #11 job 4: the game center over a game server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    /**
     * Nothing has to listen on this address, because the assertions only compare the URLs the
     * WebViews were asked to load.
     */
    private static final String SERVER = "http://127.0.0.1:8089";
    /**
     * This is what a menu page hands to setGame. The id 7 and the title Stack are read back from
     * the Game parcel later on, and the JSON has no url, because the url is expected to come from
     * the navigated address.
     */
    private static final String GAME_JSON = "{\"id\":7,\"title\":\"Stack\",\"orientation\":1,\"iconUrl\":\"" + SERVER + "/i.png\"}";

    /**
     * Runs before each test, since every URL the screens load is checked to start with SERVER; the
     * HTTPS test removes the property again for itself.
     */
    @Before
    public void gameServerSetting() {
        System.setProperty("promotion.game.server", SERVER);
    }

    /**
     * Clears the property after each test so it does not carry over into other tests in the same
     * JVM; clearing one that is already absent does no harm.
     */
    @After
    public void clearSetting() {
        System.clearProperty("promotion.game.server");
    }

    private static ShadowWebView web(WebView view) {
        return shadowOf(view);
    }

    /**
     * The menu WebView is found as the first child of the layout_web_view frame rather than by its
     * own id.
     */
    private static WebView menu(GameListActivity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.layout_web_view)).getChildAt(0);
    }

    /** The menu page names the game the user picked, then navigates to it. */
    private static void pick(WebView menu, String url) {
        ((JsBridge) web(menu).getJavascriptInterface("javaObject")).setGame(GAME_JSON);
        // The boolean result is dropped here, because the callers check what was started or
        // returned instead.
        web(menu).getWebViewClient().shouldOverrideUrlLoading(menu, url);
    }

    @Test
    public void menuPageLoadsAndAChosenGameStartsOrIsReturned() {
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
        WebView menu = menu(list);
        assertEquals(SERVER + "/h5game/menu/v1/index.html", web(menu).getLastLoadedUrl());
        assertEquals(list.getString(R.string.promotion_game_online_game_center), list.getSupportActionBar().getTitle());

        // Navigating to the menu itself stays in the page; with no game named, a navigation is dropped.
        assertFalse(web(menu).getWebViewClient().shouldOverrideUrlLoading(menu, SERVER + "/h5game/menu/v1/index.html"));
        // A true result means the client takes the URL and the WebView does not load it;
        // getNextStartedActivity returning null confirms that nothing was opened in its place.
        assertTrue(web(menu).getWebViewClient().shouldOverrideUrlLoading(menu, SERVER + "/h5game/g1/index.html"));
        assertNull(shadowOf(list).getNextStartedActivity());

        // The game is stored through the bridge first and then g7 is navigated to, so the started
        // Game has id 7 and title Stack from the JSON and the g7 URL.
        pick(menu, SERVER + "/h5game/g7/index.html");
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        Game game = started.getParcelableExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME");
        assertEquals("Stack", game.getTitle());
        assertEquals(SERVER + "/h5game/g7/index.html", game.getUrl());

        // A second list activity with the FROM_GAME_DETAILS flag set: picking a game here has to
        // end this activity with RESULT_OK and return the Game, and it must not start
        // GameActivity.
        GameListActivity forResult = Robolectric.buildActivity(GameListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GameListActivity.class).putExtra("com.fenvaro.promotiongame.ui.GameListActivity.FROM_GAME_DETAILS", true))
                .setup().get();
        pick(menu(forResult), SERVER + "/h5game/g7/index.html");
        assertTrue(forResult.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
        Game returned = shadowOf(forResult).getResultIntent().getParcelableExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME");
        assertEquals(7, returned.getId());
    }

    /** #25 find 1: without the setting, the menu page with its bridge comes from the game server over HTTPS. */
    @Test
    public void menuPageComesOverHttps() {
        // This undoes @Before for this test only, so the activity falls back to its built-in HTTPS
        // server.
        System.clearProperty("promotion.game.server");
        WebView menu = menu(Robolectric.buildActivity(GameListActivity.class).setup().get());
        assertEquals("https://play.example/h5game/menu/v1/index.html", web(menu).getLastLoadedUrl());
        // The default menu URL has to stay inside the WebView, just as the local menu URL does in
        // the first test.
        assertFalse(web(menu).getWebViewClient().shouldOverrideUrlLoading(menu, web(menu).getLastLoadedUrl()));
    }

    @Test
    public void gameAnswersItsPageAndAsksBeforeLeaving() {
        Game game = new Game(7, Game.ORIENTATION_PORTRAIT);
        game.setUrl(SERVER + "/h5game/g7/index.html");
        // setup() takes the activity through create, start and resume, so the game URL is already
        // loaded when the next lines check it.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                        .putExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME", game)).setup();
        GameActivity activity = controller.get();
        WebView page = activity.findViewById(R.id.wv_game);
        assertEquals(game.getUrl(), web(page).getLastLoadedUrl());
        JsBridge bridge = (JsBridge) web(page).getJavascriptInterface("javaObject");

        // A rewarded ad asked for and played: none loads, so nothing plays and the page is not called back.
        bridge.requestRewardedAd();
        bridge.playRewardedAd();
        // Runs any callbacks the ad calls posted to the main looper before the URL is checked
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getUrl(), web(page).getLastLoadedUrl());

        // While the game loads, back leaves at once.
        View cover = activity.findViewById(R.id.layout_loading);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The game says it has loaded: no interstitial is ready, so the cover goes at once.
        bridge.onGameLoaded();
        assertEquals(View.GONE, cover.getVisibility());
        bridge.onExitGame();

        // Back now asks, over the mini game list from the server.
        activity.onBackPressed();
        // The exit dialog is added as a fragment transaction, and findFragmentByTag sees it only
        // after the looper has run that transaction.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exit");
        WebView mini = (WebView) ((FrameLayout) exit.getView().findViewById(R.id.layout_mini_games)).getChildAt(0);
        assertEquals(SERVER + "/h5game/mini/v1/index.html", web(mini).getLastLoadedUrl());
        exit.getView().findViewById(R.id.btn_keep_playing).performClick();
        // Lets the dismissal commit, so the "Exit" tag is gone and the activity keeps running.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Exit"));

        // A second back press builds a new "Exit" dialog, so the fragment is looked up again
        // instead of reusing the one that was dismissed.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exit");
        exit.getView().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
