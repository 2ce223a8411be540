package unnamed;

/** One recommended (gift) app of the promotion SDK's list. */
public class AppListItem {
    private final String packageName;
    private final String title;
    private final String description;
    private final String descriptionKey;
    private final String iconUrl;

    /**
     * descriptionKey names a string resource with the description in the user's language, used when the
     * list gives no description.
     */
    public AppListItem(String packageName, String title, String description, String descriptionKey, String iconUrl) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.descriptionKey = descriptionKey;
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
