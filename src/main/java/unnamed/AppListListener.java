package unnamed;

import java.util.ArrayList;

/** Hears the promotion SDK's list of recommended (gift) apps once it is loaded. */
public interface AppListListener {
    void onAppListLoaded(ArrayList<AppListItem> appList);
}
