package com.fenvaro.hdvideoplayer4.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import ads.appopen.AppOpenAdManager;
import callback.AdLoadCallback;
import callback.AdOutcomeCallback;
import callback.AdRequestCallback;
import callback.AdShowCallback;
import callback.AdStateCallback;
import callback.AdsConfigProvider;
import com.fenvaro.hdvideoplayer4.TestScreens;
import com.fenvaro.hdvideoplayer4.app.VideoApplication;
import com.fenvaro.hdvideoplayer4.search.SearchActivity;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;
import com.fenvaro.promotiongame.R;
import com.fenvaro.promotiongame.ui.GameActivity;
import com.fenvaro.promotiongame.ui.GameListActivity;
import com.fenvaro.promotiongame.vo.Game;
import com.google.android.gms.ads.AdView;
import common.SingletonHolder;
import entry.AdSourceEntry;
import source.AppOpenAdSource;
import source.BannerAdSource;
import source.InterstitialAdSource;
import store.StoreRegionProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * #11 job 1: for a user without VIP the screens ask for their ads and carry on when none loads. The app
 * runs in the mainland store (no consent needed) with one ad network that records what it is asked and
 * never fills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdsForNonVipTest.AdsApp.class)
public class AdsForNonVipTest {
    static final List<String> asked = new ArrayList<>();

    public static class AdsApp extends VideoApplication implements AdsConfigProvider, StoreRegionProvider {
        @Override
        public int displayTimes() {
            return 4;
        }

        @Override
        public Iterable<AdSourceEntry> adsSources() {
            return Collections.singletonList(new NoFillNetwork());
        }

        @Override
        public Collection<Class<?>> excludeAppOpenAdsActivities() {
            return Collections.emptyList();
        }

        @Override
        public int region() {
            return 1;
        }
    }

    static class NoFillNetwork implements AdSourceEntry, BannerAdSource, InterstitialAdSource, AppOpenAdSource {
        public int sourceId() { return 1; }
        public Collection<Class<?>> activityClasses() { return Collections.emptyList(); }
        public Object sourceAt(int index) { return this; }
        public void reset() { }
        public void preload(Application application) { }

        public void load(Context c, int adType, int sourceId, ViewGroup v, String s, int a, int w, int h, AdShowCallback cb) {
            asked.add("banner");
            cb.onError("no fill");
        }
        public void show(int adScenario, ViewGroup view) { }

        public boolean isReady(int adScenario) { return false; }
        public boolean isLoading(int adScenario) { return false; }
        public boolean show(Activity a, int adType, String scenario, AdStateCallback cb) { return false; }
        public void load(Context c, int adType, int sourceId, AdLoadCallback<Unit> cb) {
            asked.add("interstitial");
            cb.onError("no fill");
        }

        public boolean isReady(Context context, int adType) {
            asked.add("app-open");
            return false;
        }
        public boolean isLoaded(int adType) { return false; }
        public boolean hasCachedAd(int adType) { return false; }
        public void show(Activity a, int adType, ViewGroup v, AdOutcomeCallback cb) { }
        public void load(Context c, int adType, int sourceId, AdRequestCallback cb) { cb.onError("no fill"); }
    }

    /** The ad manager is one per process: it is made again for this test's application. */
    @Before
    public void freshAdManager() throws Exception {
        asked.clear();
        Field holderField = AppOpenAdManager.class.getDeclaredField("instanceHolder");
        holderField.setAccessible(true);
        SingletonHolder<?, ?> holder = (SingletonHolder<?, ?>) holderField.get(null);
        Constructor<AppOpenAdManager> make = AppOpenAdManager.class.getDeclaredConstructor(Application.class);
        make.setAccessible(true);
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(holder, make.newInstance(RuntimeEnvironment.getApplication()));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void homeSearchAndThePlayerControlsAskForTheirAdsAndCarryOn() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = TestScreens.startHome(app);
        assertTrue(asked.containsAll(List.of("banner", "interstitial")));
        FrameLayout adContainer = home.findViewById(power.hd.videoplayer.R.id.fl_ad_container);
        assertEquals(0, adContainer.getChildCount());

        // The app comes back to the foreground: an app-open ad is asked for over the home screen.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle(200);
        assertTrue(asked.contains("app-open"));
        assertFalse(home.isFinishing());

        asked.clear();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class))
                .setup().get();
        assertEquals(List.of("banner"), asked);
        assertFalse(search.isFinishing());

        asked.clear();
        // The player's cover manager attaches its controls.
        new cover.CoverManagerImpl().addCover("controller_cover", new app.player.PlayerControlsView(home));
        assertEquals(List.of("banner"), asked);
    }

    @Test
    public void gameScreensAskForBannersAndGoOnWithoutAds() {
        Application app = RuntimeEnvironment.getApplication();
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
        FrameLayout listAd = list.findViewById(R.id.layout_ad);
        assertTrue(listAd.getChildAt(0) instanceof AdView);
        idle(50);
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
