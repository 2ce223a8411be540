/*
 * Checks that the home, search, player-controls and game screens each put an AdMob AdView in their
 * ad container and keep going when no ad arrives. The SIM country is set to cn before each test
 * and cleared after it. Before each test, reflection replaces the AppOpenAdManager singleton with
 * one built for this test's application. A 50 ms idle of the main looper lets each ad load end;
 * after it the app screens have emptied their container and the game screens have hidden theirs.
 */
package com.fenvaro.hdvideoplayer4.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.appopen.AppOpenAdManager;
import app.player.PlayerControlsView;
import com.fenvaro.hdvideoplayer4.search.SearchActivity;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;
import com.fenvaro.promotiongame.R;
import com.fenvaro.promotiongame.ui.GameActivity;
import com.fenvaro.promotiongame.ui.GameListActivity;
import com.fenvaro.promotiongame.vo.Game;
import com.google.android.gms.ads.AdView;
import common.SingletonHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * #11 job 1, #18: for a user without VIP the screens ask AdMob, the app's ad network, for their ads and
 * carry on when none loads. The SIM is from the mainland, where ads need no consent.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsForNonVipTest {

    /** The ad manager is one per process: it is made again for this test's application. */
    @Before
    public void freshAdManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
        // Both the holder field and the instance inside it are private, so reflection sets the new
        // manager straight into the holder that getInstance reads.
        Field holderField = AppOpenAdManager.class.getDeclaredField("instanceHolder");
        holderField.setAccessible(true);
        SingletonHolder<?, ?> holder = (SingletonHolder<?, ?>) holderField.get(null);
        Constructor<AppOpenAdManager> make = AppOpenAdManager.class.getDeclaredConstructor(Application.class);
        make.setAccessible(true);
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(holder, make.newInstance(app));
    }

    /** The manager stays for later tests: with no SIM it asks for no ads there. */
    @After
    public void noSim() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** AdMob's banner stands in the container while it loads; when AdMob has none, it goes again. */
    private static void bannerAskedAndGone(ViewGroup container) {
        // The AdView must already be there before any idle, so this is called straight after the
        // screen is created.
        assertTrue(container.getChildAt(0) instanceof AdView);
        idle(50);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void homeSearchAndThePlayerControlsAskAdMobAndCarryOn() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpenAdManager ads = AppOpenAdManager.getInstance(app);
        // Only create runs here, so the ad requests can be checked before the rest of the
        // lifecycle.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName())).create();
        // The home screen asks for a banner and an interstitial for later.
        assertTrue(ads.hasFullScreenLoadingAd());
        bannerAskedAndGone(home.get().findViewById(power.hd.videoplayer.R.id.fl_ad_container));
        // After the banner's 50 ms idle, the full-screen load has ended too, with nothing loaded.
        assertFalse(ads.hasFullScreenLoadingAd());
        // The rest of the lifecycle must run through without the screen finishing.
        assertFalse(home.start().postCreate(null).resume().visible().get().isFinishing());

        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class)).create();
        bannerAskedAndGone(search.get().findViewById(com.fenvaro.hdvideoplayer4.R.id.o));
        assertFalse(search.start().postCreate(null).resume().visible().get().isFinishing());

        // The player's cover manager attaches its controls.
        PlayerControlsView controls = new PlayerControlsView(home.get());
        // Adding the controls as a cover is what makes them ask for their banner.
        new cover.CoverManagerImpl().addCover("controller_cover", controls);
        bannerAskedAndGone((ViewGroup) controls.findViewById(com.fenvaro.hdvideoplayer4.R.id.ad_container));
    }

    @Test
    public void gameScreensAskForBannersAndGoOnWithoutAds() {
        Application app = RuntimeEnvironment.getApplication();
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
        FrameLayout listAd = list.findViewById(R.id.layout_ad);
        assertTrue(listAd.getChildAt(0) instanceof AdView);
        idle(50);
        // The game list hides its container as GONE instead of emptying it as the app screens do.
        assertEquals(View.GONE, listAd.getVisibility());

        Game game = new Game(7, Game.ORIENTATION_PORTRAIT);
        game.setUrl("http://127.0.0.1/h5game/g7/index.html");
        GameActivity play = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)
                .putExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME", game)).setup().get();
        FrameLayout gameAd = play.findViewById(R.id.layout_ad);
        assertTrue(gameAd.getChildAt(0) instanceof AdView);
        idle(50);
        assertEquals(View.GONE, gameAd.getVisibility());
    }
}
