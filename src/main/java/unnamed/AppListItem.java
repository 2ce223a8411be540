package unnamed;

/** One recommended (gift) app of the promotion SDK's list. */
public class AppListItem {
}
