package app.player;

import com.fenvaro.ijkplayer.IjkPlayer;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import playerinfo.PlayerDescriptor;
import playerkit.PlayerRegistry;

/**
 * The app's base application with the player set up as VideoApplication.onCreate sets it up;
 * VideoApplication itself joins the build with the screens it names.
 */
public class PlayerTestApplication extends AbstractApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        PlayerRegistry.init(this);
        PlayerRegistry.register(new PlayerDescriptor(1, IjkPlayer.class.getName(), "ijkplayer"));
        PlayerRegistry.setDefaultPlayer(1);
        PlayerRegistry.setEnabled(true);
    }
}
