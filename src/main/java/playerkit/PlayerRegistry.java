package playerkit;

import android.content.Context;

import com.fenvaro.coplayer.player.SystemMediaPlayer;

import java.util.HashMap;
import java.util.Map;

import app.AppContextHolder;
import playerinfo.PlayerDescriptor;

/**
 * Maps player ids to engines. Id 0, the engine over android.media.MediaPlayer, is always
 * registered; the application registers its own engines and picks the default one.
 */
public final class PlayerRegistry {

    private static final Map<Integer, PlayerDescriptor> players = new HashMap<>();
    private static int defaultPlayer;
    private static boolean enabled;

    static {
        register(new PlayerDescriptor(0, SystemMediaPlayer.class.getName(), "MediaPlayer"));
    }

    private PlayerRegistry() {
    }

    /**
     * Keeps the application context for the engines (data sources from URIs, audio focus).
     */
    public static void init(Context context) {
        AppContextHolder.setContext(context.getApplicationContext());
    }

    /**
     * A descriptor with an id already registered replaces the earlier one.
     */
    public static void register(PlayerDescriptor descriptor) {
        players.put(descriptor.getId(), descriptor);
    }

    /**
     * Returns null for an id that was never registered.
     */
    public static PlayerDescriptor getPlayerEntry(int id) {
        return players.get(id);
    }

    public static void setDefaultPlayer(int id) {
        defaultPlayer = id;
    }

    /**
     * The id the player controller creates its engine with.
     */
    public static int getDefaultPlayer() {
        return defaultPlayer;
    }

    /**
     * Whether the player controller reports network state changes to its covers.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
