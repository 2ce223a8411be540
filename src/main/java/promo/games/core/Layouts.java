/*
 * Re-exports the layouts of the game list screen and the game loading screen as static constants.
 */
package promo.games.core;

import com.fenvaro.promotiongame.R;

/** The game screens' layouts. */
public final class Layouts {
    public static final int promotion_game_activity_game_list = R.layout.promotion_game_activity_game_list;
    public static final int promotion_game_activity_game_loading = R.layout.promotion_game_activity_game_loading;

    private Layouts() {
    }
}
