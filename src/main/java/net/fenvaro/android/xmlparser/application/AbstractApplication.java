package net.fenvaro.android.xmlparser.application;

import android.app.Application;
import android.content.Context;

import config.AppConfigProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application: keeps the running instance in a static field for code without a context.
 */
public abstract class AbstractApplication extends Application {
    /** The running application, set in attachBaseContext, before any other component starts. */
    public static Application sApplication;

    /** Returns the running application, or null before it is attached. */
    public static Application getApplication() {
        return sApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    /** Returns a new mutable list that subclasses add their activity classes to. */
    public List getActivityList() {
        return new ArrayList<Class>();
    }

    /** Returns the debug flag of the app's config, or false when the app gives none. */
    public boolean isDebugMode() {
        if (this instanceof AppConfigProvider) {
            return ((AppConfigProvider) this).isDebug();
        }
        return false;
    }
}
