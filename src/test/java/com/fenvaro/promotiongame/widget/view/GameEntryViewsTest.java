/*
 * Builds each game entry view on a plain Robolectric activity and checks that its entry points
 * start GameListActivity, and that the native card can also start GameActivity for its randomly
 * picked game. The "fenvaro_game_visible" value on LiveDataBus decides whether the views show, and
 * only the value present when a view is built counts. Each test sets that value before it builds
 * any views, and @After puts it back to true because LiveDataBus.get() is shared by every test.
 */
package com.fenvaro.promotiongame.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvaro.promotiongame.R;
import com.fenvaro.promotiongame.ui.GameActivity;
import com.fenvaro.promotiongame.ui.GameListActivity;
import com.fenvaro.promotiongame.vo.Game;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bus.LiveDataBus;

/** #11 job 5: the game entry views open the game center; the fenvaro_game_visible event hides them. */
@RunWith(RobolectricTestRunner.class)
public class GameEntryViewsTest {

    @After
    public void gamesShownAgain() {
        // Resets the shared bus value so a test that hid the games does not leave the next test's
        // views hidden.
        LiveDataBus.get().with("fenvaro_game_visible", Boolean.class).setValue(true);
    }

    /**
     * Each call takes one recorded start from the shadow and uses it up, so two starts need two
     * calls.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheGameCenter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any view is built, because the second test shows that values set later do not
        // change views that already exist.
        LiveDataBus.get().with("fenvaro_game_visible", Boolean.class).setValue(true);

        GameActionView action = new GameActionView(activity);
        assertEquals(View.VISIBLE, action.findViewById(R.id.layout_game).getVisibility());
        action.performClick();
        assertEquals(GameListActivity.class.getName(), next(activity));

        new GameNavigationItemView(activity).intentToGame(activity);
        assertEquals(GameListActivity.class.getName(), next(activity));

        GameNativeView card = new GameNativeView(activity);
        card.intentToGameList(activity);
        assertEquals(GameListActivity.class.getName(), next(activity));
        Game game = new Game(3, Game.ORIENTATION_LANDSCAPE);
        game.setUrl("http://127.0.0.1:8089/h5game/g3/index.html");
        // The list holds a single game, so randomDrawable can only pick id 3, and the detail
        // intent below depends on that.
        card.setRandomGames(Collections.singletonList(game));
        card.randomDrawable();
        card.intentToGameDetail(activity);
        // intentToGameDetail records two starts, one for GameActivity and one for
        // GameListActivity, and this line and next() below each take one of them.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, ((Game) detail.getParcelableExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME")).getId());
        // The list goes under the game, so leaving the game shows the list.
        assertEquals(GameListActivity.class.getName(), next(activity));
    }

    @Test
    public void gamesHiddenByTheEvent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveDataBus.get().with("fenvaro_game_visible", Boolean.class).setValue(false);

        GameActionView action = new GameActionView(activity);
        assertEquals(View.GONE, action.findViewById(R.id.layout_game).getVisibility());
        assertFalse(action.isEnabled());
        GameNativeView card = new GameNativeView(activity);
        // The card's first child carries its content, so hiding the card shows up as GONE on that
        // child.
        assertEquals(View.GONE, card.getChildAt(0).getVisibility());

        // Only the first value counts: showing games later leaves these views as they are.
        LiveDataBus.get().with("fenvaro_game_visible", Boolean.class).setValue(true);
        assertEquals(View.GONE, card.getChildAt(0).getVisibility());
        // A view built after the value turned true is enabled, unlike the one built while it was
        // false.
        assertTrue(new GameActionView(activity).isEnabled());
    }
}
