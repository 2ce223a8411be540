package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;

/**
 * The home screen's drawer toggle. Opening the drawer shows the gift badge of the app-recommend item
 * while there are gift apps the user has not looked at yet.
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    private final MainActivity mainActivity;
    private final TextView badge;

    public DrawerToggle(Activity activity, MainActivity mainActivity, DrawerLayout drawerLayout, Toolbar toolbar,
                        int openRes, int closeRes, TextView badge) {
        super(activity, drawerLayout, toolbar, openRes, closeRes);
        this.mainActivity = mainActivity;
        this.badge = badge;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        boolean show = !AppUtils.isVip(mainActivity) && AppUtils.hasGiftApps(mainActivity)
                && !AppUtils.isGiftDisabled() && !AppUtils.isGiftClicked(mainActivity);
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
