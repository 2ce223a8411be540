/*
 * Sets up the app process: the base context goes to ContextInitializer as soon as it is attached,
 * then onCreate registers one player descriptor under id 1, makes it the default and enabled, and
 * initializes four components through ComponentKit before adjusting the VM policy. The other
 * overrides return fixed values that the base application and the ads setup read back, such as the
 * app tag, the extra activity, the contact address and the ad sources.
 */
package com.fenvaro.hdvideoplayer4.app;

import addon.AddonComponent;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import callback.AdsConfigProvider;

import com.fenvaro.hdvideoplayer4.ui.privacy.PrivateVideosActivity;
import com.fenvaro.ijkplayer.IjkPlayer;

import componentkit.ComponentKit;

import components.ExtraComponent;
import components.MainComponent;

import config.AppConfigProvider;

import contact.ContactInfo;

import entry.AdSourceEntry;

import extension.ExtensionComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import playerinfo.PlayerDescriptor;

import playerkit.PlayerRegistry;

import registry.DependencyRegistry;

import startup.ContextInitializer;

/**
 * Application entry point: registers the player and the app's components and supplies config
 * values to the base application and its ad network (AdMob) to the ad manager.
 */
public class VideoApplication extends AbstractApplication implements AppConfigProvider, AdsConfigProvider {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so it happens before onCreate and before
        // any component below is initialized.
        ContextInitializer.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerRegistry.init(this);
        PlayerRegistry.register(new PlayerDescriptor(1, IjkPlayer.class.getName(), "ijkplayer"));
        // The default id must match the id given to the descriptor above, so changing one of the
        // two requires changing the other.
        PlayerRegistry.setDefaultPlayer(1);
        PlayerRegistry.setEnabled(true);

        // The four components are added in this order and initialized together by the single init
        // call at the end of the chain.
        ComponentKit.with(this)
                .add(new MainComponent())
                .add(new ExtensionComponent())
                .add(new AddonComponent())
                .add(new ExtraComponent())
                .setEnabled(true)
                .init();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The builder has no detections or penalties set, so the policy built from it replaces
            // the VM policy in effect on API 24 and up with an empty one.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    @Override
    public List getDependencies() {
        List dependencies = new ArrayList();
        dependencies.add(DependencyRegistry.getInstance().getDependency());
        return dependencies;
    }
    @Override
    public boolean isDebug() {
        return false;
    }
    @Override
    public String getAppTag() {
        return "VideoPlayer4";
    }
    @Override
    public List getActivityList() {
        // The private-videos activity is appended to the list that the base class returns, and
        // that same list is returned.
        List<Class> list = super.getActivityList();
        list.add(PrivateVideosActivity.class);
        return list;
    }

    @Override
    public ContactInfo getContactInfo() {
        return new ContactInfo("", "contact@videoplayer.example");
    }

    @Override
    public int displayTimes() {
        return 4;
    }

    @Override
    public Iterable<AdSourceEntry> adsSources() {
        // A single-element list, so AdMobSource is the only ad source offered.
        return Collections.singletonList(new AdMobSource());
    }

    @Override
    public Collection<Class<?>> excludeAppOpenAdsActivities() {
        // An empty collection means no activity is excluded from app-open ads.
        return Collections.emptyList();
    }
}
