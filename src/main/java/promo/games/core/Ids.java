/*
 * Re-exports the game module's generated view ids as static constants, so the game screens name
 * each id through this one class.
 */
package promo.games.core;

import com.fenvaro.promotiongame.R;

/** The game screens' view ids. */
public final class Ids {
    public static final int layout_ad = R.id.layout_ad;
    public static final int toolbar = R.id.toolbar;
    public static final int layout_web_view = R.id.layout_web_view;
    public static final int iv_loading = R.id.iv_loading;
    public static final int iv_icon = R.id.iv_icon;
    public static final int layout_loading = R.id.layout_loading;
    public static final int wv_game = R.id.wv_game;
    public static final int btn_exit = R.id.btn_exit;
    public static final int btn_keep_playing = R.id.btn_keep_playing;

    /**
     * Private, so the class is only a holder of constants.
     */
    private Ids() {
    }
}
