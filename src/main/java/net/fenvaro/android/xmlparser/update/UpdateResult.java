package net.fenvaro.android.xmlparser.update;

/** What an update check found: the message to show and, when the app moved, its new package. */
public class UpdateResult {
    private final String message;
    private final String newPackageName;

    public UpdateResult(String message, String newPackageName) {
        this.message = message;
        this.newPackageName = newPackageName;
    }

    public String getMessage() {
        return message;
    }

    public String getNewPackageName() {
        return newPackageName;
    }
}
