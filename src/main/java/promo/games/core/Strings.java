/*
 * Re-exports the game center title's string resource id.
 */
package promo.games.core;

import com.fenvaro.promotiongame.R;

/** The game screens' texts. */
public final class Strings {
    public static final int promotion_game_online_game_center = R.string.promotion_game_online_game_center;

    private Strings() {
    }
}
