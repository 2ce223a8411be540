package config;

import contact.ContactInfo;

import java.util.List;

/**
 * Config values that an application gives to the base application.
 */
public interface AppConfigProvider {
    /** Returns the objects the app depends on. */
    List getDependencies();

    /** Returns true in a debug build. */
    boolean isDebug();

    /** Returns the app's short tag. */
    String getAppTag();

    /** Returns the app's contact details. */
    ContactInfo getContactInfo();

    /** Returns the app's list of activity classes. */
    List getActivityList();
}
